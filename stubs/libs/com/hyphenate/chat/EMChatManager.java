// Stand-in for the Hyphenate chat manager: keeps the registered message listeners and the conversations; messages
// arrive only when the host delivers them (receive), as the chat service would.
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

    /** Messages from a contact arrive: its conversation counts them unread and the listeners hear of them. */
    public void receive(String from, int count) {
        EMConversation conversation = mConversations.get(from);
        if (conversation == null) {
            conversation = new EMConversation(from);
            mConversations.put(from, conversation);
        }
        conversation.mUnreadMsgCount += count;
        List<EMMessage> messages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            messages.add(new EMMessage());
        }
        for (EMMessageListener listener : new ArrayList<>(mListeners)) {
            listener.onMessageReceived(messages);
        }
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : mConversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }
}
