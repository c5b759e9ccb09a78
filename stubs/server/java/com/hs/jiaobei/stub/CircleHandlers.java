// Stand-in backend: the class circle (posts of a class with their likes, collections and comments).
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.copy;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.hs.jiaobei.stub.StubServer.tally;

class CircleHandlers {

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on("/teacher/circle/appPageList", call -> {
            String clazzId = str(users.clazz(call, call.require("clazzId")), "clazzId");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject row : newest(server.where("circles", "clazzId", clazzId), "createdOn")) {
                posts.add(post(server, row, users.teacherId(call)));
            }
            return server.page(posts, call);
        });
    }

    /** A post as the signed-in teacher sees it: its author, counts, own like/collection, comments and replies. */
    static JsonObject post(StubServer server, JsonObject row, String teacherId) {
        JsonObject post = copy(row, "clazzId", "teacherId");
        JsonObject author = server.find("users", "realUserId", str(row, "teacherId"));
        post.addProperty("teacherName", str(author, "userName"));
        post.addProperty("teacherImage", str(author, "imageUrl"));
        post.addProperty("canDelete", teacherId.equals(str(row, "teacherId")) ? "1" : "0");
        tally(post, "likeUserIds", teacherId, "likeCount", "ifLike");
        tally(post, "collectUserIds", teacherId, "collectedCount", "ifCollected");
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject comment : server.rows("circleComments", c -> str(row, "id").equals(str(c, "dynamicId")) && !c.has("commentId"))) {
            JsonObject first = copy(comment, "dynamicId");
            first.add("commentSecondList", server.gson.toJsonTree(server.where("circleComments", "commentId", str(comment, "id"))));
            comments.add(first);
        }
        post.add("commentFirstList", server.gson.toJsonTree(comments));
        return post;
    }
}
