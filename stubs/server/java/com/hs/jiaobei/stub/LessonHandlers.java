// Stand-in backend: one micro lesson and what hangs off it (its intro, today's subject representative and
// the representative's pushes, the catalogue of units (microUnits) and their chapters (microChapters) with each
// chapter's content and preview (microContents, microPreviews: what RecordContentHandlers saves), the playable
// address of a video, notes, the lecturer), a teacher's managing of his lessons (online/offline, delete) and the
// orders of them.
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class LessonHandlers {

    static final String L = "/micro/teacher";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on(L + "/getMicroInfo", call -> {
            JsonObject lesson = lesson(server, call, call.require("microId"));
            JsonObject intro = MicroHandlers.lesson(server, lesson);
            JsonObject teacher = server.find("users", "realUserId", str(lesson, "teacherId"));
            JsonObject text = server.find("microIntros", "microId", str(lesson, "id"));
            intro.addProperty("introduceText", text == null ? "" : str(text, "introduceText"));
            intro.addProperty("teacherName", str(teacher, "userName"));
            intro.addProperty("teacherImage", str(teacher, "imageUrl"));
            intro.addProperty("teacherAchievement", detail(teacher, "achievement"));
            intro.addProperty("studyNumber", server.where("microLearners", "microId", str(lesson, "id")).size());
            intro.addProperty("noteNumber", server.where("microNotes", "microId", str(lesson, "id")).size());
            int comments = 0;
            for (JsonObject dynamic : server.where("microDynamics", "microId", str(lesson, "id"))) {
                comments += 1 + server.where("microCommentsFirst", "dynamicId", str(dynamic, "id")).size();
            }
            intro.addProperty("commentNumber", comments);
            int good = 0, medium = 0, negative = 0;
            for (JsonObject grade : server.where("microGrades", "microId", str(lesson, "id"))) {
                int g = grade.get("grade").getAsInt();
                good += g >= 4 ? 1 : 0;
                medium += g == 3 ? 1 : 0;
                negative += g <= 2 ? 1 : 0;
            }
            intro.addProperty("goodGrade", good);
            intro.addProperty("mediumGrade", medium);
            intro.addProperty("negativeGrade", negative);
            // a billing answer: the stand-in sells nothing, so no lesson is bought
            intro.addProperty("ifBuy", 0);
            return intro;
        });
        server.on(L + "/getSubjectRepresentative", call -> {
            // today's representative of the lesson, or studentId "0" when there is none
            JsonObject lesson = lesson(server, call, call.require("microId"));
            for (JsonObject row : server.where("microRepresentatives", "microId", str(lesson, "id"), "date", StubServer.today())) {
                JsonObject student = server.find("students", "studentId", str(row, "studentId"));
                return map("studentId", str(student, "studentId"), "name", str(student, "studentName"),
                        "imageUrl", str(student, "imageUrl"), "handBook", str(row, "handBook"));
            }
            return map("studentId", "0");
        });
        server.on(L + "/getStudentPush", call -> {
            JsonObject push = server.find("microStudentPushes", "id", call.require("pushRecordId"));
            if (push == null) {
                throw new StubServer.Fail(1004, "推送不存在");
            }
            JsonObject lesson = lesson(server, call, str(push, "microId"));
            JsonObject student = server.find("students", "studentId", str(push, "studentId"));
            return map("studentName", str(student, "studentName"), "studentImage", str(student, "imageUrl"),
                    "clazzName", str(server.find("classes", "clazzId", str(student, "clazzId")), "clazzName"),
                    "microId", str(lesson, "id"), "microName", str(lesson, "name"), "content", str(push, "content"),
                    "createdOn", str(push, "createdOn"));
        });
        server.on(L + "/getCatalogue", call -> catalogue(server, lesson(server, call, call.require("microId")), false));
        server.on(L + "/getCatalogueByUpload", call -> catalogue(server, own(server, call, call.require("microId")), true));
        server.on(L + "/getMicroUrlByObjectName", call -> {
            // the address the stored media (or uploaded file) is served at
            String name = call.require("ObjectName");
            if (!server.blobs.containsKey(name)) {
                throw new StubServer.Fail(1004, "视频不存在");
            }
            return server.url() + FileHandlers.FILES + name;
        });
        server.on(L + "/microlectureOnline", call -> {
            JsonObject lesson = own(server, call, call.require("microlectureId"));
            lesson.addProperty("ifOnline", String.valueOf(call.intParam("ifOnline", 0) == 1 ? 1 : 0));
            return null;
        });
        server.on(L + "/deletedMicrolecture", call -> {
            server.table("microLessons").remove(own(server, call, call.require("microId")));
            return null;
        });
        server.on(L + "/addMicroNote", call -> {
            JsonObject lesson = lesson(server, call, call.require("microId"));
            JsonObject note = new JsonObject();
            note.addProperty("id", String.valueOf(5500 + server.table("microNotes").size() + 1));
            note.addProperty("microId", str(lesson, "id"));
            note.addProperty("chapteId", call.param("chapteId"));
            note.addProperty("userId", users.teacherId(call));
            note.addProperty("title", call.param("title"));
            note.addProperty("content", call.require("content"));
            note.addProperty("time", call.param("time"));
            server.table("microNotes").add(note);
            return null;
        });
        server.on(L + "/getTeacherInfo", call -> {
            JsonObject teacher = server.find("users", "realUserId", call.require("teacherId"));
            if (teacher == null) {
                throw new StubServer.Fail(1004, "讲师不存在");
            }
            List<JsonObject> lessons = new ArrayList<>();
            for (JsonObject row : server.rows("microLessons", l -> has(l, "teacherId", str(teacher, "realUserId")) && has(l, "ifOnline", "1"))) {
                lessons.add(MicroHandlers.lesson(server, row));
            }
            JsonObject page = server.page(lessons, call);
            return map("teacherName", str(teacher, "userName"), "teacherImage", str(teacher, "imageUrl"),
                    "subjectName", detail(teacher, "subject"), "teacherIntroduction", detail(teacher, "introduce"),
                    "teacherAchievement", detail(teacher, "achievement"), "microList", map("rows", page.get("datas")));
        });
        server.on(L + "/getMicroVipOrderList", call -> {
            // the orders of the signed-in teacher's lessons, newest first; page 1's figures cover all of them
            Set<String> mine = new HashSet<>(), classes = new HashSet<>(), buyers = new HashSet<>();
            for (JsonObject lesson : server.where("microLessons", "teacherId", users.teacherId(call))) {
                mine.add(str(lesson, "id"));
                for (String clazzId : str(lesson, "classIds").split(",")) {
                    classes.add(clazzId);
                }
            }
            List<JsonObject> orders = new ArrayList<>();
            int month = 0, term = 0;
            for (JsonObject row : newest(server.rows("microOrders", o -> mine.contains(str(o, "microId"))), "buyTime")) {
                JsonObject order = row.deepCopy();
                order.addProperty("studentName", str(server.find("students", "studentId", str(row, "studentId")), "studentName"));
                orders.add(order);
                buyers.add(str(row, "studentId"));
                month += has(row, "buyType", "按月") ? 1 : 0;
                term += has(row, "buyType", "按学期") ? 1 : 0;
            }
            int students = server.rows("students", s -> classes.contains(str(s, "clazzId"))).size();
            JsonObject answer = server.page(orders, call);
            answer.addProperty("orderTotal", orders.size());
            answer.addProperty("monthOrderNumber", month);
            answer.addProperty("termOrderNumber", term);
            answer.addProperty("studentNumber", students);
            answer.addProperty("buyNumber", buyers.size());
            answer.addProperty("buyRate", students == 0 ? "0%" : String.format(Locale.US, "%d%%", 100 * buyers.size() / students));
            return answer;
        });
    }

    /** A lesson of the signed-in user's school, by its id. */
    static JsonObject lesson(StubServer server, StubServer.Call call, String microId) throws StubServer.Fail {
        JsonObject lesson = server.find("microLessons", "id", microId);
        if (lesson == null || !server.users.inSchool(call, server.find("microTerms", "id", str(lesson, "termId")))) {
            throw new StubServer.Fail(1004, "课程不存在");
        }
        return lesson;
    }

    /** A lesson the signed-in teacher teaches. */
    private static JsonObject own(StubServer server, StubServer.Call call, String microId) throws StubServer.Fail {
        JsonObject lesson = lesson(server, call, microId);
        if (!has(lesson, "teacherId", server.users.teacherId(call))) {
            throw new StubServer.Fail(1006, "不是您的课程");
        }
        return lesson;
    }

    private static String detail(JsonObject user, String key) {
        return user != null && user.has("detail") ? str(user.getAsJsonObject("detail"), key) : null;
    }

    /**
     * The lesson's units with their chapters; for the upload screen their ids, names and whether their content and
     * preview are published, else with their content's videos and courseware and their preview's videos.
     */
    static JsonArray catalogue(StubServer server, JsonObject lesson, boolean forUpload) {
        JsonArray units = new JsonArray();
        for (JsonObject unit : sorted(server.where("microUnits", "microId", str(lesson, "id")))) {
            JsonArray chapters = new JsonArray();
            for (JsonObject row : sorted(server.where("microChapters", "unitId", str(unit, "id")))) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("id", str(row, "id"));
                chapter.addProperty("name", str(row, "name"));
                JsonObject content = server.find("microContents", "chapterId", str(row, "id"));
                JsonObject preview = server.find("microPreviews", "chapterId", str(row, "id"));
                if (forUpload) {
                    chapter.addProperty("ifOnline", content == null ? "0" : str(content, "ifOnline"));
                    chapter.addProperty("previewIfOnline", preview == null ? "0" : str(preview, "ifOnline"));
                } else {
                    chapter.addProperty("sort", row.get("sort").getAsInt());
                    JsonObject shown = new JsonObject(), shownPreview = new JsonObject();
                    shown.addProperty("knowledgeContent", content == null ? null : str(content, "knowledgeContent"));
                    shown.add("fileList", content != null && content.has("fileList") ? content.get("fileList") : new JsonArray());
                    shown.add("microlectureContentChildList", videos(server, content, "microlectureContentChildList"));
                    shownPreview.addProperty("knowledgeContent", str(shown, "knowledgeContent"));
                    shownPreview.add("microlectureContentPreviewChildList", videos(server, preview, "microlectureContentPreviewChildList"));
                    chapter.add("microlectureContent", shown);
                    chapter.add("microlecturePreviewContentVO", shownPreview);
                }
                chapters.add(chapter);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", str(unit, "id"));
            answer.addProperty("name", str(unit, "name"));
            answer.addProperty("microlectureId", str(lesson, "id"));
            answer.add("list", chapters);
            units.add(answer);
        }
        return units;
    }

    /** The videos of a content or preview, each with the length of the media it plays (in s) where that is known. */
    private static JsonArray videos(StubServer server, JsonObject content, String key) {
        JsonArray videos = new JsonArray();
        for (JsonElement element : content == null ? new JsonArray() : content.getAsJsonArray(key)) {
            JsonObject video = element.getAsJsonObject().deepCopy();
            JsonObject media = str(video, "videoUrl") == null ? null : server.find("media", "path", str(video, "videoUrl"));
            if (media != null && media.has("duration")) {
                video.addProperty("videoTime", Long.parseLong(str(media, "duration")) / 1000);
            }
            videos.add(video);
        }
        return videos;
    }

    /** The id of the lesson a chapter belongs to (through its unit). */
    static String microId(StubServer server, JsonObject chapter) {
        return str(server.find("microUnits", "id", str(chapter, "unitId")), "microId");
    }

    private static List<JsonObject> sorted(List<JsonObject> rows) {
        rows.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        return rows;
    }

    /** Whether the lesson has a chapter to add content to. */
    static boolean hasChapters(StubServer server, JsonObject lesson) {
        for (JsonObject unit : server.where("microUnits", "microId", str(lesson, "id"))) {
            if (!server.where("microChapters", "unitId", str(unit, "id")).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The average of the lesson's grades, one decimal ("0.0" with none). */
    static String grade(StubServer server, JsonObject lesson) {
        double sum = 0;
        List<JsonObject> grades = server.where("microGrades", "microId", str(lesson, "id"));
        for (JsonObject grade : grades) {
            sum += grade.get("grade").getAsDouble();
        }
        return String.format(Locale.US, "%.1f", grades.isEmpty() ? 0 : sum / grades.size());
    }

    /** A list of ids ("1,2") as a JSON array. */
    static JsonArray ids(String list) {
        JsonArray ids = new JsonArray();
        for (String id : list == null ? new String[0] : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            list.add(e.getAsString());
        }
        return list;
    }
}
