// Stand-in backend: what the signed-in teacher collected (resources, news, class-circle posts) and the news tags the
// teacher follows; and the actions on a collected circle post (like, collect, comment and reply, delete).
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.hs.jiaobei.stub.StubServer.copy;
import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.hs.jiaobei.stub.StubServer.tally;

class FeatureCollectionHandlers {

    private static final String CIRCLE = "/teacher/circle";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on("/teacher/resource/listCollectionResource", call -> {
            String userId = users.teacherId(call);
            List<JsonObject> resources = new ArrayList<>();
            for (JsonObject row : newest(server.rows("resources", r -> has(r, "collectUserIds", userId)), "uploadDate")) {
                resources.add(tally(row.deepCopy(), "collectUserIds", userId, "collectionNum", "ifCollection"));
            }
            return server.page(resources, call);
        });
        server.on("/teacher/news/getMyList", call -> {
            List<JsonObject> tags = new ArrayList<>();
            for (JsonObject tag : server.rows("newsTags", t -> has(t, "followUserIds", users.teacherId(call)))) {
                tags.add(copy(tag, "followUserIds"));
            }
            return tags;
        });
        server.on("/teacher/news/listNewsCollect", call -> {
            String userId = users.teacherId(call);
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject row : newest(server.rows("news", n -> has(n, "collectUserIds", userId) && users.inSchool(call, n)), "createdOn")) {
                news.add(tally(copy(row, "clazzIds", "collectUserIds"), "likeUserIds", userId, "likeCount", "ifLike"));
            }
            return server.page(news, call);
        });
        server.on(CIRCLE + "/appPageCollectionList", call -> {
            // the class's posts the teacher collected, newest first, each wrapped as {"dynamic": post}
            String clazzId = str(users.clazz(call, call.require("clazzId")), "clazzId");
            String userId = users.teacherId(call);
            List<JsonObject> collected = new ArrayList<>();
            for (JsonObject row : newest(server.rows("circles", c -> has(c, "clazzId", clazzId) && has(c, "collectUserIds", userId)), "createdOn")) {
                JsonObject item = new JsonObject();
                item.add("dynamic", CircleHandlers.post(server, row, userId));
                collected.add(item);
            }
            return server.page(collected, call);
        });
        server.on(CIRCLE + "/addDynamicLike", call -> {
            toggle(post(server, users, call), "likeUserIds", users.teacherId(call));
            return null;
        });
        server.on(CIRCLE + "/addDynamicCollection", call -> {
            toggle(post(server, users, call), "collectUserIds", users.teacherId(call));
            return null;
        });
        server.on(CIRCLE + "/addCommentFirst", call -> {
            JsonObject post = post(server, users, call);
            String name = str(users.user(call), "userName");
            String id = "c" + UUID.randomUUID().toString().substring(0, 8);
            server.table("circleComments").add(server.gson.toJsonTree(map("id", id, "dynamicId", str(post, "id"),
                    "userId", users.teacherId(call), "firstName", name, "text", call.require("text"))));
            return map("userName", name, "commentId", id, "firstUserId", users.teacherId(call));
        });
        server.on(CIRCLE + "/addCommentSecond", call -> {
            // a reply to a first-level comment; answers the replier's name
            JsonObject first = server.find("circleComments", "id", call.require("commentId"));
            if (first == null || first.has("commentId")) {
                throw new StubServer.Fail(1004, "评论不存在");
            }
            users.clazz(call, str(server.find("circles", "id", str(first, "dynamicId")), "clazzId"));
            String name = str(users.user(call), "userName");
            server.table("circleComments").add(server.gson.toJsonTree(map("id", "c" + UUID.randomUUID().toString().substring(0, 8),
                    "dynamicId", str(first, "dynamicId"), "commentId", str(first, "id"), "toId", call.param("toId"),
                    "fromName", name, "toName", str(first, "firstName"), "text", call.require("text"))));
            return name;
        });
        server.on(CIRCLE + "/appDeleteDynamic", call -> {
            JsonObject post = post(server, users, call);
            if (!has(post, "teacherId", users.teacherId(call))) {
                throw new StubServer.Fail(1007, "只能删除自己发布的动态");
            }
            server.table("circles").remove(post);
            for (JsonObject comment : server.where("circleComments", "dynamicId", str(post, "id"))) {
                server.table("circleComments").remove(comment);
            }
            return null;
        });
    }

    /** The post named by dynamicId, in a class of the signed-in user's school. */
    private static JsonObject post(StubServer server, UserHandlers users, StubServer.Call call) throws StubServer.Fail {
        JsonObject post = server.find("circles", "id", call.require("dynamicId"));
        if (post == null) {
            throw new StubServer.Fail(1004, "动态不存在");
        }
        users.clazz(call, str(post, "clazzId"));
        return post;
    }

    /** Adds the user to the row's list of user ids, or takes them off it. */
    private static void toggle(JsonObject row, String key, String userId) {
        if (!row.has(key)) {
            row.add(key, new JsonArray());
        }
        JsonArray ids = row.getAsJsonArray(key);
        if (!ids.remove(new JsonPrimitive(userId))) {
            ids.add(userId);
        }
    }
}
