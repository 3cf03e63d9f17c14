/*
 * Exercises the shared tool classes under Robolectric: ToastUtil falling back to a view added to
 * the window manager when notifications are off; DialogUtil showing one prompt at a time;
 * NotifyUtil dropping a second notification within two seconds and setting small icons;
 * ImageBigerDialog's position title and its long-press save to DCIM; and DialogForImage forwarding
 * its buttons. setUp resets ToastUtil's process-wide cache before each test, so no test sees
 * another's toasts or notification check.
 */
package com.ixvivel.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvivel.R;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.libs.photos.DialogForImage;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.ImageBigerDialog;
import com.ixvivel.libs.tools.NotifyUtil;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibsToolsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Program.resetToastUtil(); // ToastUtil caches its toasts and the notification check for the process
    }

    private static void idle() {
        // Runs the tasks posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastShowsItsText_systemToastOrSuperToastWhenNotificationsAreOff() throws Exception {
        ToastUtil.showToastShort(app, "系统提示");
        // Notifications are allowed at this point, so ToastUtil uses a system toast, which
        // ShadowToast records.
        assertEquals("系统提示", ShadowToast.getTextOfLatestToast());

        // Setting the static field to -1 by reflection makes ToastUtil check the notification
        // setting again on its next call.
        Program.setStatic(ToastUtil.class, "checkNotification", -1); // the check is cached: let it see the change
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED for the app's uid and package makes the check see notifications as off.
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ToastUtil.showToastLong(app, "自绘提示");

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // ShadowWindowManagerImpl lists the views added straight to the window manager; exactly
        // one means the drawn toast was added once.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(1, views.size());
        TextView message = (TextView) views.get(0).findViewById(R.id.message_textview);
        assertEquals("自绘提示", message.getText().toString());
        // The latest system toast is still the first one, so the second message did not go out as
        // a system toast.
        assertEquals("系统提示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promptDialogShowsOnceAndOkReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final View[] clicked = new View[1];
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        };
        DialogUtil.showDialog(activity, "标题", "确定要退出吗？", "退出", "再看看", listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second call while the first prompt is showing creates no new dialog: the latest dialog
        // is still the first.
        DialogUtil.showDialog(activity, "第二个");
        assertSame(dialog, ShadowDialog.getLatestDialog());

        assertTrue(dialog.isShowing());
        assertEquals("标题", text(dialog, R.id.dialog_prompt_tv_title));
        assertEquals("确定要退出吗？", text(dialog, R.id.dialog_prompt_tv_msg));
        assertEquals("退出", text(dialog, R.id.dialog_prompt_btn_ok));
        assertEquals("再看看", text(dialog, R.id.dialog_prompt_btn_cancel));

        View ok = dialog.findViewById(R.id.dialog_prompt_btn_ok);
        ok.performClick();
        assertSame(ok, clicked[0]);
        // The ok button passes itself to the listener and dismisses the prompt.
        assertTrue(!dialog.isShowing());

        // a prompt left open when its screen closes does not hold back the next screen's prompts
        ActivityController<Activity> closing = Robolectric.buildActivity(Activity.class).setup();
        // The prompt stays open while its activity is paused, stopped and destroyed.
        DialogUtil.showDialog(closing.get(), "未关闭");
        idle();
        closing.pause().stop().destroy();
        ShadowDialog.getLatestDialog().dismiss(); // as the system removes a destroyed screen's windows
        // A prompt on a new activity must appear with its own message, so the closed screen's
        // prompt no longer blocks new ones.
        DialogUtil.showDialog(Robolectric.buildActivity(Activity.class).setup().get(), "下一个");
        Dialog next = ShadowDialog.getLatestDialog();
        assertEquals("下一个", text(next, R.id.dialog_prompt_tv_msg));
        // Closing this prompt leaves none showing.
        next.findViewById(R.id.dialog_prompt_btn_ok).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationCarriesTheAppIconAndASecondWithinTwoSecondsIsDropped() {
        NotifyUtil notifyUtil = NotifyUtil.getInstance(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A last-shown time of 0 keeps the first notification clear of the two-second window.
        SPHelper.make(app).setLongData("showNotifityTime", 0);
        SPHelper.make(app).setBooleanData("settingSound", false); // no notification sound installed here

        notifyUtil.sendNotity(new Intent(), "深山果农", "第一条");
        // Sent at once after the first, this notification falls inside the two-second window and
        // is dropped, leaving one posted.
        notifyUtil.sendNotity(new Intent(), "深山果农", "第二条");
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("第一条", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals(R.drawable.ic_logo_48_statusbar, posted.get(0).getSmallIcon().getResId());

        // the sound-and-vibrate-only notification must carry a small icon too, or Android refuses it
        SPHelper.make(app).setLongData("showNotifityTime", 0);
        notifyUtil.sendNotityOnlySoundAndVibrate();
        Notification soundOnly = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(soundOnly.getSmallIcon());
        assertEquals(R.drawable.ic_logo_48_statusbar, soundOnly.getSmallIcon().getResId());
    }

    @Test
    public void imageViewerShowsPositionAndLongPressSavesThePictureUnderDcim() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The 8×8 PNG's encoded bytes are served for every path, so both image urls return the
        // same picture.
        final byte[] picture = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            OutputStream out = exchange.getResponseBody();
            out.write(picture);
            out.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            List<String> urls = new ArrayList<String>(Arrays.asList(base + "/a.png", base + "/b.png"));
            // The constructor shows the dialog itself. Start position 1 of two urls gives the
            // title "2/2", a 1-based position over the count.
            new ImageBigerDialog(activity, urls, 1, null, null);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("2/2", text(dialog, R.id.title_tv_text));

            AdapterView<?> gallery = (AdapterView<?>) dialog.findViewById(R.id.image_big_gll);
            // The long click is sent straight to the gallery's listener for position 1, the
            // picture shown.
            gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getSelectedView(), 1, 0);
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            // Item 0 of the menu that the long press opened saves the picture.
            shadowOf(menu).clickOnItem(0);

            File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
            File saved = null;
            // Polls for up to about 10 s. Only after the saved-to-album toast appears is DCIM
            // read, and a single file there is taken as the saved picture.
            for (int i = 0; i < 200 && saved == null; i++) {
                Thread.sleep(50);
                idle();
                if ("已保存到手机相册".equals(ShadowToast.getTextOfLatestToast())) {
                    File[] files = dcim.listFiles();
                    saved = files != null && files.length == 1 ? files[0] : null;
                }
            }
            assertNotNull("picture saved under DCIM", saved);
            assertTrue(saved.getName().endsWith(".jpg"));
            // The file's bytes equal the served PNG, so the picture is written as downloaded, even
            // though its name ends in .jpg.
            assertTrue(Arrays.equals(picture, Files.readAllBytes(saved.toPath())));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }
    @Test
    public void pictureSourceDialogHandsEachButtonToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<Integer>();
        Dialog dialog = DialogForImage.makeDialogForGetPic(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        }, null);
        // Unlike ImageBigerDialog, this dialog is returned unshown and has to be shown by the
        // caller.
        dialog.show();
        int[] buttons = {R.id.dialog_for_getpic_btn_camera, R.id.dialog_for_getpic_btn_photos,
                R.id.dialog_for_getpic_btn_cancle};
        for (int id : buttons) {
            dialog.findViewById(id).performClick();
        }
        // The listener receives the three button ids once each, in click order.
        assertEquals(Arrays.asList(buttons[0], buttons[1], buttons[2]), clicked);
    }
}
