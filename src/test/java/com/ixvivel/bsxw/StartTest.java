/*
 * Drives the splash screen under Robolectric, moving the main looper's clock forward by hand.
 * Without a stored login, the splash stays and shows both login buttons. With a stored login, it
 * starts MainActivity. The main screen's bottom bar is then built from the navigator list that the
 * test server returns through the settings service.
 */
package com.ixvivel.bsxw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.shell.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void notLoggedInTheSplashShowsTheLoginButtons() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Moves the main looper 2.5 s ahead so the splash's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertEquals(View.VISIBLE, loading.findViewById(R.id.act_loading_layout_wechat_login).getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.act_loading_layout_phone_login).getVisibility());
        // Nothing was started, so the splash waits for the user to pick a login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loggedInTheSplashOpensTheMainScreenWithTheServersTabs() throws Exception {
        // The server must be running before the settings service asks it for the common settings.
        AppServer.start();
        BSXWApplication app = (BSXWApplication) RuntimeEnvironment.getApplication();
        Program.logIn("10001", "60001"); // a login as the login screens store it

        Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Robolectric records started activities instead of launching them, so MainActivity is
        // built later from this recorded intent.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // the settings service the splash started brings the server's settings
        Program.runStartedServices(GetCommonSettingService.class);
        // The settings reach the application off the main thread, so the test waits until the
        // field is filled.
        Program.waitUntil(() -> app.commonSettingBean != null);
        assertNotNull(app.commonSettingBean);

        // The main screen is built with the splash's own intent, as the real launch would do.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ViewGroup bar = activity.findViewById(R.id.act_main_layout_bottomNavigatorView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each child of the bar is a tab whose first child is its label TextView.
            names.add(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        // the navigators of stubs/server/data.json
        assertEquals(Arrays.asList("首页", "视频", "消息"), names);
        // The first tab is selected when the main screen opens.
        assertEquals(true, bar.getChildAt(0).isSelected());
    }
}
