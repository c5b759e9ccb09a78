/*
 * Shows a news item's comments in a paged pull-to-refresh list and lets the user post a new one.
 * The pull-refresh helper drives paging: it calls loadData with a page number, and each successful
 * page is followed by scrollToComment, which looks for the pushed comment id in the adapter's
 * list. Posting goes through publishComment, which on success inserts the returned comment at the
 * top of the same adapter list rather than reloading. The push-only read marking happens once
 * while extras are read, before any view exists.
 */
package com.lorbera.news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsCommentModel;
import com.lorbera.news.model.NewsCommentTotalModel;
import com.lorbera.user.api.ApiMessage;

import java.util.List;

/**
 * 资讯评论：评论列表 + 发表评论。
 * 从推送打开（fromPush）时把该条消息设为已读，并定位到 commentId 那条评论。
 */
public class NewsCommentActivcity extends BaseActivity {

    /**
     * Page size sent with every list request and handed back to the helper together with the
     * total, so both uses must stay the same value.
     */
    private final int PAGE_SIZE = 20;

    private String newsId;
    /**
     * Id of the comment to scroll to; set from extras and cleared to null once found, so only the
     * first match triggers a scroll.
     */
    private String commentId;

    private RecyclerView mRecyclerview;
    private MultiStateView multiStateView;
    private EditText et_comment;
    private CommentAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<CommentAdapter> mPLHelper;

    @Override
    protected void getBundleExtras(Bundle extras) {
        newsId = extras.getString("newsId");
        commentId = extras.getString("commentId");
        // Marking as read needs both the fromPush flag and a non-empty messageId; otherwise no
        // request is sent.
        if (extras.getBoolean("fromPush", false)) {
            String messageId = extras.getString("messageId");
            if (!TextUtils.isEmpty(messageId)) {
                // Both callbacks are empty, so whether marking succeeds has no effect on this
                // screen.
                ApiMessage.setMessageReaded(messageId, extras.getInt("messageType"), new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
            }
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_news_comment;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("评论", true);
        multiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrame = $(R.id.ptrFrame);
        mRecyclerview = $(R.id.recyclerview);
        et_comment = $(R.id.et_comment);
        $(R.id.tv_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishComment();
            }
        });

        mAdapter = new CommentAdapter(mContext);
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecyclerview, mAdapter,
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
        // The pull frame, the multi-state view and the load-more footer are attached to the helper
        // before loadingStart(1) requests the first page.
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        mPLHelper.loadingStart(1);
    }

    private void loadData(final int page) {
        ApiNews.listNewsComment(mContext, newsId, page, PAGE_SIZE, new ApiBase.ResponseMoldel<NewsCommentTotalModel>() {
            @Override
            public void onSuccess(NewsCommentTotalModel data) {
                // A null total is passed as 0 instead of being unboxed, which would throw a
                // NullPointerException. Scrolling runs after the new rows are in the adapter list,
                // so a target on the page just loaded can be found.
                mPLHelper.loadingSuccessByTotalCount(data.getDatas(), data.getTotal() == null ? 0 : data.getTotal(), PAGE_SIZE);
                scrollToComment();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure with code -2 leaves the helper's loading state untouched; every other
                // code shows the message through loadingFail.
                if (code != -2) {
                    mPLHelper.loadingFail(msg);
                }
            }
        });
    }

    /**
     * 推送指向的评论：找到后滚动过去，只定位一次
     */
    private void scrollToComment() {
        // Nothing to locate when opened without a comment id, or after an earlier page already
        // found it.
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        List<NewsCommentModel> list = mAdapter.getList();
        // Searches all rows loaded so far; if the target is not among them, commentId stays set
        // and the search repeats after the next page. Example: a target at index 23 is missed
        // after page 1 (rows 0 to 19), then found after page 2 and scrolled to 23.
        for (int i = 0; i < list.size(); i++) {
            if (commentId.equals(list.get(i).getId())) {
                mRecyclerview.scrollToPosition(i);
                commentId = null;
                return;
            }
        }
    }

    private void publishComment() {
        // Trimming makes whitespace-only input count as empty and strips the text that is sent.
        String text = et_comment.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            mToast.showMessage("请输入评论内容");
            return;
        }
        // The loading dialog stays up until either callback closes it.
        mDialog.showLoadingDialog();
        ApiNews.addNewsComment(mContext, newsId, text, new ApiBase.ResponseMoldel<NewsCommentModel>() {
            @Override
            public void onSuccess(NewsCommentModel data) {
                mDialog.closeDialog();
                et_comment.setText("");
                KeyboardUtil.hideSoftKeyboard(mContext, et_comment);
                mToast.showMessage("评论成功");
                // The new comment is prepended locally without a reload; switching to the content
                // state matters when the list was showing its empty view before the first comment.
                if (data != null) {
                    mAdapter.getList().add(0, data);
                    mAdapter.dataSetChange();
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    mRecyclerview.scrollToPosition(0);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * Binds each comment's user name, time, text and avatar; the list itself is filled by the
     * pull-refresh helper and by publishComment.
     */
    static class CommentAdapter extends BaseAdapter<NewsCommentModel, CommentAdapter.MyViewHolder> {

        CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_news_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            NewsCommentModel model = getList().get(position);
            holder.tv_name.setText(model.getUserName());
            holder.tv_time.setText(model.getCreatedOn());
            holder.tv_content.setText(model.getText());
            // Falls back to the default head drawable for the avatar.
            ImageLoaderHelper.displayImage(model.getUserImage(), holder.iv_head, R.drawable.default_user_head);
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_head;
            TextView tv_name, tv_time, tv_content;

            MyViewHolder(View view) {
                super(view);
                iv_head = (ImageView) view.findViewById(R.id.iv_head);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                tv_content = (TextView) view.findViewById(R.id.tv_content);
            }
        }
    }
}
