// Stand-in backend: attendance and head counts (student and teacher attendance of today, pending teacher
// applications, clock-in reminders, the school's student and teacher statistics).
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.str;

class AttendanceHandlers {

    /** Teacher application types in teacherApplies: leave, missed clock-in, changed arrival time. */
    private static final String LEAVE = "1", CLOCK = "2", UPDATE_TIME = "3";

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on("/teacher/cockingIn/getClockingInNum", call -> {
            List<JsonObject> students = server.where("students", "clazzId", str(users.clazz(call, call.require("classId")), "clazzId"));
            return map("clockingInNum", today(server, students, "in"), "leaveNum", today(server, students, "leave"));
        });
        server.on("/teacher/cockingIn/getStuClockInChairman", call -> {
            List<JsonObject> students = users.schoolStudents(call);
            return map("arriveNum", today(server, students, "in"), "leaveNum", today(server, students, "leave"));
        });
        server.on("/teacher/clazz/studentCount/home", call -> {
            List<JsonObject> students = users.schoolStudents(call);
            return map("totalNum", students.size(), "boyNum", students.stream().filter(s -> has(s, "sex", "1")).count(),
                    "girlNum", students.stream().filter(s -> has(s, "sex", "2")).count(),
                    "inNum", today(server, students, "in"), "outNum", today(server, students, "out"));
        });
        server.on("/teacher/clazz/teacherCount/home", call -> {
            List<JsonObject> teachers = users.schoolTeachers(call);
            List<Object> stages = new ArrayList<>();
            for (JsonObject stage : server.where("stages")) {
                stages.add(map("stageName", str(stage, "name"), "count",
                        teachers.stream().filter(t -> has(UserHandlers.teacherRole(t), "stageState", str(stage, "id"))).count()));
            }
            return map("totalNum", teachers.size(), "stageList", stages);
        });
        server.on("/teacher/teacherClock/getTeacherClockPage", call -> {
            // today's teacher attendance of the school and the applications waiting for approval
            String today = StubServer.today();
            List<String> teachers = new ArrayList<>();
            int atSchool = 0, onLeave = 0;
            for (JsonObject teacher : users.schoolTeachers(call)) {
                String id = str(teacher, "realUserId");
                teachers.add(id);
                atSchool += server.where("teacherAttendance", "teacherId", id, "date", today).isEmpty() ? 0 : 1;
                onLeave += server.rows("teacherApplies", a -> has(a, "teacherId", id) && has(a, "type", LEAVE) && has(a, "state", "1")
                        && str(a, "startDate").compareTo(today) <= 0 && str(a, "endDate").compareTo(today) >= 0).isEmpty() ? 0 : 1;
            }
            return map("toSchoolTeacherCount", atSchool, "leaveTeacherCount", onLeave, "leaveApproveCount", pending(server, teachers, LEAVE),
                    "clockApproveCount", pending(server, teachers, CLOCK), "updateTimeCount", pending(server, teachers, UPDATE_TIME));
        });
        server.on("/teacher/teacherClock/getTeacherTimeList", call -> server.rows("clockRules", r -> users.inSchool(call, r)));
    }

    /** How many of the students have an attendance record of the type today. */
    private static int today(StubServer server, List<JsonObject> students, String type) {
        int count = 0;
        for (JsonObject student : students) {
            if (!server.where("studentAttendance", "studentId", str(student, "studentId"), "date", StubServer.today(), "type", type).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** The teachers' applications of the type that wait for approval. */
    private static int pending(StubServer server, List<String> teachers, String type) {
        return server.rows("teacherApplies", a -> teachers.contains(str(a, "teacherId")) && has(a, "type", type) && has(a, "state", "0")).size();
    }
}
