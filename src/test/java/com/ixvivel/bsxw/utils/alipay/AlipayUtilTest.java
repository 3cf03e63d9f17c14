/*
 * Pays an order through AlipayUtil from a Robolectric activity and checks the reply that reaches a
 * Handler on the main looper: its what flag, and a PayResult built from its string, whose status
 * and toString are compared with fixed values.
 */
package com.ixvivel.bsxw.utils.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AlipayUtilTest {

    @Test
    public void pay_deliversTheUnpaidAnswerToTheHandler_andPayResultReadsItsStatus() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Message> delivered = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied with Message.obtain because the looper may recycle the
                // original once handleMessage returns, which would clear the what and obj fields
                // the test reads later.
                delivered.set(Message.obtain(msg));
            }
        };

        AlipayUtil.getInstance(activity).pay("out_trade_no=\"1\"&total_fee=\"0.01\"", handler);
        long end = System.currentTimeMillis() + 5000;
        // The reply can be posted after pay returns, so this polls every 10 ms and idles the main
        // looper to dispatch what was posted. It gives up after 5 s, and assertNotNull then
        // reports the timeout.
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(delivered.get());
        assertEquals(AlipayUtil.ALIPAY_SDK_PAY_FLAG, delivered.get().what);
        PayResult payResult = new PayResult((String) delivered.get().obj);
        assertEquals("6001", payResult.getResultStatus());
        assertEquals("resultStatus={6001};memo={用户中途取消};result={}", payResult.toString());
    }
}
