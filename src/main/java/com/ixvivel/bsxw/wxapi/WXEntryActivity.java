/*
 * Handles the WeChat SDK's callback screen. onResp checks each response first: a successful
 * authorization while already logged in sends its code out by broadcast for a web page. Every
 * other response goes to the base class. getWeChatInfo posts the stored WeChat profile to the
 * login url with request flag 0. handleJson, on flag 0, stores the returned user info in the
 * application and in preferences, then opens the main screen.
 */
package com.ixvivel.bsxw.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.bean.UserInfo;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.libs.share.wechat.BaseWXEntryActivity;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信回调：微信登录（用微信用户信息登录本应用），或网页检查微信支付时的授权（把code交给网页）
 */
public class WXEntryActivity extends BaseWXEntryActivity {
    private BSXWApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which hands the intent to onResp.
        app = (BSXWApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResp(BaseResp resp) {
        // The login buttons show only when logged out, so an authorization while logged in was
        // asked by a web page checking a WeChat pay: its code goes to the page.
        if (app.isLogin && resp.getType() == 1 && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("intent_action_weixin_check_pay_bsxw");
            // Whoever registered a receiver for this action gets the authorization code in the
            // "code" extra.
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            sendBroadcast(intent);
            finish();
            return;
        }
        super.onResp(resp);
    }

    /**
     * 用微信用户信息登录
     */
    @Override
    protected void getWeChatInfo() {
        // A request already in flight makes further calls return without posting a second login.
        if (isRequesting[0]) {
            return;
        }
        isRequesting[0] = true;
        RequestParams params = new RequestParams();
        // openid and sex are always sent, defaulting to "" and "0"; the other fields are sent only
        // when non-empty.
        params.put("openid", spHelper.getStringData("wxOpenid", ""));
        putIfNotEmpty(params, "unionid", spHelper.getStringData("wxUnionid", null));
        putIfNotEmpty(params, "nickname", spHelper.getStringData("wxNickName", null));
        putIfNotEmpty(params, "headimgurl", spHelper.getStringData("wxHeadImg", null));
        params.put("sex", String.valueOf(spHelper.getIntData("wxSex", 0)));
        putIfNotEmpty(params, "province", spHelper.getStringData("wxUserProvince", null));
        putIfNotEmpty(params, "city", spHelper.getStringData("wxUserCity", null));
        putIfNotEmpty(params, "country", spHelper.getStringData("wxCountry", null));
        String clientId = spHelper.getStringData("clientid", null);
        // The stored client id is preferred; otherwise it is taken from the push manager for this
        // context.
        if (TextUtils.isEmpty(clientId)) {
            clientId = PushManager.getInstance().getClientid(this);
        }
        putIfNotEmpty(params, "client_id", clientId);

        // The returned params replace the built ones, and they are what gets posted.
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        // Flag 0 marks this as the login request, the only flag handleJson acts on.
        OkHttpUtils.postCustomFixedParams(app.urls.getWeChatLoginUrl(), params, 0, this);
    }

    private void putIfNotEmpty(RequestParams params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    @Override
    protected void handleJson(String json, int flag) {
        if (flag == 0) {
            showToast("登录成功");
            // The response is parsed into UserInfo, and the raw JSON is also saved so the login
            // can be read back later.
            UserInfo userInfo = JSONObject.parseObject(json, UserInfo.class);
            app.userInfo = userInfo;
            app.isLogin = true;
            spHelper.setStringData("userinfo", json);
            spHelper.setBooleanData("isLogin", true);
            // The login time is stored as whole seconds since the epoch, as a string.
            spHelper.setStringData("last_logined_time_160", System.currentTimeMillis() / 1000 + "");
            finish();
            ActivityJump.toMain(this, 0);
        }
    }
}
