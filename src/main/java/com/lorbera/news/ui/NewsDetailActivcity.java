/*
 * Shows one news item, lets the user like and collect it, and opens its comments. loadDetail
 * fetches the item into mNewsModel; changeLike and changeCollect flip its flags only after the
 * server confirms, then redraw the bottom bar from mNewsModel through updateBottomView. Both
 * actions share one requesting flag, so at most one of them is in flight. The net like change and
 * the collect toggle are kept until finish, which turns them into the activity result and, for the
 * collect case, a reload event.
 */
package com.lorbera.news.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.BaseEventConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsModel;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 资讯详情：正文（HTML 或页面地址）、点赞、收藏、评论入口。
 * 从列表打开（请求码 2000）时返回 "position" 和点赞数变化 "likeChangedNum"；
 * 点赞变化同时通过事件通知其他列表：-121（从首页/校园资讯列表打开，由打开者自己按返回结果更新），
 * 其他情况 -120；数据为 Map {"id": String, "if_like": Integer}。
 * 从收藏列表打开且收藏状态变了，返回时发 -119 让收藏列表重新加载。
 */
public class NewsDetailActivcity extends BaseActivity {

    /**
     * Request code used by the fragment launch methods; callers match results against it.
     */
    public static final int REQUEST_CODE = 2000;

    private String newsId;
    /**
     * Stays -1 when launched through startActivity; the choice of like event in changeLike depends
     * on it.
     */
    private int position = -1;
    private boolean fromCollected;

    private MultiStateView multiStateView;
    private WebView webView;
    private TextView tv_news_title, tv_news_time, tv_like, tv_collect, tv_comment;

    private NewsModel mNewsModel;
    /**
     * Net like change while open: like then unlike gives +1 then -1, so 0 is returned.
     */
    private int likeChangedNum = 0;
    /**
     * Toggled on each successful collect call, so collecting and then uncollecting ends at false
     * and finish treats it as unchanged.
     */
    private boolean collectChanged = false;
    /**
     * Set before a like or collect request and cleared in both callbacks; while true, taps on
     * either button are dropped.
     */
    private boolean requesting = false;

    public static void startActivity(Context context, String newsId) {
        Intent intent = new Intent(context, NewsDetailActivcity.class);
        intent.putExtra("newsId", newsId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Fragment fragment, String newsId, int position) {
        // Same as the four-argument form with fromCollected false.
        startActivityForResult(fragment, newsId, position, false);
    }

    /**
     * @param fromCollected 是否从"我的收藏"打开
     */
    public static void startActivityForResult(Fragment fragment, String newsId, int position, boolean fromCollected) {
        Intent intent = new Intent(fragment.getContext(), NewsDetailActivcity.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("position", position);
        intent.putExtra("fromCollected", fromCollected);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        newsId = extras.getString("newsId");
        position = extras.getInt("position", -1);
        fromCollected = extras.getBoolean("fromCollected", false);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("详情", true);
        multiStateView = $(R.id.multiStateView);
        webView = $(R.id.webView);
        tv_news_title = $(R.id.tv_news_title);
        tv_news_time = $(R.id.tv_news_time);
        tv_like = $(R.id.tv_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLike();
            }
        });
        tv_collect = $(R.id.tv_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCollect();
            }
        });
        tv_comment = $(R.id.tv_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsCommentActivcity.class);
                intent.putExtra("newsId", newsId);
                startActivity(intent);
            }
        });
        // JavaScript is enabled for the loaded page, and a plain WebViewClient keeps link
        // navigation inside this WebView instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Retry on the error view repeats the whole detail load, starting again from the loading
        // state.
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
        loadDetail();
    }

    private void loadDetail() {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        ApiNews.getNewsDetail(mContext, newsId, new ApiBase.ResponseMoldel<NewsModel>() {
            @Override
            public void onSuccess(NewsModel data) {
                // A successful but null response shows the empty state and leaves mNewsModel
                // unset, so like and collect taps stay ignored.
                if (data == null) {
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    return;
                }
                mNewsModel = data;
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                tv_news_title.setText(data.getTitle());
                tv_news_time.setText(data.getCreatedOn());
                // Inline HTML content wins over the page address; with both empty the WebView is
                // left blank.
                if (!TextUtils.isEmpty(data.getContent())) {
                    webView.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", null);
                } else if (!TextUtils.isEmpty(data.getUrl())) {
                    webView.loadUrl(data.getUrl());
                }
                tv_comment.setText("评论 " + data.getCommentCount());
                updateBottomView();
            }

            @Override
            public void onFailure(int code, String msg) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                // The server message replaces the error text only when the view has that text
                // field and the message is non-empty.
                TextView errorMsg = (TextView) multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.errorMsg);
                if (errorMsg != null && !TextUtils.isEmpty(msg)) {
                    errorMsg.setText(msg);
                }
            }
        });
    }

    private void updateBottomView() {
        // A null count is shown as 0.
        Integer likeCount = mNewsModel.getLikeCount();
        tv_like.setText(String.valueOf(likeCount == null ? 0 : likeCount));
        tv_like.setCompoundDrawablesWithIntrinsicBounds(mNewsModel.getIfLike() == 1 ? R.drawable.c_like2 : R.drawable.c_like, 0, 0, 0);
        tv_collect.setText(mNewsModel.getIfCollected() == 1 ? "已收藏" : "收藏");
        tv_collect.setCompoundDrawablesWithIntrinsicBounds(mNewsModel.getIfCollected() == 1 ? R.drawable.c_collection2 : R.drawable.c_collection, 0, 0, 0);
    }

    private void changeLike() {
        if (mNewsModel == null || requesting) {
            return;
        }
        requesting = true;
        // Requests the opposite of the current flag: 1 becomes 0, anything else becomes 1.
        final int ifLike = mNewsModel.getIfLike() == 1 ? 0 : 1;
        ApiNews.likeNews(mContext, newsId, ifLike, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                requesting = false;
                // The local count is adjusted by one instead of being refetched, and floored at 0:
                // unliking at count 0 leaves 0 while likeChangedNum still drops by 1.
                int change = ifLike == 1 ? 1 : -1;
                Integer likeCount = mNewsModel.getLikeCount();
                mNewsModel.setLikeCount(Math.max(0, (likeCount == null ? 0 : likeCount) + change));
                mNewsModel.setIfLike(ifLike);
                likeChangedNum += change;
                updateBottomView();

                Map<String, Object> map = new HashMap<>();
                map.put("id", newsId);
                map.put("if_like", ifLike);
                // Only a fragment launch that is not from collections has a position other than -1
                // with fromCollected false. A plain startActivity launch, such as from a tag's
                // news list, keeps position -1 and so posts the other code, which
                // TagDetailActivity listens for.
                boolean openedFromList = position != -1 && !fromCollected;
                EventBus.getDefault().post(new EventCenter<>(openedFromList
                        ? BaseEventConstants.EVENTCODE_NEWS_PRAISE_NUM_CHANGED_IN_HOME
                        : BaseEventConstants.EVENTCODE_NEWS_PRAISE_NUM_CHANGED_IN_COLLECTED, map));
            }

            @Override
            public void onFailure(int code, String msg) {
                requesting = false;
                mToast.showMessage(msg);
            }
        });
    }

    private void changeCollect() {
        if (mNewsModel == null || requesting) {
            return;
        }
        requesting = true;
        // Same flip rule as likes; the server call must succeed before the local flag changes.
        final int ifCollected = mNewsModel.getIfCollected() == 1 ? 0 : 1;
        ApiNews.collectNews(mContext, newsId, ifCollected, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                requesting = false;
                mNewsModel.setIfCollected(ifCollected);
                collectChanged = !collectChanged;
                updateBottomView();
                mToast.showMessage(ifCollected == 1 ? "收藏成功" : "已取消收藏");
            }

            @Override
            public void onFailure(int code, String msg) {
                requesting = false;
                mToast.showMessage(msg);
            }
        });
    }

    @Override
    public void finish() {
        if (isFinishing()) { // 已在关闭中（如 -1 关闭全部界面）：结果和通知只发一次
            super.finish();
            return;
        }
        Intent intent = new Intent();
        // Only a collection-list launch with a net collect change posts the reload event, and
        // position is then left out of the result.
        if (fromCollected && collectChanged) {
            // 收藏列表会整体重新加载，不再按位置更新
            EventBus.getDefault().post(new EventCenter(BaseEventConstants.EVENTCODE_NEWS_DETAIL_BACK));
        } else {
            intent.putExtra("position", position);
        }
        // likeChangedNum is returned in every case, with RESULT_OK even when nothing changed.
        intent.putExtra("likeChangedNum", likeChangedNum);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initViewsAndEvents assigned the
        // view.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
