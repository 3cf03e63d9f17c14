package com.ixvivel.bsxw.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.UserInfo;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.ui.account.PhoneLoginActivity;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.TimeUtil;
import com.ixvivel.libs.tools.ToastUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.AppServer;

/**
 * The system's part in the tests of the program's start: it opens the launcher entry, runs the services
 * the program starts, and waits for the replies of the server (which answer on other threads).
 */
public final class Program {

    /**
     * Only static helpers: no instances.
     */
    private Program() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The launcher entry of the manifest, opened as the launcher opens it; the splash's delay has passed. The
     * process is new: the toasts ToastUtil keeps for the process (and its notification check) start afresh.
     */
    static Activity launch() throws Exception {
        // Cleared before the splash opens, so the splash's own toasts use the cleared state.
        resetToastUtil();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        for (ResolveInfo entry : app().getPackageManager().queryIntentActivities(main, 0)) {
            // Only the app's own entry is opened; launcher entries of other packages are skipped.
            if (entry.activityInfo.name.startsWith("com.ixvivel.bsxw.")) {
                return open(main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name), 2500);
            }
        }
        // The manifest has no launcher entry under the app's package.
        throw new IllegalStateException("no launcher entry of the app");
    }

    /** ToastUtil keeps its toasts and its notification check for the process, past each test's application: afresh. */
    public static void resetToastUtil() throws Exception {
        for (String name : new String[]{"toast", "superToast", "superToastIcon"}) {
            setStatic(ToastUtil.class, name, null);
        }
        // The notification check goes back to -1 along with the cleared toasts.
        setStatic(ToastUtil.class, "checkNotification", -1);
    }

    /** Sets a static field of the class, private or not. */
    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A user logged in as the login screens store it (the application read it at its start). */
    static void logIn(String uid) {
        // The xn uid is "6" followed by the uid: "10002" gives "610002".
        logIn(uid, "6" + uid);
    }

    /** A user logged in as the login screens store it, with its uid and its xn uid. */
    public static void logIn(String uid, String xnUid) {
        BSXWApplication app = (BSXWApplication) app();
        // Stored in preferences for the next start and set on the application for the running one.
        String userinfo = "{\"uid\":\"" + uid + "\",\"cookies\":{\"uid\":\"" + uid + "\"},\"xn\":{\"uid\":\"" + xnUid + "\"}}";
        SPHelper.make(app).setStringData("userinfo", userinfo);
        SPHelper.make(app).setBooleanData("isLogin", true);
        app.userInfo = JSONObject.parseObject(userinfo, UserInfo.class);
        app.isLogin = true;
    }

    /**
     * Taps a view as a user does. TimeUtil ignores a tap closer than 500 ms to the last one, and its last tap
     * outlives a test (a fast test could take the first tap for a double tap of the test before): it is cleared.
     */
    static void tap(View view) throws Exception {
        Field last = TimeUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
        // Runs what the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the intent names and lets it run for the given time. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent, long millis) throws Exception {
        // The caller's type must match the named screen, or the cast fails where the result is
        // used.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Moves the main looper's clock on by millis, so tasks delayed up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return activity;
    }

    /** The splash opened by the intent, and the main screen it opens once the server's settings are in. */
    public static ActivityController<MainActivity> startMain(Intent splash) throws Exception {
        final BSXWApplication app = (BSXWApplication) app();
        Robolectric.buildActivity(LoadingActivity.class, splash).setup();
        // Gives the server's replies time to arrive before the splash's delay is run through.
        Thread.sleep(250); // the server answers on other threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent main = shadowOf(app).getNextStartedActivity();
        // Only the settings service runs; any other started service is dropped.
        runStartedServices(GetCommonSettingService.class);
        // The result is not checked: after 10 s the main screen is built even without settings.
        waitUntil(() -> app.commonSettingBean != null);
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Runs the services started since the last call (create and start command); returns their classes. */
    static List<String> runStartedServices() throws Exception {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains the queue, so a service started by one run here is run too.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            started.add(name);
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            // Each service gets start id 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
        return started;
    }

    /** Runs the services of the class started since the last call (create and start command); the others are dropped. */
    public static void runStartedServices(Class<? extends Service> only) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Intents of other classes are taken off the queue without running.
            if (intent.getComponent().getClassName().equals(only.getName())) {
                Robolectric.buildService(only, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The service intent the app started next for the class (the ones before it are dropped), or null. */
    public static Intent startedService(Class<?> service) {
        Intent intent;
        // Intents before the match are taken off the queue and lost.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** How a test lets the program run until a condition holds. */
    public interface Wait {
        void until(Callable<Boolean> condition) throws Exception;
    }

    /** On the phone login screen: types the mobile, asks for the code, types the code the server sent and taps login. */
    public static void phoneLogIn(PhoneLoginActivity login, AppServer server, String mobile, Wait wait) throws Exception {
        ((EditText) login.findViewById(R.id.act_login_layout_et_phonenumber)).setText(mobile);
        login.findViewById(R.id.act_login_layout_tv_get_checknumber).performClick();
        // The code exists only once the server has answered the code request.
        wait.until(() -> server.lastSmsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.act_login_layout_et_checknumber)).setText(server.lastSmsCode(mobile));
        login.findViewById(R.id.act_login_layout_btn_login).performClick();
    }

    /** Starts the service the intent names, without letting the main thread run after it (its replies wait). */
    @SuppressWarnings("unchecked")
    static <T extends Service> T startService(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T service = Robolectric.buildService(cls, intent).create().get();
        // Called on the service and not through the controller's start, so the main looper is not
        // idled and the service's replies stay queued.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** Idles the main looper until the condition holds (at most 10 s); returns whether it does. */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds with 50 ms sleeps: about 10 s. The condition is checked after each idle, so
        // one that already holds passes in the first round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Clicks the item of the list or grid at the position, with the view its adapter makes for it. */
    public static void clickItem(AdapterView<?> items, int position) {
        // The position doubles as the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    /** The body the address answers. */
    public static byte[] read(String url) throws IOException {
        return read(new URL(url).openStream());
    }

    /** All the bytes of the stream, which is closed. */
    public static byte[] read(InputStream stream) throws IOException {
        // The stream is closed even when a read fails.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 only at the end of the stream; shorter reads are appended as they
            // come.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
