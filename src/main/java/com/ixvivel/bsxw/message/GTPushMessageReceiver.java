/*
 * Handles broadcasts from the push SDK and branches on the integer action in the intent extras.
 * For a pass-through payload, it first acknowledges receipt to the SDK. Then, for a logged-in user
 * only, it parses the JSON into a MessageBean, saves it through PushMessageDao, and announces it.
 * When neither running flag on the application is set, it raises the stored unread count with
 * sound and vibration; otherwise it sends two in-app broadcasts. A client-id action stores the id
 * in preferences and, when logged in, posts it to the server; tag-result codes are only turned
 * into log text.
 */
package com.ixvivel.bsxw.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.bean.message.MessageBean;
import com.ixvivel.bsxw.database.PushMessageDao;
import com.ixvivel.libs.tools.NotifyUtil;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个推消息接收类
 */
public class GTPushMessageReceiver extends BroadcastReceiver {

    /**
     * Static, so it keeps growing with every payload received during the process's life; each
     * payload is appended with a trailing newline and the whole buffer is logged.
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Latest client id from the SDK; sendRequest4ResetClientID reads it from here.
     */
    public static String cid = "";

    private BSXWApplication app;
    private SPHelper spHelper = null;
    /**
     * Stops a second client-id upload from this receiver while one is in flight; onAfter clears
     * it.
     */
    private boolean isRequest = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        ZLog.d("Getui", "onReceive() action=" + bundle.getInt("action"));
        spHelper = SPHelper.make(context);
        app = (BSXWApplication) context.getApplicationContext();

        switch (bundle.getInt("action")) {
            case 10001: // 透传消息

                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                /**
                 * 此方法用于第三方回执调用
                 */
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                ZLog.d("第三方回执接口调用" + (result ? "成功" : "失败"));

                // Payloads that arrive while logged out, or with no bytes, are neither stored nor
                // shown.
                if (app.isLogin && payload != null) {
                    // new String(byte[]) decodes with the platform default charset.
                    String data = new String(payload);
                    payloadData.append(data);
                    payloadData.append("\n");
                    ZLog.e("透传消息:" + payloadData.toString());
                    MessageBean message = parseMessage(data);
                    if (message != null) {
                        // The row is saved before any notification or broadcast, so it already
                        // exists when those are handled.
                        PushMessageDao.getInstance(context).insert(message);
                        String msg = message.getTitle();
                        // An empty or missing title falls back to the fixed new-message text.
                        if (TextUtils.isEmpty(msg)) {
                            msg = "你有一条新消息";
                        }
                        // When the app is not running, the unread count rises and is saved to
                        // preferences; if messageNews is 2, it becomes 3 and 3 is stored.
                        if (!app.isRunning && !app.isMainRunning) {//应用未在运行
                            app.messageNews++;
                            spHelper.setIntData("num_newmsg_HaveNotReaded", app.messageNews);
                            NotifyUtil.getInstance(context).sendNotityOnlySoundAndVibrate();
                        } else {//应用正在运行
                            //如果当前页面不为消息界面发送广播，在消息tab处显示有一条新消息
                            Intent iNewMsg = new Intent();
                            iNewMsg.setAction("intent_action_newmsg_for_bsxw");
                            // setPackage limits delivery to receivers inside this app.
                            iNewMsg.setPackage(context.getPackageName());
                            // Carries the raw JSON along with the type, the title or fallback
                            // text, and the link.
                            iNewMsg.putExtra("intent_action_newmsg_for_bsxw", data);
                            iNewMsg.putExtra("type", message.getType());
                            iNewMsg.putExtra("msg", msg);
                            iNewMsg.putExtra("link", message.getLink());
                            context.sendBroadcast(iNewMsg);

                            //当前页面为消息界面
                            Intent iNewMsg_InCurview = new Intent();
                            iNewMsg_InCurview.setAction("intent_action_newmsg_incurview_for_bsxw");
                            iNewMsg_InCurview.setPackage(context.getPackageName());
                            iNewMsg_InCurview.putExtra("intent_action_newmsg_incurview_for_bsxw", data);
                            context.sendBroadcast(iNewMsg_InCurview);
                        }
                    } else {
                        ZLog.e("透传信息格式有误：不是json字符串？/消息数据为空？");
                    }
                }

                break;
            case 10002: // 获取ClientId
                // An empty or null id changes nothing: nothing is stored and no request is sent.
                cid = bundle.getString("clientid");
                if(!TextUtils.isEmpty(cid)){
                    spHelper.setStringData("common_getui_clientid",cid);
                    if(app.isLogin){
                        // When logged out, the id is only stored in preferences and not uploaded
                        // here.
                        sendRequest4ResetClientID();
                    }
                }
                break;
            case 10007: // SDK在线状态
                boolean online = bundle.getBoolean("onlineState");
                ZLog.d("Getui", "online = " + online);
                break;
            case 10009: // 设置标签结果
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");
                String msg = "设置标签失败, 未知异常";
                // Codes not listed keep the default failure text set just above.
                switch (Integer.valueOf(code)) {
                    case 0:
                        msg = "设置标签成功";
                        break;
                    case 20001:
                        msg = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;
                    case 20002:
                        msg = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;
                    case 20003:
                        msg = "设置标签失败, 标签重复";
                        break;
                    case 20004:
                        msg = "设置标签失败, 服务未初始化成功";
                        break;
                    case 20005:
                        msg = "设置标签失败, 未知异常";
                        break;
                    case 20006:
                        msg = "设置标签失败, tag 为空";
                        break;
                    case 20008:
                        msg = "还未登陆成功";
                        break;
                    case 20009:
                        msg = "该应用已经在黑名单中,请联系售后支持!";
                        break;
                    case 20010:
                        msg = "已存 tag 超过限制";
                        break;
                    default:
                        break;
                }
                ZLog.d("Getui", "settag result sn = " + sn + ", code = " + code);
                ZLog.d("Getui", "settag result sn = " + msg);
                break;
            default:
                break;
        }
    }

    /**
     * 解析透传消息，格式有误时返回null
     */
    private MessageBean parseMessage(String msgJson) {
        // Returns null on any parse exception; onReceive treats null as a malformed payload and
        // only logs it.
        MessageBean message = null;
        try {
            message = JSONObject.parseObject(msgJson, MessageBean.class);
        } catch (Exception e) {
            ZLog.e("透传信息格式有误：不是json字符串？/消息数据为空？");
            e.printStackTrace();
        }
        return message;
    }

    private void sendRequest4ResetClientID() {
        // A call made while a previous upload is still pending is dropped, not queued.
        if(isRequest){
            return;
        }
        isRequest = true;
        RequestParams params = new RequestParams();
        // With an empty cid the request still goes out, just without a client_id parameter.
        if (!TextUtils.isEmpty(cid)) {
            params.put("client_id", cid);
        }
        params = OkHttpUtils.customSignRequestParamsBSXW(params);
        ZLog.e("开始发送ClientId...");
        ZLog.e("param : " + params);
        // Posted with request code 0; callBackListener handles the reply.
        OkHttpUtils.postCustomFixedParams("http://api.service.example/v1/login/resetClientId", params, 0, callBackListener);
    }

    private final CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

        }

        @Override
        public void onSuccess(String json, String url, boolean isCache, int which) {
            JsonBase jsonbase = JSONObject.parseObject(json, JsonBase.class);
            // Only codes 200 and 400 are logged; any other code is passed over silently.
            switch (jsonbase.getCode()) {
                case 200:
                    ZLog.e("发送ClientId成功");
                    break;
                case 400:
                    ZLog.e("发送失败，失败信息：" + jsonbase.getMsg());
                    break;
            }
        }

        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void onBefore(BaseRequest request, int which) {

        }

        @Override
        public void onAfter(String json, Call call, Response response, Exception e, int which) {
            // Clears the in-flight flag so the next client-id change can be uploaded.
            isRequest = false;
        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int which) {

        }

        @Override
        public void handleNetErr(Call call, Response response, Exception e, String requestUrl, boolean EncryptIn, int which) {

        }
    };
}
