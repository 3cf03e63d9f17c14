/*
 * Starts an Alipay payment on a background thread and posts the raw result string back through a
 * caller-supplied Handler. getInstance must run before pay because it stores, in a static field,
 * the Activity that PayTask is built with. Each later getInstance call overwrites that Activity
 * for subsequent payments.
 */
package com.ixvivel.bsxw.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class AlipayUtil {

    private static AlipayUtil instance;
    public static final int ALIPAY_SDK_PAY_FLAG = 10;
    public static final int ALIPAY_SDK_CHECK_FLAG = 11;
    private static Activity act;

    private AlipayUtil() {
        super();
    }

    public static AlipayUtil getInstance(Activity act) {
        if(instance == null) {
            instance = new AlipayUtil();
        }
        AlipayUtil.act = act;
        return instance;
    }

    /**
     * 支付
     * @param payInfo
     */
    public void pay(final String payInfo, final Handler mHandler) {
        // 构建Runnable对象来执行动作
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(act);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                // The result arrives on mHandler's looper thread with what = ALIPAY_SDK_PAY_FLAG
                // and obj = the result string.
                mHandler.sendMessage(msg);
            }
        };
        // 启动线程
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay blocks until the payment flow ends, so it runs here rather than on the
        // calling thread.
        payThread.start();
    }
}
