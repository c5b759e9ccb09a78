// Stand-in backend: class recording through the classroom camera boxes (/micro/transcribe) and clipping
// (/micro/videoClip). Each teacher has one recording state (status 0 recording, 1 paused, 2 stopped, 3 initial;
// the key of the recording; its box, class and subject; the time recorded so far). A stop turns the recording into
// a material (recordMaterials), served as media of the recorded length, which is generated a few seconds after the
// stop. A clip job (recordClips) cuts the kept ranges out of a served recording and is done a moment after it is
// sent; its length is the sum of the ranges. Times are the server's own clock.
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class RecordHandlers {

    private static final String R = "/micro/transcribe/";
    private static final String V = "/micro/videoClip/";
    /** How long the box takes to generate a stopped recording, and the server to cut a clip. */
    static final long GENERATE_MS = 2000, CLIP_MS = 1000;

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on(R + "checkMaterialStatus", call -> status(server, call));
        server.on(R + "listUserClazz", call -> {
            // the teacher's classes with their box (camera state, live stream) and the subjects taught there
            List<JsonObject> classes = new ArrayList<>();
            for (JsonElement clazzId : users.role(call, "3").getAsJsonArray("clazzIds")) {
                JsonObject clazz = users.clazz(call, clazzId.getAsString()).deepCopy();
                JsonObject box = server.find("recordBoxes", "clazzId", clazzId.getAsString());
                clazz.addProperty("pushflowStatus", box == null ? 0 : box.get("pushflowStatus").getAsInt());
                if (box != null) {
                    clazz.addProperty("serialNumber", str(box, "serialNumber"));
                    clazz.addProperty("play_url", str(box, "play_url"));
                }
                JsonArray subjects = new JsonArray();
                for (JsonObject subject : server.where("recordSubjects", "teacherId", users.teacherId(call), "clazzId", clazzId.getAsString())) {
                    subjects.add(StubServer.copy(subject, "teacherId", "clazzId"));
                }
                clazz.add("subjectVOList", subjects);
                classes.add(clazz);
            }
            return classes;
        });
        server.on(R + "transcribeMicrolecture", call -> {
            JsonObject state = state(server, call);
            String key = call.require("key");
            int status = call.intParam("status", -1);
            int now = state.get("status").getAsInt();
            boolean running = now == 0 || now == 1;
            if (!key.equals(str(state, "key"))) {
                throw new StubServer.Fail(1006, running ? "设备正在录制其他视频" : "录制标识已失效，请重新进入");
            }
            if (status == 0) {
                if (now == 0) {
                    throw new StubServer.Fail(1007, "正在录制中");
                }
                if (!running) {
                    // a new recording on the class's box
                    JsonObject box = server.find("recordBoxes", "serialNumber", call.param("serialNumber"));
                    if (box == null || !str(box, "clazzId").equals(call.param("clazzId")) || box.get("pushflowStatus").getAsInt() != 1) {
                        throw new StubServer.Fail(1008, "摄像头连接失败");
                    }
                    users.clazz(call, call.param("clazzId"));
                    state.addProperty("clazzId", call.param("clazzId"));
                    state.addProperty("subjectId", call.require("sujectId"));
                    state.addProperty("serialNumber", str(box, "serialNumber"));
                    state.addProperty("recordedMs", 0L);
                    state.addProperty("suspendTime", 0);
                }
                state.addProperty("startedAt", System.currentTimeMillis());
                state.addProperty("status", 0);
                return null;
            }
            if (!running || (status == 1 && now != 0) || status != 1 && status != 2) {
                throw new StubServer.Fail(1009, "当前没有进行中的录制");
            }
            state.addProperty("recordedMs", recordedMs(state));
            if (status == 1) {
                state.addProperty("status", 1);
                state.addProperty("suspendTime", state.get("suspendTime").getAsInt() + 1);
                return null;
            }
            // stop: the recording becomes a material of the recorded length, generated a moment later
            JsonObject box = server.find("recordBoxes", "serialNumber", str(state, "serialNumber"));
            JsonObject clazz = server.find("classes", "clazzId", str(state, "clazzId"));
            String createdTime = now();
            String id = nextId(server, "recordMaterials");
            long recorded = state.get("recordedMs").getAsLong();
            String fileUrl = "record/" + key + ".mp4";
            JsonObject material = new JsonObject();
            material.addProperty("id", id);
            material.addProperty("teacherId", users.teacherId(call));
            material.addProperty("clazzId", str(state, "clazzId"));
            material.addProperty("subjectId", str(state, "subjectId"));
            material.addProperty("name", str(clazz, "clazzName") + " " + createdTime.substring(0, 16));
            material.addProperty("status", 1);
            material.addProperty("readyAt", System.currentTimeMillis() + GENERATE_MS);
            material.addProperty("duration", recorded / 1000);
            material.addProperty("suspendTime", state.get("suspendTime").getAsInt());
            material.addProperty("fileUrl", fileUrl);
            material.addProperty("createdTime", createdTime);
            material.addProperty("source", str(box, "name"));
            server.table("recordMaterials").add(material);
            serve(server, fileUrl, recorded);
            state.addProperty("status", 2);
            state.addProperty("key", UUID.randomUUID().toString());
            return id;
        });
        server.on(R + "getListMaterial", call -> files(server, call, "recordMaterials"));
        server.on(R + "updateMaterial", call -> rename(server, call, "recordMaterials", call.require("materialId")));
        server.on(R + "deleteMaterial", call -> {
            JsonObject row = own(server, call, "2".equals(call.param("ifSource")) ? "recordClips" : "recordMaterials", call.require("materialId"));
            server.table("2".equals(call.param("ifSource")) ? "recordClips" : "recordMaterials").remove(row);
            return null;
        });

        server.on(V + "getVideoClipCopywriting", call -> server.table("recordCopywriting").get(0));
        server.on(V + "getVideoClip", call -> files(server, call, "recordClips"));
        server.on(V + "updateVideo", call -> rename(server, call, "recordClips", call.require("id")));
        server.on(V + "videoClip", call -> {
            String key = call.require("key");
            String name = call.require("name");
            if (server.find("recordClips", "key", key) != null) {
                throw new StubServer.Fail(1010, "剪辑任务已提交");
            }
            // the recording to cut: one of the teacher's materials, by the address it is served at
            String videoUrl = call.require("videoUrl");
            String path = videoUrl.startsWith(server.url() + FileHandlers.FILES) ? videoUrl.substring((server.url() + FileHandlers.FILES).length()) : "";
            List<JsonObject> sources = server.where("recordMaterials", "teacherId", users.teacherId(call), "fileUrl", path);
            JsonObject media = server.find("media", "path", path);
            if (sources.isEmpty() || media == null || !media.has("duration")) {
                throw new StubServer.Fail(1011, "原视频不存在");
            }
            long length = Long.parseLong(str(media, "duration"));
            long kept = 0;
            for (JsonElement range : JsonParser.parseString(call.require("timeList")).getAsJsonArray()) {
                long start = seconds(str(range.getAsJsonObject(), "startTime")), end = seconds(str(range.getAsJsonObject(), "endTime"));
                if (start < 0 || end <= start || end * 1000 > length + 999) {
                    throw new StubServer.Fail(1012, "剪辑时间段有误");
                }
                kept += end - start;
            }
            JsonObject clip = new JsonObject();
            clip.addProperty("id", nextId(server, "recordClips"));
            clip.addProperty("key", key);
            clip.addProperty("teacherId", users.teacherId(call));
            clip.addProperty("clazzId", call.param("clazzId"));
            clip.addProperty("name", name);
            clip.addProperty("duration", kept);
            clip.addProperty("fileUrl", "clip/" + key + ".mp4");
            clip.addProperty("createdTime", now());
            clip.addProperty("source", str(sources.get(0), "source"));
            clip.addProperty("readyAt", System.currentTimeMillis() + CLIP_MS);
            server.table("recordClips").add(clip);
            serve(server, str(clip, "fileUrl"), kept * 1000);
            return null;
        });
        server.on(V + "checkeVideoClipStatue", call -> {
            JsonObject clip = server.find("recordClips", "key", call.require("key"));
            if (clip == null || !users.teacherId(call).equals(str(clip, "teacherId"))) {
                throw new StubServer.Fail(1013, "剪辑任务不存在");
            }
            return map("status", ready(clip) ? 2 : 1, "name", str(clip, "name"), "fileUrl", str(clip, "fileUrl"),
                    "duration", clip.get("duration").getAsInt());
        });
        RecordContentHandlers.register(server);
    }

    /** The teacher's recording state; a teacher who never recorded starts in the initial state with a fresh key. */
    static JsonObject state(StubServer server, StubServer.Call call) {
        String teacherId = server.users.teacherId(call);
        JsonObject state = server.find("recordStates", "teacherId", teacherId);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("teacherId", teacherId);
            state.addProperty("status", 3);
            state.addProperty("key", UUID.randomUUID().toString());
            server.table("recordStates").add(state);
        }
        return state;
    }

    private static Object status(StubServer server, StubServer.Call call) throws StubServer.Fail {
        JsonObject state = state(server, call);
        int status = state.get("status").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("key", str(state, "key"));
        answer.addProperty("endTime", server.rows("recordSettings", s -> server.users.inSchool(call, s)).get(0).get("endTime").getAsInt());
        if (status == 0 || status == 1) {
            JsonObject box = server.find("recordBoxes", "serialNumber", str(state, "serialNumber"));
            answer.addProperty("pushflowStatus", box.get("pushflowStatus").getAsInt());
            answer.addProperty("play_url", str(box, "play_url"));
            answer.addProperty("clazzId", str(state, "clazzId"));
            answer.addProperty("clazzName", str(server.users.clazz(call, str(state, "clazzId")), "clazzName"));
            answer.addProperty("subjectId", str(state, "subjectId"));
            answer.addProperty("serialNumber", str(state, "serialNumber"));
            answer.addProperty("time", recordedMs(state) / 1000);
        }
        return answer;
    }

    /** The time recorded so far: what was recorded before plus the running stretch. */
    private static long recordedMs(JsonObject state) {
        long recorded = state.get("recordedMs").getAsLong();
        return state.get("status").getAsInt() == 0 ? recorded + System.currentTimeMillis() - state.get("startedAt").getAsLong() : recorded;
    }

    /** The teacher's recordings or clips, newest first, within the days startTime..endTime (yyyy-MM-dd) when both are sent. */
    private static List<JsonObject> files(StubServer server, StubServer.Call call, String table) {
        String start = call.param("startTime"), end = call.param("endTime");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.where(table, "teacherId", server.users.teacherId(call))) {
            String day = str(row, "createdTime").substring(0, 10);
            boolean inRange = start == null || end == null || day.compareTo(start) >= 0 && day.compareTo(end) <= 0;
            // a clip is listed once it is cut
            if (inRange && ("recordMaterials".equals(table) || ready(row))) {
                JsonObject file = StubServer.copy(row, "teacherId", "readyAt", "key");
                if (row.has("readyAt")) {
                    file.addProperty("status", ready(row) ? 2 : 1);
                }
                rows.add(file);
            }
        }
        return newest(rows, "createdTime");
    }

    static boolean ready(JsonObject row) {
        return !row.has("readyAt") || System.currentTimeMillis() >= row.get("readyAt").getAsLong();
    }

    /** One of the teacher's recordings or clips by its id. */
    static JsonObject own(StubServer server, StubServer.Call call, String table, String id) throws StubServer.Fail {
        JsonObject row = server.find(table, "id", id);
        if (row == null || !server.users.teacherId(call).equals(str(row, "teacherId"))) {
            throw new StubServer.Fail(1015, "视频不存在");
        }
        return row;
    }

    private static Object rename(StubServer server, StubServer.Call call, String table, String id) throws StubServer.Fail {
        JsonObject row = own(server, call, table, id);
        row.addProperty("name", call.require("name"));
        return null;
    }

    /** Served media of the given length, as the storage serves a recording. */
    private static void serve(StubServer server, String path, long durationMs) {
        JsonObject media = new JsonObject();
        media.addProperty("path", path);
        media.addProperty("duration", String.valueOf(durationMs));
        server.table("media").add(media);
        // The stored object holds only a short line of text naming the path, not video data, so
        // its size is that text's length and it cannot be played as a real recording could.
        server.blobs.put(path, ("stand-in media " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** The id after the largest of the table. */
    static String nextId(StubServer server, String table) {
        long max = 0;
        for (JsonElement row : server.table(table)) {
            max = Math.max(max, Long.parseLong(str(row.getAsJsonObject(), "id")));
        }
        return String.valueOf(max + 1);
    }

    private static long seconds(String time) {
        String[] parts = time.split(":");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
