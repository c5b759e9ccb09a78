// Stand-in for the IM UI helper: tracks the activities pushed to it; no chat service here, so fetching contacts
// reports an error and the notifier has nothing to sound.
package com.hyphenate.chatuidemo;

import android.app.Activity;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ImHelper {

    /** 新消息提醒 */
    public static class Notifier {
        public void vibrateAndPlayTone(EMMessage message) {
        }
    }

    private static final ImHelper sInstance = new ImHelper();

    private final List<Activity> mActivityList = new ArrayList<>();
    private final Notifier mNotifier = new Notifier();

    public static ImHelper getInstance() {
        return sInstance;
    }

    public void pushActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    public Notifier getNotifier() {
        return mNotifier;
    }

    public void asyncFetchContactsFromServer(EMCallBack callBack) {
        if (callBack != null) {
            callBack.onError(1, "聊天服务不可用");
        }
    }
}
