/*
 * Message center screen with two tabs. Tab 0 hosts TabNoticeFragment. Tab 1 shows a list of
 * message types, and tapping a type swaps in a paged list of that type's messages. mCurrentType is
 * the shared state that decides which of those views shows, whether the title bar's "all read"
 * text appears, which request results are kept, and what Back does. Unread counts live in
 * MessageHelper; local read or delete actions adjust them and post event 105, which this screen
 * handles by refreshing the tab badges.
 */
package com.lorbera.user.ui.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.MsgTypeModel;
import com.lorbera.user.model.MsgTypeResultModel;
import com.lorbera.user.model.NoticeAndMsgModel;
import com.lorbera.user.model.NoticeAndMsgResultModel;
import com.lorbera.user.ui.adapter.MsgListAdapter;
import com.lorbera.user.ui.adapter.MsgMenuAdapter;
import com.lorbera.user.ui.fragment.TabNoticeFragment;
import com.lorbera.user.utils.MessageHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：标签0为通知（TabNoticeFragment），标签1为消息（先列出消息类型，点击类型查看该类消息）
 */
public class MainMsgActivity extends BaseActivity {

    /**
     * Request code for the notice search screen; a RESULT_OK with this code makes onActivityResult
     * refresh the notices and badges.
     */
    private static final int REQUEST_CODE_SEARCH = 100;
    /**
     * Sent with every page request and also passed to loadingSuccessByTotalCount, so both sides
     * use the same size; for example, a total of 40 comes back as pages of 15, 15 and 10.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Opens the screen on the given tab; selectTab later turns any value other than 1 into 0.
     */
    public static void startActivity(Context context, int tabIndex) {
        Intent intent = new Intent(context, MainMsgActivity.class);
        intent.putExtra("tab_index", tabIndex);
        if (!(context instanceof Activity)) {
            // A non-Activity context has no task to join, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 0 means notices and 1 means messages; selectTab keeps it to those two values.
     */
    private int mTabIndex;
    private TextView tv_tab_notice, tv_tab_msg, tv_notice_unread, tv_msg_unread;
    private View fl_notice_content, fl_msg_content, iv_search;
    private RecyclerView rv_msg_type;
    private MultiStateView multiStateView_msg;
    private TabNoticeFragment mNoticeFragment;

    /**
     * Final list that backs the type menu; it is filled from the cache first and then replaced in
     * place by loadMsgTypes.
     */
    private final List<MsgTypeModel> mMsgTypes = new ArrayList<>();
    private MsgMenuAdapter mMsgMenuAdapter;
    private MsgListAdapter mMsgListAdapter;
    private PullRefreshAndLoadMoreHelper<MsgListAdapter> mMsgPLHelper;
    /**
     * 正在查看的消息类型，null 表示显示的是类型列表
     */
    private MsgTypeModel mCurrentType;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_main_msg;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Defaults to 0, so the notice tab opens when no tab index is given.
        mTabIndex = extras.getInt("tab_index", 0);
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("消息", true);
        // The title bar's back goes through onBackPressed, so it closes an open message list
        // before leaving the screen.
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_tab_notice = $(R.id.tv_tab_notice, tabClickListener);
        tv_tab_msg = $(R.id.tv_tab_msg, tabClickListener);
        tv_notice_unread = $(R.id.tv_notice_unread);
        tv_msg_unread = $(R.id.tv_msg_unread);
        fl_notice_content = $(R.id.fl_notice_content);
        fl_msg_content = $(R.id.fl_msg_content);
        iv_search = $(R.id.iv_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, NoticeSearchActivity.class), REQUEST_CODE_SEARCH);
            }
        });

        // 通知列表；界面重建时沿用已恢复的Fragment
        mNoticeFragment = (TabNoticeFragment) getSupportFragmentManager().findFragmentByTag("notice");
        // Adding only when the fragment is missing avoids stacking a second one in the container
        // after recreation.
        if (mNoticeFragment == null) {
            mNoticeFragment = new TabNoticeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_notice_content, mNoticeFragment, "notice").commit();
        }

        // 消息类型，先显示缓存
        List<MsgTypeModel> cache = UserPreferences.getMsgTypeList();
        // The cache may be null; the list then starts empty and fills when loadMsgTypes succeeds.
        if (cache != null) {
            mMsgTypes.addAll(cache);
        }
        rv_msg_type = $(R.id.rv_msg_type);
        rv_msg_type.setLayoutManager(new LinearLayoutManager(mContext));
        mMsgMenuAdapter = new MsgMenuAdapter(mContext, mMsgTypes);
        mMsgMenuAdapter.setmOnItemClickListener(new MsgMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The bounds check skips a position that no longer matches mMsgTypes, for example
                // after a refresh has replaced its contents.
                if (pos >= 0 && pos < mMsgTypes.size()) {
                    openMsgList(mMsgTypes.get(pos));
                }
            }
        });
        rv_msg_type.setAdapter(mMsgMenuAdapter);

        // 某一类型的消息列表
        multiStateView_msg = $(R.id.multiStateView_msg);
        RecyclerView recyclerview_msg = $(R.id.recyclerview_msg);
        recyclerview_msg.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        mMsgListAdapter = new MsgListAdapter(mContext);
        mMsgListAdapter.setOnItemClickListener(msgItemClickListener);
        mMsgPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, recyclerview_msg, mMsgListAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public void loadListData(int page) {
                        // The helper decides which page to fetch, and each request comes here.
                        loadMsgList(page);
                    }

                    @Override
                    public boolean checkCanDoRefresh() {
                        // Pull to refresh is always allowed.
                        return true;
                    }
                });
        mMsgPLHelper.addPullToRefrensh((PtrFrameLayout) $(R.id.ptrFrame_msg));
        multiStateView_msg.setViewForState(R.layout.layout_view_empty, 2);
        mMsgPLHelper.setFirstLoadingAndFailViewDefault(multiStateView_msg);
        mMsgPLHelper.addLoadMoreView();

        // Order matters: views and adapters must exist before selectTab sets visibility and the
        // right-hand title text; the badges and the server's type list come after.
        selectTab(mTabIndex);
        updateUnreadHints();
        loadMsgTypes();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than the message tab selects the notice tab.
            selectTab(v.getId() == R.id.tv_tab_msg ? 1 : 0);
        }
    };

    private void selectTab(int index) {
        // Clamps the index: any value other than 1 becomes 0, so 5 shows notices.
        mTabIndex = index == 1 ? 1 : 0;
        tv_tab_notice.setTextColor(mTabIndex == 0 ? 0xff2d8cf0 : 0xff333333);
        tv_tab_msg.setTextColor(mTabIndex == 1 ? 0xff2d8cf0 : 0xff333333);
        fl_notice_content.setVisibility(mTabIndex == 0 ? View.VISIBLE : View.GONE);
        fl_msg_content.setVisibility(mTabIndex == 1 ? View.VISIBLE : View.GONE);
        // Search only covers notices, so it is hidden on the message tab.
        iv_search.setVisibility(mTabIndex == 0 ? View.VISIBLE : View.GONE);
        updateTitleRight();
    }

    /**
     * "全部已读"用于通知标签和打开的某类消息，消息类型列表中不显示
     */
    private void updateTitleRight() {
        // The text shows on the notice tab and on an open message type, and is hidden only on the
        // message tab's type list.
        if (mTabIndex == 0 || mCurrentType != null) {
            mTitleBarView.setRightText("全部已读", allReadClickListener);
        } else {
            mTitleBarView.getRightTextView().setVisibility(View.GONE);
        }
    }

    /**
     * 标签上的未读数（通知为left，消息为right）
     */
    public void updateUnreadHints() {
        // Reads the counts MessageHelper holds, so it must run again after any change to them.
        MessageHelper.showUnreadCount(tv_notice_unread, MessageHelper.getLeftMessageUnreadCount());
        MessageHelper.showUnreadCount(tv_msg_unread, MessageHelper.getRightMessageUnreadCount());
    }

    private void loadMsgTypes() {
        ApiMessage.getMessageTypeList(mContext, new ApiBase.ResponseMoldel<MsgTypeResultModel>() {
            @Override
            public void onSuccess(MsgTypeResultModel data) {
                // A null result leaves both the shown types and the cache unchanged.
                if (data == null || data.getDatas() == null) {
                    return;
                }
                // mMsgTypes is final and read by the click handler, so its contents are replaced
                // rather than the list itself.
                mMsgTypes.clear();
                mMsgTypes.addAll(data.getDatas());
                // Caches the types so the next launch can show them before this request returns.
                UserPreferences.setMsgTypeList(data.getDatas());
                mMsgMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // An error is shown only when nothing, not even cached types, is on screen.
                if (mMsgTypes.isEmpty()) {
                    mToast.showMessage(msg);
                }
            }
        });
    }

    private void openMsgList(MsgTypeModel type) {
        // Set before loading starts, so loadMsgList and its callbacks see the new type.
        mCurrentType = type;
        mTitleBarView.setTitle(type.getTypeName());
        rv_msg_type.setVisibility(View.GONE);
        multiStateView_msg.setVisibility(View.VISIBLE);
        updateTitleRight();
        mMsgPLHelper.resetView();
        mMsgPLHelper.loadingStart(1);
    }

    private void closeMsgList() {
        // Clearing this first makes any request still running for the old type drop its result.
        mCurrentType = null;
        mTitleBarView.setTitle("消息");
        multiStateView_msg.setVisibility(View.GONE);
        rv_msg_type.setVisibility(View.VISIBLE);
        updateTitleRight();
        // 类型上的未读标记可能已变化
        loadMsgTypes();
    }

    private void loadMsgList(int page) {
        // Captures the type at request time; the callbacks compare it with mCurrentType by
        // reference.
        final MsgTypeModel type = mCurrentType;
        if (type == null) {
            // Reached when the helper asks for a page while no type is open; it reports a failure
            // with no message.
            mMsgPLHelper.loadingFail(null);
            return;
        }
        ApiMessage.getMessageList241(mContext, type.getType(), page, PAGE_SIZE, new ApiBase.ResponseMoldel<NoticeAndMsgResultModel>() {
            @Override
            public void onSuccess(NoticeAndMsgResultModel data) {
                // 已切换到其他类型时丢弃旧的结果
                if (type == mCurrentType) {
                    // The helper gets the page items, the server total and PAGE_SIZE to decide
                    // whether more pages remain. Because the comparison is by reference, once
                    // loadMsgTypes has replaced the list, reopening the same type uses a new
                    // object, and results from the earlier open are still dropped.
                    mMsgPLHelper.loadingSuccessByTotalCount(data.getDatas(), data.getTotal(), PAGE_SIZE);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (type == mCurrentType) {
                    mMsgPLHelper.loadingFail(msg);
                }
            }
        });
    }

    private MsgListAdapter.OnItemClickListener msgItemClickListener = new MsgListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            // Ignores stale positions, and taps while no type is open.
            if (pos < 0 || pos >= mMsgListAdapter.getList().size() || mCurrentType == null) {
                return;
            }
            NoticeAndMsgModel model = mMsgListAdapter.getList().get(pos);
            int type = mCurrentType.getType();
            // 第一次打开未读消息时标记已读，未读数减一
            if (model.getIf_read() == null || model.getIf_read() == 0) {
                // Updated locally first, so the row redraws as read without waiting for the
                // server.
                model.setIf_read(1);
                mMsgListAdapter.dataSetChangeItemChanged(pos);
                MessageHelper.setMessageReaded(model.getId(), type);
                // The tab's unread total drops by one. The per-type count drops only while it is
                // above 0, so 1 becomes 0 and 0 stays 0.
                MessageHelper.addRightMessageUnreadCount(-1);
                if (mCurrentType.getCount() != null && mCurrentType.getCount() > 0) {
                    mCurrentType.setCount(mCurrentType.getCount() - 1);
                }
                // Event 105 makes onEventComming refresh the tab badges.
                EventBus.getDefault().post(new EventCenter<>(105));
            }
            // 有跳转类型的交给App处理，其余打开通用详情
            if (!TextUtils.isEmpty(model.getType_key())) {
                FrameworkLibManager.getLibListener().handleMessgeAction(mContext, model.getType_key(), model.getUrl(),
                        model.getParams_map(), model.getId(), type);
            } else {
                Intent intent = new Intent(mContext, MessageCommonDetailActivity.class);
                intent.putExtra("common_message_id", model.getId());
                // Tells the detail screen whether this message belongs to the system type.
                intent.putExtra("common_message_type_system", type == MsgTypeModel.MESSAGE_TYPE_RIGHT_SYSTEM);
                startActivity(intent);
            }
        }

        @Override
        public void onItemDelete(int pos) {
            if (pos < 0 || pos >= mMsgListAdapter.getList().size() || mCurrentType == null) {
                return;
            }
            // The model is kept instead of pos because rows may shift while the delete request
            // runs.
            final NoticeAndMsgModel model = mMsgListAdapter.getList().get(pos);
            mDialog.showLoadingDialog();
            ApiMessage.deleteMessage(mContext, model.getId(), mCurrentType.getType(), new ApiBase.ResponseMoldel<Object>() {
                @Override
                public void onSuccess(Object data) {
                    mDialog.closeDialog();
                    // The index is looked up again here for that reason.
                    mMsgListAdapter.dataSetChangeItemRemoved(mMsgListAdapter.getList().indexOf(model));
                    // Deleting an unread message lowers the tab's unread total, but the per-type
                    // count is not changed here.
                    if (model.getIf_read() == null || model.getIf_read() == 0) {
                        MessageHelper.addRightMessageUnreadCount(-1);
                        EventBus.getDefault().post(new EventCenter<>(105));
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    mDialog.closeDialog();
                    mToast.showMessage(msg);
                }
            });
        }
    };

    private View.OnClickListener allReadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the notice tab msgType is null, which selects the notice type for the request and
            // the fragment for the local update.
            final MsgTypeModel msgType = mTabIndex == 0 ? null : mCurrentType;
            mDialog.showLoadingDialog();
            ApiMessage.setAllReaded(msgType == null ? MsgTypeModel.MESSAGE_TYPE_NOTICE : msgType.getType(), new ApiBase.ResponseMoldel<Object>() {
                @Override
                public void onSuccess(Object data) {
                    mDialog.closeDialog();
                    if (msgType == null) {
                        mNoticeFragment.setAllNoticeReaded();
                    } else {
                        // Only rows already loaded are marked read; the type's unread count is set
                        // to 0.
                        for (NoticeAndMsgModel model : mMsgListAdapter.getList()) {
                            model.setIf_read(1);
                        }
                        msgType.setCount(0);
                        mMsgListAdapter.dataSetChange();
                    }
                    // 重新取未读数，完成后发送事件105
                    MessageHelper.updateUnreadMessge(mContext, null, true);
                }

                @Override
                public void onFailure(int code, String msg) {
                    mDialog.closeDialog();
                    mToast.showMessage(msg);
                }
            });
        }
    };

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // Code 105 is the unread-count event; other codes go only to the base class.
        if (eventCenter.getEventCode() == 105) {
            updateUnreadHints();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 搜索页中打开过未读通知
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            // Reloads notices so read states changed on the search screen show up here.
            mNoticeFragment.refreshList();
            updateUnreadHints();
        }
    }

    @Override
    public void onBackPressed() {
        // If a type was opened and the user then switched to the notice tab, mCurrentType is still
        // set, so Back first closes that hidden list and only a later Back leaves the screen.
        if (mCurrentType != null) {
            closeMsgList();
        } else {
            super.onBackPressed();
        }
    }
}
