// Stand-in backend: uploads and the files and media it serves. The app asks /teacher/Other/getAliyunOSSAuthorization
// for upload credentials and posts the file (multipart, with its key) straight to the host they name, which is this
// server's /files/; the file is then served at host + key. Seeded media (table "media": path, duration) are served
// the same way; the server describes each by its length in ms in the X-Media-Duration header (none: a live stream).
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.str;

class FileHandlers {

    static final String FILES = "/files/";
    static final String DURATION_HEADER = "X-Media-Duration";

    static void register(final StubServer server) {
        for (JsonObject media : server.rows("media", m -> true)) {
            server.blobs.put(str(media, "path"), ("stand-in media " + str(media, "path")).getBytes(StandardCharsets.UTF_8));
        }
        // signature handed out -> the directory it allows
        final Map<String, String> signatures = new ConcurrentHashMap<>();
        server.on("/teacher/Other/getAliyunOSSAuthorization", call -> {
            // dir "" allows any key (the micro lessons name their objects at the root)
            String dir = "".equals(call.param("dir")) ? "" : call.require("dir");
            String signature = UUID.randomUUID().toString();
            signatures.put(signature, dir);
            return map("authorization", map("host", server.url() + FILES, "accessid", str(call.session, "userId"),
                    "policy", "dir=" + dir, "signature", signature, "dir", dir));
        });
        server.onOpen(FILES, call -> {
            String dir = signatures.get(call.param("signature"));
            String key = call.require("key");
            if (dir == null || !key.startsWith(dir) || !call.files.containsKey("file")) {
                throw new StubServer.Fail(403, "上传未授权");
            }
            server.blobs.put(key, call.files.get("file"));
            return null;
        });
    }
}
