// Stand-in backend: the questions asked under a micro lesson (by its students or a teacher), their answers and
// replies, following and closing a question, the teacher's review with the three most active students, and
// inviting students and teachers to answer.
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class QuestionHandlers {

    static final String B = "/teacher/micro";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on(B + "/appPageList", call -> {
            // a lesson's (or a chapter's) questions, newest first; ifLookMe 1 = the ones the signed-in teacher asked
            String microId = call.param("microId"), chapterId = call.param("chapterId");
            boolean mine = "1".equals(call.param("ifLookMe"));
            List<JsonObject> questions = new ArrayList<>();
            for (JsonObject row : newest(server.rows("microDynamics", d -> StubServer.matches(d, "microId", microId)
                    && ("0".equals(chapterId) || StubServer.matches(d, "chapterId", chapterId))
                    && (!mine || has(d, "userId", users.teacherId(call)))), "createdOn")) {
                LessonHandlers.lesson(server, call, str(row, "microId"));
                questions.add(question(server, row));
            }
            return server.page(questions, call);
        });
        server.on(B + "/getDynamicMicroInfo", call -> {
            JsonObject row = dynamic(server, call, call.require("dynamicId"));
            JsonObject detail = question(server, row);
            String me = users.teacherId(call);
            detail.addProperty("title", str(row, "title"));
            detail.addProperty("images", str(row, "images"));
            detail.addProperty("voice", str(row, "voice"));
            detail.addProperty("voiceTime", str(row, "voiceTime"));
            detail.addProperty("ifMyQuestion", has(row, "userId", me) ? "1" : "0");
            detail.addProperty("ifAttention", has(row, "attention", me) ? "1" : "0");
            JsonArray firsts = new JsonArray();
            for (JsonObject comment : server.where("microCommentsFirst", "dynamicId", str(row, "id"))) {
                JsonObject first = first(server, comment);
                for (JsonObject reply : server.where("microCommentsSecond", "commentId", str(comment, "id"))) {
                    first.getAsJsonArray("commentSecondList").add(second(server, reply));
                }
                firsts.add(first);
            }
            detail.add("commentFirstList", firsts);
            return detail;
        });
        server.on(B + "/addDynamic", call -> {
            JsonObject lesson = LessonHandlers.lesson(server, call, call.require("microId"));
            JsonObject row = new JsonObject();
            row.addProperty("id", nextId(server, "microDynamics", 6000));
            row.addProperty("microId", str(lesson, "id"));
            row.addProperty("chapterId", call.param("chapterId"));
            row.addProperty("userId", users.teacherId(call));
            row.addProperty("title", call.require("title"));
            row.addProperty("text", call.require("text"));
            media(row, call);
            row.addProperty("createdOn", now());
            row.addProperty("if_close", "0");
            JsonArray attention = new JsonArray();
            attention.add(users.teacherId(call));
            row.add("attention", attention);
            server.table("microDynamics").add(row);
            return null;
        });
        server.on(B + "/addAttention", call -> {
            JsonObject row = dynamic(server, call, call.require("dynamicId"));
            JsonPrimitive me = new JsonPrimitive(users.teacherId(call));
            row.getAsJsonArray("attention").remove(me);
            if ("1".equals(call.require("state"))) {
                row.getAsJsonArray("attention").add(me);
            }
            return null;
        });
        server.on(B + "/closeDynamic", call -> {
            JsonObject row = dynamic(server, call, call.require("id"));
            if (!has(row, "userId", users.teacherId(call))) {
                throw new StubServer.Fail(1006, "只能关闭自己的问题");
            }
            row.addProperty("if_close", "1");
            return null;
        });
        server.on(B + "/addCommentFirst", call -> {
            JsonObject question = open(server, call, call.require("dynamicId"));
            JsonObject row = new JsonObject();
            row.addProperty("id", nextId(server, "microCommentsFirst", 7000));
            row.addProperty("dynamicId", str(question, "id"));
            row.addProperty("userId", users.teacherId(call));
            row.addProperty("text", call.require("text"));
            media(row, call);
            row.addProperty("createdOn", now());
            server.table("microCommentsFirst").add(row);
            return first(server, row);
        });
        server.on(B + "/addCommentSecond", call -> {
            JsonObject comment = server.find("microCommentsFirst", "id", call.require("commentId"));
            if (comment == null) {
                throw new StubServer.Fail(1004, "评论不存在");
            }
            open(server, call, str(comment, "dynamicId"));
            JsonObject row = new JsonObject();
            row.addProperty("id", nextId(server, "microCommentsSecond", 7100));
            row.addProperty("commentId", str(comment, "id"));
            row.addProperty("fromId", users.teacherId(call));
            row.addProperty("toId", call.require("toId"));
            row.addProperty("text", call.require("text"));
            media(row, call);
            server.table("microCommentsSecond").add(row);
            return second(server, row);
        });
        server.on(B + "/deletedCommentFirst", call -> {
            JsonObject row = server.find("microCommentsFirst", "id", call.require("id"));
            if (row == null || !has(row, "userId", users.teacherId(call))) {
                throw new StubServer.Fail(1006, "只能删除自己的评论");
            }
            server.table("microCommentsFirst").remove(row);
            for (JsonObject reply : server.where("microCommentsSecond", "commentId", str(row, "id"))) {
                server.table("microCommentsSecond").remove(reply);
            }
            return null;
        });
        server.on(B + "/deletedCommentSecond", call -> {
            JsonObject row = server.find("microCommentsSecond", "id", call.require("id"));
            if (row == null || !has(row, "fromId", users.teacherId(call))) {
                throw new StubServer.Fail(1006, "只能删除自己的评论");
            }
            server.table("microCommentsSecond").remove(row);
            return null;
        });
        server.on(B + "/getStudentList", call -> {
            // the students who answered the question, each once
            JsonObject question = dynamic(server, call, call.require("dynamicId"));
            Map<String, Object> students = new LinkedHashMap<>();
            for (JsonObject comment : server.where("microCommentsFirst", "dynamicId", str(question, "id"))) {
                JsonObject student = server.find("students", "studentId", str(comment, "userId"));
                if (student != null) {
                    students.put(str(student, "studentId"), StubServer.map("studentId", str(student, "studentId"),
                            "name", str(student, "studentName"), "imageUrl", str(student, "imageUrl")));
                }
            }
            return new ArrayList<>(students.values());
        });
        server.on(B + "/addRemarkOn", call -> {
            // the signed-in teacher's review (a new one or his edit); the rank names three students who answered, or none
            JsonObject question = dynamic(server, call, call.require("dynamicId"));
            List<String> answered = new ArrayList<>();
            for (JsonObject comment : server.where("microCommentsFirst", "dynamicId", str(question, "id"))) {
                answered.add(str(comment, "userId"));
            }
            JsonArray rank = LessonHandlers.ids(call.param("rank"));
            if (rank.size() != 0 && (rank.size() != 3 || !answered.containsAll(LessonHandlers.strings(rank))
                    || rank.get(0).equals(rank.get(1)) || rank.get(1).equals(rank.get(2)) || rank.get(0).equals(rank.get(2)))) {
                throw new StubServer.Fail(1001, "积极之星需选择三位回答问题的学生");
            }
            JsonObject remark = server.find("microRemarks", "dynamicId", str(question, "id"));
            if (remark == null) {
                remark = new JsonObject();
                remark.addProperty("dynamicId", str(question, "id"));
                remark.add("grades", new JsonArray());
                server.table("microRemarks").add(remark);
            }
            remark.addProperty("teacherId", users.teacherId(call));
            remark.addProperty("remarkOn", call.param("remark_on"));
            remark.addProperty("rank", call.param("rank"));
            media(remark, call);
            return remark(server, remark);
        });
        server.on(B + "/getInviteAnswerUser", call -> {
            // the students of the lesson's classes and the school's other teachers, but not the one who asked
            JsonObject question = dynamic(server, call, call.require("dynamicId"));
            JsonObject lesson = server.find("microLessons", "id", str(question, "microId"));
            List<JsonObject> people = new ArrayList<>();
            for (JsonObject s : server.rows("students", s -> ("," + str(lesson, "classIds") + ",").contains("," + str(s, "clazzId") + ","))) {
                people.add(invitee(server, question, str(s, "studentId"), "1", str(s, "studentName"), str(s, "imageUrl")));
            }
            for (JsonObject t : users.schoolTeachers(call)) {
                if (!has(t, "realUserId", users.teacherId(call))) {
                    people.add(invitee(server, question, str(t, "realUserId"), "2", str(t, "userName"), str(t, "imageUrl")));
                }
            }
            people.removeIf(p -> has(p, "userId", str(question, "userId")));
            return people;
        });
        server.on(B + "/inviteAnswer", call -> {
            JsonObject question = open(server, call, call.require("dynamicId"));
            String userId = call.require("userId");
            if (!server.where("microInvites", "dynamicId", str(question, "id"), "userId", userId).isEmpty()) {
                throw new StubServer.Fail(1007, "已经邀请过了");
            }
            JsonObject invite = new JsonObject();
            invite.addProperty("dynamicId", str(question, "id"));
            invite.addProperty("userId", userId);
            invite.addProperty("type", call.require("type"));
            invite.addProperty("fromId", users.teacherId(call));
            server.table("microInvites").add(invite);
            return null;
        });
    }

    /** A question of a lesson of the signed-in user's school. */
    private static JsonObject dynamic(StubServer server, StubServer.Call call, String id) throws StubServer.Fail {
        JsonObject row = server.find("microDynamics", "id", id);
        if (row == null) {
            throw new StubServer.Fail(1004, "问题不存在");
        }
        LessonHandlers.lesson(server, call, str(row, "microId"));
        return row;
    }

    /** A question still open for answers. */
    private static JsonObject open(StubServer server, StubServer.Call call, String id) throws StubServer.Fail {
        JsonObject row = dynamic(server, call, id);
        if (has(row, "if_close", "1")) {
            throw new StubServer.Fail(1008, "问题已关闭");
        }
        return row;
    }

    /** A question as the lists show it. */
    private static JsonObject question(StubServer server, JsonObject row) {
        JsonObject q = new JsonObject();
        JsonObject asker = person(server, str(row, "userId"));
        q.addProperty("id", str(row, "id"));
        q.addProperty("studentName", str(asker, "name"));
        q.addProperty("studentImage", str(asker, "imageUrl"));
        q.addProperty("createdOn", str(row, "createdOn"));
        q.addProperty("text", str(row, "text"));
        JsonObject chapter = server.find("microChapters", "id", str(row, "chapterId"));
        q.addProperty("chapterName", chapter == null ? "" : str(chapter, "name"));
        q.addProperty("answerPeopleNumber", String.valueOf(server.where("microCommentsFirst", "dynamicId", str(row, "id")).size()));
        q.addProperty("if_close", str(row, "if_close"));
        JsonObject remark = server.find("microRemarks", "dynamicId", str(row, "id"));
        q.addProperty("if_remarkOn", remark == null ? "0" : "1");
        if (remark != null) {
            q.add("dynamicRemarkOnVO", remark(server, remark));
        }
        return q;
    }

    private static JsonObject first(StubServer server, JsonObject row) {
        JsonObject first = StubServer.copy(row, "dynamicId");
        JsonObject who = person(server, str(row, "userId"));
        first.addProperty("firstName", str(who, "name"));
        first.addProperty("firstNameImage", str(who, "imageUrl"));
        first.addProperty("position", str(who, "position"));
        first.addProperty("isTeacher", who.has("teacher"));
        first.addProperty("if_teacher", who.has("teacher") ? "1" : "0");
        first.add("commentSecondList", new JsonArray());
        return first;
    }

    private static JsonObject second(StubServer server, JsonObject row) {
        JsonObject second = StubServer.copy(row, "commentId");
        JsonObject from = person(server, str(row, "fromId"));
        second.addProperty("fromName", str(from, "name"));
        second.addProperty("toName", str(person(server, str(row, "toId")), "name"));
        second.addProperty("position", str(from, "position"));
        second.addProperty("teacher", from.has("teacher"));
        return second;
    }

    private static JsonObject remark(StubServer server, JsonObject row) {
        JsonObject remark = new JsonObject();
        remark.addProperty("teacherImage", str(server.find("users", "realUserId", str(row, "teacherId")), "imageUrl"));
        double sum = 0;
        JsonArray grades = row.getAsJsonArray("grades");
        for (int i = 0; i < grades.size(); i++) {
            sum += grades.get(i).getAsDouble();
        }
        remark.addProperty("avgGrade", String.format(Locale.US, "%.1f", grades.size() == 0 ? 0 : sum / grades.size()));
        remark.addProperty("remarkOn", str(row, "remarkOn"));
        remark.addProperty("images", str(row, "images"));
        remark.addProperty("voice", str(row, "voice"));
        remark.addProperty("voiceTime", str(row, "voiceTime"));
        JsonArray ranks = new JsonArray();
        JsonArray rank = LessonHandlers.ids(str(row, "rank"));
        for (int i = 0; i < rank.size(); i++) {
            JsonObject student = server.find("students", "studentId", rank.get(i).getAsString());
            JsonObject r = new JsonObject();
            r.addProperty("rank", i + 1);
            r.addProperty("studentId", str(student, "studentId"));
            r.addProperty("studentName", str(student, "studentName"));
            r.addProperty("studentImage", str(student, "imageUrl"));
            ranks.add(r);
        }
        remark.add("rankStudent", ranks);
        return remark;
    }

    private static JsonObject invitee(StubServer server, JsonObject question, String userId, String type, String name, String image) {
        JsonObject invitee = new JsonObject();
        invitee.addProperty("userId", userId);
        invitee.addProperty("type", type);
        invitee.addProperty("name", name);
        invitee.addProperty("imageUrl", image);
        invitee.addProperty("ifInvite", server.where("microInvites", "dynamicId", str(question, "id"), "userId", userId).isEmpty() ? "0" : "1");
        return invitee;
    }

    /** A student (by studentId) or a teacher (by realUserId): name, avatar and what the lists call their position. */
    static JsonObject person(StubServer server, String id) {
        JsonObject person = new JsonObject();
        JsonObject student = server.find("students", "studentId", id);
        if (student != null) {
            person.addProperty("name", str(student, "studentName"));
            person.addProperty("imageUrl", str(student, "imageUrl"));
            person.addProperty("position", str(server.find("classes", "clazzId", str(student, "clazzId")), "clazzName"));
        } else {
            JsonObject teacher = server.find("users", "realUserId", id);
            person.addProperty("name", teacher == null ? "" : str(teacher, "userName"));
            person.addProperty("imageUrl", teacher == null ? "" : str(teacher, "imageUrl"));
            person.addProperty("position", "老师");
            person.addProperty("teacher", true);
        }
        return person;
    }

    /** Images, voice and its length as a post sends them. */
    static void media(JsonObject row, StubServer.Call call) {
        row.addProperty("images", call.param("images") == null ? "" : call.param("images"));
        row.addProperty("voice", call.param("voice") == null ? "" : call.param("voice"));
        row.addProperty("voiceTime", call.param("voiceTime") == null ? "" : call.param("voiceTime"));
    }

    static String nextId(StubServer server, String table, int base) {
        int max = base;
        for (JsonObject row : server.rows(table, r -> true)) {
            max = Math.max(max, Integer.parseInt(str(row, "id")));
        }
        return String.valueOf(max + 1);
    }

    static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ').substring(0, 16);
    }
}
