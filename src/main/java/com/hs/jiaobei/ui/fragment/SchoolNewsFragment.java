/*
 * Shows one type of news for the selected class as a paged list with pull-to-refresh.
 * PullRefreshAndLoadMoreHelper asks for a page through loadListData, and loadData requests
 * PAGE_SIZE items and hands them back with the server's total. Like counts are updated in place
 * from the detail screen's result or from EventBus events, without fetching again. The "type"
 * argument must be set before initViewsAndEvents runs.
 */
package com.hs.jiaobei.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.model.NewsTotalModel;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.news.ui.adapter.NewsListAdapter;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;

import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.Map;

public class SchoolNewsFragment extends BaseLazyFragment implements ISchoolNews {

    private RecyclerView mRecyclerview;
    String TAG = "SchoolNewsFragment_";
    int type;
    /**
     * Used both as the request size and by the helper to decide, together with the total, whether
     * more pages remain.
     */
    int PAGE_SIZE = 15;

    private NewsListAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<NewsListAdapter> mPLHelper;

    @Override
    protected void initViewsAndEvents() {

        // getArguments() must be non-null. A missing "type" key reads as 0.
        type = getArguments().getInt("type");

        MultiStateView multiStateView = (MultiStateView) getView().findViewById(R.id.multiStateView);
        mRecyclerview = (RecyclerView) getView().findViewById(R.id.recyclerview_info);

        mRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new NewsListAdapter(getContext(), true);

        mAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                //跳转详情
                NewsModel newsModel = mAdapter.getList().get(itemPosition);
                // The position is sent to the detail screen so that onActivityResult can find the
                // same row again.
                NewsDetailActivcity.startActivityForResult(SchoolNewsFragment.this, newsModel.getId(), itemPosition);

            }
        });

        mPLHelper = new PullRefreshAndLoadMoreHelper<>(getContext(), mRecyclerview, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {

            @Override
            public void loadListData(int page) {
                loadData(page);
            }

            // canDoRefresh
            @Override
            public boolean checkCanDoRefresh() {
                // Pull-to-refresh is always allowed.
                return true;
            }
        });
        // The helper shows the first-load and failure states in multiStateView and adds a
        // load-more footer.
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();

        mPLHelper.loadingStart(1);

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_shool_info;
    }


    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * Last value seen by onHiddenChanged. It decides whether -121 events are applied.
     */
    boolean hidden;

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);

        this.hidden = hidden;

        TLog.i(TAG, "SchoolNewsFragment -- onHiddenChanged -- hidden:" + hidden);

        // On each hide or show, returns to the top if the list can still scroll upward.
        if (mRecyclerview.canScrollVertically(-1)) {
            mRecyclerview.scrollToPosition(0);
        }
    }


    @Subscribe
    @Override
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            int eventCode = eventCenter.getEventCode();
                // Code -120 always updates the like count. Code -121 does so only while this
                // fragment is hidden.
                if (eventCode == -120) {
                    updatePraiseNum(eventCenter);
                }

                if (eventCode == -121) {
                    if (hidden) {
                        updatePraiseNum(eventCenter);
                    }
                }
        }
    }


    private void loadData(final int page) {

        ClazzModel selectClass = UserPreferences.getSelectClass();
        ApiNews.listNews(getContext(), selectClass.getClazzId(), type, page, PAGE_SIZE, new ApiBase.ResponseMoldel<NewsTotalModel>() {
            @Override
            public void onSuccess(NewsTotalModel data) {
                List<NewsModel> list = data.getDatas();
                Integer total = data.getTotal();
                mPLHelper.loadingSuccessByTotalCount(list, total, PAGE_SIZE);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures with code -2 leave the helper's state unchanged, so no failure view is
                // shown.
                if (code != -2) {
                    mPLHelper.loadingFail(msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handles results with RESULT_OK and request code 2000.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 2000) {
            //从详情返回,更新数据
            int position = data.getIntExtra("position", -1);
            int likeChangedNum = data.getIntExtra("likeChangedNum", 0);

            // A missing position (-1) or a zero change means there is nothing to update. For
            // example, count 10 with likeChangedNum -1 becomes 9.
            if (position != -1 && likeChangedNum != 0) {
                //点赞状态变化
                NewsModel newsModel = mAdapter.getList().get(position);
                newsModel.setLikeCount(newsModel.getLikeCount() + likeChangedNum);
                mAdapter.dataSetChangeItemChanged(position);
            }
        }
    }

    @Override
    public void update() {
        TLog.i(TAG, "SchoolNewsFragment -- update");
        
        // Clears the helper's view state, then loads again from page 1.
        mPLHelper.resetView();
        mPLHelper.loadingStart(1);
    }

    /**
     * 只更新点赞数据
     */
    private void updatePraiseNum(EventCenter eventCenter) {

        try {

            // Expects a Map with a String "id" and an int "if_like". A null value, a bad cast or a
            // missing key ends in the empty catch, and the list stays unchanged.
            Map map = (Map) eventCenter.getData();

            String _id = (String) map.get("id");
            int ifLike = (int) map.get("if_like");

            TLog.i(TAG, "_id: " + _id);
            TLog.i(TAG, "ifLike: " + ifLike);

            List<NewsModel> models = mAdapter.getList();

            //过滤找到点赞的资讯并更新
            for (int i = 0; i < models.size(); i++) {
                NewsModel newsModel = models.get(i);
                if (newsModel.getId().equals(_id)) {
                    Integer likeCount = newsModel.getLikeCount();

                    // if_like 0 lowers the count and any other value raises it. The result is
                    // clamped at 0, so count 0 with if_like 0 stays 0.
                    likeCount = ifLike == 0 ? --likeCount : ++likeCount;
                    newsModel.setLikeCount(likeCount < 0 ? 0 : likeCount);
                    mAdapter.dataSetChangeItemChanged(i);
                    // Only the first row with a matching id is updated.
                    break;
                }
            }
        } catch (Exception e) {

        }

    }
}
