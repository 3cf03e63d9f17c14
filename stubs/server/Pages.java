// Stand-in for the app's web pages and file host: part of server.AppServer, serving the web tab's page, a detail
// page per video, the video files, the pictures (covers, channels, ads) and the APK of the newest release.
package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <ul>
 * <li>/page/home: the web tab, the channels and their videos as links to the detail pages</li>
 * <li>/page/video/{id}: a video's detail page (catalogue or submitted); it hands the app its share info and
 * reward info through jkyprotocol:// addresses, as the app's detail pages do</li>
 * <li>/files/video/{id}.mp4, /files/video/ad-{id}.mp4: the video files (an MP4 box layout naming the video; not
 * playable footage)</li>
 * <li>/files/image/{name}.png: a small picture in a colour made from its name (covers, channel and ad pictures)</li>
 * <li>/files/apk/{apk_name}: the APK of a release</li>
 * </ul>
 */
class Pages {

    private final AppServer server;

    Pages(AppServer server, JSONObject data) {
        this.server = server;
    }

    void handle(HttpExchange exchange, Request request) throws IOException {
        String path = request.pathAfter("");
        Api api = server.api;
        if (path.equals("/page/home")) {
            html(exchange, request, home(api));
        } else if (path.startsWith("/page/video/")) {
            JSONObject video = api.anyVideo(path.substring("/page/video/".length()));
            if (video == null) notFound(exchange, request);
            else html(exchange, request, detail(api, video));
        } else if (path.startsWith("/files/video/") && path.endsWith(".mp4")) {
            String name = path.substring("/files/video/".length(), path.length() - 4);
            boolean known = name.startsWith("ad-") ? api.ad(name.substring(3)) != null : api.video(name) != null;
            if (!known) notFound(exchange, request);
            else AppServer.sendBytes(exchange, request, "video/mp4", mp4(name));
        } else if (path.startsWith("/files/image/") && path.endsWith(".png")) {
            String name = path.substring("/files/image/".length(), path.length() - 4);
            int w = 320, h = 180;
            if (name.endsWith("-1x1") || name.startsWith("channel-") || name.startsWith("avatar-")) {
                w = 160;
                h = 160;
            } else if (name.endsWith("-4x5")) {
                w = 160;
                h = 200;
            }
            AppServer.sendBytes(exchange, request, "image/png", png(name, w, h));
        } else if (path.startsWith("/files/apk/")) {
            JSONObject version = api.versionByApk(path.substring("/files/apk/".length()));
            if (version == null) notFound(exchange, request);
            else AppServer.sendBytes(exchange, request, "application/vnd.android.package-archive", apk(version));
        } else {
            notFound(exchange, request);
        }
    }

    // ------------------------------------------------------------------ pages

    private String home(Api api) {
        StringBuilder body = new StringBuilder("<h1>深山果农</h1>\n");
        for (JSONObject channel : api.channels()) {
            List<JSONObject> videos = api.videosOfChannel(channel.getString("id"));
            if (videos.isEmpty()) continue;
            body.append("<h2>").append(escape(channel.getString("name"))).append("</h2>\n<ul>\n");
            for (JSONObject video : videos) {
                body.append("<li><a href=\"").append(server.baseUrl).append("/page/video/").append(video.getString("id"))
                        .append("\">").append(escape(video.getString("title"))).append("</a></li>\n");
            }
            body.append("</ul>\n");
        }
        return page("深山果农", body.toString(), null);
    }

    private String detail(Api api, JSONObject video) {
        String id = video.getString("id");
        String title = video.getString("title");
        JSONObject share = new JSONObject(true);
        share.put("id", id);
        share.put("content_type", "video");
        share.put("share", "1:2:3:4:6");
        share.put("title", title);
        share.put("intro", video.getString("content"));
        share.put("link", server.baseUrl + "/page/video/" + id);
        share.put("image", api.coverUrl(video));
        share.put("callback_type", "all");
        share.put("code", "success");
        JSONObject reward = api.rewardInfo();

        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(escape(title)).append("</h1>\n");
        if (video.containsKey("video_key")) { // a submitted video: its page is where it is watched
            body.append("<video src=\"").append(api.videoUrl(video)).append("\" poster=\"").append(api.coverUrl(video))
                    .append("\" controls width=\"100%\"></video>\n");
        }
        body.append("<p>").append(escape(video.getString("content"))).append("</p>\n");
        body.append("<p>").append(escape(video.getString("tag") == null ? "" : video.getString("tag"))).append("</p>\n");
        String script = "window.onload = function () {\n"
                + "  location.href = 'jkyprotocol://show_share_btn?" + encode(share.toJSONString()) + "';\n"
                + "  setTimeout(function () { location.href = 'jkyprotocol://video_end_reward?"
                + encode(reward.toJSONString()) + "'; }, 500);\n"
                + "};";
        return page(title, body.toString(), script);
    }

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + escape(title) + "</title>\n"
                + (script == null ? "" : "<script>\n" + script + "\n</script>\n")
                + "</head>\n<body>\n" + body + "</body>\n</html>\n";
    }

    private static void html(HttpExchange exchange, Request request, String html) throws IOException {
        AppServer.sendBytes(exchange, request, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange, Request request) throws IOException {
        byte[] bytes = "not found".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(404, "HEAD".equals(request.method) ? -1 : bytes.length);
        if (!"HEAD".equals(request.method)) exchange.getResponseBody().write(bytes);
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("'", "%27");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ files

    /** An MP4 box layout (ftyp, mdat) whose media data names the video. */
    private static byte[] mp4(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = "ftypisom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, ftyp.length + 4);
        out.write(ftyp);
        StringBuilder media = new StringBuilder();
        while (media.length() < 4096) media.append("bsxw video ").append(name).append('\n');
        byte[] mdat = media.toString().getBytes(StandardCharsets.UTF_8);
        writeInt(out, mdat.length + 8);
        out.write("mdat".getBytes(StandardCharsets.ISO_8859_1));
        out.write(mdat);
        return out.toByteArray();
    }

    /** A PNG of one colour made from the name. */
    private static byte[] png(String name, int width, int height) throws IOException {
        int hash = name.hashCode();
        byte r = (byte) (96 + (hash & 0x7f)), g = (byte) (96 + ((hash >> 8) & 0x7f)), b = (byte) (96 + ((hash >> 16) & 0x7f));
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** The APK of a release: a zip naming the app and its version. */
    static byte[] apk(JSONObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("Manifest-Version: 1.0\nApp: " + version.getString("app") + "\nVersion: "
                    + version.getString("version") + "\nVersion-Code: " + version.getIntValue("version_code") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
