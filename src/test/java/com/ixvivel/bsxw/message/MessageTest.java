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

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushConsts;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.UserInfo;
import com.ixvivel.bsxw.database.TMessageDao;
import com.ixvivel.bsxw.receiver.GeTuiPushReceiver;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.tabfragment.MessageFragment;
import com.ixvivel.bsxw.service.UpLoadClientidService;
import com.ixvivel.bsxw.ui.APPWebActivity;
import com.ixvivel.bsxw.ui.DialogMsgShowActivity;
import com.ixvivel.bsxw.ui.account.PhoneLoginActivity;
import com.ixvivel.libs.sqlite.Database;
import com.ixvivel.libs.tools.NotifyUtil;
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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private BSXWApplication app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // the app's singletons live as long as its process: each test is a new start
        setStatic(NotifyUtil.class, "mInstance", null);
        setStatic(TMessageDao.class, "instance", null);
        setStatic(Database.class, "dbInstance", null);
        MessageFragment.isMessageListing = false;
        server = AppServer.start();
        app = (BSXWApplication) RuntimeEnvironment.getApplication();
        // the device's notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void pushWithTheAppNotRunning_notifies_andTheNotificationOpensTheMessageTab() throws Exception {
        logIn();
        push("{\"type\":\"text\",\"title\":\"新的回复\",\"content\":\"你好\"}");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新的回复", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, SPHelper.make(app).getIntData("message_news_number", 0));

        MainActivity main = startMain(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        ViewGroup bar = main.findViewById(R.id.act_main_layout_bottomNavigatorView);
        assertTrue(bar.getChildAt(2).isSelected());
        assertEquals("1", ((TextView) ((ViewGroup) bar.getChildAt(2)).getChildAt(1)).getText().toString());
        assertEquals("你好", rowText(main, 0, R.id.adapter_message_tv_content));
    }

    @Test
    public void pushWithTheMainScreenOnAnotherTab_showsTheMessage_andLookOpensItsLink() throws Exception {
        logIn();
        MainActivity main = startMain(new Intent(app, LoadingActivity.class));
        push("{\"type\":\"text\",\"title\":\"活动开始了\",\"content\":\"快来\",\"link\":\"" + server.url() + "/page/home\"}");

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogMsgShowActivity.class.getName(), dialogIntent.getComponent().getClassName());
        assertTrue(vibrated());
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(2)).getChildAt(1);
        assertEquals("1", badge.getText().toString());

        DialogMsgShowActivity dialog = Robolectric.buildActivity(DialogMsgShowActivity.class, dialogIntent).setup().get();
        assertEquals("活动开始了", ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        TextView look = dialog.findViewById(R.id.dialog_prompt_btn_ok);
        assertEquals("查看", look.getText().toString());
        look.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/page/home", web.getStringExtra("link"));
        assertEquals(0, SPHelper.make(app).getIntData("message_news_number", -1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void pushWhileTheMessageTabShows_soundsAndVibrates_andTheListShowsIt() throws Exception {
        logIn();
        MainActivity main = startMain(new Intent(app, LoadingActivity.class));
        ((ViewGroup) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        push("{\"type\":\"text\",\"title\":\"新的回复\",\"content\":\"在吗\"}");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(vibrated());
        assertEquals(0, SPHelper.make(app).getIntData("message_news_number", 0));
        assertEquals("在吗", rowText(main, 0, R.id.adapter_message_tv_content));
    }

    @Test
    public void clientIdOfTheSdk_isStored_andSentToTheServerForTheLoggedInUser() throws Exception {
        // a new user logs in with the phone
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idle(2500);
        loading.findViewById(R.id.act_loading_layout_phone_login).performClick();
        Intent phone = shadowOf(app).getNextStartedActivity();
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, phone).setup().get();
        ((EditText) login.findViewById(R.id.act_login_layout_et_phonenumber)).setText("13800001234");
        login.findViewById(R.id.act_login_layout_tv_get_checknumber).performClick();
        for (int i = 0; i < 100 && server.lastSmsCode("13800001234") == null; i++) {
            idle(50);
        }
        ((EditText) login.findViewById(R.id.act_login_layout_et_checknumber)).setText(server.lastSmsCode("13800001234"));
        login.findViewById(R.id.act_login_layout_btn_login).performClick();
        for (int i = 0; i < 100 && !app.isLogin; i++) {
            idle(50);
        }

        Bundle bundle = new Bundle();
        bundle.putInt(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        bundle.putString("clientid", "cid-7f3a");
        sdkBroadcast(bundle);
        assertEquals("cid-7f3a", SPHelper.make(app).getStringData("clientid", null));

        Intent upload;
        while ((upload = shadowOf(app).getNextStartedService()) != null
                && !upload.getComponent().getClassName().equals(UpLoadClientidService.class.getName())) {
        }
        Robolectric.buildService(UpLoadClientidService.class, upload).create().startCommand(0, 1);
        String uid = app.userInfo.getUid();
        for (int i = 0; i < 100 && server.clientId(uid) == null; i++) {
            idle(50);
        }
        assertEquals("cid-7f3a", server.clientId(uid));
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void logIn() {
        String userinfo = "{\"uid\":\"10001\",\"cookies\":{\"uid\":\"10001\"},\"xn\":{\"uid\":\"60001\"}}";
        app.userInfo = JSONObject.parseObject(userinfo, UserInfo.class);
        app.isLogin = true;
        SPHelper.make(app).setStringData("userinfo", userinfo);
        SPHelper.make(app).setBooleanData("isLogin", true);
    }

    /** The push SDK's broadcast of a pass-through message. */
    private void push(String json) {
        Bundle bundle = new Bundle();
        bundle.putInt(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        bundle.putByteArray("payload", json.getBytes());
        bundle.putString("taskid", "task-1");
        bundle.putString("messageid", "msg-" + SystemClock.uptimeMillis());
        sdkBroadcast(bundle);
    }

    private void sdkBroadcast(Bundle bundle) {
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, GeTuiPushReceiver.class)).putExtras(bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The splash opened by the intent, and the main screen it opens once the server's settings are in. */
    private MainActivity startMain(Intent splash) throws Exception {
        Robolectric.buildActivity(LoadingActivity.class, splash).setup();
        idle(2500);
        Intent main = shadowOf(app).getNextStartedActivity();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(GetCommonSettingService.class.getName())) {
                Robolectric.buildService(GetCommonSettingService.class, service).create().startCommand(0, 1);
            }
        }
        for (int i = 0; i < 200 && app.commonSettingBean == null; i++) {
            idle(50);
        }
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** A text of the list row (0 = the first message) on the message tab. */
    private String rowText(MainActivity main, int row, int id) {
        ListView list = main.findViewById(R.id.view_listview_jkyrefresh);
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean vibrated() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private void idle(long ms) throws InterruptedException {
        Thread.sleep(ms / 10); // the server answers on other threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
