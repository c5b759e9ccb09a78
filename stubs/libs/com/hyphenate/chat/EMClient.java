// Stand-in for the Hyphenate IM client: no chat service here, so it is never logged in or connected and has no token;
// a login reports SERVER_NOT_REACHABLE through EMCallBack.onError, a logout succeeds (there is no session to end).
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.ArrayList;
import java.util.List;

public class EMClient {

    private static final EMClient sInstance = new EMClient();

    private final EMChatManager mChatManager = new EMChatManager();
    private final List<EMConnectionListener> mConnectionListeners = new ArrayList<>();
    private EMOptions mOptions;

    public static EMClient getInstance() {
        return sInstance;
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public boolean isLoggedInBefore() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public String getAccessToken() {
        return null;
    }

    public void init(Context context, EMOptions options) {
        mOptions = options;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (callback != null) {
            callback.onError(EMError.SERVER_NOT_REACHABLE, "聊天服务不可用");
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
