package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.time.Duration;
import java.util.List;

/**
 * The host's start of the program, as its users start it: the app's server (the stand-in) comes up, then the
 * launcher entry of the manifest opens in Robolectric, and the run follows each screen the program goes to,
 * writing a screenshot of each under target/screens/. The entry is the app's (LoadingActivity) unless
 * {@code -Dentry=frescouse} picks the Fresco demo's.
 *
 * <pre>mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Dentry=frescouse]</pre>
 *
 * The host plays the part of the system: it runs the services the program starts and opens the screens it
 * asks for, one after the other; where the program waits for the user, the run ends. Its network reaches this
 * machine only: an address elsewhere (the Fresco demo names pictures on outside hosts) fails to connect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    /** At most this many screens are followed. */
    private static final int MAX_SCREENS = 8;

    /**
     * Relative to the working directory.
     */
    private final File screensDir = new File("target/screens");
    private Application app;
    /**
     * Numbers the screenshots in the order they are taken.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Set before the server starts and before any screen opens, so no connection leaves this
        // machine.
        onlyThisMachine();
        server.AppServer.start();
        app = RuntimeEnvironment.getApplication();
        screensDir.mkdirs();

        String entry = System.getProperty("entry", "");
        // The trailing dot keeps the prefix to that package alone; "com.ts.frescouse." does not
        // match "com.ts.frescousex".
        Intent launch = launcherIntent(entry.isEmpty() ? "com.ixvivel.bsxw." : "com.ts." + entry + ".");
        log("entry " + launch.getComponent().getClassName());

        Bitmap below = null;
        Intent next = launch;
        for (int i = 0; i < MAX_SCREENS && next != null; i++) {
            Activity activity = open(next);
            settle(activity);
            // Passed on so that a translucent next screen is drawn over this one.
            below = screenshot(activity, below);
            // Takes the intent that settle() only peeked at.
            next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                log("next screen " + next.getComponent().getClassName());
            } else {
                log(activity.getClass().getSimpleName() + " waits for the user");
            }
        }
    }

    /**
     * Connections to other hosts go to a proxy on this machine that no one listens on, so they fail without
     * leaving it (no name is looked up either).
     */
    public static void onlyThisMachine() {
        // Nothing listens on port 1 of the loopback, so the connection is refused. With an HTTP
        // proxy the host name goes to the proxy and is not looked up here.
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                // Only these two literal names go direct; any other name of this machine goes to
                // the proxy too.
                boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
                return Collections.singletonList(local ? Proxy.NO_PROXY : nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** The launcher activity of this package whose class name starts with the prefix. */
    private Intent launcherIntent(String classPrefix) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo info : entries) {
            if (info.activityInfo.name.startsWith(classPrefix)) {
                return new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
        }
        throw new IllegalStateException("no launcher entry " + classPrefix + "* in " + entries.size() + " entries");
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /**
     * Lets the screen run for a while (the splash, its animations, the replies of the server), running the
     * services the program starts meanwhile; stops early when another screen is asked for.
     */
    private void settle(Activity activity) throws Exception {
        // Up to 50 steps of 100 ms of looper time, 5 s in all. It stops no earlier than step 10,
        // after 1.1 s, so a splash screen gets time to run.
        for (int step = 0; step < 50; step++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // the server answers on other threads
            if (step >= 10 && shadowOf(app).peekNextStartedActivity() != null) {
                break;
            }
        }
        // Catches services started during the last step.
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Drains the queue; services started while it runs are picked up in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            log("service " + intent.getComponent().getClassName());
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Draws the screen as the device shows it: the window of the activity at the display size (over the screen
     * before it when the window is translucent), then its dialogs, dimming what is behind them.
     */
    private Bitmap screenshot(Activity activity, Bitmap below) throws IOException {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // w360dp-h640dp at xhdpi (density 2) gives 720 × 1280 px.
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With nothing below, a translucent screen falls back to white.
        if (below != null && isTranslucent(activity)) {
            canvas.drawBitmap(below, 0, 0, null);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        // a device draws frame after frame: a first frame starts the screen's fades (the image placeholders'),
        // the one kept shows them run
        decor.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        decor.draw(canvas);

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // && binds tighter than ||. A dialog is skipped if it is not showing, or if none of
            // its owner, its context and its unwrapped context is this activity.
            if (!dialog.isShowing() || dialog.getOwnerActivity() != activity && dialog.getContext() != activity
                    && unwrap(dialog) != activity) {
                continue;
            }
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dimAmount of 0.6 gives alpha 153; the cast truncates.
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            View view = dialog.getWindow().getDecorView();
            view.measure(spec(lp.width, w), spec(lp.height, h));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            int save = canvas.save();
            // Centres the dialog; with w 720 and a 600 px dialog the shift is 60 px.
            canvas.translate((w - view.getMeasuredWidth()) / 2f, (h - view.getMeasuredHeight()) / 2f);
            view.draw(canvas);
            canvas.restoreToCount(save);
        }

        // shot is incremented first, so the first file is "01-…png".
        File file = new File(screensDir, String.format("%02d-%s.png", ++shot, activity.getClass().getName()));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log("screenshot " + file);
        return bitmap;
    }

    private static Object unwrap(Dialog dialog) {
        Object context = dialog.getContext();
        // Stops at an Activity, which is itself a ContextWrapper.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static int spec(int size, int max) {
        if (size == WindowManager.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY);
        } else if (size == WindowManager.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
        }
        // A fixed size is capped at the display size.
        return View.MeasureSpec.makeMeasureSpec(Math.min(size, max), View.MeasureSpec.EXACTLY);
    }

    private static boolean isTranslucent(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    private static void log(String line) {
        System.out.println("[start] " + line);
    }
}
