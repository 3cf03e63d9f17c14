/*
 * Drives the Fresco demo under Robolectric. Each test builds MainActivity, taps an entry of its
 * navigation drawer, then builds the screen that the started intent names and checks its drawee
 * views. Setup limits the network to this machine through StartProgram.onlyThisMachine and
 * teardown restores the earlier ProxySelector, so picture loads fail and views settle on their
 * failure or retry layers. until polls the main looper while pipeline threads answer. fade, state
 * and resource dig into a view's FadeDrawable to report which layer is on and which resource fills
 * it, and reflection reaches a controller's listener and image request.
 */
package com.ts.frescouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.frescouse.R;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.DrawableParent;
import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ts.frescouse.view.ldrawer.DrawerArrowDrawable;

import host.StartProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Fresco demo, each screen opened from its launcher screen's drawer. Its pictures are on the internet, which
 * the host can't reach: each load fails, so the failure and retry placeholders are what a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class FrescoDemoTest {
    // layers of a Fresco hierarchy (GenericDraweeHierarchy's order)
    private static final int PLACEHOLDER = 1, PROGRESS = 3, RETRY = 4, FAILURE = 5, OVERLAY = 6;

    /**
     * The launcher screen, built anew before each test; item and open tap its drawer.
     */
    private MainActivity main;
    /**
     * The default selector is process-wide, so without restoring it, later tests in the same JVM
     * would keep the local-only one.
     */
    private ProxySelector proxies;

    @Before
    public void launch() {
        // Saved before onlyThisMachine replaces it.
        proxies = ProxySelector.getDefault();
        StartProgram.onlyThisMachine(); // as at the program's start: the pictures' hosts are not reached
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // drawer and views exist before any tap.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void network() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void launcher_drawerArrowItemsClearCacheAndHeader() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View menu = main.findViewById(R.id.navdrawer);
        // the action bar's home button: the up indicator (the arrow) beside the icon
        ViewGroup home = (ViewGroup) main.findViewById(android.R.id.home).getParent();
        // The first child of the home view's parent is the up indicator; its drawable is the
        // DrawerArrowDrawable whose progress the test follows.
        DrawerArrowDrawable arrow = (DrawerArrowDrawable) ((ImageView) home.getChildAt(0)).getDrawable();
        // Two levels above the icon is the clickable toggle that opens and closes the drawer.
        View toggle = (View) home.getParent();

        // The drawer slides only as frames are drawn, so each toggle is followed by 600 ms of
        // frames before its state is read.
        toggle.performClick();
        frames(main, 600);
        assertTrue(drawer.isDrawerOpen(menu));
        // A delta of 0 requires the progress to land exactly at its end value once the slide is
        // over.
        assertEquals(1f, arrow.getProgress(), 0f);
        // After item 1 the progress holds at 0 through a close and reopen, where an open drawer
        // gave 1 before.
        item(1); // stays as home, however the drawer moves
        toggle.performClick();
        frames(main, 600);
        toggle.performClick();
        frames(main, 600);
        assertTrue(drawer.isDrawerOpen(menu));
        assertEquals(0f, arrow.getProgress(), 0f);
        // After item 0 the progress holds at 1 even with the drawer closed.
        item(0); // stays as back
        toggle.performClick();
        frames(main, 600);
        assertFalse(drawer.isDrawerOpen(menu));
        assertEquals(1f, arrow.getProgress(), 0f);
        // Item 2 puts the arrow back in step with the drawer, so with the drawer closed it reads 0
        // at once.
        item(2); // animates again, from the drawer's state
        assertEquals(0f, arrow.getProgress(), 0f);
        // Item 3 switches the arrow's paint colour on each tap; the second tap brings back the
        // first colour.
        item(3);
        assertEquals(main.getResources().getColor(R.color.drawer_arrow_second_color), colour(arrow));
        item(3);
        assertEquals(main.getResources().getColor(R.color.ldrawer_color), colour(arrow));

        List<String> screens = new ArrayList<>();
        // Items 4 through 10 each start one screen; getNextStartedActivity removes the intent it
        // returns, so each pass reads the intent just started.
        for (int i = 4; i <= 10; i++) {
            item(i);
            screens.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList("com.ts.frescouse.XmlConfigActivity", "com.ts.frescouse.CodeConfigActivity",
                "com.ts.frescouse.LoadListenerActivity", "com.ts.frescouse.GifActivity",
                "com.ts.frescouse.JPEGProgressiveActivity", "com.ts.frescouse.ListViewActivity",
                "com.ts.frescouse.GridViewActivity"), screens);
        // Item 11 clears the cache, confirmed only by the toast text.
        item(11);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        // the header's listener hears of the failure; the picture can be tapped to retry
        final SimpleDraweeView header = main.findViewById(R.id.my_image_view);
        // The header's load fails on the local-only network; waiting for the retry layer also
        // gives its listener time to log.
        until(() -> state(header) == RETRY);
        assertEquals(R.drawable.retry, resource(header, RETRY));
        // The first log entry under the tag "test" must be the failure message.
        assertTrue(ShadowLog.getLogsForTag("test").get(0).msg.startsWith("Error loading"));
    }

    @Test
    public void xmlConfig_loadFillsTheViewsAsTheirLayoutConfiguresThem() throws Exception {
        Activity screen = open(4, XmlConfigActivity.class);
        screen.findViewById(R.id.btn_load).performClick();
        // Index i holds the view whose id ends in i, or no suffix for index 0.
        SimpleDraweeView[] v = new SimpleDraweeView[11];
        int[] ids = {R.id.my_image_view, R.id.my_image_view1, R.id.my_image_view2, R.id.my_image_view3,
                R.id.my_image_view4, R.id.my_image_view5, R.id.my_image_view6, R.id.my_image_view7,
                R.id.my_image_view8, R.id.my_image_view9, R.id.my_image_view10};
        for (int i = 0; i < ids.length; i++) {
            v[i] = screen.findViewById(ids[i]);
        }
        // Read right after the click, before the load can fail, while the progress layer still
        // shows.
        assertEquals(R.drawable.loading, resource(v[0], PROGRESS));
        // The other views are read only after these two have reached their end layers.
        until(() -> state(v[3]) == FAILURE && state(v[10]) == RETRY);

        // Layout sizes are in dp, so expected pixels are dp times density; the half-pixel
        // tolerance allows for rounding in the conversion.
        float dp = screen.getResources().getDisplayMetrics().density;
        assertEquals(1.33f, v[1].getAspectRatio(), 0f);
        assertEquals(R.drawable.overlay_image, resource(v[2], OVERLAY));
        assertEquals(R.drawable.error, resource(v[3], FAILURE));
        // The pressed-state drawable sits in the layer just past OVERLAY; setting the pressed
        // state makes it pick its pressed colour.
        Drawable pressed = fade(v[4]).getDrawable(OVERLAY + 1);
        pressed.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(0x4D000000, ((ColorDrawable) pressed.getCurrent()).getColor());
        assertTrue(v[5].getHierarchy().getRoundingParams().getRoundAsCircle());
        // radii takes the corners clockwise from the top left; v[7] rounds only the top-right and
        // bottom-left corners.
        assertArrayEquals(radii(20 * dp, 20 * dp, 20 * dp, 20 * dp), v[6].getHierarchy().getRoundingParams().getCornersRadii(), 0.5f);
        assertArrayEquals(radii(0, 20 * dp, 0, 20 * dp), v[7].getHierarchy().getRoundingParams().getCornersRadii(), 0.5f);
        RoundingParams overlayColour = v[8].getHierarchy().getRoundingParams();
        assertEquals(RoundingParams.RoundingMethod.OVERLAY_COLOR, overlayColour.getRoundingMethod());
        assertEquals(screen.getResources().getColor(R.color.corner_color), overlayColour.getOverlayColor());
        RoundingParams border = v[9].getHierarchy().getRoundingParams();
        assertEquals(3 * dp, border.getBorderWidth(), 0.5f);
        assertEquals(screen.getResources().getColor(R.color.border_color), border.getBorderColor());
        assertEquals(R.drawable.retry, resource(v[10], RETRY));

        // Atomic counters because the anonymous listener can't reassign the test's locals.
        AtomicInteger submits = new AtomicInteger(), failures = new AtomicInteger();
        ((AbstractDraweeController) v[10].getController()).addControllerListener(new BaseControllerListener<Object>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                submits.incrementAndGet();
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                failures.incrementAndGet();
            }
        });
        // A real down and up pair is sent because the retry is driven by touch events that the
        // view passes to its controller, not by performClick.
        tap(v[10]); // tries again, and fails again
        // The submit is counted as soon as the tap is handled; the failure comes later, from the
        // pipeline.
        assertEquals(1, submits.get());
        until(() -> failures.get() == 1 && state(v[10]) == RETRY);
    }

    @Test
    public void codeConfig_eachButtonAppliesItsConfiguration() throws Exception {
        Activity screen = open(5, CodeConfigActivity.class);
        // All six buttons are clicked before any check; each configures its own view.
        for (int button : new int[]{R.id.btn_load, R.id.btn_change, R.id.btn_load2, R.id.btn_load3, R.id.btn_load4, R.id.btn_load5}) {
            screen.findViewById(button).performClick();
        }
        SimpleDraweeView overlay = screen.findViewById(R.id.my_image_view);
        SimpleDraweeView retry = screen.findViewById(R.id.my_image_view2);
        until(() -> state(overlay) == FAILURE && state(retry) == RETRY);
        assertEquals(R.drawable.error, resource(overlay, FAILURE));
        assertEquals(R.drawable.overlay_image, resource(overlay, OVERLAY));
        assertEquals(R.drawable.retry, resource(retry, RETRY));

        RoundingParams circle = ((SimpleDraweeView) screen.findViewById(R.id.my_image_view3)).getHierarchy().getRoundingParams();
        assertTrue(circle.getRoundAsCircle());
        // Values set in code are plain pixels, so they are compared with a delta of 0, unlike the
        // dp values of the XML screen.
        assertEquals(0x77FFFFFF, circle.getBorderColor());
        assertEquals(4f, circle.getBorderWidth(), 0f);
        RoundingParams radius = ((SimpleDraweeView) screen.findViewById(R.id.my_image_view4)).getHierarchy().getRoundingParams();
        assertArrayEquals(radii(14, 14, 14, 14), radius.getCornersRadii(), 0f);
        RoundingParams corners = ((SimpleDraweeView) screen.findViewById(R.id.my_image_view5)).getHierarchy().getRoundingParams();
        // Top-left 14, top-right 0, bottom-right 28, bottom-left 0.
        assertArrayEquals(radii(14, 0, 28, 0), corners.getCornersRadii(), 0f);
        assertEquals(0xFFFFFFFF, corners.getBorderColor());
        assertEquals(4f, corners.getBorderWidth(), 0f);
    }

    @Test
    public void loadListener_buttonShowsTheLevelThenDone_secondViewHasTheDefaultBar() throws Exception {
        Activity screen = open(6, LoadListenerActivity.class);
        Button load = screen.findViewById(R.id.btn_load);
        load.performClick();
        screen.findViewById(R.id.btn_load2).performClick();
        SimpleDraweeView custom = screen.findViewById(R.id.my_image_view);
        SimpleDraweeView standard = screen.findViewById(R.id.my_image_view2);
        // getCurrent looks through a possible wrapper to reach the ProgressBarDrawable that the
        // default bar uses.
        assertTrue(fade(standard).getDrawable(PROGRESS).getCurrent() instanceof ProgressBarDrawable);

        // the progress the pipeline reports as the bytes come (none come here)
        custom.getHierarchy().setProgress(0.42f, false);
        // The button shows the level the progress drawable gets: progress 0.42 reads as 4200 of
        // 10000.
        assertEquals("4200/10000", load.getText().toString());
        custom.getHierarchy().setProgress(1f, false);
        // At progress 1 the level text gives way to the completion text.
        assertEquals("加载完毕", load.getText().toString());
        // Setting progress by hand doesn't stop the real loads, which still end on failure.
        until(() -> state(custom) == FAILURE && state(standard) == FAILURE);
    }

    @Test
    public void gif_onePlaysByItself_theOtherWaitsForItsButton() throws Exception {
        Activity screen = open(7, GifActivity.class);
        screen.findViewById(R.id.btn_load).performClick();
        screen.findViewById(R.id.btn_load2).performClick();
        Button start = screen.findViewById(R.id.btn_start_anim);
        // The second GIF's failure shows up only as a log entry; the start button is checked after
        // it.
        until(() -> !ShadowLog.getLogsForTag("loadimage").isEmpty()); // the second GIF failed
        // With no animation delivered, the start button stays disabled.
        assertFalse(start.isEnabled());

        // as the pipeline hands over an animation when a GIF arrives
        Animatable first = new Gif(), second = new Gif();
        // Calls the controllers' listeners directly with an animation, standing for an arrived
        // GIF, since no GIF can load here.
        listener(screen.findViewById(R.id.my_image_view)).onFinalImageSet("gif", null, first);
        listener(screen.findViewById(R.id.my_image_view2)).onFinalImageSet("gif", null, second);
        // The first view starts its animation on arrival; the second only keeps it and enables the
        // start button.
        assertTrue(first.isRunning());
        assertFalse(second.isRunning());
        assertTrue(start.isEnabled());
    }

    @Test
    public void jpegProgressive_requestsProgressiveRendering() throws Exception {
        Activity screen = open(8, JPEGProgressiveActivity.class);
        screen.findViewById(R.id.btn_load).performClick();
        // The request is read from the controller, since the load itself can't succeed here.
        ImageRequest request = request(screen.findViewById(R.id.my_image_view));
        assertTrue(request.getProgressiveRenderingEnabled());
        assertEquals("http://pooyak.com/p/progjpeg/jpegload.cgi?o=3", request.getSourceUri().toString());
    }

    @Test
    public void listView_150RowsEachWithItsPicture() throws Exception {
        Activity screen = open(9, ListViewActivity.class);
        rows(screen.findViewById(R.id.listview), 150);
    }

    @Test
    public void gridView_300CellsEachWithItsPicture() throws Exception {
        Activity screen = open(10, GridViewActivity.class);
        rows(screen.findViewById(R.id.gridview), 300);
    }

    /** The list has that many pictures; the first ones on screen end on the failure placeholder. */
    private static void rows(AbsListView list, int count) throws Exception {
        // The adapter reports exactly the expected number of pictures.
        assertEquals(count, list.getAdapter().getCount());
        // More than one child shows that rows were actually laid out, not just counted.
        assertTrue(list.getChildCount() > 1);
        // Each row is itself a SimpleDraweeView, so the first child is cast directly.
        final SimpleDraweeView first = (SimpleDraweeView) list.getChildAt(0);
        until(() -> state(first) == FAILURE);
        assertEquals(R.drawable.error, resource(first, FAILURE));
    }

    /** Taps the item of the launcher screen's drawer. */
    private void item(int position) {
        ListView menu = main.findViewById(R.id.navdrawer);
        // The view is null and the id equals the position, so the drawer's listener must work from
        // the position alone.
        menu.performItemClick(null, position, position);
    }

    /** Taps the drawer item and opens the screen it asks for. */
    private <T extends Activity> T open(int position, Class<T> screen) {
        item(position);
        // Pops the intent the tap started and checks that it targets the expected screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from that intent, so any extras it carries reach the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the screen run, drawing its frames (the drawer moves as frames are drawn). */
    private static void frames(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        // An offscreen bitmap the size of the decor view receives the frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // One frame per 16 ms of looper time: 600 ms gives 38 frames (t = 0, 16, ..., 592).
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Runs the main looper until the condition holds (the pipeline answers on its own threads). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds: each sleeps 20 ms so pipeline threads can run, then runs the
        // callbacks they posted to the main looper, about 4 s in all.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(condition.call());
    }

    private static FadeDrawable fade(SimpleDraweeView view) {
        // Wrappers are walked through DrawableParent; a drawable that is neither a FadeDrawable
        // nor a parent would fail the cast.
        Drawable d = view.getTopLevelDrawable().getCurrent();
        while (!(d instanceof FadeDrawable)) {
            d = ((DrawableParent) d).getDrawable();
        }
        return (FadeDrawable) d;
    }

    /** The topmost state the view shows: its failure, retry, progress or placeholder layer. */
    private static int state(SimpleDraweeView view) {
        FadeDrawable fade = fade(view);
        // Failure is checked before retry, progress and placeholder, so the highest visible state
        // wins; 0 means none of them is on.
        for (int layer : new int[]{FAILURE, RETRY, PROGRESS, PLACEHOLDER}) {
            // A layer can be on yet hold no drawable, so both must hold.
            if (fade.isLayerOn(layer) && fade.getDrawable(layer) != null) {
                return layer;
            }
        }
        return 0;
    }

    /** The drawable resource the layer shows. */
    private static int resource(SimpleDraweeView view, int layer) {
        Drawable d = fade(view).getDrawable(layer);
        // Descends through wrappers until a drawable has no child, reaching the one inflated from
        // a resource.
        while (d instanceof DrawableParent && ((DrawableParent) d).getDrawable() != null) {
            d = ((DrawableParent) d).getDrawable();
        }
        // Robolectric's shadow records the resource id a drawable was created from.
        return shadowOf(d).getCreatedFromResId();
    }

    private static float[] radii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Android orders corner radii as x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so each value appears twice.
        return new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    private static int colour(Drawable arrow) {
        // A canvas without a bitmap; Robolectric's legacy canvas shadow records each drawn path
        // with its paint, and index 0 is the first path the arrow drew.
        Canvas canvas = new Canvas();
        arrow.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnPathPaint(0).getColor();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share a down time; the up comes 50 ms later at the same point, (1,1) inside
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The listener the view's controller tells of the picture it sets. */
    @SuppressWarnings("unchecked")
    private static ControllerListener<Object> listener(SimpleDraweeView view) throws Exception {
        // getControllerListener isn't public, hence getDeclaredMethod and setAccessible; it
        // returns the listener that the controller forwards image events to.
        Method m = AbstractDraweeController.class.getDeclaredMethod("getControllerListener");
        m.setAccessible(true);
        return (ControllerListener<Object>) m.invoke(view.getController());
    }

    /** The request the view's controller sends to the pipeline. */
    private static ImageRequest request(SimpleDraweeView view) throws Exception {
        // The supplier holds the request in one of its fields; the fields are scanned for the
        // first ImageRequest.
        Method m = PipelineDraweeController.class.getDeclaredMethod("getDataSourceSupplier");
        m.setAccessible(true);
        Object supplier = m.invoke(view.getController());
        for (Field f : supplier.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.get(supplier) instanceof ImageRequest) {
                return (ImageRequest) f.get(supplier);
            }
        }
        // Fails loudly if the supplier carries no request.
        throw new AssertionError("no request in " + supplier);
    }

    /** An animation that only knows whether it runs. */
    private static class Gif implements Animatable {
        /**
         * Set by start and cleared by stop, so isRunning reports the last call.
         */
        private boolean running;

        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
    }
}
