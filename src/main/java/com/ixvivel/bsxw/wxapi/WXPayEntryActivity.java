/*
 * Receives WeChat's pay result. On creation and on each new intent, it hands the intent to the
 * WeChat API, which calls back onResp. onResp rebroadcasts the error code under the action
 * intent_action_weixin_pay_bsxw and then closes the screen. Requests coming from WeChat through
 * onReq are ignored.
 */
package com.ixvivel.bsxw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：把支付结果（flag：0成功，其他为失败码）广播给发起支付的页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads WXPayUtil.WX_APP_ID, so that field must already be set before this screen opens.
        api = WXAPIFactory.createWXAPI(this, WXPayUtil.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery, so later reads see this
        // result and not the intent that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Any receiver registered for this action gets errCode in the flag extra. finish follows
        // at once, so the screen never stays visible.
        Intent intent = new Intent("intent_action_weixin_pay_bsxw");
        intent.putExtra("flag", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
