/*
 * Receives WeChat SDK callbacks for login and sharing, reports the outcome to the shared
 * ShareCallBack and, for a login, runs a two-step token exchange. onCreate and onNewIntent hand
 * the launching intent to the IWXAPI, which calls onResp. An accepted auth response with a
 * matching state sends a GET for the access token tagged flag 9. Its onSuccess branch stores the
 * token fields in SPHelper and requests the user profile as flag 8, whose branch stores the
 * profile and passes control to the subclass through getWeChatInfo. Any other flag is parsed as a
 * JsonBase envelope and routed by its code to overridable handlers.
 */
package com.ixvivel.libs.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvivel.libs.share.ShareCallBack;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.callback.FlagCallback;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.request.GetRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调主Activity
 */
public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler, CallBackListener {
    /**
     * Created in onCreate; onNewIntent uses it without a check, so it must already exist before
     * any later intent arrives.
     */
    protected IWXAPI api;

    // 防止重复请求,有网络请求则增加对应数量
    protected boolean[] isRequesting = new boolean[10];

    /**
     * Assigned in onCreate and used by the flag 8 and 9 branches of onSuccess to persist the
     * WeChat token and profile fields for the subclass to read.
     */
    protected SPHelper spHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spHelper = SPHelper.make(this);

        api = WXAPIFactory.createWXAPI(this, ShareConstant.getInstance(getApplication()).getWXAppid(), false);
        //将应用的appId注册到微信
        api.registerApp(ShareConstant.getInstance(getApplication()).getWXAppid());
        // The SDK parses the intent and calls back into onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest WeChat callback
        // rather than the one that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            // A denied authorization always reports an error to ShareCallBack and closes the
            // activity.
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                ToastUtil.showToastShort(getApplicationContext(), "认证失败");
                // 失败的回调
                ShareCallBack.getInstance().CallBackErr();
                finish();
                break;

            case BaseResp.ErrCode.ERR_OK: {
                switch (resp.getType()) {
                    case 1: // 登录授权
                        //发送成功
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        // The state must equal the one WXUtil.wxLogin put into its SendAuth
                        // request, since both read it from ShareConstant; otherwise the code is
                        // discarded and no token request is made.
                        if (!TextUtils.equals(ShareConstant.getInstance(getApplication()).getWXSTATE(), authResp.state)) {
                            ToastUtil.showToastShort(getApplicationContext(), "授权失败");
                            // 失败的回调
                            ShareCallBack.getInstance().CallBackErr();
                            finish();
                            // This break leaves only the inner type switch; the outer case then
                            // ends at its own break.
                            break;
                        }
                        showToast("正在授权登录，请稍候");
                        String code = authResp.code;
                        // 通过code获取授权access_token
                        RequestParams params = new RequestParams();
                        params.put("appid", ShareConstant.getInstance(getApplication()).getWXAppid());
                        params.put("secret", ShareConstant.getInstance(getApplication()).getWXAppsecret());
                        params.put("code", code);
                        params.put("grant_type", "authorization_code");
                        // Flag 9 routes the JSON reply to the access_token branch of onSuccess;
                        // the activity stays open while the request runs.
                        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
                        ((GetRequest) new GetRequest(url, false).params(params))
                                .execute(new FlagCallback(9, url, false, this));
                        break;

                    case 2: // 分享
                        //微信分享成功
                        ToastUtil.showToastShort(getApplicationContext(), "微信分享成功");
                        // 成功的回调
                        ShareCallBack.getInstance().CallBackSucceed();
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            }

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancelled login only shows a toast, while a cancelled share also reports an
                // error to ShareCallBack; every type, including any other, closes the activity.
                if (resp.getType() == 1) {
                    ToastUtil.showToastShort(getApplicationContext(), "授权已取消");
                } else if (resp.getType() == 2) {
                    ToastUtil.showToastShort(getApplicationContext(), "分享已取消");
                    // 失败的回调
                    ShareCallBack.getInstance().CallBackErr();
                }
                finish();
                break;
            // Any other error code counts as a failure and is logged with its numeric value.
            default:
                ToastUtil.showToastShort(getApplicationContext(), "授权失败");
                // 失败的回调
                ShareCallBack.getInstance().CallBackErr();
                ZLog.e("微信分享授权失败:" + resp.errCode);
                finish();
                break;
        }
    }

    /**
     * 微信登录成功后获取微信用户信息
     */
    protected abstract void getWeChatInfo();

    @Override
    public boolean disableListener() {
        // Returns true once finish() has been called, which every terminal branch in this class
        // does.
        return isFinishing();
    }

    @Override
    public void onBefore(BaseRequest request, int flag) {

    }

    @Override
    public void onAfter(String result, Call call, Response response, Exception e, int flag) {
        // The flag indexes a ten-slot array, so every flag passed to FlagCallback must lie between
        // 0 and 9; the two used here are 8 and 9.
        isRequesting[flag] = false;
    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int flag) {

    }

    @Override
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int flag) {

    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String url, boolean isCache, int flag) {
        ZLog.e("http", "网络加载错误");
        ZLog.e("http", url);
        handleNetError(response, flag);
    }

    /**
     * A null response means no HTTP reply was received, so the user is asked to check the network;
     * any received response gets the slow-network message instead.
     */
    protected void handleNetError(Response response, int flag) {
        if (response == null) {
            ToastUtil.showToastLong(this, "加载失败，请设置网络");
        } else {
            ToastUtil.showToastLong(this, "网络加载较慢");
        }
    }

    @Override
    public void onSuccess(String result, String url, boolean isCache, int flag) {
        switch (flag) {
            case 8: { // 微信用户信息
                try {
                    JSONObject obj = new JSONObject(result);
                    String nickname = obj.optString("nickname");
                    int sex = obj.optInt("sex");
                    String headimgurl = obj.optString("headimgurl");
                    String province = obj.optString("province");
                    String city = obj.optString("city");
                    String country = obj.optString("country");

                    // 头像地址末尾的0换成132
                    if (!TextUtils.isEmpty(headimgurl) && headimgurl.endsWith("0")) {
                        // Only the final character is replaced, so a URL ending in "/0" ends in
                        // "/132" afterwards; an empty URL is stored unchanged.
                        headimgurl = headimgurl.substring(0, headimgurl.length() - 1) + "132";
                    }
                    spHelper.setStringData("wxHeadImg", headimgurl);
                    spHelper.setStringData("wxNickName", nickname);
                    spHelper.setIntData("wxSex", sex);
                    spHelper.setStringData("wxUserProvince", province);
                    spHelper.setStringData("wxUserCity", city);
                    spHelper.setStringData("wxCountry", country);

                    // Called only after every profile field is written, so the subclass can read
                    // them from SPHelper.
                    getWeChatInfo();
                } catch (Exception e) {
                    // Any failure while parsing or storing the profile closes the activity without
                    // calling getWeChatInfo.
                    ZLog.e("获取微信用户信息失败");
                    finish();
                }
                break;
            }
            case 9: { // access_token
                try {
                    JSONObject responseObj = new JSONObject(result);
                    String access_token = responseObj.optString("access_token");
                    // A reply without an access_token is treated as an error body.
                    if (!TextUtils.isEmpty(access_token)) {
                        String refresh_token = responseObj.optString("refresh_token");
                        String openid = responseObj.optString("openid");
                        String unionid = responseObj.optString("unionid");
                        // optInt yields 0 when the field is missing or not numeric.
                        int expires_in = responseObj.optInt("expires_in");
                        spHelper.setStringData("wxOpenid", openid);
                        spHelper.setStringData("wxUnionid", unionid);
                        spHelper.setStringData("access_token", access_token);
                        spHelper.setIntData("expires_in", expires_in);
                        spHelper.setStringData("refresh_token", refresh_token);

                        RequestParams params = new RequestParams();
                        params.put("openid", openid);
                        params.put("access_token", access_token);
                        String url0 = "https://api.weixin.qq.com/sns/userinfo";
                        ((GetRequest) new GetRequest(url0, false).params(params))
                                .execute(new FlagCallback(8, url0, false, this));
                    } else {
                        // errcode defaults to 0 when absent, so a reply with neither a token nor a
                        // positive errcode leaves the activity open with no message.
                        int e = responseObj.optInt("errcode");
                        if (e > 0) {
                            ToastUtil.showToastLong(getApplicationContext(), "授权失败，请重新授权");
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastLong(getApplicationContext(), "授权失败，请重新授权");
                    finish();
                }
                break;
            }
            // Handles requests issued by subclasses with other flags, whose replies share one JSON
            // envelope.
            default: {
                // 项目接口
                ZLog.i("http", url);
                ZLog.jsonI("http", result);
                JsonBase jsonBase = null;
                try {
                    jsonBase = com.alibaba.fastjson.JSONObject.parseObject(result, JsonBase.class);
                } catch (com.alibaba.fastjson.JSONException exception) {
                    showToast("网络错误，请稍后重试");
                    finish();
                    break;
                }
                // 200 passes the data to handleJson, 400 passes the message to handleResult400,
                // 5000 and 5001 close the activity silently, and any other code goes to
                // handleOtherResult.
                switch (jsonBase.getCode()) {
                    case 5000:
                        finish();
                        break;
                    case 400:
                        handleResult400(jsonBase.getMsg(), flag);
                        break;
                    case 200:
                        handleJson(jsonBase.getData(), flag);
                        break;
                    case 5001:
                        finish();
                        break;
                    default:
                        handleOtherResult(jsonBase.getMsg(), flag, jsonBase.getCode(), jsonBase.getData());
                        break;
                }
                break;
            }
        }
    }

    /**
     * 请求400错误，默认弹出提示并关闭页面
     */
    protected void handleResult400(String retMsg, int flag) {
        showToast(retMsg);
        finish();
    }

    /**
     * 除200 400 之外的错误，默认弹出提示并关闭页面
     */
    protected void handleOtherResult(String retMsg, int flag, int retCode, String result) {
        showToast(retMsg);
        finish();
    }

    /**
     * Does nothing by default; subclasses override it to consume the data of their own successful
     * requests.
     */
    protected void handleJson(String result, int flag) {

    }

    protected void showToast(String msg) {
        ToastUtil.showToastShort(getApplicationContext(), msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks OkHttpUtils to cancel requests tagged with this activity so that no callback runs
        // after it is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
