/*
 * Walks the main screen from a start opened by a push. The setup is stored settings with three
 * navigators, a logged-in user and two unread pushes; the splash then opens MainActivity on the
 * message tab. The test checks tab switching, the unread badge driven by app.messageNews and
 * broadcasts, closing on back, and the logout broadcast returning to the splash with its login
 * buttons. Each broadcast is followed by a main-looper idle so its receiver runs before the
 * asserts.
 */
package com.ixvivel.bsxw.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.libs.tools.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void aPushOpensTheMessageTab_tabsSwitch_theBadgeFollows_backCloses_logoutShowsTheLoginButtons() throws Exception {
        AppServer.start();
        BSXWApplication app = (BSXWApplication) Program.app();
        Program.logIn("10002");
        // the settings a former start stored: the message tab has a name of its own
        SPHelper.make(app).setStringData("common_setting_datas", "{\"navigators\":[{\"name\":\"首页\",\"link\":\""
                + app.getString(R.string.server_url) + "/page/home\"},{\"name\":\"视频\",\"link\":\"discovery\"},"
                + "{\"name\":\"我的消息\",\"link\":\"msg\"}]}");
        SPHelper.make(app).setLongData("lastUpdateTime", System.currentTimeMillis()); // the version checked today
        app.messageNews = 2; // two pushes not read yet

        // 2500 ms of main-looper time lets the splash's delay pass so it starts MainActivity,
        // whose intent is then taken from the shadow.
        Program.open(new Intent(app, LoadingActivity.class).putExtra("showMessageFrag", true), 2500);
        Intent main = shadowOf(app).getNextStartedActivity();
        // the settings service the splash started takes the stored settings at once; the server's come later
        Program.startService(shadowOf(app).getNextStartedService());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();

        ViewGroup bar = activity.findViewById(R.id.act_main_layout_bottomNavigatorView);
        // There is one bar child per stored navigator, three in all; child 2 is selected because
        // the push asked for the message fragment.
        assertEquals(3, bar.getChildCount());
        assertTrue(bar.getChildAt(2).isSelected());
        // The fragment's tag joins the navigator's name and its position, here the third
        // navigator's name followed by 2.
        Fragment messages = activity.getSupportFragmentManager().findFragmentByTag("我的消息2");
        assertEquals("我的消息", ((TextView) messages.getView().findViewById(R.id.title_tv_text)).getText().toString());
        // The badge is the second child of the message tab's view.
        TextView badge = (TextView) ((ViewGroup) bar.getChildAt(2)).getChildAt(1);
        assertEquals(View.GONE, badge.getVisibility()); // the two read on the message tab

        Program.tap(bar.getChildAt(1));
        assertTrue(bar.getChildAt(1).isSelected());
        // Switching tabs hides the message fragment rather than removing it, so the same fragment
        // object is still checked.
        assertTrue(messages.isHidden());
        app.messageNews = 2; // two pushes on another tab
        activity.sendBroadcast(new Intent("intent_action_message_news_xiaohuatuo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", badge.getText().toString());
        // The show-message broadcast's tab_pos of 0 is expected to select tab 0 and deselect tab
        // 1, as the asserts below check.
        activity.sendBroadcast(new Intent("intent_action_show_msg_fragment_bsxw").putExtra("tab_pos", 0));
        app.messageNews = 0; // the message read in its dialog
        activity.sendBroadcast(new Intent("intent_action_message_news_xiaohuatuo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getChildAt(0).isSelected());
        assertFalse(bar.getChildAt(1).isSelected());
        // With messageNews at 0 when the news broadcast runs, the badge is hidden again.
        assertEquals(View.GONE, badge.getVisibility());

        // back on the web tab's first page closes the main screen
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The finished activity is driven through the rest of its lifecycle before the same main
        // intent is opened again.
        controller.pause().stop().destroy();

        // opened again, a logout goes back to the splash's login buttons
        Activity again = Program.open(main, 0);
        again.sendBroadcast(new Intent("intent_action_login_out_bsxw"));
        shadowOf(Looper.getMainLooper()).idle();
        // The logout receiver clears the login flag, finishes the main screen and starts the
        // splash, whose intent is opened next.
        assertFalse(app.isLogin);
        assertTrue(again.isFinishing());
        Activity splash = Program.open(shadowOf(app).getNextStartedActivity(), 0);
        assertTrue(splash instanceof LoadingActivity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.act_loading_layout_wechat_login).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.act_loading_layout_phone_login).getVisibility());
    }
}
