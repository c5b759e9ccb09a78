/*
 * Searches notices by keyword and shows the results in a paged list with pull-to-refresh. A search
 * action stores the keyword in searchTxt, resets PullRefreshAndLoadMoreHelper and starts it at
 * page 1. The helper's loadListData callback runs loadData for a page, which queries with that
 * keyword and hands the result back to the helper. Opening an unread notice marks it read locally
 * and through MessageHelper, and sets unreadNoticeCountChanged. That flag decides whether leaving
 * the screen returns RESULT_OK.
 */
package com.lorbera.user.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.NoticeAndMsgModel;
import com.lorbera.user.model.NoticeAndMsgResultModel;
import com.lorbera.user.ui.adapter.NoticeAdapter;
import com.lorbera.user.utils.MessageHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @Description : 搜索通知
 */
public class NoticeSearchActivity extends BaseActivity {

    private EditText et_search;
    private MultiStateView multiStateView;
    private PtrFrameLayout ptrFrame;
    private RecyclerView mRecyclerview;
    private NoticeAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<NoticeAdapter> mPLHelper;

    /**
     * msgType is never reassigned here, so every query passes 0 as its type; PAGE_SIZE sets how
     * many notices each page asks for.
     */
    private int msgType = 0;
    private int PAGE_SIZE = 15;
    /**
     * Null until the first search; every page reuses it, so refresh and load-more keep the same
     * keyword.
     */
    private String searchTxt;

    /**
     * Once set it stays true for the rest of this screen.
     */
    private boolean unreadNoticeCountChanged; //未读数是否有改变

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.notice_search_layout;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {

        et_search = (EditText) findViewById(R.id.et_search);
        multiStateView = (MultiStateView) $(R.id.multiStateView);
        ptrFrame = (PtrFrameLayout) $(R.id.ptrFrame);
        mRecyclerview = (RecyclerView) $(R.id.recyclerview_notice);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(manager);
        mRecyclerview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

        mAdapter = new NoticeAdapter(this, true);
        mAdapter.setOnItemClickListener(new NoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                NoticeAndMsgModel noticeModel = (NoticeAndMsgModel) mAdapter.getList().get(position);
                Intent intent = new Intent(mContext, NoticeDetailActivity.class);
                intent.putExtra("noticeModel", noticeModel);
                startActivity(intent);

                // Only an unread notice changes state, so opening it again does not lower the
                // unread count a second time.
                if (noticeModel.getIf_read() == 0) { //未读
                    noticeModel.setIf_read(1); //改成已读状态
                    mAdapter.dataSetChangeItemChanged(position);
                    // Marks it read through MessageHelper, lowers the stored unread count by one
                    // and posts event code 105 on the EventBus.
                    MessageHelper.setMessageReaded(noticeModel.getId(), 0);
                    MessageHelper.addLeftMessageUnreadCount(-1);
                    EventBus.getDefault().post(new EventCenter<>(105));
                    unreadNoticeCountChanged = true;
                }
            }
        });

        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext,
                mRecyclerview, mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {

                    @Override
                    public void loadListData(int page) {
                        loadData(page);
                        TLog.i(TAG_LOG, "initViewsAndEvents -- loadListData ...");
                    }

                    @Override
                    public boolean checkCanDoRefresh() {
                        return true;
                    }
                });

        // 使用默认风格添加下拉刷新
        mPLHelper.addPullToRefrensh(ptrFrame);

        // Registers empty_notice_view for multi-state slot 2.
        multiStateView.setViewForState(R.layout.empty_notice_view, 2);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);

        // 添加加载更多检查框架
        mPLHelper.addLoadMoreView();
        ptrFrame.addUseLazyPapingTouchSlopView(mRecyclerview);

        initEvent();

    }

    private void initEvent() {
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only the search action starts a query; other editor actions return false and
                // keep their default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = et_search.getText().toString().trim();
                    // 判断内容为空
                    if (TextUtils.isEmpty(keyword)) {
                        // A blank keyword starts no search and leaves the previous results shown.
                        return false;
                    }
                    searchTxt = keyword;

                    // The helper is reset before it is asked to start loading page 1 for the new
                    // keyword.
                    mPLHelper.resetView();
                    mPLHelper.loadingStart(1);
                    KeyboardUtil.hideSoftKeyboard(NoticeSearchActivity.this);
                    return true;
                }
                return false;
            }
        });

        $(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the caller unread counts changed; otherwise no result is set.
                if (unreadNoticeCountChanged) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    /**
     * 加载列表数据
     */
    private void loadData(int page) {
        multiStateView.setVisibility(View.VISIBLE);
        TLog.i(TAG_LOG, "loadData ... page :" + page);

        ApiMessage.getNoticeList241(mContext, msgType, null, searchTxt, page, PAGE_SIZE, new ApiBase.ResponseMoldel<NoticeAndMsgResultModel>() {

            @Override
            public void onSuccess(NoticeAndMsgResultModel response) {
                List<NoticeAndMsgModel> list = response.getDatas();
                // Passes the page's items, the server's total and PAGE_SIZE to the helper.
                mPLHelper.loadingSuccessByTotalCount(list, response.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the server's message goes to the helper.
                mPLHelper.loadingFail(msg);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The back key follows the same rule as the back button and sets RESULT_OK only when an
        // unread notice was opened.
        if (unreadNoticeCountChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
