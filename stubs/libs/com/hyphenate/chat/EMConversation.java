// Stand-in for a Hyphenate IM conversation (the stand-in chat manager holds none).
package com.hyphenate.chat;

public class EMConversation {

    private final String mConversationId;
    private int mUnreadMsgCount;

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
