// Stand-in backend: the class circle (posts of a class with their likes, collections and comments, articles and
// activities with their sign-ups).
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.hs.jiaobei.stub.StubServer.copy;
import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.hs.jiaobei.stub.StubServer.tally;

class CircleHandlers {

    private static final String CIRCLE = "/teacher/circle";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on(CIRCLE + "/appPageList", call -> {
            String clazzId = str(users.clazz(call, call.require("clazzId")), "clazzId");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject row : newest(server.rows("circles", c -> has(c, "clazzId", clazzId)), "createdOn")) {
                posts.add(post(server, row, users.teacherId(call)));
            }
            return server.page(posts, call);
        });
        server.on(CIRCLE + "/appPageCollectionList", call -> {
            // the posts of the class the teacher collected, each wrapped as {"dynamic": post}
            String clazzId = str(users.clazz(call, call.require("clazzId")), "clazzId");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject row : newest(server.rows("circles", c -> has(c, "clazzId", clazzId)
                    && has(c, "collectUserIds", users.teacherId(call))), "createdOn")) {
                JsonObject wrapped = new JsonObject();
                wrapped.add("dynamic", post(server, row, users.teacherId(call)));
                posts.add(wrapped);
            }
            return server.page(posts, call);
        });
        server.on(CIRCLE + "/addDynamicLike", call -> {
            toggle(visible(server, call), "likeUserIds", users.teacherId(call));
            return null;
        });
        server.on(CIRCLE + "/addDynamicCollection", call -> {
            toggle(visible(server, call), "collectUserIds", users.teacherId(call));
            return null;
        });
        server.on(CIRCLE + "/appDeleteDynamic", call -> {
            JsonObject row = visible(server, call);
            if (!has(row, "teacherId", users.teacherId(call))) {
                throw new StubServer.Fail(1403, "只能删除自己发布的动态");
            }
            server.table("circles").remove(row);
            for (JsonObject comment : server.where("circleComments", "dynamicId", str(row, "id"))) {
                server.table("circleComments").remove(comment);
            }
            return null;
        });
        server.on(CIRCLE + "/addCommentFirst", call -> {
            JsonObject row = visible(server, call);
            JsonObject user = users.user(call);
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId(server, "circleComments"));
            comment.addProperty("dynamicId", str(row, "id"));
            comment.addProperty("userId", users.teacherId(call));
            comment.addProperty("firstName", str(user, "userName"));
            comment.addProperty("text", call.require("text"));
            server.table("circleComments").add(comment);
            return map("userName", str(user, "userName"), "commentId", str(comment, "id"), "firstUserId", users.teacherId(call));
        });
        server.on(CIRCLE + "/addCommentSecond", call -> {
            // a reply to a first-level comment (commentId), addressed to its author (toId)
            JsonObject first = server.find("circleComments", "id", call.require("commentId"));
            if (first == null || first.has("commentId") || !has(first, "userId", call.require("toId"))) {
                throw new StubServer.Fail(1404, "评论不存在");
            }
            call.params.put("dynamicId", str(first, "dynamicId"));
            visible(server, call);
            String name = str(users.user(call), "userName");
            JsonObject reply = new JsonObject();
            reply.addProperty("id", nextId(server, "circleComments"));
            reply.addProperty("dynamicId", str(first, "dynamicId"));
            reply.addProperty("commentId", str(first, "id"));
            reply.addProperty("fromName", name);
            reply.addProperty("toName", str(first, "firstName"));
            reply.addProperty("text", call.require("text"));
            server.table("circleComments").add(reply);
            return name;
        });
        server.on(CIRCLE + "/addDynamic", call -> {
            // one post shown in every class chosen; a video comes as {filePath, fileName (cover), ...}
            JsonArray clazzIds = new JsonArray();
            JsonObject role = users.role(call);
            for (String id : call.require("clazzId").split(",")) {
                if (!has(role, "clazzIds", id)) {
                    throw new StubServer.Fail(1004, "班级不存在");
                }
                clazzIds.add(id);
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", nextId(server, "circles"));
            row.add("clazzId", clazzIds);
            row.addProperty("type", "1");
            row.addProperty("teacherId", users.teacherId(call));
            row.addProperty("text", call.require("text"));
            row.addProperty("createdOn", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            JsonArray images = new JsonArray();
            String sent = call.param("images");
            if (sent != null && !sent.isEmpty()) {
                for (String image : sent.split(",")) {
                    images.add(image);
                }
            }
            row.add("imageList", images);
            if (call.param("file") != null) {
                JsonObject file = JsonParser.parseString(call.param("file")).getAsJsonObject();
                JsonObject stored = new JsonObject();
                for (String key : new String[]{"Path", "Name", "Size", "Width", "Height", "Type"}) {
                    stored.add("file_" + key.toLowerCase(), file.get("file" + key));
                }
                row.add("file", stored);
            }
            row.add("likeUserIds", new JsonArray());
            row.add("collectUserIds", new JsonArray());
            server.table("circles").add(row);
            return null;
        });
        server.on(CIRCLE + "/info/getDetail", call -> str(visible(server, call), "detail"));
        server.on(CIRCLE + "/activity/getDetail", call -> {
            JsonObject row = visible(server, call);
            JsonObject detail = new JsonObject();
            for (String key : new String[]{"needPay", "needSign", "parentPrice", "childPrice", "abortTime", "detail"}) {
                detail.add(key, row.get(key));
            }
            // a teacher signs nobody up: the sign-ups are the parents'
            detail.addProperty("ifSign", "0");
            detail.add("signRecordList", new JsonArray());
            return detail;
        });
        server.on(CIRCLE + "/activity/getTotalCount", call -> {
            // the activity's sign-ups grouped by parent, with the totals
            JsonObject row = visible(server, call);
            Map<String, JsonObject> members = new LinkedHashMap<>();
            int parents = 0, children = 0;
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject sign : server.where("activitySigns", "dynamicId", str(row, "id"))) {
                JsonObject member = members.computeIfAbsent(str(sign, "parentName"), name -> {
                    JsonObject m = new JsonObject();
                    m.addProperty("parentName", name);
                    m.addProperty("totalPrice", "0");
                    m.add("signRecordList", new JsonArray());
                    return m;
                });
                member.getAsJsonArray("signRecordList").add(copy(sign, "dynamicId", "parentName"));
                BigDecimal price = new BigDecimal(str(sign, "price"));
                member.addProperty("totalPrice", new BigDecimal(str(member, "totalPrice")).add(price).toPlainString());
                parents += Integer.parseInt(str(sign, "parentCount"));
                children += Integer.parseInt(str(sign, "childCount"));
                total = total.add(price);
            }
            return map("totalParent", String.valueOf(parents), "totalChild", String.valueOf(children),
                    "totalPrice", total.toPlainString(), "memberList", new ArrayList<>(members.values()));
        });
        DutyHandlers.register(server);
    }

    /** The post named by "dynamicId", if it is shown in a class of the teacher's school. */
    private static JsonObject visible(StubServer server, StubServer.Call call) throws StubServer.Fail {
        JsonObject row = server.find("circles", "id", call.require("dynamicId"));
        if (row != null) {
            JsonElement clazzIds = row.get("clazzId");
            for (JsonElement id : clazzIds.isJsonArray() ? clazzIds.getAsJsonArray() : single(clazzIds)) {
                JsonObject clazz = server.find("classes", "clazzId", id.getAsString());
                if (clazz != null && server.users.inSchool(call, clazz)) {
                    return row;
                }
            }
        }
        throw new StubServer.Fail(1404, "动态不存在");
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /** Adds the user to the row's list of user ids, or takes them out if they are in it. */
    static void toggle(JsonObject row, String key, String userId) {
        if (!row.has(key)) {
            row.add(key, new JsonArray());
        }
        JsonArray ids = row.getAsJsonArray(key);
        if (!ids.remove(new JsonPrimitive(userId))) {
            ids.add(userId);
        }
    }

    /** One more than the largest numeric id of the table. */
    static String nextId(StubServer server, String table) {
        long max = 0;
        for (JsonObject row : server.rows(table, r -> true)) {
            try {
                max = Math.max(max, Long.parseLong(str(row, "id")));
            } catch (Exception ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** A post as the signed-in teacher sees it: its author, counts, own like/collection, comments and replies. */
    static JsonObject post(StubServer server, JsonObject row, String teacherId) {
        JsonObject post = copy(row, "clazzId", "teacherId", "detail", "needPay", "needSign", "parentPrice", "childPrice", "abortTime");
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
