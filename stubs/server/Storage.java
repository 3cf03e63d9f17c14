// Stand-in for the app's cloud object storage (Alibaba OSS, reached by the OSS stand-in client): part of
// server.AppServer, serving <server_url>/oss/{bucket}/{key} with multipart uploads into a folder it owns.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The storage protocol:
 * <ul>
 * <li>POST {bucket}/{key}?uploads: starts a multipart upload, {"uploadId":...}</li>
 * <li>PUT {bucket}/{key}?partNumber=N&amp;uploadId=ID: stores a part, {"eTag": md5 hex of the part}</li>
 * <li>GET {bucket}/{key}?uploadId=ID: lists the stored parts</li>
 * <li>POST {bucket}/{key}?uploadId=ID with {"parts":[{partNumber,eTag}...]}: joins the parts into the object, then
 * posts the form of an optional "callback" ({callbackUrl, callbackBody}) to its address</li>
 * <li>PUT {bucket}/{key}: stores an object; GET {bucket}/{key}: its bytes</li>
 * </ul>
 * Errors are 4xx with {"code":"NoSuchBucket"|"NoSuchKey"|"NoSuchUpload"|"InvalidPart"|"InvalidPartOrder"|..., "message":...}.
 */
class Storage {

    /**
     * Keeps each object as a file under a temporary folder, with one subfolder per bucket. handle
     * picks the action from the method and query. A multipart upload stays in the uploads map
     * while its parts are written under .uploads/{uploadId}. complete joins the listed parts into
     * the object, then removes the upload and its part folder. Reads and writes of one upload's
     * parts are done under a lock on its Upload.
     */
    private static class Upload {
        final String bucket;
        final String key;
        final Map<Integer, File> parts = new TreeMap<>();

        Upload(String bucket, String key) {
            this.bucket = bucket;
            this.key = key;
        }
    }

    final File folder;
    final String bucket;
    final String endpoint;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    Storage(AppServer server, JSONObject data) throws IOException {
        folder = Files.createTempDirectory("bsxw-server-storage").toFile();
        bucket = data.getJSONObject("storage").getString("bucket");
        endpoint = server.baseUrl + "/oss";
        new File(folder, bucket).mkdirs();
    }

    /** The stored object, or null when there is none. */
    File object(String bucketName, String key) {
        if (key == null || key.isEmpty() || key.contains("..")) return null;
        File file = new File(new File(folder, bucketName), key);
        return file.isFile() ? file : null;
    }

    /** Stores bytes as an object of the bucket (the server's own files, e.g. submitted covers). */
    void put(String key, byte[] bytes) throws IOException {
        File file = new File(new File(folder, bucket), key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * No request signature is checked here, while OSS rejects a request whose Authorization header
     * does not verify. Request and reply bodies are JSON, where OSS uses XML, and OSS returns a
     * simple PUT's ETag in a header rather than a body.
     */
    void handle(HttpExchange exchange, Request request) throws IOException {
        String rest = request.pathAfter("/oss/");
        int slash = rest.indexOf('/');
        String bucketName = slash < 0 ? rest : rest.substring(0, slash);
        String key = slash < 0 ? "" : rest.substring(slash + 1);
        if (!new File(folder, bucketName).isDirectory() || bucketName.isEmpty()) {
            error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist: " + bucketName);
            return;
        }
        if (key.isEmpty() || key.contains("..") || key.startsWith("/")) {
            error(exchange, 400, "InvalidObjectName", "The object name is not valid: " + key);
            return;
        }
        String uploadId = request.query.get("uploadId");
        String method = request.method;

        if ("POST".equals(method) && request.query.containsKey("uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            uploads.put(id, new Upload(bucketName, key));
            JSONObject reply = new JSONObject(true);
            reply.put("uploadId", id);
            AppServer.log("oss: upload " + id + " started for " + bucketName + "/" + key);
            AppServer.sendJson(exchange, 200, reply);
        } else if ("PUT".equals(method) && uploadId != null) {
            Upload upload = upload(exchange, uploadId, bucketName, key);
            if (upload == null) return;
            int number;
            try {
                number = Integer.parseInt(request.query.get("partNumber"));
            } catch (NumberFormatException e) {
                number = 0;
            }
            // Any part size is accepted here, while OSS refuses to complete an upload if any part
            // other than the last is under 100 KB.
            if (number < 1 || number > 10000) {
                error(exchange, 400, "InvalidArgument", "Part number must be an integer between 1 and 10000");
                return;
            }
            File partFile = new File(new File(folder, ".uploads/" + uploadId), String.valueOf(number));
            partFile.getParentFile().mkdirs();
            Files.write(partFile.toPath(), request.body);
            synchronized (upload) {
                upload.parts.put(number, partFile);
            }
            JSONObject reply = new JSONObject(true);
            reply.put("eTag", AppServer.md5Hex(request.body));
            AppServer.sendJson(exchange, 200, reply);
        } else if ("GET".equals(method) && uploadId != null) {
            Upload upload = upload(exchange, uploadId, bucketName, key);
            if (upload == null) return;
            JSONArray parts = new JSONArray();
            synchronized (upload) {
                for (Map.Entry<Integer, File> e : upload.parts.entrySet()) {
                    byte[] bytes = Files.readAllBytes(e.getValue().toPath());
                    JSONObject part = new JSONObject(true);
                    part.put("partNumber", e.getKey());
                    part.put("eTag", AppServer.md5Hex(bytes));
                    part.put("size", bytes.length);
                    parts.add(part);
                }
            }
            JSONObject reply = new JSONObject(true);
            reply.put("parts", parts);
            AppServer.sendJson(exchange, 200, reply);
        } else if ("POST".equals(method) && uploadId != null) {
            complete(exchange, request, uploadId, bucketName, key);
        } else if ("PUT".equals(method)) {
            File file = new File(new File(folder, bucketName), key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), request.body);
            JSONObject reply = new JSONObject(true);
            reply.put("eTag", AppServer.md5Hex(request.body));
            AppServer.log("oss: stored " + bucketName + "/" + key + " (" + request.body.length + " bytes)");
            AppServer.sendJson(exchange, 200, reply);
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            File file = object(bucketName, key);
            if (file == null) {
                error(exchange, 404, "NoSuchKey", "The specified key does not exist: " + key);
                return;
            }
            AppServer.sendBytes(exchange, request, Pages.contentType(key), Files.readAllBytes(file.toPath()));
        } else {
            error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource");
        }
    }

    private void complete(HttpExchange exchange, Request request, String uploadId, String bucketName, String key)
            throws IOException {
        Upload upload = upload(exchange, uploadId, bucketName, key);
        if (upload == null) return;
        JSONArray asked;
        JSONObject callback = null;
        try {
            JSONObject body = JSONObject.parseObject(new String(request.body, StandardCharsets.UTF_8));
            asked = body.getJSONArray("parts");
            // The callback is read from the JSON body of the complete request, while OSS takes it
            // as Base64-encoded JSON in the x-oss-callback header.
            callback = body.getJSONObject("callback");
        } catch (Exception e) {
            asked = null;
        }
        if (asked == null || asked.isEmpty()) {
            error(exchange, 400, "MalformedXML", "The parts of the upload are missing");
            return;
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        ByteArrayOutputStream digests = new ByteArrayOutputStream();
        synchronized (upload) {
            int last = 0;
            for (int i = 0; i < asked.size(); i++) {
                JSONObject part = asked.getJSONObject(i);
                int number = part.getIntValue("partNumber");
                if (number <= last) {
                    error(exchange, 400, "InvalidPartOrder", "The parts must be in ascending order");
                    return;
                }
                last = number;
                File partFile = upload.parts.get(number);
                byte[] bytes = partFile == null ? null : Files.readAllBytes(partFile.toPath());
                String eTag = part.getString("eTag");
                if (bytes == null || eTag == null || !eTag.replace("\"", "").equalsIgnoreCase(AppServer.md5Hex(bytes))) {
                    error(exchange, 400, "InvalidPart", "Part " + number + " was not uploaded or its eTag differs");
                    return;
                }
                joined.write(bytes);
                digests.write(hexBytes(AppServer.md5Hex(bytes)));
            }
            uploads.remove(uploadId);
        }
        File file = new File(new File(folder, bucketName), key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), joined.toByteArray());
        deleteFolder(new File(folder, ".uploads/" + uploadId));
        if (callback != null && callback.getString("callbackUrl") != null) {
            call(callback, bucketName, key, joined.size());
        }

        JSONObject reply = new JSONObject(true);
        reply.put("location", endpoint + "/" + bucketName + "/" + key);
        reply.put("eTag", AppServer.md5Hex(digests.toByteArray()).toUpperCase() + "-" + asked.size());
        AppServer.log("oss: upload " + uploadId + " completed as " + bucketName + "/" + key + " (" + joined.size() + " bytes)");
        AppServer.sendJson(exchange, 200, reply);
    }

    /** Posts the callback's body, its ${bucket}, ${object} and ${size} filled in, as a form to its callbackUrl. */
    private void call(JSONObject callback, String bucketName, String key, int size) throws IOException {
        String form = callback.getString("callbackBody").replace("${bucket}", URLEncoder.encode(bucketName, "UTF-8"))
                .replace("${object}", URLEncoder.encode(key, "UTF-8")).replace("${size}", String.valueOf(size));
        String address = callback.getString("callbackUrl");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            AppServer.log("oss: callback " + address + " answered " + connection.getResponseCode());
        } catch (IOException e) {
            // A failed callback is only logged and the upload still answers 200, where OSS replies
            // 203 with the error CallbackFailed.
            AppServer.log("oss: callback " + address + " failed: " + e);
        }
    }

    private Upload upload(HttpExchange exchange, String uploadId, String bucketName, String key) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.bucket.equals(bucketName) || !upload.key.equals(key)) {
            error(exchange, 404, "NoSuchUpload", "The specified multipart upload does not exist: " + uploadId);
            return null;
        }
        return upload;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("message", message);
        AppServer.sendJson(exchange, status, reply);
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static void deleteFolder(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.delete();
    }
}
