// Stand-in backend: the teacher's notices and messages under /teacher/message.
package com.hs.jiaobei.stub;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.str;

class MessageHandlers {

    /** Notices are messages of type 0 ("left" in the app); every other type is a message ("right"). */
    private static final String NOTICE = "0";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on("/teacher/message/getUnreadCount", call -> {
            String teacherId = users.teacherId(call);
            return map("leftCount", server.rows("messages", m -> has(m, "receiverId", teacherId) && has(m, "if_read", "0") && has(m, "type", NOTICE)).size(),
                    "rightCount", server.rows("messages", m -> has(m, "receiverId", teacherId) && has(m, "if_read", "0") && !has(m, "type", NOTICE)).size());
        });
    }
}
