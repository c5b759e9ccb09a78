// Stand-in backend: the home menu's feature screens: the school's cameras (types, lists grouped by room, watch time,
// covers, recordings to look back on), class-change approvals, growth records (rounds of one value per student),
// substitute pickups, the marking page's token and the students of a class.
package com.hs.jiaobei.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static com.hs.jiaobei.stub.StubServer.copy;
import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class FeatureHandlers {

    private static final String CAMERA = "/teacher/cameraPlatfrom";
    private static final String GROWTH = "/teacher/growthRecord";
    private static final String PICKUP = "/teacher/agentRelay";
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on(CAMERA + "/getCameraPlatfromTypeList", call -> {
            List<JsonObject> types = new ArrayList<>();
            for (JsonObject type : server.rows("cameraTypes", t -> users.inSchool(call, t))) {
                types.add(copy(type, "schoolId"));
            }
            return types;
        });
        server.on(CAMERA + "/appGetCameraPlatformListByType", call -> {
            // the school's cameras of the type (with a class: that class's and those of no class), grouped by room
            String type = call.require("type");
            String clazzId = call.param("classId") == null ? null : str(users.clazz(call, call.param("classId")), "clazzId");
            Map<String, List<JsonObject>> rooms = new LinkedHashMap<>();
            for (JsonObject camera : server.rows("cameras", c -> has(c, "typeId", type) && users.inSchool(call, c)
                    && (clazzId == null || !c.has("clazzId") || has(c, "clazzId", clazzId)))) {
                rooms.computeIfAbsent(str(camera, "className"), k -> new ArrayList<>()).add(camera);
            }
            List<Object> groups = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> room : rooms.entrySet()) {
                groups.add(map("title", room.getKey(), "classCameraPlatfromList", room.getValue()));
            }
            return groups;
        });
        server.on(CAMERA + "/appGetCameraPlatformOrder", call -> {
            // a viewing (its key) may be reported more than once: its latest time counts
            JsonObject camera = camera(server, users, call, call.require("cameraId"));
            int time = call.intParam("time", 0);
            if (time <= 0) {
                throw new StubServer.Fail(1001, "观看时长错误");
            }
            JsonObject watch = server.find("cameraWatches", "key", call.require("key"));
            if (watch == null) {
                watch = new JsonObject();
                watch.addProperty("key", call.param("key"));
                server.table("cameraWatches").add(watch);
            }
            watch.addProperty("cameraId", str(camera, "id"));
            watch.addProperty("userId", users.teacherId(call));
            watch.addProperty("time", time);
            return null;
        });
        server.on(CAMERA + "/updateliveCover", call -> {
            camera(server, users, call, call.require("id")).addProperty("liveCover", call.require("liveCover"));
            return null;
        });
        server.on(CAMERA + "/getLookingBackDate", call -> {
            // the two latest days with recordings of the school's cameras, each with its time slots
            TreeMap<String, TreeMap<String, Object>> days = new TreeMap<>();
            for (JsonObject recording : server.rows("cameraRecordings", r -> server.rows("cameras", c -> has(c, "serialNumber", str(r, "serialNumber"))
                    && users.inSchool(call, c)).size() > 0)) {
                String start = str(recording, "startTime");
                days.computeIfAbsent(start.substring(0, 10), d -> new TreeMap<>())
                        .put(start + str(recording, "endTime"), map("startTime", start, "endTime", str(recording, "endTime")));
            }
            List<Object> dates = new ArrayList<>();
            for (String day : days.descendingKeySet()) {
                if (dates.size() < 2) {
                    dates.add(map("time", day, "lookingBackDateList", new ArrayList<>(days.get(day).values())));
                }
            }
            return dates;
        });
        server.on(CAMERA + "/getLookingBack", call -> {
            String serial = call.require("serialNumber");
            if (server.rows("cameras", c -> has(c, "serialNumber", serial) && users.inSchool(call, c)).isEmpty()) {
                throw new StubServer.Fail(1004, "摄像头不存在");
            }
            List<JsonObject> found = server.where("cameraRecordings", "serialNumber", serial,
                    "startTime", call.require("startTime"), "endTime", call.require("endTime"));
            if (found.isEmpty()) {
                throw new StubServer.Fail(1005, "该时段没有回看视频");
            }
            return str(found.get(0), "url");
        });
        server.on("/teacher/clazz/studentClazz/updateClazzState", call -> {
            // pending applications to the teacher's classes: agreeing (1) moves the student into the class
            int state = call.intParam("state", 0);
            if (state != 1 && state != 2) {
                throw new StubServer.Fail(1001, "审核状态错误");
            }
            List<JsonObject> applications = new ArrayList<>();
            for (String id : call.require("ids").split(",")) {
                JsonObject application = server.find("clazzChanges", "id", id);
                if (application == null || !has(server.find("classes", "clazzId", str(application, "toClazzId")), "headTeacherId", users.teacherId(call))) {
                    throw new StubServer.Fail(1004, "申请不存在");
                }
                if (!has(application, "state", "0")) {
                    throw new StubServer.Fail(1006, "申请已处理");
                }
                applications.add(application);
            }
            for (JsonObject application : applications) {
                application.addProperty("state", state);
                if (state == 1) {
                    server.find("students", "studentId", str(application, "studentId")).addProperty("clazzId", str(application, "toClazzId"));
                }
            }
            return null;
        });
        growth(server, users);
        pickups(server, users);
        server.on("/teacher/user/listStudentInClazz", call -> server.where("students", "clazzId", str(users.clazz(call, call.require("clazzId")), "clazzId")));
        server.on("/exam/examinationPapers/getToken", call -> {
            // a new marking-site token for the teacher at each request; the table keeps every one, the newest last
            String token = UUID.randomUUID().toString().replace("-", "");
            server.table("examTokens").add(server.gson.toJsonTree(map("userId", users.teacherId(call), "token", token)));
            return token;
        });
    }

    /** A camera of the signed-in user's school. */
    private static JsonObject camera(StubServer server, UserHandlers users, StubServer.Call call, String id) throws StubServer.Fail {
        JsonObject camera = server.find("cameras", "id", id);
        if (camera == null || !users.inSchool(call, camera)) {
            throw new StubServer.Fail(1004, "摄像头不存在");
        }
        return camera;
    }

    /**
     * Growth records: a round ("growthRounds": class, type 1 temperature / 2 height / 3 weight, date, finished) holds
     * one value per student ("growthValues"); it stays open through saves until it is finished.
     */
    private static void growth(final StubServer server, final UserHandlers users) {
        server.on(GROWTH + "/judgeGrowthRecord", call -> {
            String clazzId = str(users.clazz(call, call.require("classId")), "clazzId");
            JsonObject round = latestRound(server, clazzId, call.require("type"));
            boolean today = round != null && str(round, "date").startsWith(StubServer.today());
            if (server.where("students", "clazzId", clazzId).isEmpty()) {
                return status(5, "班级还没有学生，无法记录", null);
            } else if (round != null && has(round, "finished", "0")) {
                return today ? status(1, "今天的记录还没有结束，请继续记录", round)
                        : status(3, "上一轮记录（" + str(round, "date").substring(0, 10) + "）还没有结束，可以继续记录，也可以开始新一轮记录", round);
            } else if (today) {
                return status(2, "今天的记录已经结束，请明天再来", null);
            }
            return status(4, "", null);
        });
        server.on(GROWTH + "/listStudentRecord", call -> {
            // a new round (1) starts blank; continuing (2) shows the values of the open round
            String clazzId = str(users.clazz(call, call.require("classId")), "clazzId");
            JsonObject round = latestRound(server, clazzId, call.require("type"));
            boolean open = call.intParam("newRecordType", 1) == 2 && round != null && has(round, "finished", "0");
            List<Object> students = new ArrayList<>();
            for (JsonObject student : server.where("students", "clazzId", clazzId)) {
                List<JsonObject> value = open ? server.where("growthValues", "roundId", str(round, "id"), "studentId", str(student, "studentId")) : new ArrayList<>();
                students.add(map("studentId", str(student, "studentId"), "studentName", str(student, "studentName"), "studentNo", student.get("stNo"),
                        "argument", value.isEmpty() ? 0 : value.get(0).get("value").getAsFloat()));
            }
            return students;
        });
        server.on(GROWTH + "/addGrowthRecord", call -> {
            // saveType 1 keeps the round open, 2 finishes it; without a recordId the round open today is used, or a new one
            String clazzId = str(users.clazz(call, call.require("classId")), "clazzId");
            String type = call.require("type");
            int saveType = call.intParam("saveType", 0);
            List<JsonObject> values = new ArrayList<>();
            for (JsonElement element : JsonParser.parseString(call.require("argument")).getAsJsonArray()) {
                JsonObject value = element.getAsJsonObject();
                if (!has(server.find("students", "studentId", str(value, "studentId")), "clazzId", clazzId)) {
                    throw new StubServer.Fail(1004, "学生不在本班");
                }
                values.add(value);
            }
            if (saveType != 1 && saveType != 2) {
                throw new StubServer.Fail(1001, "保存类型错误");
            }
            JsonObject round;
            if (call.param("recordId") != null && !call.param("recordId").isEmpty()) {
                round = server.find("growthRounds", "id", call.param("recordId"));
                if (round == null || !has(round, "clazzId", clazzId) || !has(round, "type", type)) {
                    throw new StubServer.Fail(1004, "记录不存在");
                }
            } else {
                round = latestRound(server, clazzId, type);
                if (round == null || has(round, "finished", "1") || !str(round, "date").startsWith(StubServer.today())) {
                    if (round != null) {
                        // a round left open on an earlier day ends when a new one starts
                        round.addProperty("finished", 1);
                    }
                    round = new JsonObject();
                    round.addProperty("id", "g" + UUID.randomUUID().toString().substring(0, 8));
                    round.addProperty("clazzId", clazzId);
                    round.addProperty("type", Integer.parseInt(type));
                    round.addProperty("date", LocalDateTime.now().format(MINUTES));
                    round.addProperty("finished", 0);
                    server.table("growthRounds").add(round);
                }
            }
            if (has(round, "finished", "1")) {
                throw new StubServer.Fail(1006, "本轮记录已结束");
            }
            for (JsonObject value : values) {
                String roundId = str(round, "id"), studentId = str(value, "studentId");
                for (JsonObject old : server.where("growthValues", "roundId", roundId, "studentId", studentId)) {
                    server.table("growthValues").remove(old);
                }
                if (value.has("argument") && !value.get("argument").isJsonNull() && value.get("argument").getAsFloat() != 0) {
                    server.table("growthValues").add(server.gson.toJsonTree(map("roundId", roundId, "studentId", studentId,
                            "value", value.get("argument").getAsFloat())));
                }
            }
            if (saveType == 2) {
                round.addProperty("finished", 1);
            }
            return null;
        });
        server.on(GROWTH + "/getStudentAverageRecordFive", call -> {
            // per type, the student's last five values, oldest first, each with its round's class average
            JsonObject student = server.find("students", "studentId", call.require("studentId"));
            if (student == null) {
                throw new StubServer.Fail(1004, "学生不存在");
            }
            users.clazz(call, str(student, "clazzId"));
            Map<String, Object> lists = new LinkedHashMap<>();
            String[] names = {"temperatureList", "heightList", "weightList"};
            for (int type = 1; type <= 3; type++) {
                String t = String.valueOf(type);
                List<JsonObject> rounds = new ArrayList<>();
                for (JsonObject value : server.where("growthValues", "studentId", str(student, "studentId"))) {
                    JsonObject round = server.find("growthRounds", "id", str(value, "roundId"));
                    if (has(round, "type", t)) {
                        rounds.add(round);
                    }
                }
                rounds.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
                List<Object> records = new ArrayList<>();
                for (JsonObject round : rounds.subList(Math.max(0, rounds.size() - 5), rounds.size())) {
                    float sum = 0, own = 0;
                    List<JsonObject> all = server.where("growthValues", "roundId", str(round, "id"));
                    for (JsonObject value : all) {
                        sum += value.get("value").getAsFloat();
                        own = has(value, "studentId", str(student, "studentId")) ? value.get("value").getAsFloat() : own;
                    }
                    records.add(map("argumentValue", own, "averageNum", sum / all.size(), "recordTime", millis(str(round, "date"))));
                }
                lists.put(names[type - 1], records);
            }
            return lists;
        });
    }

    private static JsonObject latestRound(StubServer server, String clazzId, String type) {
        List<JsonObject> rounds = newest(server.where("growthRounds", "clazzId", clazzId, "type", type), "date");
        return rounds.isEmpty() ? null : rounds.get(0);
    }

    private static Map<String, Object> status(int status, String info, JsonObject round) {
        return map("recordStatus", status, "judgeInfo", info, "recordId", round == null ? null : str(round, "id"),
                "recordTime", round == null ? null : millis(str(round, "date")));
    }

    private static long millis(String date) {
        return LocalDateTime.parse(date, MINUTES).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Substitute pickups ("pickups"): a parent names who picks the child up; the teacher photographs the pickup. */
    private static void pickups(final StubServer server, final UserHandlers users) {
        server.on(PICKUP + "/getAgentRelayIngList", call -> {
            // the class's applications from today on
            String clazzId = str(users.clazz(call, call.require("clazzId")), "clazzId");
            List<JsonObject> rows = server.rows("pickups", p -> has(p, "clazzId", clazzId) && str(p, "relayDate").compareTo(StubServer.today()) >= 0);
            rows.sort((a, b) -> (str(a, "relayDate") + str(a, "createdOn")).compareTo(str(b, "relayDate") + str(b, "createdOn")));
            return pickupList(server, rows);
        });
        server.on(PICKUP + "/getAgentRelayList", call -> {
            // the class's handled applications (cancelled or picked up), newest first
            String clazzId = str(users.clazz(call, call.require("clazzId")), "clazzId");
            return server.page(pickupList(server, newest(server.rows("pickups", p -> has(p, "clazzId", clazzId) && !has(p, "applyState", "0")), "relayDate")), call);
        });
        server.on(PICKUP + "/updateAgentRelayListById", call -> {
            JsonObject pickup = server.find("pickups", "id", call.require("id"));
            if (pickup == null) {
                throw new StubServer.Fail(1004, "申请不存在");
            }
            users.clazz(call, str(pickup, "clazzId"));
            if (!has(pickup, "applyState", "0")) {
                throw new StubServer.Fail(1006, "该申请已处理");
            }
            pickup.addProperty("relayPicEd", call.require("relayPicEd"));
            pickup.addProperty("applyState", 2);
            pickup.addProperty("teacherName", str(users.user(call), "userName"));
            pickup.addProperty("updatedOn", LocalDateTime.now().format(MINUTES));
            return null;
        });
    }

    private static List<JsonObject> pickupList(StubServer server, List<JsonObject> rows) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject pickup = copy(row, "clazzId", "studentId");
            pickup.addProperty("studentName", str(server.find("students", "studentId", str(row, "studentId")), "studentName"));
            list.add(pickup);
        }
        return list;
    }
}
