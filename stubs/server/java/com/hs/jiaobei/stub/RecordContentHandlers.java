// Stand-in backend: what a teacher puts into a micro lesson from the app. The content of a lesson (structure 1, by
// the lesson's id) or of one of its chapters (structure 2, by the chapter's id): knowledge points, videos and
// attachments (microContents); the preview videos of a chapter (microPreviews); the knowledge point tree of the
// lesson's subject (microPoints); the teacher's recordings and clips to pick from; the upload credentials of the
// micro lessons. Videos are object names of the storage and must have been uploaded (or recorded) before they are
// saved.
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class RecordContentHandlers {

    private static final String T = "/micro/teacher/";
    private static final AtomicLong VIDEO_IDS = new AtomicLong(6200);

    static void register(final StubServer server) {
        server.on(T + "getMicrolectureContentNew", call -> {
            String id = call.require("id");
            JsonObject lesson, content;
            if ("1".equals(call.param("structure"))) {
                lesson = lesson(server, call, id);
                content = first(server.rows("microContents", c -> id.equals(str(c, "microId")) && !c.has("chapterId")));
            } else if ("2".equals(call.param("structure"))) {
                lesson = lesson(server, call, LessonHandlers.microId(server, chapter(server, id)));
                content = server.find("microContents", "chapterId", id);
            } else {
                throw new StubServer.Fail(1020, "课程类型有误");
            }
            JsonObject answer = content == null ? new JsonObject() : StubServer.copy(content, "microId", "chapterId");
            if (content == null) {
                answer.addProperty("id", "");
            }
            answer.addProperty("microlectureId", str(lesson, "id"));
            return answer;
        });
        server.on(T + "addContentNew", call -> {
            JsonObject content = new JsonObject();
            if (call.param("microId") != null) {
                lesson(server, call, call.param("microId"));
                content.addProperty("microId", call.param("microId"));
                if (!server.rows("microContents", c -> call.param("microId").equals(str(c, "microId")) && !c.has("chapterId")).isEmpty()) {
                    throw new StubServer.Fail(1021, "课程内容已存在");
                }
            } else if (call.param("chapter_id") != null) {
                JsonObject chapter = chapter(server, call.param("chapter_id"));
                content.addProperty("microId", str(lesson(server, call, LessonHandlers.microId(server, chapter)), "id"));
                content.addProperty("chapterId", str(chapter, "id"));
                if (server.find("microContents", "chapterId", str(chapter, "id")) != null) {
                    throw new StubServer.Fail(1021, "课程内容已存在");
                }
            } else {
                throw new StubServer.Fail(1001, "缺少参数microId");
            }
            content.addProperty("id", RecordHandlers.nextId(server, "microContents"));
            fill(server, call, content);
            server.table("microContents").add(content);
            return str(content, "id");
        });
        server.on(T + "updateContentNew", call -> {
            JsonObject content = server.find("microContents", "id", call.require("id"));
            if (content == null) {
                throw new StubServer.Fail(1022, "课程内容不存在");
            }
            lesson(server, call, str(content, "microId"));
            fill(server, call, content);
            return null;
        });
        server.on(T + "getMicrolecturePreviewContent", call -> {
            JsonObject chapter = chapter(server, call.require("chapterId"));
            lesson(server, call, LessonHandlers.microId(server, chapter));
            JsonObject preview = server.find("microPreviews", "chapterId", str(chapter, "id"));
            JsonObject answer = preview == null ? new JsonObject() : StubServer.copy(preview, "chapterId");
            if (preview == null) {
                answer.addProperty("id", "");
            }
            return answer;
        });
        server.on(T + "addPreviewContentNew", call -> {
            // one preview per chapter: saving again replaces its videos
            JsonObject chapter = chapter(server, call.require("chapter_id"));
            lesson(server, call, LessonHandlers.microId(server, chapter));
            JsonObject preview = server.find("microPreviews", "chapterId", str(chapter, "id"));
            if (preview == null) {
                preview = new JsonObject();
                preview.addProperty("id", RecordHandlers.nextId(server, "microPreviews"));
                preview.addProperty("chapterId", str(chapter, "id"));
                server.table("microPreviews").add(preview);
            }
            preview.add("microlectureContentPreviewChildList", videos(server, call.require("videoFiles")));
            preview.addProperty("ifOnline", call.intParam("ifOnline", 2));
            return str(preview, "id");
        });
        server.on(T + "point/listTree", call -> tree(server, str(lesson(server, call, call.require("microId")), "subjectName"), ""));
        server.on(T + "point/likeQuery", call -> {
            // the points (third level) of the lesson's subject whose name holds the text
            String name = call.require("name");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement level1 : tree(server, str(lesson(server, call, call.require("microId")), "subjectName"), "")) {
                for (JsonElement level2 : level1.getAsJsonObject().getAsJsonArray("children")) {
                    for (JsonElement level3 : level2.getAsJsonObject().getAsJsonArray("children")) {
                        if (str(level3.getAsJsonObject(), "name").contains(name)) {
                            found.add(level3.getAsJsonObject());
                        }
                    }
                }
            }
            return found;
        });
        server.on(T + "pageListMaterial", call -> {
            // the teacher's generated recordings (ifSource 1) or finished clips (2), newest first
            String table = "2".equals(call.param("ifSource")) ? "recordClips" : "recordMaterials";
            List<JsonObject> videos = new ArrayList<>();
            for (JsonObject row : server.where(table, "teacherId", server.users.teacherId(call))) {
                boolean generated = row.has("readyAt") ? RecordHandlers.ready(row) : !row.has("status") || row.get("status").getAsInt() == 2;
                if (generated) {
                    JsonObject video = new JsonObject();
                    for (String key : new String[]{"name", "fileUrl", "createdTime", "source", "duration"}) {
                        video.add(key, row.get(key));
                    }
                    byte[] bytes = server.blobs.get(str(row, "fileUrl"));
                    video.addProperty("fileSize", String.valueOf(bytes == null ? 0 : bytes.length));
                    videos.add(video);
                }
            }
            return server.page(newest(videos, "createdTime"), call);
        });
        // uploads of the micro lessons go to the same storage, named by the app at its root (dir "")
        server.on(T + "getAliyunOSSAuthorizationMicro", server.handlers.get("/teacher/Other/getAliyunOSSAuthorization"));
    }

    /** One of the teacher's micro lessons. */
    private static JsonObject lesson(StubServer server, StubServer.Call call, String id) throws StubServer.Fail {
        JsonObject lesson = server.find("microLessons", "id", id);
        if (lesson == null || !server.users.teacherId(call).equals(str(lesson, "teacherId"))) {
            throw new StubServer.Fail(1023, "课程不存在");
        }
        return lesson;
    }

    private static JsonObject chapter(StubServer server, String id) throws StubServer.Fail {
        JsonObject chapter = server.find("microChapters", "id", id);
        if (chapter == null) {
            throw new StubServer.Fail(1024, "章节不存在");
        }
        return chapter;
    }

    private static JsonObject first(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Points, videos, attachments and state of a content from what the app sends. */
    private static void fill(StubServer server, StubServer.Call call, JsonObject content) throws StubServer.Fail {
        List<String> names = new ArrayList<>();
        String ids = call.param("point_id") == null ? "" : call.param("point_id");
        for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
            JsonObject point = server.find("microPoints", "id", id);
            if (point == null) {
                throw new StubServer.Fail(1025, "知识点不存在");
            }
            names.add(str(point, "name"));
        }
        content.addProperty("knowledgePoints", ids);
        content.addProperty("knowledgePointsStr", String.join("||", names));
        content.addProperty("knowledgeContent", call.param("pointContent") == null ? "" : call.param("pointContent"));
        content.add("microlectureContentChildList", videos(server, call.require("videoFiles")));
        JsonArray files = new JsonArray();
        for (JsonElement sent : JsonParser.parseString(call.param("files") == null ? "[]" : call.param("files")).getAsJsonArray()) {
            JsonObject file = new JsonObject();
            file.addProperty("file_name", str(sent.getAsJsonObject(), "fileName"));
            file.addProperty("file_path", str(sent.getAsJsonObject(), "filePath"));
            file.addProperty("file_size", str(sent.getAsJsonObject(), "fileSize"));
            file.addProperty("file_type", str(sent.getAsJsonObject(), "fileType"));
            files.add(file);
        }
        content.add("fileList", files);
        content.addProperty("ifOnline", call.intParam("ifOnline", 2));
    }

    /** The videos sent as [{id, name, video_url, video_time, videoImage}], each an uploaded object, as the app reads them. */
    private static JsonArray videos(StubServer server, String sent) throws StubServer.Fail {
        JsonArray videos = new JsonArray();
        for (JsonElement element : JsonParser.parseString(sent).getAsJsonArray()) {
            JsonObject in = element.getAsJsonObject();
            if (!server.blobs.containsKey(str(in, "video_url"))) {
                throw new StubServer.Fail(1026, "视频未上传：" + str(in, "name"));
            }
            JsonObject video = new JsonObject();
            String id = str(in, "id");
            video.addProperty("id", id == null || id.isEmpty() ? String.valueOf(VIDEO_IDS.incrementAndGet()) : id);
            video.addProperty("name", str(in, "name"));
            video.addProperty("videoUrl", str(in, "video_url"));
            video.addProperty("videoTime", in.get("video_time").getAsInt());
            video.addProperty("videoImage", str(in, "videoImage"));
            videos.add(video);
        }
        return videos;
    }

    /** The knowledge points under parentId ("" = the subject's first level) with their children. */
    private static JsonArray tree(StubServer server, String subjectName, String parentId) {
        JsonArray level = new JsonArray();
        for (JsonObject point : server.where("microPoints", "parentId", parentId)) {
            if (!parentId.isEmpty() || subjectName.equals(str(point, "subjectName"))) {
                JsonObject node = new JsonObject();
                node.addProperty("id", str(point, "id"));
                node.addProperty("name", str(point, "name"));
                node.add("children", tree(server, subjectName, str(point, "id")));
                level.add(node);
            }
        }
        return level;
    }
}
