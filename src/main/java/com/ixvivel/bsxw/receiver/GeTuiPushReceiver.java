/*
 * Handles broadcasts from the push SDK, branching on the action code in the extras. For
 * pass-through message data it first sends a receipt to the SDK. If a user is logged in, it parses
 * the payload as JSON into a MessageBean, stores it through TMessageDao, and then alerts the user
 * according to app state: a system notification, a dialog, or sound and vibration only. The app
 * state comes from the BSXWApplication flags and MessageFragment.isMessageListing. For a client-ID
 * event it saves the ID to preferences and, when logged in, starts UpLoadClientidService.
 */
package com.ixvivel.bsxw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.bean.message.MessageBean;
import com.ixvivel.bsxw.database.TMessageDao;
import com.ixvivel.bsxw.service.UpLoadClientidService;
import com.ixvivel.bsxw.tabfragment.MessageFragment;
import com.ixvivel.bsxw.ui.DialogMsgShowActivity;
import com.ixvivel.libs.tools.NotifyUtil;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ZLog;

public class GeTuiPushReceiver extends BroadcastReceiver {

    /**
     * Set on the first client-ID event handled by this receiver object, so later client-ID events
     * on the same object neither store the ID nor start the upload again.
     */
    private boolean isUpload;
    private BSXWApplication app;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        app = (BSXWApplication) context.getApplicationContext();

        Bundle bundle = intent.getExtras();
        // Any action code other than the two handled below falls through to default and is
        // ignored.
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                ZLog.d("第三方回执接口调用" + (result ? "成功" : "失败"));

                // Any exception from parsing, the database insert or the notifications is caught
                // and discarded, so a bad payload drops the message without an error.
                try {
                    // Nothing is stored, shown or counted unless a user is logged in and the
                    // payload is present.
                    if (app.isLogin && payload != null) {
                        String data = new String(payload);
                        MessageBean msgBean = JSONObject.parseObject(data, MessageBean.class);
                        // The server id is replaced with the current time in milliseconds,
                        // whatever the payload carried.
                        msgBean.setServerid(String.valueOf(System.currentTimeMillis()));
                        // Tags the stored message with the logged-in user's uid.
                        msgBean.setUid(app.userInfo.getUid());
                        ZLog.d("GetuiSdk", "receiver payload : " + data);
                        TMessageDao.getInstance(context.getApplicationContext()).insert(msgBean);

                        String msg = msgBean.getTitle();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "你有一条新消息";
                        }

                        // Three outcomes: the app is not running at all gives a system
                        // notification that opens LoadingActivity on the message tab; the message
                        // list is open gives sound and vibration only, with no unread increment;
                        // otherwise the main screen gets a dialog, any other screen gets sound and
                        // vibration, and the unread count rises.
                        if (!app.isRunning && !app.isMainRunning) {
                            Intent intentNotify = new Intent(context, LoadingActivity.class);
                            intentNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentNotify.putExtra("showMessageFrag", true);
                            NotifyUtil.getInstance(context).sendNotity(intentNotify, "深山果农", msg);

                            // The unread count is kept in memory and also persisted under
                            // message_news_number.
                            app.messageNews ++;
                            SPHelper.make(context).setIntData("message_news_number", app.messageNews);
                        } else {
                            if (MessageFragment.isMessageListing) {
                                NotifyUtil.getInstance(context).sendNotityOnlySoundAndVibrate();
                            } else {
                                if (app.isMainRunning) {
                                    Intent intentDialog = new Intent(context, DialogMsgShowActivity.class);
                                    intentDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentDialog.putExtra("type", msgBean.getType());
                                    intentDialog.putExtra("msg", msg);
                                    intentDialog.putExtra("link", msgBean.getLink());
                                    context.startActivity(intentDialog);
                                    NotifyUtil.getInstance(context).sendNotityOnlySoundAndVibrate();
                                } else {
                                    NotifyUtil.getInstance(context).sendNotityOnlySoundAndVibrate();
                                }
                                // Only reached when the message list is not visible, so messages
                                // seen while the list is open are not counted as unread.
                                app.messageNews ++;
                                SPHelper.make(context).setIntData("message_news_number", app.messageNews);
                            }
                        }
                        // Sent in every logged-in case, so screens listening for these actions can
                        // refresh their lists and badges.
                        context.sendBroadcast(new Intent("intent_action_message_news_xiaohuatuo"));
                        context.sendBroadcast(new Intent("intent_action_refresh_news_bsxw"));
                    }
                } catch (Exception e) {
                }
                break;

            case PushConsts.GET_CLIENTID:
                // 获取ClientID(CID)
                if (!isUpload) {
                    // The flag is set before the login check, so a login that happens later is not
                    // retried from this receiver object.
                    isUpload = true;
                    if (app.isLogin) {
                        context.startService(new Intent(context, UpLoadClientidService.class));
                    }
                    String cid = bundle.getString("clientid");
                    // The upload service reads this preference key. It is started one line
                    // earlier, so it may find the key empty and then falls back to asking
                    // PushManager for the ID.
                    SPHelper.make(context).setStringData("clientid", cid);
                }
                break;

            default:
                break;
        }
    }
}
