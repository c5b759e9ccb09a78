// Stand-in backend: the teacher's notices and messages under /teacher/message.
// Table "messages": a row per notice or message with its type, its receivers (receiverId: one id, or a list),
// parentIds (the students whose families a notice also goes to), who sent it (senderId, or from_type 1 for the
// school office), who has read it (if_read for a single receiver, readIds for a list) and who removed it (deletedIds).
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class MessageHandlers {

    /** Notices are messages of type 0 ("left" in the app); every other type is a message ("right"). */
    private static final String NOTICE = "0";
    private static final String MESSAGE = "/teacher/message";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        SpaceHandlers.serveSeeded(server, "messages", "picture", "file");
        server.on(MESSAGE + "/getUnreadCount", call -> {
            String teacherId = users.teacherId(call);
            return map("leftCount", server.rows("messages", m -> unread(m, teacherId) && has(m, "type", NOTICE)).size(),
                    "rightCount", server.rows("messages", m -> unread(m, teacherId) && !has(m, "type", NOTICE)).size());
        });
        server.on(MESSAGE + "/systemMessagePageList", call -> {
            // mySend "1": the notices the teacher sent, "2": those sent to the teacher, none: both; title: part of it
            String me = users.teacherId(call), mySend = call.param("mySend"), title = call.param("title");
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject row : newest(server.rows("messages", m -> has(m, "type", NOTICE) && !has(m, "deletedIds", me)
                    && ("1".equals(mySend) ? has(m, "senderId", me) : "2".equals(mySend) ? has(m, "receiverId", me)
                    : has(m, "senderId", me) || has(m, "receiverId", me))
                    && (title == null || String.valueOf(str(m, "title")).contains(title))), "createdOn")) {
                notices.add(view(server, row, me));
            }
            return server.page(notices, call);
        });
        // a notice or a system announcement (systemMessage), or a message from the teacher's list (userMessage)
        server.on(MESSAGE + "/systemMessage/detail", call -> view(server, visible(server, call, null, false), users.teacherId(call)));
        server.on(MESSAGE + "/userMessage/detail", call -> view(server, visible(server, call, null, false), users.teacherId(call)));
        server.on(MESSAGE + "/appMessage/read", call -> {
            markRead(visible(server, call, call.require("type"), true), users.teacherId(call));
            return null;
        });
        server.on(MESSAGE + "/readAll", call -> {
            String me = users.teacherId(call), type = call.require("type");
            for (JsonObject row : server.rows("messages", m -> has(m, "type", type) && unread(m, me))) {
                markRead(row, me);
            }
            return null;
        });
        server.on(MESSAGE + "/deleteMessage", call -> {
            JsonObject row = visible(server, call, call.require("type"), false);
            add(row, "deletedIds", users.teacherId(call));
            return null;
        });
        server.on(MESSAGE + "/getMessageType/shape1", call -> {
            // the message types, each with the teacher's unread count
            String me = users.teacherId(call);
            List<JsonObject> types = new ArrayList<>();
            for (JsonObject type : server.rows("messageTypes", t -> true)) {
                JsonObject answer = type.deepCopy();
                answer.addProperty("count", server.rows("messages", m -> has(m, "type", str(type, "type")) && unread(m, me)).size());
                types.add(answer);
            }
            return map("datas", types);
        });
        server.on(MESSAGE + "/userMessagePageList", call -> {
            String me = users.teacherId(call), type = call.require("type");
            List<JsonObject> messages = new ArrayList<>();
            for (JsonObject row : newest(server.rows("messages", m -> has(m, "type", type) && !NOTICE.equals(type)
                    && has(m, "receiverId", me) && !has(m, "deletedIds", me)), "createdOn")) {
                messages.add(view(server, row, me));
            }
            return server.page(messages, call);
        });
        server.on(MESSAGE + "/getLeaderGradeList", call -> {
            List<Object> grades = new ArrayList<>();
            for (Map.Entry<String, String> grade : grades(server, users.role(call), null).entrySet()) {
                grades.add(map("id", grade.getKey(), "name", grade.getValue()));
            }
            return grades;
        });
        server.on(MESSAGE + "/listChairmanGrade", call -> {
            // the grades of the role's classes, stage by stage
            List<Object> stages = new ArrayList<>();
            for (JsonObject stage : server.where("stages")) {
                List<Object> grades = new ArrayList<>();
                for (Map.Entry<String, String> grade : grades(server, users.role(call), str(stage, "id")).entrySet()) {
                    grades.add(map("id", grade.getKey(), "name", grade.getValue()));
                }
                if (!grades.isEmpty()) {
                    stages.add(map("stageName", str(stage, "name"), "gradeList", grades));
                }
            }
            return stages;
        });
        server.on(MESSAGE + "/teacherSaveSystemMessage", call -> {
            // to the classes the teacher serves: their other teachers and the students' families
            if (call.param("title") == null || call.param("title").trim().isEmpty()) {
                throw new StubServer.Fail(1001, "请输入标题");
            }
            JsonObject role = users.role(call);
            Set<String> classes = new LinkedHashSet<>();
            for (String id : call.require("classArray").split(",")) {
                if (!has(role, "clazzIds", id)) {
                    throw new StubServer.Fail(1004, "班级不存在");
                }
                classes.add(id);
            }
            return publish(server, call, classes, true, true);
        });
        server.on(MESSAGE + "/leaderSaveSystemMessage", call -> {
            // to the teachers ("1") and / or the families ("2") of the chosen grades
            JsonObject role = users.role(call);
            if ("3".equals(str(role, "roleId"))) {
                throw new StubServer.Fail(1003, "没有发布权限");
            }
            Map<String, String> grades = grades(server, role, null);
            Set<String> classes = new LinkedHashSet<>();
            for (String id : call.require("gradeArray").split(",")) {
                if (!grades.containsKey(id)) {
                    throw new StubServer.Fail(1004, "年级不存在");
                }
                for (JsonObject clazz : server.rows("classes", c -> has(c, "gradeId", id) && has(role, "clazzIds", str(c, "clazzId")))) {
                    classes.add(str(clazz, "clazzId"));
                }
            }
            List<String> sides = java.util.Arrays.asList(call.require("sides").split(","));
            if (!sides.contains("1") && !sides.contains("2")) {
                throw new StubServer.Fail(1001, "请选择发布给谁");
            }
            return publish(server, call, classes, sides.contains("1"), sides.contains("2"));
        });
    }

    /** Stores a notice from the signed-in teacher to the teachers and / or families of the classes. */
    private static Object publish(StubServer server, StubServer.Call call, Set<String> classes, boolean teachers, boolean families)
            throws StubServer.Fail {
        String content = call.require("content").trim();
        if (content.length() < 2) {
            throw new StubServer.Fail(1001, "发布内容至少两个字");
        }
        String me = server.users.teacherId(call);
        JsonArray receivers = new JsonArray(), parents = new JsonArray();
        for (JsonObject user : server.rows("users", u -> server.users.inSchool(call, u))) {
            JsonObject role = UserHandlers.teacherRole(user);
            boolean teaches = false;
            for (String clazz : classes) {
                teaches |= role != null && has(role, "clazzIds", clazz);
            }
            if (teachers && teaches && !me.equals(str(user, "realUserId"))) {
                receivers.add(str(user, "realUserId"));
            }
        }
        for (JsonObject student : server.rows("students", s -> families && classes.contains(str(s, "clazzId")))) {
            parents.add(str(student, "studentId"));
        }
        JsonArray pictures = new JsonArray(), files = new JsonArray();
        for (String url : String.valueOf(call.param("img")).split(",")) {
            if (url.startsWith("http")) {
                pictures.add(url);
            }
        }
        if (call.param("files") != null && !call.param("files").isEmpty()) {
            for (JsonElement sent : JsonParser.parseString(call.param("files")).getAsJsonArray()) {
                JsonObject file = sent.getAsJsonObject();
                files.add(server.gson.toJsonTree(map("file_name", str(file, "fileName"), "file_path", str(file, "filePath"),
                        "file_size", file.has("fileSize") ? file.get("fileSize").getAsLong() : 0)));
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(SpaceHandlers.nextId(server, "messages", "id")));
        row.addProperty("type", 0);
        row.addProperty("senderId", me);
        row.addProperty("roleName", str(server.users.role(call), "roleName"));
        row.add("receiverId", receivers);
        row.add("parentIds", parents);
        row.addProperty("title", call.param("title") == null ? "" : call.param("title").trim());
        row.addProperty("content", content);
        row.add("picture", pictures);
        row.add("file", files);
        row.addProperty("createdOn", LocalDateTime.now().format(SpaceHandlers.MINUTES));
        row.addProperty("from_type", 2);
        row.add("readIds", new JsonArray());
        server.table("messages").add(row);
        return null;
    }

    /** The grades (id -> name) of the classes the role serves, of one stage or of all. */
    private static Map<String, String> grades(StubServer server, JsonObject role, String stage) {
        Map<String, String> grades = new LinkedHashMap<>();
        for (JsonObject clazz : server.rows("classes", c -> has(role, "clazzIds", str(c, "clazzId")) && (stage == null || has(c, "stageState", stage)))) {
            grades.put(str(clazz, "gradeId"), str(clazz, "gradeName"));
        }
        return grades;
    }

    /** The notice or message of the id that the teacher sent or received and has not removed. */
    private static JsonObject visible(StubServer server, StubServer.Call call, String type, boolean received) throws StubServer.Fail {
        String me = server.users.teacherId(call);
        JsonObject row = server.find("messages", "id", call.require("messageId"));
        if (row == null || has(row, "deletedIds", me) || (type != null && (NOTICE.equals(type) != has(row, "type", NOTICE)))
                || !(has(row, "receiverId", me) || (!received && has(row, "senderId", me)))) {
            throw new StubServer.Fail(1004, "消息不存在");
        }
        return row;
    }

    private static boolean read(JsonObject row, String me) {
        return has(row, "readIds", me) || has(row, "if_read", "1");
    }

    private static boolean unread(JsonObject row, String me) {
        return has(row, "receiverId", me) && !read(row, me) && !has(row, "deletedIds", me);
    }

    private static void markRead(JsonObject row, String me) {
        if (row.has("if_read")) {
            row.addProperty("if_read", 1);
        } else {
            add(row, "readIds", me);
        }
    }

    private static void add(JsonObject row, String key, String id) {
        if (!row.has(key)) {
            row.add(key, new JsonArray());
        }
        if (!has(row, key, id)) {
            row.getAsJsonArray(key).add(new JsonPrimitive(id));
        }
    }

    /** The row as the teacher sees it: read or not, how many of how many read it, who sent it. */
    private static JsonObject view(StubServer server, JsonObject row, String me) {
        JsonObject answer = StubServer.copy(row, "receiverId", "parentIds", "readIds", "deletedIds", "senderId", "roleName");
        int receivers = row.get("receiverId").isJsonArray() ? row.getAsJsonArray("receiverId").size() : 1;
        int parents = row.has("parentIds") ? row.getAsJsonArray("parentIds").size() : 0;
        answer.addProperty("if_read", has(row, "senderId", me) || read(row, me) ? 1 : 0);
        answer.addProperty("readCount", row.has("readIds") ? row.getAsJsonArray("readIds").size() : has(row, "if_read", "1") ? 1 : 0);
        answer.addProperty("totalCount", receivers + parents);
        answer.addProperty("ifFile", row.has("file") && row.getAsJsonArray("file").size() > 0 ? 1 : 0);
        JsonObject sender = server.find("users", "realUserId", str(row, "senderId"));
        if (sender != null) {
            answer.addProperty("nickName", str(sender, "userName"));
            answer.addProperty("roleInfo", str(row, "roleName"));
            answer.addProperty("imageUrl", str(sender, "imageUrl"));
        }
        return answer;
    }
}
