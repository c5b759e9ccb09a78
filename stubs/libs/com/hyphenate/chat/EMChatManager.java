// Stand-in for the Hyphenate chat manager: keeps the registered message listeners; no message ever arrives here,
// so there are no conversations and nothing unread.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final List<EMMessageListener> mListeners = new ArrayList<>();
    private final Map<String, EMConversation> mConversations = new Hashtable<>();

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }

    public Map<String, EMConversation> getAllConversations() {
        return mConversations;
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : mConversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }
}
