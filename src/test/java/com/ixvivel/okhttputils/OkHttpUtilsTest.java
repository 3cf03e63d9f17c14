/*
 * Robolectric tests for OkHttpUtils against a local HttpServer on a free port: request signing,
 * form and multipart posts, a server error and a file download. The server stores each request's
 * Content-Type and body in received and then answers by path, so tests can check both what was
 * sent and what the callbacks got. Callbacks are recorded by Recorder, whose await() keeps
 * draining the main looper until onAfter arrives, because delivery is expected on the main thread
 * and that thread's queue runs only while it is idled.
 */
package com.ixvivel.okhttputils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.callback.FileCallBack;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Set on the server's thread and read on the test thread, hence atomic; it keeps only the
     * latest request.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers {"code":200,"data":{"body":<request body>}}, /fail answers 500, /file answers bytes
        server.createContext("/", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // Content-Type, a newline, then the body, so startsWith checks the type and contains
            // checks the body.
            received.set(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
            byte[] out;
            int code = 200;
            if (exchange.getRequestURI().getPath().equals("/fail")) {
                code = 500;
                out = "error".getBytes(StandardCharsets.UTF_8);
            } else if (exchange.getRequestURI().getPath().equals("/file")) {
                out = new byte[]{1, 2, 3, 4, 5};
            } else {
                JSONObject data = new JSONObject();
                data.put("body", body);
                JSONObject json = new JSONObject();
                json.put("code", 200);
                json.put("msg", "ok");
                json.put("data", data);
                out = json.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void customSignRequestParamsBSXW_signsSortedNonEmptyParamsWithKeyAndSecret() throws Exception {
        // The sign is expected to be uppercase MD5 of key, then sorted name/value pairs, then
        // secret, skipping empty values. Here a=1, zz=9, the added retype=2 and rstr give
        // KEYa1retype2rstr<rstr>zz9SECRET; fkey is left out of that string, and content, put after
        // signing, is too.
        OkHttpUtils.getInstance().setAppkeyandAppsecret("KEY", "SECRET");
        RequestParams params = new RequestParams();
        params.put("zz", "9");
        params.put("a", "1");
        params.put("empty", "");
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        params.put("content", "after");

        // rstr is not fixed, so the test reads it back and builds the expected string from it.
        String rstr = params.urlParamsMap.get("rstr");
        assertNotNull(rstr);
        assertEquals("2", params.urlParamsMap.get("retype"));
        assertEquals("bsxw", params.urlParamsMap.get("fkey"));
        String expected = md5Hex("KEYa1retype2rstr" + rstr + "zz9SECRET").toUpperCase();
        assertEquals(expected, params.urlParamsMap.get("sign"));
    }

    @Test
    public void postCustomFixedParams_sendsFormAndFileAndDeliversOnMainThread() throws Exception {
        RequestParams params = new RequestParams();
        params.put("name", "小明");
        // A null value must be dropped; the sent body must not contain client_id at all.
        params.put("client_id", (String) null);
        Recorder form = new Recorder();
        // 7 is a request tag that each callback must pass back unchanged.
        OkHttpUtils.postCustomFixedParams(base + "/echo", params, 7, form);
        form.await();
        assertEquals(7, form.what);
        assertTrue(form.onMainThread);
        assertTrue(received.get().startsWith("application/x-www-form-urlencoded"));
        assertFalse(received.get().contains("client_id"));
        JsonBase jsonBase = JSONObject.parseObject(form.success, JsonBase.class);
        assertEquals(200, jsonBase.getCode());
        // The echoed body shows the form value percent-encoded from its UTF-8 bytes.
        assertEquals("name=%E5%B0%8F%E6%98%8E",
                JSONObject.parseObject(jsonBase.getData()).getString("body"));

        File img = tmp.newFile("cover.jpg");
        Files.write(img.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        // Adding a file to the same params switches the body to multipart, and the part must carry
        // the given name thumb.jpg, not the file's own name cover.jpg.
        params.put("img", img, "thumb.jpg", MediaType.parse("image/jpeg"));
        Recorder multipart = new Recorder();
        OkHttpUtils.postCustomFixedParams(base + "/echo", params, 8, multipart, "tag");
        multipart.await();
        assertEquals(200, JSONObject.parseObject(multipart.success, JsonBase.class).getCode());
        String sent = received.get();
        assertTrue(sent.startsWith("multipart/form-data"));
        assertTrue(sent.contains("name=\"name\"") && sent.contains("小明"));
        assertTrue(sent.contains("name=\"img\"; filename=\"thumb.jpg\"") && sent.contains("JPEGDATA"));
    }

    @Test
    public void postCustomFixedParams_serverErrorGivesNetErrWithResponse() throws Exception {
        Recorder recorder = new Recorder();
        // A 500 reply goes to handleNetErr with the response; onSuccess is not called, so success
        // stays null.
        OkHttpUtils.postCustomFixedParams(base + "/fail", new RequestParams(), 3, recorder);
        recorder.await();
        assertEquals(null, recorder.success);
        assertNotNull(recorder.errorResponse);
        assertEquals(500, recorder.errorResponse.code());
        assertEquals(3, recorder.what);
        assertTrue(recorder.onMainThread);
    }

    @Test
    public void download_writesFileMakingItsFolder() throws Exception {
        // DCIM/sub does not exist yet, so the download has to create it.
        final String dir = new File(tmp.getRoot(), "DCIM/sub").getPath();
        final AtomicReference<File> result = new AtomicReference<>();
        final AtomicReference<String> resultUrl = new AtomicReference<>();
        final String url = base + "/file";
        // The url passed to FileCallBack comes back in both callbacks; onError stores a marker so
        // the wait loop also ends on failure.
        OkHttpUtils.download(url, null, new FileCallBack(dir, "pic.jpg", url) {
            @Override
            public void onResponse(File file, String u) {
                resultUrl.set(u);
                result.set(file);
            }

            @Override
            public void onError(Call call, Response response, Exception e, String u) {
                resultUrl.set("error");
            }
        }, 0);
        long end = System.currentTimeMillis() + 10000;
        while (resultUrl.get() == null && System.currentTimeMillis() < end) idle();
        assertEquals(url, resultUrl.get());
        assertEquals(new File(dir, "pic.jpg"), result.get());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(result.get().toPath()));
    }

    /**
     * Drains the main looper, then sleeps 10 ms so the network threads can make progress between
     * drains.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Builds lowercase hex, two digits per byte; & 0xff stops negative bytes from sign-extending,
     * and the caller uppercases the result to compare with sign.
     */
    private static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Records what the app's listener interface is told. */
    private static class Recorder implements CallBackListener {
        String success;
        Response errorResponse;
        int what = -1;
        /**
         * Starts true and is ANDed on every callback in mark(), so a single call off the main
         * thread makes it false for good.
         */
        boolean onMainThread = true;
        boolean after;

        /**
         * Waits up to 10 s for onAfter and fails the test if it never arrived.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!after && System.currentTimeMillis() < end) idle();
            assertTrue("no onAfter", after);
        }

        private void mark(int what) {
            this.what = what;
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override public boolean disableListener() { return false; }
        @Override public void downloadProgress(long c, long t, float p, long s, int what) { }
        @Override public void upProgress(long c, long t, float p, long s, int what) { }
        @Override public void onBefore(BaseRequest request, int what) { mark(what); }

        @Override
        public void handleNetErr(Call call, Response response, Exception e, String url, boolean isCache, int what) {
            mark(what);
            errorResponse = response;
        }

        @Override
        public void onAfter(String t, Call call, Response response, Exception e, int what) {
            mark(what);
            after = true;
        }

        @Override
        public void onSuccess(String t, String url, boolean isCache, int what) {
            mark(what);
            success = t;
        }
    }
}
