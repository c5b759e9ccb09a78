/*
 * Lists the news under one tag with paging and pull to refresh, and toggles following that tag
 * from the title bar. The pull-refresh helper calls loadData per page; tapping a row opens the
 * detail screen with a plain start, so like changes come back only through the event handled in
 * onEventComming, which patches the matching row's count in place. Follow changes are tracked
 * across toggles and reported once from finish.
 */
package com.lorbera.news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.BaseEventConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.model.NewsTotalModel;
import com.lorbera.news.ui.adapter.NewsListAdapter;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 标签详情：该标签下的资讯列表，标题栏右侧关注/取消关注。
 * 从"我关注的标签"打开，初始为已关注；关注状态变了，返回时发 -118 让标签列表重新加载。
 */
public class TagDetailActivity extends BaseActivity {

    /**
     * Page size sent with each request and passed to the helper together with the total.
     */
    private final int PAGE_SIZE = 15;

    /**
     * Passed through to listTagNews unchanged; TagListActivity passes "tag".
     */
    private String type;
    private String tagId;
    private String tagName;
    /**
     * Starts as followed, so the button first reads "取消关注" and the first tap sends follow 0.
     */
    private boolean followed = true;
    /**
     * Toggled on each successful follow call, so unfollowing and then following again ends at
     * false and no event is posted.
     */
    private boolean followChanged = false;

    private NewsListAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<NewsListAdapter> mPLHelper;

    /**
     * @param type 标签类型，如 "tag"
     */
    public static void startActivity(Context context, String type, String id, String name) {
        Intent intent = new Intent(context, TagDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getString("type");
        tagId = extras.getString("id");
        tagName = extras.getString("name");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_tag_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(tagName, true);
        // Each call sets both the right-hand text and a fresh click listener, so the label always
        // matches followed.
        updateFollowView();
        MultiStateView multiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrame = $(R.id.ptrFrame);
        RecyclerView recyclerview = $(R.id.recyclerview);

        // true shows each row's publish time.
        mAdapter = new NewsListAdapter(mContext, true);
        mAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 点赞变化通过事件 -120 回到本页（onEventComming）
                NewsDetailActivcity.startActivity(mContext, mAdapter.getList().get(position).getId());
            }
        });
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, recyclerview, mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public void loadListData(int page) {
                        loadData(page);
                    }

                    @Override
                    public boolean checkCanDoRefresh() {
                        return true;
                    }
                });
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        mPLHelper.loadingStart(1);
    }

    private void updateFollowView() {
        mTitleBarView.setRightText(followed ? "取消关注" : "关注", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFollow();
            }
        });
    }

    private void changeFollow() {
        // The request asks for the opposite state; followed only changes once the server accepts
        // it.
        final int follow = followed ? 0 : 1;
        mDialog.showLoadingDialog();
        ApiNews.followTag(mContext, tagId, follow, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                followed = follow == 1;
                followChanged = !followChanged;
                updateFollowView();
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mToast.showMessage(msg);
            }
        });
    }

    private void loadData(int page) {
        ApiNews.listTagNews(mContext, type, tagId, page, PAGE_SIZE, new ApiBase.ResponseMoldel<NewsTotalModel>() {
            @Override
            public void onSuccess(NewsTotalModel data) {
                // A null total becomes 0 to avoid unboxing a null Integer.
                mPLHelper.loadingSuccessByTotalCount(data.getDatas(), data.getTotal() == null ? 0 : data.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code -2 leaves the helper's state as it is; other failures show the message.
                if (code != -2) {
                    mPLHelper.loadingFail(msg);
                }
            }
        });
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // Only this event code is handled here, which is the one NewsDetailActivcity posts when
        // opened without a list position.
        if (eventCenter.getEventCode() == BaseEventConstants.EVENTCODE_NEWS_PRAISE_NUM_CHANGED_IN_COLLECTED) {
            Map map = (Map) eventCenter.getData();
            String id = (String) map.get("id");
            // The value was put as an Integer, so the cast unboxes it.
            int ifLike = (int) map.get("if_like");
            List<NewsModel> list = mAdapter.getList();
            for (int i = 0; i < list.size(); i++) {
                NewsModel model = list.get(i);
                // Stops at the first row with that id, so duplicates further down are not updated.
                // Example: count 4 with if_like 0 becomes 3, with 1 becomes 5; a null count counts
                // as 0 and the result never goes below 0.
                if (model.getId().equals(id)) {
                    int likeCount = model.getLikeCount() == null ? 0 : model.getLikeCount();
                    model.setLikeCount(Math.max(0, likeCount + (ifLike == 0 ? -1 : 1)));
                    // Redraws just that row rather than the whole list.
                    mAdapter.dataSetChangeItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void finish() {
        if (followChanged && !isFinishing()) { // 已在关闭中（如 -1 关闭全部界面）时不再通知
            EventBus.getDefault().post(new EventCenter(BaseEventConstants.EVENTCODE_TAG_DETAIL_BACK));
        }
        super.finish();
    }
}
