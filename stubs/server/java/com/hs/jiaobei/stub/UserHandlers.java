// Stand-in backend: the teacher user endpoints under /teacher/user (login, captcha, roles, classes).
package com.hs.jiaobei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.hs.jiaobei.stub.StubServer.str;

class UserHandlers {

    /** The key the app's AES256Encryption encrypts the login password with. */
    private static final String PASSWORD_KEY = "lorbera-app-password-aes256-key!";
    private static final String USER = "/teacher/user";

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    /** phone -> failed logins since the last passed captcha */
    private final Map<String, Integer> failures = new HashMap<>();
    /** device -> phone whose captcha it was asked for */
    private final Map<String, String> captchaFor = new HashMap<>();
    /** captcha key -> code */
    final Map<String, String> captchas = new HashMap<>();
    String latestCaptcha;
    /** devices that passed an image captcha and may have one SMS code sent */
    final Set<String> verified = new HashSet<>();

    private UserHandlers(StubServer server) {
        this.server = server;
    }

    static UserHandlers register(final StubServer server) {
        final UserHandlers h = new UserHandlers(server);
        server.onOpen(USER + "/checkLogin", call -> {
            String phone = call.require("phone");
            if (h.failures.containsKey(phone)) {
                h.captchaFor.put(String.valueOf(call.param("deviceNumber")), phone);
                throw new StubServer.Fail(1201, "请输入图形验证码");
            }
            return null;
        });
        server.onOpen(USER + "/captcha", call -> {
            String code = String.format("%04d", h.random.nextInt(10000));
            String key = UUID.randomUUID().toString();
            h.captchas.put(key, code);
            h.latestCaptcha = key;
            JsonObject captcha = new JsonObject();
            captcha.addProperty("key", key);
            captcha.addProperty("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(code)));
            return captcha;
        });
        server.onOpen(USER + "/verify", call -> {
            String code = h.captchas.get(call.require("key"));
            if (code == null || !code.equals(call.require("code"))) {
                throw new StubServer.Fail(1202, "验证码错误");
            }
            h.captchas.remove(call.param("key"));
            h.verified.add(String.valueOf(call.param("deviceNumber")));
            h.failures.remove(h.captchaFor.remove(String.valueOf(call.param("deviceNumber"))));
            return null;
        });
        server.onOpen(USER + "/login", call -> {
            String phone = call.require("username");
            if (h.failures.containsKey(phone)) {
                throw new StubServer.Fail(1201, "请输入图形验证码");
            }
            JsonObject user = server.find("users", "accountNo", phone);
            if (user == null || !str(user, "password").equals(decrypt(call.require("password")))) {
                h.failures.merge(phone, 1, Integer::sum);
                throw new StubServer.Fail(1002, "账号或密码错误");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            JsonObject session = new JsonObject();
            session.addProperty("userId", str(user, "userId"));
            session.addProperty("roleId", str(user.getAsJsonArray("roles").get(0).getAsJsonObject(), "roleId"));
            server.sessions.put(token, session);
            JsonObject answer = publicUser(user);
            answer.addProperty("token", token);
            return answer;
        });
        server.on(USER + "/choiceRole", call -> {
            h.role(call, call.require("roleId"));
            call.session.addProperty("roleId", call.param("roleId"));
            return null;
        });
        server.on(USER + "/listUserClazz", call -> {
            List<JsonObject> classes = new ArrayList<>();
            for (JsonElement id : h.role(call, str(call.session, "roleId")).getAsJsonArray("clazzIds")) {
                classes.add(server.find("classes", "clazzId", id.getAsString()));
            }
            return classes;
        });
        server.on(USER + "/synchronous", call -> publicUser(h.user(call)));
        server.on(USER + "/getPersonalData", call -> {
            JsonObject user = h.user(call);
            JsonObject detail = user.has("detail") ? user.getAsJsonObject("detail").deepCopy() : new JsonObject();
            detail.addProperty("name", str(user, "userName"));
            detail.addProperty("phone", str(user, "accountNo"));
            detail.addProperty("imageUrl", str(user, "imageUrl"));
            return detail;
        });
        server.on(USER + "/getBabyButton", call -> {
            // the "me" menus of the current role; switching roles only for a user with more than one
            boolean manyRoles = h.user(call).getAsJsonArray("roles").size() > 1;
            List<JsonObject> high = new ArrayList<>(), low = new ArrayList<>();
            for (JsonObject menu : server.rows("userMenus", m -> (!m.has("roleIds") || StubServer.has(m, "roleIds", str(call.session, "roleId")))
                    && (manyRoles || !"roleSwitch".equals(str(m, "code"))))) {
                ("high".equals(str(menu, "place")) ? high : low).add(menu);
            }
            return StubServer.map("highList", high, "lowList", low);
        });
        server.onOpen("/teacher/platformTextTemplate/getAppTextTemplateNew", call -> {
            Map<String, Object> texts = new HashMap<>();
            for (JsonElement text : server.table("textTemplates")) {
                texts.put(str(text.getAsJsonObject(), "code"), str(text.getAsJsonObject(), "content"));
            }
            return texts;
        });
        UserAccountHandlers.register(server, h);
        return h;
    }

    /** The signed-in user's realUserId, the id that records name a teacher by. */
    String teacherId(StubServer.Call call) {
        return str(user(call), "realUserId");
    }

    /** The signed-in user's current role. */
    JsonObject role(StubServer.Call call) throws StubServer.Fail {
        return role(call, str(call.session, "roleId"));
    }

    /** Whether the row's schoolId (or one of its schoolIds) is one of the signed-in user's schools. */
    boolean inSchool(StubServer.Call call, JsonObject row) {
        for (JsonElement school : user(call).getAsJsonArray("schoolIds")) {
            if (StubServer.has(row, row.has("schoolIds") ? "schoolIds" : "schoolId", school.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A class of the user's school by its id. */
    JsonObject clazz(StubServer.Call call, String clazzId) throws StubServer.Fail {
        JsonObject clazz = server.find("classes", "clazzId", clazzId);
        if (clazz == null || !inSchool(call, clazz)) {
            throw new StubServer.Fail(1004, "班级不存在");
        }
        return clazz;
    }

    /** The students of the user's school. */
    List<JsonObject> schoolStudents(StubServer.Call call) {
        return server.rows("students", s -> inSchool(call, server.find("classes", "clazzId", str(s, "clazzId"))));
    }

    /** The teachers (users with the teacher role) of the user's school. */
    List<JsonObject> schoolTeachers(StubServer.Call call) {
        return server.rows("users", u -> teacherRole(u) != null && inSchool(call, u));
    }

    /** A user's teacher role ("3"), or null. */
    static JsonObject teacherRole(JsonObject user) {
        for (JsonElement role : user.getAsJsonArray("roles")) {
            if ("3".equals(str(role.getAsJsonObject(), "roleId"))) {
                return role.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user's seeded record. */
    JsonObject user(StubServer.Call call) {
        return server.find("users", "userId", str(call.session, "userId"));
    }

    /** One role of the signed-in user, with the classes it serves. */
    JsonObject role(StubServer.Call call, String roleId) throws StubServer.Fail {
        for (JsonElement role : user(call).getAsJsonArray("roles")) {
            if (roleId.equals(str(role.getAsJsonObject(), "roleId"))) {
                return role.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(1003, "没有该角色");
    }

    /** The user as the app sees it: without the password and the role's class list. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        for (JsonElement role : copy.getAsJsonArray("roles")) {
            role.getAsJsonObject().remove("clazzIds");
        }
        return copy;
    }

    static String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** 3x5 pixel digits, one row of 3 bits per entry. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A grey-scale PNG of the code, each digit pixel drawn as a 4x4 block. */
    static byte[] png(String code) {
        int scale = 4, width = (code.length() * 4 + 1) * scale, height = 7 * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int cx = x / scale - 1, cy = y / scale - 1, digit = cx / 4, col = cx % 4;
                boolean on = cx >= 0 && cy >= 0 && cy < 5 && digit < code.length() && col < 3
                        && (DIGITS[code.charAt(digit) - '0'][cy] >> (2 - col) & 1) == 1;
                raw.write(on ? 0x20 : 0xF0);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 0, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                z.write(raw.toByteArray());
            }
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
