// Stand-in backend: the class duty (cleaning) rota under /teacher/clean: the rotation rules, a class's teams and
// their members, the rule a class publishes, and this week's days with the team on duty.
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.str;

class DutyHandlers {

    private static final String CLEAN = "/teacher/clean";

    static void register(final StubServer server) {
        server.on(CLEAN + "/getAppList", call -> server.rows("cleanRules", r -> true));
        server.on(CLEAN + "/getTeamList", call -> teams(server, headClazz(server, call)));
        server.on(CLEAN + "/addTeam", call -> {
            String clazzId = headClazz(server, call);
            JsonObject team = new JsonObject();
            team.addProperty("id", Integer.parseInt(CircleHandlers.nextId(server, "cleanTeams")));
            team.addProperty("clazzId", clazzId);
            team.add("studentIds", new JsonArray());
            server.table("cleanTeams").add(team);
            return null;
        });
        server.on(CLEAN + "/deleteTeam", call -> {
            server.table("cleanTeams").remove(team(server, call));
            return null;
        });
        server.on(CLEAN + "/updateTeam", call -> {
            // the team's members are the students sent, who leave any other team of the class
            JsonObject team = team(server, call);
            JsonArray ids = new JsonArray();
            for (String id : call.require("studentIds").split(",")) {
                JsonObject student = server.find("students", "studentId", id);
                if (student == null || !has(student, "clazzId", str(team, "clazzId"))) {
                    throw new StubServer.Fail(1004, "学生不在本班");
                }
                for (JsonObject other : server.where("cleanTeams", "clazzId", str(team, "clazzId"))) {
                    other.getAsJsonArray("studentIds").remove(new com.google.gson.JsonPrimitive(id));
                }
                ids.add(id);
            }
            team.add("studentIds", ids);
            return null;
        });
        server.on(CLEAN + "/getAvailableStudents", call -> {
            // the class's students in no other team; those of this team come checked
            JsonObject team = team(server, call);
            List<Object> students = new ArrayList<>();
            for (JsonObject s : server.where("students", "clazzId", str(team, "clazzId"))) {
                String id = str(s, "studentId");
                boolean mine = has(team, "studentIds", id);
                if (mine || server.rows("cleanTeams", t -> has(t, "studentIds", id)).isEmpty()) {
                    students.add(map("id", id, "name", str(s, "studentName"), "image", str(s, "image"), "ifCheck", mine ? 1 : 0));
                }
            }
            return students;
        });
        server.on(CLEAN + "/addClassCleanRule", call -> {
            String clazzId = headClazz(server, call);
            JsonObject rule = server.find("cleanRules", "id", call.require("cleanRuleId"));
            if (rule == null) {
                throw new StubServer.Fail(1001, "请选择值日规则");
            }
            if (teams(server, clazzId).isEmpty()) {
                throw new StubServer.Fail(1001, "请先创建值日小组");
            }
            JsonObject published = server.find("classCleanRules", "clazzId", clazzId);
            if (published == null) {
                published = new JsonObject();
                published.addProperty("clazzId", clazzId);
                server.table("classCleanRules").add(published);
            }
            published.addProperty("ruleId", str(rule, "id"));
            published.addProperty("since", LocalDate.now().toString());
            return null;
        });
        server.on(CLEAN + "/ifPublish", call -> server.find("classCleanRules", "clazzId", headClazz(server, call)) == null ? "0" : "1");
        server.on(CLEAN + "/getClassCleanRule", call -> {
            JsonObject published = server.find("classCleanRules", "clazzId", headClazz(server, call));
            return published == null ? null : server.find("cleanRules", "id", str(published, "ruleId"));
        });
        server.on(CLEAN + "/getCleanList", call -> {
            // this week, Monday to Sunday: the school days since the rule was published, "days" to a team in turn
            String clazzId = headClazz(server, call);
            JsonObject published = server.find("classCleanRules", "clazzId", clazzId);
            int teams = teams(server, clazzId).size();
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
            List<Object> week = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                LocalDate day = monday.plusDays(i);
                int sort = 0;
                if (published != null && teams > 0 && i < 5) {
                    int days = Integer.parseInt(str(server.find("cleanRules", "id", str(published, "ruleId")), "days"));
                    long weeks = ChronoUnit.WEEKS.between(LocalDate.parse(str(published, "since")).with(DayOfWeek.MONDAY), monday);
                    sort = (int) ((weeks * 5 + i) / days % teams) + 1;
                }
                week.add(map("date", day.toString(), "sort", sort));
            }
            return week;
        });
    }

    /** The class sent as "clazzId", which the signed-in teacher must be head teacher of. */
    private static String headClazz(StubServer server, StubServer.Call call) throws StubServer.Fail {
        JsonObject clazz = server.users.clazz(call, call.require("clazzId"));
        if (!has(clazz, "headTeacherId", server.users.teacherId(call))) {
            throw new StubServer.Fail(1403, "只有班主任可以安排值日");
        }
        return str(clazz, "clazzId");
    }

    /** The team sent as "teamId", of a class the teacher is head teacher of. */
    private static JsonObject team(StubServer server, StubServer.Call call) throws StubServer.Fail {
        JsonObject team = server.find("cleanTeams", "id", call.require("teamId"));
        if (team == null) {
            throw new StubServer.Fail(1404, "值日小组不存在");
        }
        call.params.put("clazzId", str(team, "clazzId"));
        headClazz(server, call);
        return team;
    }

    /** The class's teams in order, named by their place, with their members. */
    private static List<Object> teams(StubServer server, String clazzId) {
        List<Object> teams = new ArrayList<>();
        for (JsonObject team : server.where("cleanTeams", "clazzId", clazzId)) {
            List<Object> members = new ArrayList<>();
            for (com.google.gson.JsonElement id : team.getAsJsonArray("studentIds")) {
                JsonObject s = server.find("students", "studentId", id.getAsString());
                members.add(map("id", str(s, "studentId"), "name", str(s, "studentName"), "image", str(s, "image")));
            }
            teams.add(map("id", team.get("id").getAsInt(), "teamName", "第" + (teams.size() + 1) + "组", "studentList", members));
        }
        return teams;
    }
}
