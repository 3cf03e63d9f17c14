/*
 * End-to-end tests of pushed messages, run under Robolectric against the local AppServer. Before
 * each test, newStart clears the app's static singletons, and most tests then store a login
 * through Program.logIn. push() imitates the push SDK by sending its broadcast straight to the
 * app's receiver. The assertions read notifications, the unread counter in SPHelper, the badge on
 * the message tab, the dialog screen and the rows of the message list. The helpers messageTab,
 * row, rowText and texts rely on the main screen's layout ids, the tab order and the list's header
 * and footer, so every test depends on them.
 */
package com.ixvivel.bsxw.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushConsts;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.database.TMessageDao;
import com.ixvivel.bsxw.receiver.GeTuiPushReceiver;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.tabfragment.MessageFragment;
import com.ixvivel.bsxw.service.UpLoadClientidService;
import com.ixvivel.bsxw.ui.APPWebActivity;
import com.ixvivel.bsxw.ui.DialogMsgShowActivity;
import com.ixvivel.bsxw.ui.account.PhoneLoginActivity;
import com.ixvivel.libs.sqlite.Database;
import com.ixvivel.libs.tools.NotifyUtil;
import com.ixvivel.libs.tools.PhoneParams;
import com.ixvivel.libs.tools.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * The application Robolectric created for this test; Program.app() is used where a static
     * helper needs it.
     */
    private BSXWApplication app;
    /**
     * The running test server, used for page and image urls, SMS codes and stored client ids.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is read, so the statics are cleared before anything in the
        // test touches them.
        server = newStart();
        app = (BSXWApplication) RuntimeEnvironment.getApplication();
    }

    /** A new start of the app's process, with the server running and the device's notification sound. */
    static AppServer newStart() throws Exception {
        // the app's singletons live as long as its process: each test is a new start
        Program.setStatic(NotifyUtil.class, "mInstance", null);
        // Setting these statics to null makes NotifyUtil, the message DAO and the database be
        // created again for this test's application, instead of being kept from an earlier test.
        Program.setStatic(TMessageDao.class, "instance", null);
        Program.setStatic(Database.class, "dbInstance", null);
        // A static flag of the message fragment, reset so no earlier test's value carries over.
        MessageFragment.isMessageListing = false;
        // Gives Robolectric's media player a 500 ms clip with no preparation delay for the default
        // notification sound; without this info the shadow player has nothing registered for that
        // uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Program.app(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Returns the running server so tests can build urls from it.
        return AppServer.start();
    }

    @Test
    public void pushWithTheAppNotRunning_notifies_andTheNotificationOpensTheMessageTab() throws Exception {
        // A login is stored, but no activity is running when the push arrives.
        Program.logIn("10001", "60001");
        push("{\"type\":\"text\",\"title\":\"新的回复\",\"content\":\"你好\"}");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification. Its text is the push's title, and the unread counter becomes
        // 1.
        assertEquals(1, shown.size());
        assertEquals("新的回复", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, SPHelper.make(app).getIntData("message_news_number", 0));

        // The notification's content intent is a PendingIntent; its saved intent is started as the
        // splash, which leads to the main screen.
        MainActivity main = startMain(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertTrue(messageTab(main).isSelected());
        // Opening the message tab from the notification leaves the badge hidden, which marks the
        // message as read.
        assertEquals(View.GONE, messageTab(main).getChildAt(1).getVisibility()); // read
        assertEquals("你好", rowText(main, 0, R.id.adapter_message_tv_content));
    }

    @Test
    public void pushWithTheMainScreenOnAnotherTab_showsTheMessage_andLookOpensItsLink() throws Exception {
        Program.logIn("10001", "60001");
        // The main screen is open on its first tab before the push arrives.
        MainActivity main = startMain(new Intent(app, LoadingActivity.class));
        push("{\"type\":\"text\",\"title\":\"活动开始了\",\"content\":\"快来\",\"link\":\"" + server.url() + "/page/home\"}");

        // With the main screen running, the push starts the dialog screen.
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogMsgShowActivity.class.getName(), dialogIntent.getComponent().getClassName());
        assertTrue(vibrated());
        TextView badge = (TextView) messageTab(main).getChildAt(1);
        // The badge on the message tab shows the single unread message.
        assertEquals("1", badge.getText().toString());

        // Robolectric only records the dialog's start, so the test builds that activity from the
        // recorded intent.
        DialogMsgShowActivity dialog = Robolectric.buildActivity(DialogMsgShowActivity.class, dialogIntent).setup().get();
        assertEquals("活动开始了", ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        TextView look = dialog.findViewById(R.id.dialog_prompt_btn_ok);
        assertEquals("查看", look.getText().toString());
        look.performClick();
        // Runs the work that the click posted to the main looper before checking what was started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/page/home", web.getStringExtra("link"));
        // After the link is opened, the unread counter is 0, no notification remains and the badge
        // is hidden. The -1 default means the key must have been written.
        assertEquals(0, SPHelper.make(app).getIntData("message_news_number", -1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void pushWhileTheMessageTabShows_soundsAndVibrates_andTheListShowsIt() throws Exception {
        Program.logIn("10001", "60001");
        MainActivity main = startMain(new Intent(app, LoadingActivity.class));
        // Switches to the message tab and lets the fragment transaction run before its views are
        // read.
        messageTab(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by the tag the main screen gives it, and its empty-list hint is
        // checked before any push.
        TextView hint = main.getSupportFragmentManager().findFragmentByTag("消息2").getView().findViewById(R.id.page_tv_hint);
        assertEquals("暂无消息", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        push("{\"type\":\"text\",\"title\":\"新的回复\",\"content\":\"在吗\"}");

        // While the list itself is showing, the push starts no dialog screen and the counter stays
        // 0, though the device still vibrates.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(vibrated());
        assertEquals(0, SPHelper.make(app).getIntData("message_news_number", 0));
        // The pushed message appears as the first row, and the empty hint is hidden.
        assertEquals("在吗", rowText(main, 0, R.id.adapter_message_tv_content));
        assertEquals(View.GONE, hint.getVisibility());

        // a message of another type, without content, shows as a plain message row
        Thread.sleep(10); // a later push: the app ids each push by the millisecond it arrives in
        push("{\"type\":\"notice\",\"title\":\"系统通知\"}");
        assertEquals("系统通知", rowText(main, 1, R.id.adapter_message_tv_title)); // the newest last
    }

    @Test
    public void clientIdOfTheSdk_isStored_andSentToTheServerForTheLoggedInUser() throws Exception {
        // a new user logs in with the phone
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Lets the splash finish its delay so the login buttons are shown.
        idle(2500);
        loading.findViewById(R.id.act_loading_layout_phone_login).performClick();
        Intent phone = shadowOf(app).getNextStartedActivity();
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, phone).setup().get();
        String mobile = "13800009901";
        // The earlier code is remembered so the loop below waits for a new one, not one from an
        // earlier run.
        String earlierCode = server.lastSmsCode(mobile);
        ((EditText) login.findViewById(R.id.act_login_layout_et_phonenumber)).setText(mobile);
        login.findViewById(R.id.act_login_layout_tv_get_checknumber).performClick();
        // Polls up to 100 times, each a short real sleep plus 50 ms of looper time, until the
        // server has issued a new code for this number.
        for (int i = 0; i < 100 && Objects.equals(server.lastSmsCode(mobile), earlierCode); i++) {
            idle(50);
        }
        ((EditText) login.findViewById(R.id.act_login_layout_et_checknumber)).setText(server.lastSmsCode(mobile));
        login.findViewById(R.id.act_login_layout_btn_login).performClick();
        // Waits in the same way until the login answer has set the application's login flag.
        for (int i = 0; i < 100 && !app.isLogin; i++) {
            idle(50);
        }

        // The SDK's client-id broadcast, sent in the same way as a message.
        Bundle bundle = new Bundle();
        bundle.putInt(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        bundle.putString("clientid", "cid-7f3a");
        sdkBroadcast(bundle);
        // The receiver stores the client id in SPHelper.
        assertEquals("cid-7f3a", SPHelper.make(app).getStringData("clientid", null));

        // The receiver starts UpLoadClientidService. Robolectric records the start, so the test
        // creates the service with the recorded intent and runs its start command.
        Intent upload = Program.startedService(UpLoadClientidService.class);
        Robolectric.buildService(UpLoadClientidService.class, upload).create().startCommand(0, 1);
        String uid = app.userInfo.getUid();
        // Waits until the server has recorded a client id for the logged-in user.
        for (int i = 0; i < 100 && server.clientId(uid) == null; i++) {
            idle(50);
        }
        assertEquals("cid-7f3a", server.clientId(uid));
    }

    @Test
    public void messageTab_showsEachKindOfRow() throws Exception {
        Program.logIn("10001", "60001");
        // An image served by the test server, used for every image field below.
        String img = server.url() + "/files/image/avatar-1.png";
        // The send time is now, in seconds, so the first row's send time is the current one.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        push("{\"type\":\"image-text\",\"title\":\"新茶上市\",\"content\":\"明前龙井\",\"imageUrl\":\"" + img
                + "\",\"linkName\":\"去看看\",\"link\":\"" + server.url() + "/page/home\",\"time\":\"1700000000\",\"sendTime\":\"" + now + "\"}");
        // The content holds an HTML link; the row is expected to show only its text.
        push("{\"type\":\"text\",\"content\":\"请看<a href='" + server.url() + "/page/home'>这里</a>\",\"fromLogo\":\"" + img + "\"}");
        push("{\"type\":\"image\",\"imageUrl\":\"" + img + "\",\"imageWidth\":\"600\",\"imageHeight\":\"900\"}");
        push("{\"type\":\"friend\",\"title\":\"新朋友\",\"nickname\":\"果农小李\",\"content\":\"关注了你\",\"imageUrl\":\"" + img
                + "\",\"linkName\":\"查看主页\",\"time\":\"1700000000\"}");
        push("{\"type\":\"message\",\"title\":\"系统通知\",\"content\":\"<b>审核</b>通过\",\"linkName\":\"详情\",\"time\":\"1700000000\"}");
        push("{\"type\":\"video\",\"title\":\"新视频\",\"content\":\"来看看\"}");
        // All six pushes are in before the app is opened, so the list loads them from storage.
        ListView list = openMessageTab();

        // The fixed time 1700000000 s formatted as month and day with the default time zone, the
        // format the rows' time fields are checked against.
        String day = new SimpleDateFormat("MM-dd").format(new Date(1700000000000L));
        View imageText = row(list, 0);
        assertEquals("新茶上市|去看看|" + day + "|明前龙井|刚刚", texts(imageText, R.id.adapter_message_tv_title,
                R.id.adapter_message_tv_link_name, R.id.adapter_message_tv_time, R.id.adapter_message_tv_content, R.id.adapter_message_tv_send_time));
        // The anchor tags are stripped and the link text is kept.
        assertEquals("请看这里", texts(row(list, 1), R.id.adapter_message_tv_content));
        assertEquals("新朋友|果农小李|关注了你|" + day + "|查看主页", texts(row(list, 3), R.id.adapter_message_tv_title,
                R.id.adapter_message_tv_nick_name, R.id.adapter_message_tv_content, R.id.adapter_message_tv_time, R.id.adapter_message_tv_link_name));
        // The bold tags are stripped from the content as well.
        assertEquals("系统通知|审核通过|" + day + "|详情", texts(row(list, 4), R.id.adapter_message_tv_title,
                R.id.adapter_message_tv_content, R.id.adapter_message_tv_time, R.id.adapter_message_tv_link_name));
        // Six message rows once the header and footer are subtracted from the adapter's count.
        assertEquals(6, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("新视频", texts(row(list, 5), R.id.adapter_message_tv_title)); // a kind the list does not know yet

        View image = row(list, 2).findViewById(R.id.adapter_message_sdv_image);
        // The image row's view is 20% of the screen width, whatever size the push gives.
        assertEquals((int) (PhoneParams.getInstance(app).screenWidth * 0.2f), image.getLayoutParams().width);
        image.performClick();
        // Tapping the image shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messageTab_showsTheLastTen_andPullingDownShowsTheOlderOnes() throws Exception {
        Program.logIn("10001", "60001");
        // Twelve messages, numbered 1 to 12 in their titles.
        for (int i = 1; i <= 12; i++) {
            push("{\"type\":\"message\",\"title\":\"第" + i + "条\",\"content\":\"内容\"}");
        }
        ListView list = openMessageTab();
        // Only the newest ten are loaded (3 to 12), plus a header and a footer: 10 + 2 = 12.
        assertEquals(12, list.getCount()); // 10 messages, the header and the footer
        assertEquals("第3条", texts(row(list, 0), R.id.adapter_message_tv_title));
        assertEquals("第12条", texts(row(list, 9), R.id.adapter_message_tv_title));
        // The list opens at its end, so the newest message is in view.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition()); // scrolled to the end

        list.setSelection(0); // the user scrolls to the top, then pulls the list down
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A made-up drag: down at y 100, then 30-pixel moves to y 700, with the looper idled after
        // each move so the list reacts to the pull, then up at y 700.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 130; y <= 700; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        // Gives the refresh 600 ms of looper time, and a little real time, to load the older
        // messages.
        idle(600);

        // The two older messages are added: 12 + 2 = 14, and the oldest is now first.
        assertEquals(14, list.getCount());
        assertEquals("第1条", texts(row(list, 0), R.id.adapter_message_tv_title));
    }

    @Test
    public void messageTab_aRowWithALinkOpensItInTheBrowserScreen() throws Exception {
        Program.logIn("10001", "60001");
        push("{\"type\":\"friend\",\"title\":\"新朋友\",\"nickname\":\"果农小李\",\"content\":\"关注了你\",\"link\":\""
                + server.url() + "/page/home\",\"linkName\":\"查看主页\",\"time\":\"1700000000\"}");
        ListView list = openMessageTab();

        // The footer is the list's last position; clicking it must open nothing.
        int footer = list.getCount() - 1;
        Program.clickItem(list, footer);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Position 1 is the first message, just after the header; the id passed is 1 as well.
        list.performItemClick(row(list, 0), 1, 1);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/page/home", web.getStringExtra("link"));
    }

    /** The push SDK's broadcast of a pass-through message. */
    static void push(String json) {
        // The fields of the SDK's pass-through broadcast. The JSON goes in as bytes in the
        // platform's default charset.
        Bundle bundle = new Bundle();
        bundle.putInt(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        bundle.putByteArray("payload", json.getBytes());
        bundle.putString("taskid", "task-1");
        // Each call gets a message id from the uptime clock, which sdkBroadcast moves ahead, so
        // successive pushes get different ids.
        bundle.putString("messageid", "msg-" + SystemClock.uptimeMillis());
        sdkBroadcast(bundle);
    }

    private static void sdkBroadcast(Bundle bundle) {
        // The explicit component sends the broadcast only to the app's push receiver.
        Program.app().sendBroadcast(new Intent().setComponent(new ComponentName(Program.app(), GeTuiPushReceiver.class)).putExtras(bundle));
        // Runs the receiver on the main looper and moves the clock 10 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The splash opened by the intent, and the main screen it opens once the server's settings are in. */
    private MainActivity startMain(Intent splash) throws Exception {
        // Program.startMain opens the given splash intent and follows it to the main screen, once
        // the server's settings are in.
        return Program.startMain(splash).get();
    }

    /** The app started from the launcher, and its message tab tapped. */
    private ListView openMessageTab() throws Exception {
        MainActivity main = startMain(new Intent(app, LoadingActivity.class));
        messageTab(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message list is looked up on the main screen by its id.
        return main.findViewById(R.id.view_listview_jkyrefresh);
    }

    /** The message tab of the bottom bar (the third navigator of the server's settings); its second child is the badge. */
    static ViewGroup messageTab(MainActivity main) {
        // Index 2 is the third tab; the tests also use its child 1 as the badge.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(2);
    }

    /** A text of the list row (0 = the first message) on the message tab. */
    private String rowText(MainActivity main, int row, int id) {
        return texts(row((ListView) main.findViewById(R.id.view_listview_jkyrefresh), row), id);
    }

    /** The view of a message row (0 = the first message). */
    private static View row(ListView list, int row) {
        // The header count is added so that 0 means the first message. A null convertView gives a
        // new view each time, not the one on screen.
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    /** The texts of the views, joined by "|". */
    private static String texts(View row, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // A "|" goes only before the second and later texts.
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        }
        return sb.toString();
    }

    private boolean vibrated() {
        // True while the shadow vibrator reports that it is vibrating.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private void idle(long ms) throws InterruptedException {
        // A real sleep of a tenth of the time lets the server's threads answer, then the looper's
        // clock moves the full time.
        Thread.sleep(ms / 10); // the server answers on other threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
