/*
 * Tests the phone login screen reached from the splash. It covers requesting an SMS code, the
 * countdown, the checks made on the number and the code before any request, and login with the
 * code AppServer recorded for the number. The helpers openLogin, type and text share the login
 * field, so openLogin must run first in each test.
 */
package com.ixvivel.bsxw.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.ui.account.PhoneLoginActivity;
import com.ixvivel.libs.tools.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private Activity login;

    /** The phone login screen, reached by the splash's phone login button. */
    private void openLogin() throws Exception {
        // launch resets ToastUtil's process-wide state, so the toast assertions see only the
        // toasts this screen shows.
        Activity splash = Program.launch();
        Program.tap(splash.findViewById(R.id.act_loading_layout_phone_login));
        login = Program.open(shadowOf(Program.app()).getNextStartedActivity(), 0);
        assertTrue(login instanceof PhoneLoginActivity);
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void codeCountsDownAfterAFailedRequest_aWrongCodeShowsTheServersMessage_theRightOneLogsIn() throws Exception {
        AppServer server = AppServer.start();
        BSXWApplication app = (BSXWApplication) Program.app();
        openLogin();
        type(R.id.act_login_layout_et_phonenumber, "13800138000");

        // the server can't be reached: the code button comes back
        AppServer.stop();
        Program.tap(login.findViewById(R.id.act_login_layout_tv_get_checknumber));
        // After the failed request, the code button reappears, now labelled for resending.
        assertTrue(Program.waitUntil(() -> login.findViewById(R.id.act_login_layout_tv_get_checknumber).getVisibility() == View.VISIBLE));
        assertEquals("重新发送", text(R.id.act_login_layout_tv_get_checknumber));

        // again with the server: one step a second from 59
        server = AppServer.start();
        Program.tap(login.findViewById(R.id.act_login_layout_tv_get_checknumber));
        // The countdown starts at 59 and steps once a second; after 1.5 s exactly one step has
        // passed, so the label reads 58.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("58秒后重获", text(R.id.act_login_layout_tv_wait_minite));
        // lastSmsCode returns the code the server stored for that number.
        String code = server.lastSmsCode("13800138000");

        // Picks a code certain to differ from the real one: if the server sent 000000, 111111 is
        // typed, otherwise 000000.
        type(R.id.act_login_layout_et_checknumber, code.equals("000000") ? "111111" : "000000");
        Program.tap(login.findViewById(R.id.act_login_layout_btn_login));
        assertTrue(Program.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

        type(R.id.act_login_layout_et_checknumber, code);
        Program.tap(login.findViewById(R.id.act_login_layout_btn_login));
        // Login counts as done once the app starts its next activity, which must be MainActivity.
        assertTrue(Program.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isLogin);
        // The stored userinfo JSON must carry the uid the application now holds, so a later start
        // reads the same user.
        assertTrue(SPHelper.make(app).getStringData("userinfo", "").contains("\"uid\":\"" + app.userInfo.getUid() + "\""));
    }

    @Test
    public void numberAndCodeAreCheckedBeforeAnyRequest() throws Exception {
        AppServer server = AppServer.start();
        openLogin();

        Program.tap(login.findViewById(R.id.act_login_layout_tv_get_checknumber));
        // An empty number is rejected with a toast on the first tap.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits, one fewer than the numbers the other tests accept.
        type(R.id.act_login_layout_et_phonenumber, "1380013800");
        Program.tap(login.findViewById(R.id.act_login_layout_tv_get_checknumber));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(R.id.act_login_layout_et_phonenumber, "13900139000");
        // A five-digit code fails the format check before any login request.
        type(R.id.act_login_layout_et_checknumber, "12345");
        Program.tap(login.findViewById(R.id.act_login_layout_btn_login));
        assertEquals("验证码格式不对", ShadowToast.getTextOfLatestToast());

        // None of the rejected taps started the countdown, sent an SMS to the short number or
        // opened another screen.
        assertEquals(View.GONE, login.findViewById(R.id.act_login_layout_tv_wait_minite).getVisibility());
        assertNull(server.lastSmsCode("1380013800"));
        assertNull(shadowOf(Program.app()).getNextStartedActivity());
    }
}
