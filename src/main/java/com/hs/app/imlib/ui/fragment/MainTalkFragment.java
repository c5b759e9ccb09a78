/*
 * Shows the chat conversation list on a tab and reads the conversations from the chat client each
 * time the tab becomes visible. Loading checks the shared login status first. Unless the user is
 * logged in, the multi-state view switches to its error page, whose retry button starts a login
 * with the stored user id and password. A successful login reloads the list, and a failed one
 * shows the error code and message on the same error page. The nested adapter binds each
 * conversation's id and unread count.
 */
package com.hs.app.imlib.ui.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.app.imlib.IMLibManager;
import com.hs.app.imlib.utils.HuanXinUtil;
import com.hs.jiaobei.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.UserModel;

import java.util.ArrayList;

/**
 * 首页"消息"tab：IM 服务里的会话列表。未登录聊天服务时显示失败页，点重试重新登录
 */
public class MainTalkFragment extends BaseLazyFragment {

    /**
     * Switches between the content, empty and error pages; the error page holds the retry button
     * and the message text.
     */
    private MultiStateView mMultiStateView;
    private ConversationAdapter mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_main_tab_talk;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("消息");
        mTitleBarView.setBackVisibility(View.GONE);
        mMultiStateView = $(R.id.multiStateView);
        RecyclerView recyclerView = $(R.id.recyclerview_conversation);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ConversationAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        // The retry button lives inside the error page layout, so it is looked up from that page
        // and not from the fragment root.
        mMultiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        loadConversations();
    }

    @Override
    protected void onUserVisible() {
        // Reloads on every later show as well as the first, so conversations and unread counts
        // that changed while the tab was hidden appear.
        loadConversations();
    }

    @Override
    protected void onUserInvisible() {
    }

    private void loadConversations() {
        // Only the logged state loads; logging in and not logged in both show the error page, so
        // the retry button stays reachable.
        if (IMLibManager.getHuanxinLoginStatus() != IMLibManager.LOGIN_STATUS_LOGGED) {
            showError("聊天服务未连接");
            return;
        }
        // The conversation map's values are copied into a new ArrayList so the adapter gets an
        // indexable list.
        mAdapter.setList(new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values()));
        // An empty list shows the empty page instead of a blank content page.
        mMultiStateView.setViewState(mAdapter.getItemCount() == 0 ? MultiStateView.VIEW_STATE_EMPTY : MultiStateView.VIEW_STATE_CONTENT);
    }

    private void showError(String msg) {
        // Writes the message into the error page before switching to it.
        TextView errorMsg = mMultiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.errorMsg);
        errorMsg.setText(msg);
        mMultiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
    }

    private void login() {
        UserModel userInfo = UserPreferences.getUserInfo();
        // Does nothing when no user is stored or while another login is in progress, so repeated
        // taps on retry do not start parallel logins.
        if (userInfo == null || IMLibManager.getHuanxinLoginStatus() == IMLibManager.LOGIN_STATUS_LOGGING) {
            return;
        }
        mDialog.showLoadingDialog();
        // HuanXinUtil marks the status as logging and delivers these callbacks on the main thread,
        // so views can be touched directly.
        HuanXinUtil.login(getActivity(), userInfo.getUserId(), UserPreferences.getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                mDialog.closeDialog();
                // By this point the status has already been set to logged, so the reload passes
                // its check.
                loadConversations();
            }

            @Override
            public void onError(int code, String message) {
                mDialog.closeDialog();
                // The code goes in brackets, and the message follows with no separator.
                showError("聊天初始化失败(" + code + ")" + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Adapter for the chat client's conversation objects; the list is replaced wholesale by
     * setList on each load.
     */
    private static class ConversationAdapter extends BaseAdapter<EMConversation, ConversationAdapter.ViewHolder> {

        ConversationAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_talk_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            EMConversation conversation = getList().get(position);
            // The conversation id is shown as the name.
            holder.tv_name.setText(conversation.conversationId());
            int unread = conversation.getUnreadMsgCount();
            // The badge is hidden at zero, and counts above 99 are capped, so 100 displays "99+"
            // and 42 displays "42".
            holder.tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.tv_unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            TextView tv_unread;

            ViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_conversation_name);
                tv_unread = itemView.findViewById(R.id.tv_conversation_unread);
            }
        }
    }
}
