/*
 * Keeps paging state for a RecyclerView list: the current page, a loading flag, whether more pages
 * exist, and a footer state. It drives three views from that state: a PtrFrameLayout for
 * pull-to-refresh, a MultiStateView for the loading, error and empty screens, and a footer row
 * added by wrapping the caller's adapter. Loads are requested through the listener's loadListData.
 * The caller reports back with a loadingSuccess method or loadingFail, which clear the loading
 * flag, merge the data into the adapter's list, and pick the screen and footer. The next page is
 * requested when the footer is bound in its loading state.
 */
package com.lorbera.framework.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.R;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.CustomToast;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrHandler;

import java.util.Collections;
import java.util.List;

/**
 * 列表的下拉刷新 + 上拉加载更多 + 首次加载/失败/空状态。
 * 第 1 页替换列表，之后的页追加；是否还有下一页由总数和每页条数（或总页数）判断。
 * 用法：构造（会给 RecyclerView 设置适配器）→ addPullToRefrensh → setFirstLoadingAndFailViewDefault
 * → addLoadMoreView → loadingStart(1)；数据回来后调用 loadingSuccessByTotalCount / loadingFail。
 */
public class PullRefreshAndLoadMoreHelper<A extends BaseAdapter> {

    /**
     * NONE hides the footer row; the other states show loading text, an end-of-list note, or a
     * tap-to-retry message.
     */
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int FOOTER_FAIL = 3;

    private Context mContext;
    private RecyclerView mRecyclerView;
    private A mAdapter;
    private OnPullRefreshAndLoadMoreListener mListener;
    private PtrFrameLayout mPtrFrame;
    private MultiStateView mMultiStateView;
    private LoadMoreAdapter mLoadMoreAdapter;

    /**
     * Pages are numbered from 1. mLoading blocks both refresh and load-more while a request is
     * outstanding.
     */
    private int mPage = 1;
    private boolean mLoading;
    private boolean mHasMore;
    private int mFooterState = FOOTER_NONE;

    public interface OnPullRefreshAndLoadMoreListener {
        /**
         * 加载第 page 页（从 1 开始）
         */
        void loadListData(int page);

        /**
         * 是否允许下拉刷新
         */
        boolean checkCanDoRefresh();
    }

    public PullRefreshAndLoadMoreHelper(Context context, RecyclerView recyclerView, A adapter, OnPullRefreshAndLoadMoreListener listener) {
        mContext = context;
        mRecyclerView = recyclerView;
        mAdapter = adapter;
        mListener = listener;
        // A LinearLayoutManager is set only when the RecyclerView has no layout manager yet.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * 使用默认风格添加下拉刷新：下拉时重新加载第 1 页
     */
    public void addPullToRefrensh(PtrFrameLayout ptrFrame) {
        mPtrFrame = ptrFrame;
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPage = 1;
                mLoading = true;
                // A refresh bypasses loadingStart, so no loading screen is shown and the current
                // list stays visible until page 1 arrives.
                mListener.loadListData(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when no load is running, the listener agrees, and the
                // list cannot scroll further up, that is, it sits at the top.
                return !mLoading && mListener.checkCanDoRefresh() && !mRecyclerView.canScrollVertically(-1);
            }
        });
    }

    /**
     * 设置默认的加载中（状态 3）和失败（状态 1，点击重试重新加载第 1 页）视图；空视图（状态 2）由调用方设置
     */
    public void setFirstLoadingAndFailViewDefault(MultiStateView multiStateView) {
        mMultiStateView = multiStateView;
        multiStateView.setViewForState(R.layout.layout_view_loading, MultiStateView.VIEW_STATE_LOADING);
        multiStateView.setViewForState(R.layout.layout_view_error, MultiStateView.VIEW_STATE_ERROR);
        // The error layout must contain a view with id retry for this listener to be attached.
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingStart(1);
            }
        });
    }

    /**
     * 添加加载更多：列表底部加一行状态（加载中/没有更多/加载失败点击重试），这一行显示出来时加载下一页
     */
    public void addLoadMoreView() {
        if (mLoadMoreAdapter == null) {
            mLoadMoreAdapter = new LoadMoreAdapter();
            // Replaces the caller's adapter on the RecyclerView with the wrapper; later calls keep
            // the first wrapper.
            mRecyclerView.setAdapter(mLoadMoreAdapter);
        }
    }

    private void loadMore() {
        // This guard stops a footer bound twice from requesting the same page twice, and stops any
        // request after the last page.
        if (mLoading || !mHasMore) {
            return;
        }
        mPage++;
        mLoading = true;
        setFooterState(FOOTER_LOADING);
        mListener.loadListData(mPage);
    }

    /**
     * 开始加载某一页；第 1 页显示加载中视图
     */
    public void loadingStart(int page) {
        mPage = page;
        mLoading = true;
        // The loading screen is shown only for page 1 on an empty list; reloading over existing
        // items keeps them visible.
        if (page == 1 && mMultiStateView != null && mAdapter.getList().isEmpty()) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }
        mListener.loadListData(page);
    }

    /**
     * 加载成功。例如总数 40、每页 15：三页分别为 15、15、10 条，第 3 页后没有更多
     */
    public void loadingSuccessByTotalCount(List data, int totalCount, int pageSize) {
        // Worked example: total 30 with pageSize 15 gives 1×15 < 30 on page 1, so there is more,
        // and 2×15 = 30 on page 2, so there is none. A total of 0 means no more even on page 1.
        // The long cast keeps page × size from overflowing int.
        onLoaded(data, (long) mPage * pageSize < totalCount);
    }

    /**
     * 加载成功，totalPage 为总页数
     */
    public void loadingSuccess(List data, int totalPage) {
        // With 3 total pages, pages 1 and 2 report more and page 3 does not.
        onLoaded(data, mPage < totalPage);
    }

    /**
     * Page 1 replaces the list and later pages append to it. A null data list appends nothing but
     * still updates the loading flag, the screen and the footer.
     */
    @SuppressWarnings("unchecked")
    private void onLoaded(List data, boolean hasMore) {
        mLoading = false;
        mHasMore = hasMore;
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
        List list = mAdapter.getList();
        if (mPage == 1) {
            list.clear();
        }
        if (data != null) {
            list.addAll(data);
        }
        if (mMultiStateView != null) {
            mMultiStateView.setViewState(list.isEmpty() ? MultiStateView.VIEW_STATE_EMPTY : MultiStateView.VIEW_STATE_CONTENT);
        }
        // An empty list gets no footer, and a list with more pages gets the loading row, whose
        // binding triggers the next load. "No more" is shown only after more than one page. For
        // example, page 1 with no more gives NONE, while page 3 with no more gives NO_MORE.
        mFooterState = list.isEmpty() ? FOOTER_NONE : hasMore ? FOOTER_LOADING : mPage > 1 ? FOOTER_NO_MORE : FOOTER_NONE;
        mAdapter.dataSetChange();
    }

    /**
     * 加载失败：第 1 页且列表为空时显示失败视图，否则提示信息；加载更多失败时底部显示点击重试
     */
    public void loadingFail(String msg) {
        mLoading = false;
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
        // A failed later page rolls mPage back, so a retry tap requests the same page again.
        if (mPage > 1) {
            mPage--;
            setFooterState(FOOTER_FAIL);
            return;
        }
        // When page 1 fails, the error screen appears only if nothing is listed. Otherwise a toast
        // shows the message, and an empty message shows nothing.
        if (mAdapter.getList().isEmpty() && mMultiStateView != null) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            // The errorMsg text view is optional in the error layout; without it the default error
            // text stays.
            TextView errorMsg = (TextView) mMultiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.errorMsg);
            if (errorMsg != null && !TextUtils.isEmpty(msg)) {
                errorMsg.setText(msg);
            }
        } else if (!TextUtils.isEmpty(msg)) {
            new CustomToast(mContext).showMessage(msg);
        }
    }

    /**
     * 清空列表和分页状态，之后通常 loadingStart(1)
     */
    public void resetView() {
        // Leaves the MultiStateView screen unchanged.
        mPage = 1;
        mLoading = false;
        mHasMore = false;
        mFooterState = FOOTER_NONE;
        mAdapter.getList().clear();
        mAdapter.dataSetChange();
    }

    /**
     * Any footer change re-binds the whole wrapper list through notifyDataSetChanged.
     */
    private void setFooterState(int state) {
        mFooterState = state;
        if (mLoadMoreAdapter != null) {
            mLoadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 包装调用方的适配器，在末尾加一行加载更多状态；调用方适配器的刷新通知原样转发
     */
    private class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Fixed negative view type for the footer row; the wrapped adapter's view types must
         * differ from it.
         */
        private static final int TYPE_FOOTER = -0x4c4d;

        LoadMoreAdapter() {
            // Forwards the wrapped adapter's change notifications with the same positions. That is
            // correct because the footer always comes after every wrapped item. Moves are
            // forwarded as a full refresh.
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean hasFooter() {
            return mFooterState != FOOTER_NONE;
        }

        @Override
        public int getItemCount() {
            // Adds one extra row whenever the footer state is not NONE.
            return mAdapter.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the wrapped items is the footer, and that position exists
            // only while hasFooter is true.
            return position == mAdapter.getItemCount() ? TYPE_FOOTER : mAdapter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return mAdapter.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(0xFF999999);
            // 12dp of vertical padding, converted with the display density and truncated.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Non-footer rows go to the wrapped adapter's payload overload, so payload-based
            // partial binds still reach it.
            if (getItemViewType(position) != TYPE_FOOTER) {
                mAdapter.onBindViewHolder(holder, position, payloads);
                return;
            }
            // A loading footer being bound means it is on screen, so the next page is requested.
            // The request is posted because loadMore notifies the adapter, and RecyclerView does
            // not allow adapter changes during a layout pass.
            if (mFooterState == FOOTER_LOADING && !mLoading) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                });
            }
            TextView footer = (TextView) holder.itemView;
            // FAIL shows the retry text, as does any state other than loading and no-more.
            footer.setText(mFooterState == FOOTER_LOADING ? "加载中..." : mFooterState == FOOTER_NO_MORE ? "没有更多了" : "加载失败，点击重试");
            // Only the fail state is tappable. The listener is cleared in other states because
            // footer holders are reused.
            footer.setOnClickListener(mFooterState != FOOTER_FAIL ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Plain binds go through the payload overload with an empty payload list.
            onBindViewHolder(holder, position, Collections.emptyList());
        }
    }
}
