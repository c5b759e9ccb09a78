/*
 * Shows the user's collected news as a paged, pull-to-refresh list, with a header row of followed
 * tags above it. initViewsAndEvents builds the adapter and a PullRefreshAndLoadMoreHelper whose
 * page requests call loadData, then fetches the tags through getTagsData. The first news page is
 * requested only once the fragment first becomes visible. Event-bus codes restart either the list
 * or the tag header. A result from the news detail screen adjusts one row's like count in place.
 */
package com.hs.jiaobei.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.model.NewsTotalModel;
import com.lorbera.news.model.TagNewsModel;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.news.ui.TagDetailActivity;
import com.lorbera.news.ui.TagListActivity;
import com.lorbera.news.ui.adapter.NewsListAdapter;

import de.greenrobot.event.Subscribe;

import java.util.List;

public class UserCollectedNewsFragment extends BaseLazyFragment {


    String TAG = "collected_test";
    private RecyclerView mRecyclerview;
    private NewsListAdapter mAdapter;

    /**
     * Owns paging for mAdapter; it is created in initViewsAndEvents, so every later use assumes
     * that method has already run.
     */
    private PullRefreshAndLoadMoreHelper<NewsListAdapter> mPLHelper;
    /**
     * Items requested per page; it is also passed to the helper along with the server total on
     * each successful load.
     */
    final int PAGE_SIZE = 20;
    /**
     * ll_head is shown or hidden as a whole by getTagsData, ll_tag receives the tag views, and
     * ll_see_all opens the full tag list.
     */
    private LinearLayout ll_head,ll_tag,ll_see_all;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TLog.i(TAG, "资讯 -- onCreate");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_user_colected_news;
    }

    @Override
    protected void initViewsAndEvents() {
        TLog.i(TAG, "资讯 -- initViewsAndEvents");
        ll_head = $(R.id.ll_head);
        ll_tag = $(R.id.ll_tag);
        ll_see_all = $(R.id.ll_see_all);
        mRecyclerview = $(R.id.recyclerview);

        MultiStateView multiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrameNews = $(R.id.ptrFrame);

        mAdapter = new NewsListAdapter(mContext);

        // 处理列表事件
        mAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the adapter's current list, so it must still match the row that
                // was tapped.
                NewsModel newsModel = mAdapter.getList().get(position);

                // position is handed to the detail screen, and onActivityResult later reads a
                // "position" extra to find the row to update.
                NewsDetailActivcity.startActivityForResult(UserCollectedNewsFragment.this, newsModel.getId(), position, true);
            }
        });

        // Each page number the helper asks for goes to loadData, and checkCanDoRefresh never
        // vetoes a refresh.
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecyclerview,
                mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int pageNumber) {
                loadData(pageNumber);
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });

        // Pull-to-refresh and the first-load/failure view are attached here, but no page is
        // requested yet; loading starts in onFirstUserVisible.
        mPLHelper.addPullToRefrensh(ptrFrameNews);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        // Tags load right away, independent of the visibility-driven news loading.
        getTagsData();
    }

    /*
    * 获取我关注的标签数据
    * */
    private void getTagsData() {

        ApiNews.getMyList(mContext, new ApiBase.ResponseMoldel<List<TagNewsModel>>() {
            @Override
            public void onSuccess(final List<TagNewsModel> data) {
                // An empty or missing tag list hides the whole header instead of leaving an empty
                // row.
                if(ArrayUtil.isEmpty(data)){
                    ll_head.setVisibility(View.GONE);
                }else {
                    setTopView(data);
                    ll_head.setVisibility(View.VISIBLE);
                }
            }

            // On failure the header keeps whatever visibility it already had.
            @Override
            public void onFailure(int errorNo, String strMsg) {
            }
        });
    }


    /**
     * Rebuilds the tag row from data and shows at most three tags: 5 tags give 3 chips plus the
     * visible see-all link, while 2 tags give 2 chips and hide the link.
     */
    private void setTopView(final List<TagNewsModel> data) {
        // Clearing first matters because getTagsData can run again on event -118, and that run
        // would otherwise append duplicate chips.
        ll_tag.removeAllViews();

        int maxCount = 3;
        if(data.size() > maxCount){
            maxCount = 3;
            ll_see_all.setVisibility(View.VISIBLE);
        }else {
            maxCount = data.size();
            ll_see_all.setVisibility(View.GONE);
        }
        for (int i = 0; i < maxCount; i++) {
            // Each chip is inflated without a parent and then given WRAP_CONTENT params, so ll_tag
            // lays it out by the size of its text.
            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tag,null);
            tv.setText(data.get(i).getName());
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Copy of the loop index for the click handler; the handler reads id and name from the
            // same data list when the tag is tapped.
            final int finalI = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagDetailActivity.startActivity(mContext,"tag",data.get(finalI).getId(),data.get(finalI).getName());
                }
            });
            ll_tag.addView(tv);
        }
        ll_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getContext(),TagListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        TLog.i(TAG, "资讯 -- onFirstUserVisible");
        // Page 1 is requested only on first visibility, so a fragment that is never shown makes no
        // news request.
        mPLHelper.loadingStart(1);
    }

    @Override
    protected void onUserVisible() {
        TLog.i(TAG, "资讯 -- onUserVisible");
    }

    @Override
    protected void onUserInvisible() {
        TLog.i(TAG, "资讯 -- onUserInvisible");
    }

    /**
     * Requests one page of collected news and reports the outcome to mPLHelper.
     */
    private void loadData(final int pageNumber) {
        TLog.i(TAG_LOG, "loadData() :: page:" + pageNumber);

        ApiNews.listNewsCollect(mContext,pageNumber, PAGE_SIZE, new ApiBase.ResponseMoldel<NewsTotalModel>() {
            @Override
            public void onSuccess(NewsTotalModel data) {
                // Hands the page's items, the server-reported total and PAGE_SIZE to the helper.
                mPLHelper.loadingSuccessByTotalCount(data.getDatas(), data.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failures with code -2 skip the helper's fail state and are only logged; every
                // other code shows strMsg through the helper.
                if (errorNo != -2) {
                    mPLHelper.loadingFail(strMsg);
                }
                TLog.i(TAG_LOG, "onFailure..  code: " + errorNo + "--- errorMsg: " + strMsg);
            }
        });
    }

    @Subscribe
    @Override
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            switch (eventCenter.getEventCode()) {
                case -119: // 重新加载数据
                    // The helper is reset before page 1 is requested again, so the reload starts
                    // from the first page.
                    mPLHelper.resetView();
                    mPLHelper.loadingStart(1);
                    break;
                case -118: // 重新加载标签数据
                    getTagsData();
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2000: // 从资讯详情返回
                    int clickPosition = data.getIntExtra("position", -1);
                    int likeChangedNum = data.getIntExtra("likeChangedNum", 0);
                    // A missing position (-1) or no change in likes (0) leaves nothing to patch.
                    if (clickPosition != -1 && likeChangedNum != 0) {
                        NewsModel likeNewsModel = mAdapter.getList().get(clickPosition);
                        // Applies the delta locally instead of reloading: a row with 10 likes and
                        // likeChangedNum -1 becomes 9, and only that row is refreshed.
                        likeNewsModel.setLikeCount(likeNewsModel.getLikeCount() + likeChangedNum);

                        mAdapter.dataSetChangeItemChanged(clickPosition);
                    }
                    break;
            }
        }
    }
}
