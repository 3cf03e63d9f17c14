/*
 * Runs the app's update flow under Robolectric against a local release server. Launch runs the
 * started services, one of which opens the update offer. Tapping its OK button queues
 * UpdateService, and running that hands the downloaded APK to the installer through a view intent.
 * The second test swaps the local server for one on the same host and port that reports version
 * 1.10, and checks that this counts as newer than a build whose version is 1.9.
 */
package com.ixvivel.bsxw.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.service.CheckNewVersionService;
import com.ixvivel.bsxw.service.UpdateService;
import com.ixvivel.bsxw.ui.UpdateDialogActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void aNewerReleaseIsOffered_updateNowDownloadsItAndHandsItToTheInstaller_leavingNoProgressNotification() throws Exception {
        // Started first, so url() can give the address whose APK bytes are compared with the
        // installed file at the end.
        AppServer server = AppServer.start();
        final Application app = Program.app();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Program.launch();
        Program.runStartedServices();
        // waitUntil returns false if no activity was recorded while it waited, so a missing offer
        // fails here rather than as a null on the next line.
        assertTrue(Program.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), offer.getComponent().getClassName());
        Program.open(offer, 0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // the newest release of stubs/server/data.json (this build is 1.0)
        assertEquals("1. 视频详情页支持推荐视频\n2. 修复若干问题", text(prompt.findViewById(R.id.dialog_prompt_tv_msg)));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.dialog_prompt_btn_cancel).getVisibility());

        // the server on this machine serves the APK at once: the download may end before the service's start returns
        prompt.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        // The click only records the service intent; Program.startService is what runs it, so the
        // order click, take, start matters.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        Program.startService(update);
        assertTrue(Program.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Downloading the same path again and comparing every byte shows that the file the install
        // intent points to is the whole APK.
        assertArrayEquals(download(server.url() + "/files/apk/bsxw-1.1.apk"),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // the progress notification is gone, and no timer posts it again
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero right after the install, and zero again 1.5 seconds later, so a progress
        // notification re-posted shortly after the download is caught.
        assertEquals(0, shadowOf(notifications).size());
        Thread.sleep(1500);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aReleaseNumberedPastNine_isNewerThanThisBuildsNine() throws Exception {
        final Application app = Program.app();
        // With 1.9 installed the check compares 1.9 with 1.10: string order puts "1.10" first
        // because '1' < '9', while comparing the parts 10 and 9 makes 1.10 newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        // The AppServer is started only to read its host and port; the replacement binds that same
        // address, so the app's release request reaches it.
        URI address = URI.create(AppServer.start().url());
        AppServer.stop(); // in its place, a server whose newest release is 1.10
        HttpServer releases = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        // Context "/" matches every path, so whatever endpoint the check calls gets this one JSON
        // body.
        releases.createContext("/", exchange -> {
            byte[] body = "{\"code\":200,\"msg\":\"\",\"data\":{\"version\":\"1.10\",\"msg\":\"新版本\",\"constraint\":0}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        releases.start();
        // The finally block stops the replacement and starts the AppServer again even when an
        // assertion fails.
        try {
            Program.startService(new Intent(app, CheckNewVersionService.class));
            assertTrue(Program.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
            assertEquals(UpdateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            releases.stop(0);
            AppServer.start();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The whole body is read into memory; try-with-resources closes the stream even if reading
     * throws.
     */
    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
