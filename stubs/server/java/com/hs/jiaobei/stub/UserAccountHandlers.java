// Stand-in backend: the teacher's own account: SMS codes (kept in table "sms", the phone's inbox), password reset,
// phone change, avatar, introduction, family-school visibility, feedback, and face enrolment and comparison.
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.str;

class UserAccountHandlers {

    private static final String USER = "/teacher/user";
    /** getCode types: 2 reset the password, 4 change the phone number */
    private static final String CODE_RESET_PASSWORD = "2";
    private static final String CODE_CHANGE_PHONE = "4";

    static void register(final StubServer server, final UserHandlers users) {
        final SecureRandom random = new SecureRandom();
        server.onOpen(USER + "/getCode", call -> {
            String phone = call.require("phone");
            String type = call.require("type");
            if (!users.verified.remove(String.valueOf(call.param("deviceNumber")))) {
                throw new StubServer.Fail(1201, "请先输入图形验证码");
            }
            JsonObject owner = server.find("users", "accountNo", phone);
            JsonObject sms = new JsonObject();
            if (CODE_RESET_PASSWORD.equals(type) && owner == null) {
                throw new StubServer.Fail(1005, "该手机号未注册");
            } else if (CODE_CHANGE_PHONE.equals(type)) {
                JsonObject session = server.sessions.get(String.valueOf(call.param("token")));
                if (session == null) {
                    throw new StubServer.Fail(StubServer.CODE_TOKEN_OUT, "登录已失效，请重新登录");
                }
                if (owner != null) {
                    throw new StubServer.Fail(1006, "该手机号已被使用");
                }
                sms.addProperty("userId", str(session, "userId"));
            }
            String code = String.format("%04d", random.nextInt(10000));
            sms.addProperty("phone", phone);
            sms.addProperty("type", type);
            sms.addProperty("code", code);
            sms.addProperty("text", "您的验证码为" + code + "，请勿告诉他人。");
            sms.addProperty("time", LocalDateTime.now().toString());
            server.table("sms").add(sms);
            return null;
        });
        server.onOpen(USER + "/updatePassword", call -> {
            String password = call.require("password");
            if (!password.equals(call.param("passwordConfirm"))) {
                throw new StubServer.Fail(1001, "两次输入的密码不一致");
            }
            JsonObject user = server.find("users", "accountNo", call.require("username"));
            if (user == null) {
                throw new StubServer.Fail(1005, "该手机号未注册");
            }
            useCode(server, call, call.param("username"), CODE_RESET_PASSWORD);
            user.addProperty("password", password);
            return null;
        });
        server.on(USER + "/updateUserName", call -> {
            String phone = call.require("userName");
            if (server.find("users", "accountNo", phone) != null) {
                throw new StubServer.Fail(1006, "该手机号已被使用");
            }
            JsonObject sms = useCode(server, call, phone, CODE_CHANGE_PHONE);
            if (!str(call.session, "userId").equals(str(sms, "userId"))) {
                throw new StubServer.Fail(1007, "验证码错误");
            }
            users.user(call).addProperty("accountNo", phone);
            return null;
        });
        server.on(USER + "/updateImage", call -> {
            users.user(call).addProperty("imageUrl", uploaded(server, call.require("newImgUrl")));
            return null;
        });
        server.on(USER + "/saveTeacherAbility", call -> {
            JsonObject user = users.user(call);
            if (!user.has("detail")) {
                user.add("detail", new JsonObject());
            }
            JsonObject detail = user.getAsJsonObject("detail");
            detail.addProperty("introduce", call.require("introduce"));
            detail.addProperty("type", call.require("type"));
            detail.addProperty("achievement", call.require("achievement"));
            return null;
        });
        // whether the teacher's profile shows in the family-school circle: 1 shown (until the teacher hides it), 0 hidden
        server.on("/teacher/familySchool/getUserWhite", call -> {
            JsonObject user = users.user(call);
            return StubServer.map("state", user.has("circleVisible") ? user.get("circleVisible").getAsInt() : 1);
        });
        server.on("/teacher/familySchool/updateUserWhite", call -> {
            String state = call.require("state");
            if (UserHandlers.teacherRole(users.user(call)) == null) {
                throw new StubServer.Fail(1009, "只有任课教师可以设置家校圈可见");
            }
            if (!"0".equals(state) && !"1".equals(state)) {
                throw new StubServer.Fail(1001, "状态错误");
            }
            users.user(call).addProperty("circleVisible", Integer.parseInt(state));
            return null;
        });
        server.on("/teacher/feedBack/appAddFeedBack", call -> {
            if (!users.teacherId(call).equals(call.param("userId"))) {
                throw new StubServer.Fail(1003, "用户不匹配");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", call.param("userId"));
            feedback.addProperty("content", call.require("fundBackDesc"));
            feedback.addProperty("contact", call.require("userPhone"));
            feedback.addProperty("time", LocalDateTime.now().toString());
            server.table("feedbacks").add(feedback);
            return null;
        });
        // face enrolment keeps the uploaded image as the teacher's face; a comparison needs one
        server.on(USER + "/faceDetection", call -> {
            String image = uploaded(server, call.require("imageUrl"));
            JsonObject face = server.find("faces", "userId", str(call.session, "userId"));
            if (face == null) {
                face = new JsonObject();
                face.addProperty("userId", str(call.session, "userId"));
                server.table("faces").add(face);
            }
            face.addProperty("imageUrl", image);
            return null;
        });
        server.on(USER + "/faceComparison", call -> {
            // no face matching here: any uploaded frame of a teacher who enrolled a face is a match
            uploaded(server, call.require("imageUrl"));
            if (server.find("faces", "userId", str(call.session, "userId")) == null) {
                throw new StubServer.Fail(1010, "未录入人脸信息，请先录入");
            }
            return null;
        });
    }

    /** The newest unused code sent to the phone for this purpose, if it is the one given; it is then used up. */
    private static JsonObject useCode(StubServer server, StubServer.Call call, String phone, String type) throws StubServer.Fail {
        List<JsonObject> sent = server.where("sms", "phone", phone, "type", type);
        JsonObject sms = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        if (sms == null || sms.has("used") || !sms.get("code").getAsString().equals(call.require("code"))) {
            throw new StubServer.Fail(1007, "验证码错误");
        }
        sms.addProperty("used", true);
        return sms;
    }

    /** A file URL this server stores (uploaded through /files/). */
    private static String uploaded(StubServer server, String url) throws StubServer.Fail {
        String files = server.url() + FileHandlers.FILES;
        if (!url.startsWith(files) || !server.blobs.containsKey(url.substring(files.length()))) {
            throw new StubServer.Fail(1008, "文件不存在");
        }
        return url;
    }
}
