package com.ixvivel.bsxw.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.account.PhoneLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import server.AppServer;

/**
 * The program's start for the web screens' tests: the app's server, the settings the splash's service loads, a new
 * user's phone login, then the main screen with its web tab (the server's first navigator, /page/home).
 */
final class WebScreens {

    private static int phones;

    private WebScreens() {
    }

    /** The server's address (server_url). */
    static String server() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    /** Settings loaded and a new user logged in by phone, as on a first start. */
    static BSXWApplication logIn() throws Exception {
        Program.resetToastUtil();
        AppServer server = AppServer.start();
        BSXWApplication app = (BSXWApplication) RuntimeEnvironment.getApplication();
        // The service is started by hand, as the splash would start it. Its settings arrive later
        // on the main looper, hence the wait.
        Robolectric.buildService(GetCommonSettingService.class).create().startCommand(0, 1);
        waitFor(() -> app.commonSettingBean != null);

        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The number is 139 then eight zero-padded digits: the microsecond clock plus a
        // per-process counter, modulo 100000000, so two logins in one run don't share a number. A
        // sum of 12345 gives 13900012345.
        String mobile = String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
        Program.phoneLogIn(login, server, mobile, WebScreens::waitFor);
        waitFor(() -> app.isLogin);
        // the main screen the login opens is built by main()
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return app;
    }

    /** The main screen, on its first tab: the web tab. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The browser the web tab opens for a link the page's user taps. */
    static APPWebActivity browser(MainActivity main, String link) {
        WebView tab = webView(main);
        // The tab must claim the link by returning true and start an activity for it. That started
        // intent, not the link, builds the browser.
        assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, link));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(APPWebActivity.class, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.activity_main_webview);
    }

    /** What the app last answered the page (or loaded), once the main looper has run. */
    static String lastLoaded(WebView webView) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** A page of the server, as the WebView would fetch it. */
    static String get(String url) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // \A matches only at the input's start, so the whole body is one token. An empty body
            // has no token and next() throws.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Runs the main looper's tasks one by one until the condition holds (the server's replies arrive on it), at most
     * 10 s: a task that posts itself again forever ends in the time-out instead of hanging the test.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // This is checked before each task, so a task that keeps posting itself can't run past
            // the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                // Nothing is queued, so the reply is still on another thread: sleep rather than
                // spin.
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** A picture of the given size in a file, as the camera or the album leaves it. */
    static File picture(String path, int width, int height) throws Exception {
        File file = new File(path);
        // The path needs a parent directory: a bare file name has none, and this line throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
