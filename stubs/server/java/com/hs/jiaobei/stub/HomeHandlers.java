// Stand-in backend: the home tab's endpoints (banners, menu buttons, news, homework, class-change applications,
// class cameras, the stages and classes a director picks from).
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.matches;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class HomeHandlers {

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on("/teacher/banner/getAppBannerList", call -> {
            String type = call.require("type");
            return server.rows("banners", b -> has(b, "type", type) && users.inSchool(call, b));
        });
        server.on("/teacher/user/getHomepageButton", call -> {
            // the menus of the current role for the stage of the current class (or of the role)
            String stage = call.param("stageState") != null ? call.param("stageState") : str(users.role(call), "stageState");
            return server.rows("homeMenus", m -> has(m, "stageStates", stage) && has(m, "roleIds", str(call.session, "roleId")));
        });
        server.on("/teacher/news/listNews", call -> {
            JsonObject clazz = users.clazz(call, call.require("clazzId"));
            String userId = users.teacherId(call);
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject row : newest(server.rows("news", n -> matches(n, "type", call.param("type")) && users.inSchool(call, n)
                    && (!n.has("clazzIds") || has(n, "clazzIds", str(clazz, "clazzId")))), "createdOn")) {
                news.add(StubServer.tally(StubServer.copy(row, "clazzIds"), "likeUserIds", userId, "likeCount", "ifLike"));
            }
            return server.page(news, call);
        });
        server.on("/teacher/homework/appTeacherHomepage", call -> {
            // the homework the signed-in teacher arranged for the class, newest first
            String clazzId = str(users.clazz(call, call.require("class_id")), "clazzId");
            return newest(server.rows("homework", w -> has(w, "clazzIds", clazzId) && matches(w, "type", call.param("type"))
                    && has(w, "teacherId", users.teacherId(call))), "create_date");
        });
        server.on("/teacher/clazz/studentClazz/appPageChangeClazz", call -> {
            // applications to join the classes the signed-in teacher is head teacher of
            List<JsonObject> applications = new ArrayList<>();
            for (JsonObject row : newest(server.rows("clazzChanges", a -> has(server.find("classes", "clazzId", str(a, "toClazzId")),
                    "headTeacherId", users.teacherId(call))), "time")) {
                JsonObject application = row.deepCopy();
                application.addProperty("studentName", str(server.find("students", "studentId", str(row, "studentId")), "studentName"));
                application.addProperty("newClazz", str(server.find("classes", "clazzId", str(row, "toClazzId")), "clazzName"));
                application.addProperty("oldClazz", str(server.find("classes", "clazzId", str(row, "fromClazzId")), "clazzName"));
                applications.add(application);
            }
            return server.page(applications, call);
        });
        server.on("/teacher/cameraPlatfrom/appGetCameraPlatformListPage", call -> {
            // the cameras of the class, and the school's cameras that belong to no class
            JsonObject clazz = users.clazz(call, call.require("classId"));
            return map("classCameraPlatfromList", server.where("cameras", "clazzId", str(clazz, "clazzId")),
                    "otherCameraPlatfromList", server.rows("cameras", c -> !c.has("clazzId") && users.inSchool(call, c)));
        });
        server.on("/teacher/comm/getStageList", call -> {
            // the stages with the classes the current role serves
            JsonObject role = users.role(call);
            List<Object> stages = new ArrayList<>();
            for (JsonObject stage : server.where("stages")) {
                List<Object> classes = new ArrayList<>();
                for (JsonObject c : server.rows("classes", c -> has(c, "stageState", str(stage, "id")) && has(role, "clazzIds", str(c, "clazzId")))) {
                    classes.add(map("id", str(c, "clazzId"), "name", str(c, "clazzName"), "grade_id", str(c, "gradeId")));
                }
                if (!classes.isEmpty()) {
                    stages.add(map("id", str(stage, "id"), "name", str(stage, "name"), "clazzList", classes));
                }
            }
            return stages;
        });
    }
}
