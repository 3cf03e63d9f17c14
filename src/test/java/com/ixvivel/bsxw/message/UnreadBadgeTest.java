package com.ixvivel.bsxw.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.libs.tools.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The unread count of the message tab, and the push that comes once the app's screens are gone. */
@RunWith(RobolectricTestRunner.class)
public class UnreadBadgeTest {

    private BSXWApplication app;

    @Before
    public void setUp() throws Exception {
        // Each test starts the app afresh before the application is read and the user logs in.
        MessageTest.newStart();
        app = (BSXWApplication) Program.app();
        Program.logIn("10001", "60001");
    }

    @Test
    public void readingTheMessageTabClearsTheBadge_afterARestartToo() throws Exception {
        MainActivity main = Program.startMain(new Intent(app, LoadingActivity.class)).get();
        MessageTest.push("{\"type\":\"text\",\"title\":\"第1条\",\"content\":\"内容\"}");
        MessageTest.push("{\"type\":\"text\",\"title\":\"第2条\",\"content\":\"内容\"}");
        // Child 1 of the message tab is the badge. The two pushes make it visible.
        View badge = MessageTest.messageTab(main).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());

        MessageTest.messageTab(main).performClick();
        // Runs what the click posted to the main looper before the badge is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
        // The default of -1 tells a missing key apart from a count cleared to 0.
        assertEquals(0, SPHelper.make(app).getIntData("message_news_number", -1));

        // A second main screen reads the stored count, so the badge stays gone after a restart.
        MainActivity again = Program.startMain(new Intent(app, LoadingActivity.class)).get();
        assertEquals(View.GONE, MessageTest.messageTab(again).getChildAt(1).getVisibility());
    }

    @Test
    public void aPushAfterTheMainScreenClosed_postsTheNotificationThatOpensTheMessageTab() throws Exception {
        ActivityController<MainActivity> main = Program.startMain(new Intent(app, LoadingActivity.class));
        // Back finishes the main screen. The controller then runs the rest of its lifecycle, so no
        // screen is left when the push arrives.
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();

        MessageTest.push("{\"type\":\"text\",\"title\":\"新的回复\",\"content\":\"你好\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The PendingIntent keeps the intent it would start. Starting main with it stands in for
        // the user's tap.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        MainActivity opened = Program.startMain(tap).get();
        assertTrue(MessageTest.messageTab(opened).isSelected());
    }
}
