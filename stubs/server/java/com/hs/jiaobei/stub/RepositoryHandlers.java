// Stand-in backend: the resource library (its search dictionaries and the approved resources they filter, search
// with its history and hot words, a resource's detail, collections and downloads, the teacher's own uploads, and
// binding the PC upload page's QR code). Registers the news endpoints too.
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.hs.jiaobei.stub.StubServer.copy;
import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.matches;
import static com.hs.jiaobei.stub.StubServer.str;

class RepositoryHandlers {

    /** Display scopes (dictionary "view"): resources of the teacher's own school, or of the whole platform. */
    private static final String RESOURCE = "/teacher/resource";
    private static final int HOT_WORDS = 8;
    private static final String SCOPE_SCHOOL = "1", SCOPE_PLATFORM = "2";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on("/teacher/resource/getResourceSearchCriteria", call -> {
            // the flat dictionary rows as the app's tree: stages hold their grades, grades their books
            List<Object> stages = new ArrayList<>();
            for (JsonObject stage : dict(server, "stage")) {
                List<Object> grades = new ArrayList<>();
                for (JsonObject grade : server.rows("resourceDicts", d -> has(d, "dict", "grade") && has(d, "stageCode", str(stage, "code")))) {
                    JsonObject g = copy(grade, "dict", "stageCode");
                    g.add("bookList", server.gson.toJsonTree(server.rows("resourceDicts", d -> has(d, "dict", "book") && has(d, "gradeCode", str(grade, "code")))));
                    grades.add(g);
                }
                stages.add(map("code", str(stage, "code"), "name", str(stage, "name"), "gradeList", grades));
            }
            return map("typeList", dict(server, "type"), "stageList", stages, "subjectList", dict(server, "subject"),
                    "versionList", dict(server, "version"), "viewList", dict(server, "view"), "chineseBookList", dict(server, "chineseBook"));
        });
        server.on("/teacher/resource/listHomeResource", call -> {
            // approved resources matching every filter sent (an empty filter is "不限")
            String scope = call.param("showState");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : StubServer.newest(server.rows("resources", r -> has(r, "state", "1") && matches(r, "typeId", call.param("typeId"))
                    && matches(r, "stageCode", call.param("stageCode")) && matches(r, "gradeCode", call.param("gradeCode"))
                    && matches(r, "book", call.param("book")) && matches(r, "versionCode", call.param("versionCode"))
                    && matches(r, "subjectCode", call.param("subjectCode"))
                    && (!SCOPE_SCHOOL.equals(scope) || users.inSchool(call, r)) && (!SCOPE_PLATFORM.equals(scope) || !r.has("schoolId"))), "uploadDate")) {
                found.add(StubServer.tally(row.deepCopy(), "collectUserIds", users.teacherId(call), "collectionNum", "ifCollection"));
            }
            return server.page(found, call);
        });
        server.on(RESOURCE + "/getResourceById", call -> {
            // an approved resource, or one of the teacher's own uploads; each look counts as a view
            String teacherId = users.teacherId(call);
            JsonObject row = server.find("resources", "id", call.require("resourceId"));
            if (row == null || !(has(row, "state", "1") || has(row, "uploaderId", teacherId))) {
                throw new StubServer.Fail(1404, "资源不存在");
            }
            row.addProperty("viewNum", row.get("viewNum").getAsInt() + 1);
            return answer(row, teacherId);
        });
        server.on(RESOURCE + "/collectionResource", call -> {
            // type 1 collects, 0 takes the collection back
            JsonObject row = server.find("resources", "id", call.require("resourceId"));
            if (row == null || !has(row, "state", "1")) {
                throw new StubServer.Fail(1404, "资源不存在");
            }
            String teacherId = users.teacherId(call);
            if (has(row, "collectUserIds", teacherId) != "1".equals(call.require("type"))) {
                CircleHandlers.toggle(row, "collectUserIds", teacherId);
            }
            return null;
        });
        server.on(RESOURCE + "/listCollectionResource", call -> {
            // the approved resources the teacher collected, newest first
            String teacherId = users.teacherId(call);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : StubServer.newest(server.rows("resources", r -> has(r, "state", "1") && has(r, "collectUserIds", teacherId)), "uploadDate")) {
                found.add(answer(row, teacherId));
            }
            return server.page(found, call);
        });
        server.on(RESOURCE + "/addDownloadResource", call -> {
            JsonObject row = server.find("resources", "id", call.require("resourceId"));
            if (row == null) {
                throw new StubServer.Fail(1404, "资源不存在");
            }
            JsonObject download = new JsonObject();
            download.addProperty("userId", users.teacherId(call));
            download.addProperty("resourceId", str(row, "id"));
            download.addProperty("time", StubServer.today());
            server.table("resourceDownloads").add(download);
            return null;
        });
        server.on(RESOURCE + "/listMyUploadResource", call -> {
            // everything the teacher uploaded, whatever its review state, newest first
            String teacherId = users.teacherId(call);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : StubServer.newest(server.where("resources", "uploaderId", teacherId), "uploadDate")) {
                found.add(answer(row, teacherId));
            }
            return server.page(found, call);
        });
        server.on(RESOURCE + "/batchDeleteMyUploadResource", call -> {
            String teacherId = users.teacherId(call);
            for (String id : call.require("ids").split(",")) {
                JsonObject row = server.find("resources", "id", id);
                if (row == null || !has(row, "uploaderId", teacherId)) {
                    throw new StubServer.Fail(1403, "只能删除自己上传的资源");
                }
            }
            for (String id : call.require("ids").split(",")) {
                server.table("resources").remove(server.find("resources", "id", id));
            }
            return null;
        });
        server.on(RESOURCE + "/listResourceByKeywords", call -> {
            // approved resources of the type whose name holds the keywords; the search goes into the teacher's history
            String keywords = call.require("keywords");
            String teacherId = users.teacherId(call);
            if (server.rows("resourceSearches", h -> has(h, "userId", teacherId) && has(h, "name", keywords)).isEmpty()) {
                server.table("resourceSearches").add(server.gson.toJsonTree(map("id", CircleHandlers.nextId(server, "resourceSearches"),
                        "userId", teacherId, "name", keywords)));
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : StubServer.newest(server.rows("resources", r -> has(r, "state", "1")
                    && matches(r, "typeId", call.param("typeId")) && str(r, "name").contains(keywords)), "uploadDate")) {
                found.add(server.gson.toJsonTree(map("id", str(row, "id"), "name", str(row, "name"), "showType", row.get("type").getAsInt())).getAsJsonObject());
            }
            return server.page(found, call);
        });
        server.on(RESOURCE + "/listHistorySearch", call -> {
            List<JsonObject> history = new ArrayList<>();
            for (JsonObject row : server.where("resourceSearches", "userId", users.teacherId(call))) {
                history.add(0, copy(row, "userId"));
            }
            return history;
        });
        server.on(RESOURCE + "/deleteHistorySearchBySearchId", call -> {
            JsonObject row = server.find("resourceSearches", "id", call.require("id"));
            if (row == null || !has(row, "userId", users.teacherId(call))) {
                throw new StubServer.Fail(1404, "记录不存在");
            }
            server.table("resourceSearches").remove(row);
            return null;
        });
        server.on(RESOURCE + "/batchDeleteHistorySearchAll", call -> {
            for (JsonObject row : server.where("resourceSearches", "userId", users.teacherId(call))) {
                server.table("resourceSearches").remove(row);
            }
            return null;
        });
        final Map<String, Integer> hotTurns = new HashMap<>();
        server.on(RESOURCE + "/listPopularSearch", call -> {
            // the words searched most by everyone, HOT_WORDS at a time; each call ("换一换") moves on to the next ones, then round again
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject row : server.rows("resourceSearches", r -> true)) {
                counts.merge(str(row, "name"), 1, Integer::sum);
            }
            List<String> words = new ArrayList<>(counts.keySet());
            words.sort((a, b) -> counts.get(b) - counts.get(a));
            int batches = Math.max(1, (words.size() + HOT_WORDS - 1) / HOT_WORDS);
            int from = (hotTurns.merge(users.teacherId(call), 1, Integer::sum) - 1) % batches * HOT_WORDS;
            return words.subList(Math.min(from, words.size()), Math.min(from + HOT_WORDS, words.size()));
        });
        // the upload page on a PC shows a QR code; the app binds it to the teacher so that page may upload as them
        server.on("/teacher/user/bingQRCodeAndToken", call -> {
            String code = call.require("QRCode");
            if (!code.startsWith("lorbera")) {
                throw new StubServer.Fail(1001, "无效的二维码");
            }
            JsonObject binding = new JsonObject();
            binding.addProperty("QRCode", code);
            binding.addProperty("userId", str(call.session, "userId"));
            server.table("qrBindings").add(binding);
            return null;
        });
        NewsHandlers.register(server);
    }

    /** A resource as the teacher sees it: its collection count and whether they collected it. */
    private static JsonObject answer(JsonObject row, String teacherId) {
        return StubServer.tally(copy(row, "uploaderId"), "collectUserIds", teacherId, "collectionNum", "ifCollection");
    }

    /** The entries of one dictionary, in their stored order (the first is the "不限" entry). */
    private static List<JsonObject> dict(StubServer server, String name) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject row : server.where("resourceDicts", "dict", name)) {
            entries.add(copy(row, "dict"));
        }
        return entries;
    }
}
