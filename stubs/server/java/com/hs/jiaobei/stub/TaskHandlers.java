// Stand-in backend: preview tasks. The subjects a teacher teaches and their classes, publishing, changing and
// deleting a task with its images, videos, voices and files (each already uploaded: a path the server serves),
// this week's and earlier tasks, and who has read or answered one (previewFeedback).
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class TaskHandlers {

    static final String T = "/micro/previewTask";
    private static final String[] LISTS = {"images", "videos", "voices", "files"};

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on(T + "/getSubjectList", call -> {
            List<Object> subjects = new ArrayList<>();
            for (JsonObject s : server.where("microSubjects", "teacherId", users.teacherId(call))) {
                subjects.add(map("id", Integer.parseInt(str(s, "id")), "name", str(s, "name")));
            }
            return subjects;
        });
        server.on(T + "/getClazzList", call -> {
            List<Object> classes = new ArrayList<>();
            for (JsonElement id : subject(server, call, call.require("subjectId")).getAsJsonArray("clazzIds")) {
                JsonObject c = server.find("classes", "clazzId", id.getAsString());
                classes.add(map("clazzId", Integer.parseInt(str(c, "clazzId")), "gradeId", Integer.parseInt(str(c, "gradeId")), "clazzName", str(c, "clazzName")));
            }
            return classes;
        });
        server.on(T + "/publishTask", call -> {
            JsonObject task = new JsonObject();
            task.addProperty("id", QuestionHandlers.nextId(server, "previewTasks", 8000));
            task.addProperty("teacherId", users.teacherId(call));
            task.addProperty("createdOn", QuestionHandlers.now());
            fill(server, call, task);
            server.table("previewTasks").add(task);
            return null;
        });
        server.on(T + "/updatePublishTask", call -> {
            fill(server, call, own(server, call, call.require("Id")));
            return null;
        });
        server.on(T + "/deletedPublishTask", call -> {
            server.table("previewTasks").remove(own(server, call, call.require("Id")));
            return null;
        });
        server.on(T + "/pagePreviewTask", call -> {
            // state 1: the tasks published this week (from Monday), 2: the earlier ones; newest first
            String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
            boolean history = "2".equals(call.param("state"));
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject row : newest(server.rows("previewTasks", t -> has(t, "teacherId", users.teacherId(call))
                    && (str(t, "createdOn").compareTo(monday) < 0) == history), "createdOn")) {
                JsonObject task = new JsonObject();
                task.addProperty("id", Integer.parseInt(str(row, "id")));
                task.addProperty("title", title(server, row));
                task.addProperty("clazzIds", str(row, "clazzIds"));
                List<String> names = new ArrayList<>();
                for (JsonObject c : classes(server, row)) {
                    names.add(str(c, "clazzName"));
                }
                task.addProperty("clazzNames", String.join("、", names));
                task.addProperty("subjectId", Integer.parseInt(str(row, "subjectId")));
                task.addProperty("ifSubmit", Integer.parseInt(str(row, "ifSubmit")));
                task.addProperty("endDate", str(row, "end_date"));
                task.addProperty("description", str(row, "description"));
                task.addProperty("createdOn", str(row, "createdOn"));
                task.addProperty("finishNumber", server.where("previewFeedback", "taskId", str(row, "id")).size());
                task.addProperty("studentNumber", students(server, row).size());
                files(row, task, true);
                tasks.add(task);
            }
            return server.page(tasks, call);
        });
        server.on(T + "/getPublishTaskInfo", call -> {
            JsonObject row = own(server, call, call.require("Id"));
            JsonObject task = details(server, row, row);
            task.addProperty("endDate", str(row, "end_date"));
            Set<String> finished = new HashSet<>();
            for (JsonObject feedback : server.where("previewFeedback", "taskId", str(row, "id"))) {
                finished.add(str(feedback, "studentId"));
            }
            JsonArray clazzList = new JsonArray();
            for (JsonObject c : classes(server, row)) {
                JsonArray done = new JsonArray(), notDone = new JsonArray();
                for (JsonObject s : server.where("students", "clazzId", str(c, "clazzId"))) {
                    JsonObject student = new JsonObject();
                    student.addProperty("name", str(s, "studentName"));
                    student.addProperty("imageUrl", str(s, "imageUrl"));
                    if (finished.contains(str(s, "studentId"))) {
                        student.addProperty("studentId", Integer.parseInt(str(s, "studentId")));
                        done.add(student);
                    } else {
                        notDone.add(student);
                    }
                }
                JsonObject clazz = new JsonObject();
                clazz.addProperty("clazzName", str(c, "clazzName"));
                clazz.add("finishStudents", done);
                clazz.add("nofinishStudents", notDone);
                clazzList.add(clazz);
            }
            task.add("clazzList", clazzList);
            return task;
        });
        server.on(T + "/getPublishTaskStudentInfo", call -> {
            JsonObject row = own(server, call, call.require("taskId"));
            List<JsonObject> feedback = server.where("previewFeedback", "taskId", str(row, "id"), "studentId", call.require("studentId"));
            if (feedback.isEmpty()) {
                throw new StubServer.Fail(1004, "该学生还没有反馈");
            }
            JsonObject task = details(server, row, feedback.get(0));
            task.addProperty("submitTime", str(feedback.get(0), "submitTime"));
            return task;
        });
    }

    private static JsonObject subject(StubServer server, StubServer.Call call, String subjectId) throws StubServer.Fail {
        JsonObject subject = server.find("microSubjects", "id", subjectId);
        if (subject == null || !has(subject, "teacherId", server.users.teacherId(call))) {
            throw new StubServer.Fail(1004, "没有该课程");
        }
        return subject;
    }

    private static JsonObject own(StubServer server, StubServer.Call call, String id) throws StubServer.Fail {
        JsonObject task = server.find("previewTasks", "id", id);
        if (task == null || !has(task, "teacherId", server.users.teacherId(call))) {
            throw new StubServer.Fail(1004, "预习任务不存在");
        }
        return task;
    }

    /** Stores what publish and change send: classes of the subject and of one grade, and uploaded attachments. */
    private static void fill(StubServer server, StubServer.Call call, JsonObject task) throws StubServer.Fail {
        JsonObject subject = subject(server, call, call.require("subjectId"));
        Set<String> grades = new HashSet<>();
        for (JsonElement id : LessonHandlers.ids(call.require("clazzIds"))) {
            if (!has(subject, "clazzIds", id.getAsString())) {
                throw new StubServer.Fail(1001, "班级不属于该课程");
            }
            grades.add(str(server.find("classes", "clazzId", id.getAsString()), "gradeId"));
        }
        if (grades.size() != 1) {
            throw new StubServer.Fail(1001, "只能选择同年级布置");
        }
        for (String list : LISTS) {
            JsonArray items = JsonParser.parseString(call.param(list) == null ? "[]" : call.param(list)).getAsJsonArray();
            for (JsonElement item : items) {
                String path = str(item.getAsJsonObject(), "filePath");
                if (path == null || path.isEmpty()) {
                    throw new StubServer.Fail(1001, "文件还未上传完成");
                }
            }
            task.add(list, items);
        }
        task.addProperty("subjectId", str(subject, "id"));
        task.addProperty("clazzIds", call.require("clazzIds"));
        task.addProperty("ifSubmit", "1".equals(call.param("ifSubmit")) ? "1" : "0");
        task.addProperty("description", call.param("description"));
        if (call.require("end_date").compareTo(QuestionHandlers.now()) < 0) {
            throw new StubServer.Fail(1001, "截止时间不能早于当前时间");
        }
        task.addProperty("end_date", call.require("end_date"));
    }

    private static String title(StubServer server, JsonObject task) {
        return str(server.find("microSubjects", "id", str(task, "subjectId")), "name") + "预习任务";
    }

    private static List<JsonObject> classes(StubServer server, JsonObject task) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonElement id : LessonHandlers.ids(str(task, "clazzIds"))) {
            classes.add(server.find("classes", "clazzId", id.getAsString()));
        }
        return classes;
    }

    private static List<JsonObject> students(StubServer server, JsonObject task) {
        Set<String> ids = new HashSet<>(LessonHandlers.strings(LessonHandlers.ids(str(task, "clazzIds"))));
        return server.rows("students", s -> ids.contains(str(s, "clazzId")));
    }

    /** The task's title and flag with the text and attachments of the source (the task or a student's feedback). */
    private static JsonObject details(StubServer server, JsonObject task, JsonObject source) {
        JsonObject details = new JsonObject();
        details.addProperty("title", title(server, task));
        details.addProperty("ifSubmit", Integer.parseInt(str(task, "ifSubmit")));
        details.addProperty("description", str(source, "description"));
        files(source, details, false);
        return details;
    }

    /** The attachments as the app's models read them (file_name, file_path...), under videoList, imageList... */
    private static void files(JsonObject row, JsonObject answer, boolean sizes) {
        String[] keys = {"imageList", "videoList", "voiceList", "fileList"};
        for (int i = 0; i < LISTS.length; i++) {
            JsonArray list = new JsonArray();
            for (JsonElement e : row.getAsJsonArray(LISTS[i])) {
                JsonObject item = e.getAsJsonObject(), file = new JsonObject();
                file.addProperty("file_name", str(item, "fileName"));
                file.addProperty("file_path", str(item, "filePath"));
                if (sizes) {
                    file.addProperty("file_type", str(item, "fileType"));
                    file.addProperty("file_size", parse(str(item, "fileSize")));
                }
                list.add(file);
            }
            answer.add(keys[i], list);
        }
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number);
        } catch (Exception e) {
            return 0;
        }
    }
}
