// Stand-in backend: the news endpoints under /teacher/news besides the home list (HomeHandlers): a news item's
// detail, likes, collections and comments, the tags a teacher follows and the news of a tag.
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.copy;
import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.hs.jiaobei.stub.StubServer.tally;

class NewsHandlers {

    private static final String NEWS = "/teacher/news";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on(NEWS + "/getNewsDetail", call -> {
            JsonObject row = news(server, call);
            JsonObject detail = answer(row, users.teacherId(call));
            detail.addProperty("commentCount", server.where("newsComments", "newsId", str(row, "id")).size());
            return detail;
        });
        server.on(NEWS + "/likeNews", call -> {
            set(news(server, call), "likeUserIds", users.teacherId(call), call.require("type"));
            return null;
        });
        server.on(NEWS + "/collectNews", call -> {
            set(news(server, call), "collectUserIds", users.teacherId(call), call.require("type"));
            return null;
        });
        server.on(NEWS + "/listNewsCollect", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : newest(server.rows("news", n -> has(n, "collectUserIds", users.teacherId(call)) && users.inSchool(call, n)), "createdOn")) {
                found.add(answer(row, users.teacherId(call)));
            }
            return server.page(found, call);
        });
        server.on(NEWS + "/listNewsComment", call -> {
            JsonObject row = news(server, call);
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject comment : newest(server.where("newsComments", "newsId", str(row, "id")), "createdOn")) {
                JsonObject author = server.find("users", "realUserId", str(comment, "userId"));
                JsonObject shown = copy(comment, "newsId", "userId");
                shown.addProperty("userImage", str(author, "imageUrl"));
                comments.add(shown);
            }
            return server.page(comments, call);
        });
        server.on(NEWS + "/addNewsComment", call -> {
            JsonObject row = news(server, call);
            JsonObject user = users.user(call);
            JsonObject comment = new JsonObject();
            comment.addProperty("id", CircleHandlers.nextId(server, "newsComments"));
            comment.addProperty("newsId", str(row, "id"));
            comment.addProperty("userId", users.teacherId(call));
            comment.addProperty("userName", str(user, "userName"));
            comment.addProperty("text", call.require("text"));
            comment.addProperty("createdOn", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            server.table("newsComments").add(comment);
            JsonObject shown = copy(comment, "newsId", "userId");
            shown.addProperty("userImage", str(user, "imageUrl"));
            return shown;
        });
        server.on(NEWS + "/getMyList", call -> {
            List<Object> tags = new ArrayList<>();
            for (JsonObject tag : server.rows("newsTags", t -> has(t, "followerIds", users.teacherId(call)))) {
                tags.add(map("id", str(tag, "id"), "name", str(tag, "name")));
            }
            return tags;
        });
        server.on(NEWS + "/followTag", call -> {
            JsonObject tag = server.find("newsTags", "id", call.require("tagId"));
            if (tag == null) {
                throw new StubServer.Fail(1404, "标签不存在");
            }
            set(tag, "followerIds", users.teacherId(call), call.require("type"));
            return null;
        });
        server.on(NEWS + "/listTagNews", call -> {
            String tagId = call.require("tagId");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : newest(server.rows("news", n -> has(n, "tagIds", tagId) && users.inSchool(call, n)), "createdOn")) {
                found.add(answer(row, users.teacherId(call)));
            }
            return server.page(found, call);
        });
    }

    /** The news item sent as "newsId", of the teacher's school. */
    private static JsonObject news(StubServer server, StubServer.Call call) throws StubServer.Fail {
        JsonObject row = server.find("news", "id", call.require("newsId"));
        if (row == null || !server.users.inSchool(call, row)) {
            throw new StubServer.Fail(1404, "资讯不存在");
        }
        return row;
    }

    /** A news item as the teacher sees it: like and collection counts and their own flags. */
    private static JsonObject answer(JsonObject row, String teacherId) {
        JsonObject news = tally(copy(row, "clazzIds", "tagIds"), "likeUserIds", teacherId, "likeCount", "ifLike");
        return tally(news, "collectUserIds", teacherId, "collectCount", "ifCollected");
    }

    /** type "1" puts the user in the row's list of user ids, "0" takes them out. */
    private static void set(JsonObject row, String key, String userId, String type) {
        if (has(row, key, userId) != "1".equals(type)) {
            CircleHandlers.toggle(row, key, userId);
        }
    }
}
