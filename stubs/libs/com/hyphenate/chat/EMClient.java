// Stand-in for the Hyphenate IM client: there is no chat service here, so a login succeeds locally with no
// connection, no token and no conversations or messages; a logout ends that local session. The host plays the
// service's part through refuseNextLogin (the service turns a login away) and disconnect (it ends the session).
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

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

    private boolean mLoggedIn;

    public boolean isLoggedInBefore() {
        return mLoggedIn;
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

    private int mRefusalCode;
    private String mRefusal;

    /** The chat service turns the next login away with this error (as when it can't be reached). */
    public void refuseNextLogin(int errorCode, String message) {
        mRefusalCode = errorCode;
        mRefusal = message;
    }

    /** The chat service ends the session with this error (the account logged in elsewhere, removed...). */
    public void disconnect(int errorCode) {
        mLoggedIn = false;
        for (EMConnectionListener listener : new ArrayList<>(mConnectionListeners)) {
            listener.onDisconnected(errorCode);
        }
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (mRefusalCode != 0) {
            int code = mRefusalCode;
            mRefusalCode = 0;
            if (callback != null) {
                callback.onError(code, mRefusal);
            }
            return;
        }
        mLoggedIn = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        mLoggedIn = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
