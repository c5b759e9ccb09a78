// Stand-in backend: micro lessons (the school's terms, a teacher's lessons, the director's usage statistics).
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.str;

class MicroHandlers {

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        // micro lessons are open to a school that has micro-lesson terms
        server.on("/teacher/user/checkHaveMicro", call -> server.rows("microTerms", t -> users.inSchool(call, t)).isEmpty() ? "0" : "1");
        server.on("/micro/teacherH5/getTermList", call -> server.rows("microTerms", t -> users.inSchool(call, t)));
        server.on("/micro/teacher/pageListMicro", call -> {
            // the signed-in teacher's lessons; structure/ifSerialize 0 = any, ifOnline a list such as "1,2"
            String online = call.param("ifOnline");
            List<JsonObject> lessons = new ArrayList<>();
            for (JsonObject row : server.rows("microLessons", l -> has(l, "teacherId", users.teacherId(call))
                    && StubServer.matches(l, "termId", call.param("termId")) && any(l, "structure", call.param("structure"))
                    && any(l, "ifSerialize", call.param("ifSerialize")) && (online == null || ("," + online + ",").contains("," + str(l, "ifOnline") + ",")))) {
                lessons.add(lesson(server, row));
            }
            return server.page(lessons, call);
        });
        server.on("/micro/chairmanMicro/getHomePageStatistics", call -> {
            // for the school's current term: teachers with lessons and students learning them, of all teachers and students
            List<JsonObject> terms = server.rows("microTerms", t -> users.inSchool(call, t) && has(t, "ifSeleted", "1"));
            if (terms.isEmpty()) {
                throw new StubServer.Fail(1005, "本校未开启微专业");
            }
            JsonObject term = terms.get(0);
            List<JsonObject> teachers = users.schoolTeachers(call), students = users.schoolStudents(call);
            Set<String> teaching = new TreeSet<>(), learning = new TreeSet<>();
            for (JsonObject lesson : server.where("microLessons", "termId", str(term, "id"))) {
                teaching.add(str(lesson, "teacherId"));
                for (JsonObject learner : server.where("microLearners", "microId", str(lesson, "id"))) {
                    learning.add(str(learner, "studentId"));
                }
            }
            return map("termId", str(term, "id"), "termName", str(term, "name"), "teacherNumber", teachers.size(),
                    "teacherUserNumber", teachers.stream().filter(t -> teaching.contains(str(t, "realUserId"))).count(), "studentNumber", students.size(),
                    "studentUserNumber", students.stream().filter(s -> learning.contains(str(s, "studentId"))).count());
        });
        LessonHandlers.register(server);
        QuestionHandlers.register(server);
        TaskHandlers.register(server);
    }

    private static boolean any(JsonObject row, String key, String value) {
        return value == null || "0".equals(value) || has(row, key, value);
    }

    /** A lesson with the names of its term and classes, its average grade and whether it has chapters to add content to. */
    static JsonObject lesson(StubServer server, JsonObject row) {
        JsonObject lesson = row.deepCopy();
        lesson.addProperty("termName", str(server.find("microTerms", "id", str(row, "termId")), "name"));
        List<String> names = new ArrayList<>();
        for (String clazzId : str(row, "classIds").split(",")) {
            names.add(str(server.find("classes", "clazzId", clazzId), "clazzName"));
        }
        lesson.addProperty("className", String.join("、", names));
        lesson.addProperty("grade", LessonHandlers.grade(server, row));
        lesson.addProperty("ifAddContent", LessonHandlers.hasChapters(server, row) ? "1" : "0");
        return lesson;
    }
}
