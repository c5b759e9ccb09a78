// Stand-in for a Hyphenate IM conversation: a contact and the count of its unread messages.
package com.hyphenate.chat;

public class EMConversation {

    private final String mConversationId;
    int mUnreadMsgCount;

    EMConversation(String conversationId) {
        mConversationId = conversationId;
    }

    public String conversationId() {
        return mConversationId;
    }

    public int getUnreadMsgCount() {
        return mUnreadMsgCount;
    }
}
