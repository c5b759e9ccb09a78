// Stand-in backend: the resource library (its search dictionaries and the approved resources they filter).
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.copy;
import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.matches;
import static com.hs.jiaobei.stub.StubServer.str;

class RepositoryHandlers {

    /** Display scopes (dictionary "view"): resources of the teacher's own school, or of the whole platform. */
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
