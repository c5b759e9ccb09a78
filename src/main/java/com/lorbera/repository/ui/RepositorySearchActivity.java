/*
 * Shows the knowledge-base search screen, with a four-column grid of popular search terms and a
 * list of past searches, both fetched through ApiRepository when the views are set up. Submitting
 * text with the keyboard's search action, tapping a popular term or tapping a history entry opens
 * RepositorySearchResultActivity with that keyword and the topTypeList received in the extras,
 * then closes this screen. History entries can be deleted one at a time, locally or on the server,
 * or all at once on the server. Each adapter is created by the first load that succeeds, and later
 * loads reuse it with a new list.
 */
package com.lorbera.repository.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.model.DicModel;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.repository.R;
import com.lorbera.repository.adapter.RepositoryHistorySearchAdapter;
import com.lorbera.repository.adapter.RepositoryHotSearchAdapter;
import com.lorbera.repository.api.ApiRepository;
import com.lorbera.repository.model.RepositoryHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库搜索
 */
public class RepositorySearchActivity extends BaseActivity {

    /**
     * Read from the "topTypeList" extra and passed unchanged to the result screen. It can be null
     * when the extra is absent, and the result screen then falls back to an empty list.
     */
    private List<DicModel> topTypeList;

    FrameLayout fl_title_container;
    ImageView iv_search_delete;
    EditText et_search;
    RecyclerView mRecyclerviewHot;
    private RepositoryHotSearchAdapter mAdapterHot;

    RecyclerView mRecyclerviewHistory;
    private RepositoryHistorySearchAdapter mAdapterHistory;


    @Override
    protected void getBundleExtras(Bundle extras) {
        topTypeList = extras.getParcelableArrayList("topTypeList");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_repository_search;
    }

    @Override
    protected void initViewsAndEvents() {
        fl_title_container = (FrameLayout) findViewById(R.id.fl_title_container);
        iv_search_delete = (ImageView) findViewById(R.id.iv_search_delete);
        et_search = (EditText) findViewById(R.id.et_search);

        mRecyclerviewHot = (RecyclerView) findViewById(R.id.recyclerview_hot);
        // The column count 4 must match the 4 used in SpacesItemDecorationHot, or the gaps land on
        // the wrong cells.
        mRecyclerviewHot.setLayoutManager(new GridLayoutManager(mContext, 4));
        // 12dp is converted to pixels once here and then used as both the horizontal and the
        // vertical gap between grid cells.
        mRecyclerviewHot.addItemDecoration(new SpacesItemDecorationHot(DensityUtil.dip2px(mContext, 12)));
        mRecyclerviewHot.setNestedScrollingEnabled(false);

        mRecyclerviewHistory = (RecyclerView) findViewById(R.id.recyclerview_history);
        // A LinearLayoutManager built with only a context lays out vertically, despite the
        // variable's name.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerviewHistory.setLayoutManager(horizontalLayoutManager);
        mRecyclerviewHistory.addItemDecoration(new SpacesItemDecorationHistory(DensityUtil.dip2px(mContext, 1)));
        mRecyclerviewHistory.setNestedScrollingEnabled(false);

        // Listeners are attached first. Popular terms then load behind a loading dialog, while
        // history loads silently and leaves mAdapterHistory null if its request fails.
        initEvent();
        loadPopularSearch();
        loadHistorySearch();
    }

    private void initEvent() {
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is handled. Returning false for blank input or any
                // other action leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = et_search.getText().toString().trim();
                    if (TextUtils.isEmpty(searchKey)) {
                        return false;
                    } else {
                        RepositorySearchResultActivity.startActivity(mContext, searchKey, topTypeList);
                        // Finishing takes this screen off the back stack, so Back from the results
                        // does not return here.
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });

        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        $(R.id.tv_hot_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the popular list again and replaces the grid's contents with whatever
                // comes back.
                loadPopularSearch();
            }
        });
        $(R.id.tv_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the history has loaded once there is no adapter, so the clear button does
                // nothing. It also sends no request when the list is null or empty.
                if (mAdapterHistory == null) {
                    return;
                }
                if (mAdapterHistory.getList() != null && mAdapterHistory.getList().size() != 0) {
                    batchDeleteHistorySearchAll();
                }
            }
        });
        iv_search_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });
    }

    /*查询热点*/
    private void loadPopularSearch() {
        // Every path through the callback closes the dialog, on success or on failure.
        mDialog.showLoadingDialog();
        ApiRepository.listPopularSearch(mContext, new ApiBase.ResponseMoldel<List<String>>() {
            @Override
            public void onSuccess(List<String> listData) {
                mDialog.closeDialog();
                setHotAdapter(listData);
            }

            @Override
            public void onFailure(int resultCode, String resultMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, resultMsg);
            }
        });
    }

    /*批量删除历史搜索*/
    private void batchDeleteHistorySearchAll() {
        mDialog.showLoadingDialog();
        ApiRepository.batchDeleteHistorySearchAll(mContext, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                // Passing null empties the list. The clear button's check and updateHistory both
                // treat a null list as having no entries.
                setHistoryAdapter(null);
            }

            @Override
            public void onFailure(int resultCode, String resultMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, resultMsg);
            }
        });
    }


    /*删除历史搜索*/
    private void deleteHistorySearchBySearchId(final int position) {
        mDialog.showLoadingDialog();
        // The position captured at tap time is used both to read the id now and to remove the row
        // after the server confirms. On failure the row stays and the message is shown.
        ApiRepository.deleteHistorySearchBySearchId(mContext, mAdapterHistory.getList().get(position).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                mAdapterHistory.getList().remove(position);
                mAdapterHistory.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int resultCode, String resultMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, resultMsg);
            }
        });
    }


    /**
     * Entries with an empty id were never saved on the server, so they are removed from the
     * adapter's list without any request.
     */
    private void deleteHistorySearchInCache(final int position) {
        mAdapterHistory.getList().remove(position);
        mAdapterHistory.notifyDataSetChanged();
    }

    /**
     * The first call creates the adapter and attaches the tap handler. Later calls only swap the
     * list and redraw, so the handler is attached exactly once.
     */
    private void setHotAdapter(List<String> list) {
        if (mAdapterHot != null) {
            mAdapterHot.setList(list);
            mAdapterHot.notifyDataSetChanged();
        } else {
            mAdapterHot = new RepositoryHotSearchAdapter(mContext, list);
            mRecyclerviewHot.setAdapter(mAdapterHot);
            mAdapterHot.setmOnItemClickListener(new RepositoryHotSearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping a popular term searches for it directly, as if it had been typed.
                    String itemData = mAdapterHot.getItemData(position);
                    RepositorySearchResultActivity.startActivity(mContext, itemData, topTypeList);
                    finish();
                }
            });
        }
    }

    private void setHistoryAdapter(List<RepositoryHistoryModel> list) {
        if (mAdapterHistory != null) {
            mAdapterHistory.setList(list);
            mAdapterHistory.notifyDataSetChanged();
        } else {
            mAdapterHistory = new RepositoryHistorySearchAdapter(mContext, list);
            mRecyclerviewHistory.setAdapter(mAdapterHistory);
            mAdapterHistory.setmOnItemDeleteClickListener(new RepositoryHistorySearchAdapter.OnItemDeleteClickListener() {
                @Override
                public void onItemDeleteClick(int position) {
                    List<RepositoryHistoryModel> list = mAdapterHistory.getList();
                    // An empty id marks a local-only entry, for example one added by
                    // updateHistory. Otherwise the server deletion is needed.
                    if (TextUtils.isEmpty(list.get(position).getId())) {
                        //缓存中
                        deleteHistorySearchInCache(position);
                    } else {
                        //服务器保存的
                        deleteHistorySearchBySearchId(position);
                    }
                }
            });
            // The history adapter's tap callback uses the listener interface declared by
            // RepositoryHotSearchAdapter.
            mAdapterHistory.setmOnItemClickListener(new RepositoryHotSearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    List<RepositoryHistoryModel> list = mAdapterHistory.getList();
                    RepositorySearchResultActivity.startActivity(mContext, list.get(position).getName(), topTypeList);
                    finish();
                }
            });

        }
    }


    /**
     * 显示历史搜索记录
     */
    private void loadHistorySearch() {
        // No loading dialog is shown, and failures are ignored, so the history area keeps whatever
        // it showed before.
        ApiRepository.listHistorySearch(mContext, new ApiBase.ResponseMoldel<List<RepositoryHistoryModel>>() {
            @Override
            public void onSuccess(List<RepositoryHistoryModel> list) {
                setHistoryAdapter(list);
            }

            @Override
            public void onFailure(int resultCode, String resultMsg) {

            }
        });
    }

    /**
     * 历史搜索记录初始化、保存
     */
    private void updateHistory(String keyName) {
        // Puts keyName at the top of the history unless an entry with the same name exists. Blank
        // names are ignored. mAdapterHistory must already exist, because its list is read
        // directly.
        if (TextUtils.isEmpty(keyName)) {
            return;
        }
        List<RepositoryHistoryModel> list = mAdapterHistory.getList();
        if (list == null) {
            list = new ArrayList<>();
            RepositoryHistoryModel repositoryHistoryEntity = new RepositoryHistoryModel();
            repositoryHistoryEntity.setName(keyName);
            list.add(repositoryHistoryEntity);
            setHistoryAdapter(list);
        } else {
            for (RepositoryHistoryModel entity : list) {
                // Duplicates are found by exact, case-sensitive name equality. A match leaves the
                // list untouched, including its order.
                if (entity.getName().equals(keyName)) {
                    return;
                }
            }
            RepositoryHistoryModel repositoryHistoryEntity = new RepositoryHistoryModel();
            repositoryHistoryEntity.setName(keyName);
            // Inserted at index 0 so the newest search shows first. No id is set, so deleting it
            // later takes the local-only path.
            list.add(0, repositoryHistoryEntity);
            setHistoryAdapter(list);
        }
    }

    /**
     * Adds gaps only between grid cells, never at the outer edges. For example, with 4 columns,
     * position 5 gets top = space (5 >= 4) and left = space (5 % 4 = 1), while position 4 gets top
     * only and position 0 gets nothing.
     */
    class SpacesItemDecorationHot extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecorationHot(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildLayoutPosition(view);
            //中间的距离用left和top控制
            if (position >= 4) {
                outRect.top = space;
            }
            if (position % 4 != 0) {
                outRect.left = space;
            }
        }
    }

    /**
     * Gives every row the same bottom offset, which works as a thin separator between history
     * entries.
     */
    class SpacesItemDecorationHistory extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecorationHistory(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }
}
