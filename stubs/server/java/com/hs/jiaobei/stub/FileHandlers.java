// Stand-in backend: uploads and the files and media it serves. The app asks /teacher/Other/getAliyunOSSAuthorization
// for upload credentials and posts the file (multipart, with its key) straight to the host they name, which is this
// server's /files/; the file is then served at host + key. Seeded media (table "media": path, duration) are served
// the same way; the server describes each by its length in ms in the X-Media-Duration header (none: a live stream).
// Every picture the seed names on this server (by its extension) is a plain solid shape: a disc on a light ground, in
// a colour of its own (from its path), sized by the address's width and height (default 320 x 240).
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.str;

class FileHandlers {

    static final String FILES = "/files/";
    static final String DURATION_HEADER = "X-Media-Duration";

    static void register(final StubServer server) {
        // pictures among the media are served below, where the seed names them with their size
        for (JsonObject media : server.rows("media", m -> !"1".equals(SpaceHandlers.typeOf(str(m, "path"))))) {
            server.blobs.put(str(media, "path"), ("stand-in media " + str(media, "path")).getBytes(StandardCharsets.UTF_8));
        }
        String files = "${host}" + FILES;
        StubServer.rewrite(server.store, value -> {
            URI file = value.startsWith(files) ? URI.create(value.substring(files.length())) : null;
            if (file != null && "1".equals(SpaceHandlers.typeOf(file.getPath()))) {
                server.blobs.put(file.getPath(), picture(file.getPath(), file.getRawQuery()));
            }
            return value;
        });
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

    /** A disc in the path's own colour on a light ground of the same hue, as a JPEG or PNG by the path's extension. */
    static byte[] picture(String path, String query) {
        int width = 320, height = 240;
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("width=")) {
                width = Integer.parseInt(param.substring(6));
            } else if (param.startsWith("height=")) {
                height = Integer.parseInt(param.substring(7));
            }
        }
        float hue = Math.floorMod(path.hashCode(), 360) / 360f;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.15f, 1f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor(hue, 0.8f, 0.8f));
        int d = Math.min(width, height) * 3 / 4;
        g.fillOval((width - d) / 2, (height - d) / 2, d, d);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
