// Stand-in backend: the teacher's cloud files under /teacher/space (table "spaces": one row a file, with its owner,
// its name, its URL on this server, its type 1-5 and size in bytes, and whether it lies in the recycle bin since a day).
// Seeded files are served at ${host}/files/<path>, the way uploads are.
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.matches;
import static com.hs.jiaobei.stub.StubServer.str;

class SpaceHandlers {

    private static final String SPACE = "/teacher/space";
    /** Days a file stays in the recycle bin. */
    private static final int RECYCLE_DAYS = 30;
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        serveSeeded(server, "spaces", "filePath");
        server.on(SPACE + "/listSpaceLike", call -> {
            // the teacher's files in or out of the bin, by type and part of the name, in the order asked for
            String recycle = "1".equals(call.param("ifRecycle")) ? "1" : "0";
            List<JsonObject> rows = server.rows("spaces", s -> has(s, "teacherId", users.teacherId(call)) && has(s, "ifRecycle", recycle)
                    && matches(s, "type", call.param("type")) && (call.param("name") == null || str(s, "name").contains(call.param("name"))));
            String orderBy = String.valueOf(call.param("orderBy"));
            rows.sort("1".equals(orderBy) ? Comparator.comparing((JsonObject s) -> str(s, "name"))
                    : "3".equals(orderBy) ? Comparator.comparing((JsonObject s) -> -s.get("size_b").getAsLong())
                    : Comparator.comparing((JsonObject s) -> str(s, "updateDate")).reversed());
            List<JsonObject> files = new ArrayList<>();
            for (JsonObject row : rows) {
                files.add(file(row));
            }
            call.params.put("count", String.valueOf(call.intParam("rows", 20)));
            return server.page(files, call);
        });
        server.on(SPACE + "/rename", call -> {
            String name = call.require("name").trim();
            List<JsonObject> rows = own(server, users, call, call.require("spaceId"));
            if (rows.size() != 1 || !extension(name).equals(extension(str(rows.get(0), "name")))) {
                throw new StubServer.Fail(1005, "文件后缀名不可修改");
            }
            rows.get(0).addProperty("name", name);
            rows.get(0).addProperty("updateDate", LocalDateTime.now().format(MINUTES));
            return null;
        });
        server.on(SPACE + "/recycle", call -> {
            // type 1 moves the files into the bin, 0 puts them back
            boolean into = "1".equals(call.require("type"));
            for (JsonObject row : own(server, users, call, call.require("spaceIds"))) {
                row.addProperty("ifRecycle", into ? "1" : "0");
                row.addProperty("recycledOn", into ? StubServer.today() : null);
            }
            return null;
        });
        server.on(SPACE + "/delete", call -> {
            // only what lies in the bin is deleted for ever
            for (JsonObject row : own(server, users, call, call.require("spaceIds"))) {
                if (!has(row, "ifRecycle", "1")) {
                    throw new StubServer.Fail(1005, "请先将文件移入回收站");
                }
                server.table("spaces").remove(row);
            }
            return null;
        });
        server.on(SPACE + "/uploadFile", call -> {
            // files already on the server (a notice's attachments) saved into the teacher's own files
            JsonArray files;
            try {
                files = JsonParser.parseString(call.require("files")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new StubServer.Fail(1001, "文件信息有误");
            }
            for (JsonElement element : files) {
                JsonObject sent = element.getAsJsonObject();
                String name = str(sent, "fileName"), path = str(sent, "filePath");
                if (name == null || path == null || !path.startsWith(server.url() + FileHandlers.FILES)) {
                    throw new StubServer.Fail(1001, "文件信息有误");
                }
                JsonObject row = new JsonObject();
                row.addProperty("spaceId", String.valueOf(nextId(server, "spaces", "spaceId")));
                row.addProperty("teacherId", users.teacherId(call));
                row.addProperty("name", name);
                row.addProperty("filePath", path);
                row.addProperty("type", typeOf(name));
                row.addProperty("size_b", sent.has("fileSize") ? sent.get("fileSize").getAsLong() : 0);
                row.addProperty("updateDate", LocalDateTime.now().format(MINUTES));
                row.addProperty("ifRecycle", "0");
                server.table("spaces").add(row);
            }
            return null;
        });
    }

    /** The teacher's own files among the comma-separated ids; an id that is not theirs is refused. */
    private static List<JsonObject> own(StubServer server, UserHandlers users, StubServer.Call call, String ids) throws StubServer.Fail {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject row = server.find("spaces", "spaceId", id.trim());
            if (row == null || !has(row, "teacherId", users.teacherId(call))) {
                throw new StubServer.Fail(1004, "文件不存在");
            }
            rows.add(row);
        }
        return rows;
    }

    /** A file as FileModel reads it: the size for display and, in the bin, the days left. */
    private static JsonObject file(JsonObject row) {
        JsonObject file = StubServer.copy(row, "teacherId", "ifRecycle", "recycledOn");
        long bytes = row.get("size_b").getAsLong();
        file.addProperty("size", bytes < 1024 * 1024 ? String.format("%.1fKB", bytes / 1024.0) : String.format("%.1fMB", bytes / 1024.0 / 1024));
        if (str(row, "recycledOn") != null) {
            long days = ChronoUnit.DAYS.between(LocalDate.parse(str(row, "recycledOn")), LocalDate.now());
            file.addProperty("activeTime", Math.max(0, RECYCLE_DAYS - days) + "天");
        }
        return file;
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    /** 1 picture, 2 document, 3 video, 4 audio, 5 other, by the name's extension. */
    static String typeOf(String name) {
        String ext = extension(name);
        String[][] types = {{"jpg", "jpeg", "png", "gif", "bmp"}, {"doc", "docx", "ppt", "pptx", "pdf", "xls", "xlsx", "txt"},
                {"mp4", "avi", "mov", "flv"}, {"mp3", "wav", "aac", "m4a"}};
        for (int i = 0; i < types.length; i++) {
            if (Arrays.asList(types[i]).contains(ext)) {
                return String.valueOf(i + 1);
            }
        }
        return "5";
    }

    static long nextId(StubServer server, String table, String key) {
        long max = 0;
        for (JsonElement row : server.table(table)) {
            max = Math.max(max, Long.parseLong(str(row.getAsJsonObject(), key)));
        }
        return max + 1;
    }

    /** The seeded files under ${host}/files/ other than pictures (FileHandlers serves those) get a line of text to serve. */
    static void serveSeeded(StubServer server, String table, String... keys) {
        String prefix = "${host}" + FileHandlers.FILES;
        for (JsonElement row : server.table(table)) {
            for (String key : keys) {
                JsonElement field = row.getAsJsonObject().get(key);
                for (JsonElement value : field == null ? new JsonArray() : field.isJsonArray() ? field.getAsJsonArray() : wrap(field)) {
                    String url = value.isJsonObject() ? str(value.getAsJsonObject(), "file_path") : value.getAsString();
                    if (url != null && url.startsWith(prefix) && !"1".equals(typeOf(url))) {
                        String path = url.substring(prefix.length());
                        server.blobs.put(path, ("stand-in file " + path).getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    private static JsonArray wrap(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
