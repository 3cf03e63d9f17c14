/*
 * Launch screen that decides where the app goes next. onCreate marks the app as running, keeps a
 * static instance, wires the two login views and initializes the push SDK, asking for permissions
 * first when they are missing. It then posts runnableJump after 2500 ms, or at once when the
 * intent extra islogin is true. The runnable starts the version-check and common-settings
 * services. With an empty uuid it closes. When logged in it opens the main screen, sums up pending
 * uploads and closes; otherwise it fades in the login buttons. onDestroy removes the pending
 * runnable.
 */
package com.ixvivel.bsxw;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.service.CheckNewVersionService;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.utils.oss.db.UploadDBHelper;
import com.ixvivel.bsxw.wxapi.WXUtil;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.TimeUtil;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoadingActivity extends Activity implements View.OnClickListener {
    private BSXWApplication app;
    /**
     * Static reference set in onCreate and cleared in onDestroy.
     */
    public static LoadingActivity instance;
    private static final int REQUEST_PERMISSION = 101;
    /**
     * Chooses the main-screen argument: -1 when true, 0 when false.
     */
    private boolean showMessageFrag = false;
    private View viewWechatLogin;    // 微信登录
    private View viewPhoneLogin;     // 手机登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BSXWApplication) getApplication();
        app.isRunning = true;
        instance = this;

        setContentView(R.layout.act_loading_layout);

        viewWechatLogin = findViewById(R.id.act_loading_layout_wechat_login);
        viewPhoneLogin = findViewById(R.id.act_loading_layout_phone_login);
        viewWechatLogin.setOnClickListener(this);
        viewPhoneLogin.setOnClickListener(this);

        initGeTuiSDK();
        jump();
        // Reading this after jump() still works, because the posted runnable only runs after
        // onCreate returns, even with a delay of 0.
        showMessageFrag = getIntent().getBooleanExtra("showMessageFrag",false);
    }

    private Handler handlerJump = new Handler();
    private Runnable runnableJump = new Runnable() {

        @Override
        public void run() {
            checkNewVersion();
            getCommonSetting();
            if (!TextUtils.isEmpty(app.uuid)) {
                if (app.isLogin) {   // 已登录
                    // Written only when no value is stored yet, as seconds since the epoch.
                    if (TextUtils.isEmpty(SPHelper.make(getApplicationContext()).getStringData("last_logined_time_160", null))){
                        SPHelper.make(getApplicationContext()).setStringData("last_logined_time_160", System.currentTimeMillis() / 1000 + "");
                    }
                    if (showMessageFrag){
                        ActivityJump.toMain(LoadingActivity.this,-1);
                    }else {
                        ActivityJump.toMain(LoadingActivity.this,0);
                    }

                    // 计算视频上传消息提示
                    List<UploadManagerBean> managerBeanList = UploadDBHelper.getInstance(getApplicationContext()).selectAllUploadTasks(app.userInfo.getUid());
                    int forwrt = 0;
                    int forwrtErr = 0;
                    if (managerBeanList != null && managerBeanList.size() > 0) {
                        for (UploadManagerBean bean : managerBeanList) {
                            // Status 2 counts as waiting and 3 as failed. Example: statuses
                            // [2,3,3] give forwrt=1 and forwrtErr=2, so the waiting text wins;
                            // failures are reported only when nothing is waiting, and when both
                            // are 0 the text keeps its earlier value.
                            if (bean.getUploadStatus() == 2)    // 等待上传
                                forwrt++;
                            else
                            if (bean.getUploadStatus() == 3)    // 上传失败
                                forwrtErr++;
                        }
                    }
                    if (forwrt > 0){
                        app.videoUploadStatusText = "有" + String.valueOf(forwrt) + "个视频等待上传...";
                    }else if (forwrtErr > 0){
                        app.videoUploadStatusText = "有" + String.valueOf(forwrtErr) + "个视频上传失败...";
                    }
                    // Sent whether or not the text changed.
                    sendBroadcast(new Intent("com.ixvivel.bsxwupload_video_status_changed"));

                    // Closing after toMain keeps this screen out of the back stack.
                    finish();
                }else {     // 展示登录按钮
                    if (viewWechatLogin != null && viewPhoneLogin != null){
                        viewWechatLogin.setVisibility(View.VISIBLE);
                        alphaAnimation(viewWechatLogin);
                        viewPhoneLogin.setVisibility(View.VISIBLE);
                        alphaAnimation(viewPhoneLogin);
                    }
                }
            } else {
                // Reached with an empty uuid; jump() has already shown the error toast.
                finish();
            }
        }
    };

    private void jump() {
        if (TextUtils.isEmpty(app.uuid)){
            ToastUtil.showToastLong(LoadingActivity.this, "获取手机状态异常或权限已被禁止，无法启动应用");
        }
        // 2500 ms when islogin is missing or false, and 0 when it is true.
        long delay = !getIntent().getBooleanExtra("islogin", false) ? 2500 : 0;
        handlerJump.postDelayed(runnableJump, delay);
    }

    private void initGeTuiSDK() {
        // 检查是否有写入文件的权限：用于初始化个推SDK
        PackageManager localPackageManager = getPackageManager();
        boolean sdCardWritePermission =
                localPackageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // 获取手机识别码：用于初始化个推SDK
        boolean phoneSatePermission =
                localPackageManager.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Because && binds tighter than ||, this asks for permissions when phone-state access is
        // missing, or on API 23 and up when storage access is missing; otherwise it initializes
        // right away.
        if ((Build.VERSION.SDK_INT >= 23) && !sdCardWritePermission || !phoneSatePermission) {
            requestPermission();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext());
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Both grants lead to initialization; any other result logs a warning and still
            // initializes, so the push SDK starts in every case.
            if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                PushManager.getInstance().initialize(this.getApplicationContext());
            } else {
                ZLog.e("GetuiSdkDemo", "we highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                        + "functions will not work");
                PushManager.getInstance().initialize(this.getApplicationContext());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending run so the jump logic cannot fire after destruction; the fields are
        // nulled only after that.
        handlerJump.removeCallbacks(runnableJump);
        handlerJump = null;
        runnableJump = null;
        instance = null;
        viewWechatLogin = null;
        viewPhoneLogin = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever TimeUtil.invalidClickInterval(500) returns true.
        if (TimeUtil.invalidClickInterval(500)) {
            return;
        }
        if (viewWechatLogin == v){    // 微信
            WXUtil wxUtil = new WXUtil(this);
            wxUtil.wxLogin();
        }else if (viewPhoneLogin == v){    // 手机号
            ActivityJump.toPhoneLogin(this);
        }
    }

    public void alphaAnimation(View view) {
        // Fades the view from fully transparent to opaque over 1200 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        objectAnimator.setDuration(1200).start();
    }

    /**
     * 检查版本信息
     */
    private void checkNewVersion() {
        // 24*60*60*1000 = 86,400,000 ms, so the check runs at most once a day. The time is saved
        // only when the network is available, so an offline launch tries again next time.
        if (System.currentTimeMillis() - SPHelper.make(LoadingActivity.this).getLongData("lastUpdateTime", 0L) >= 24 * 60 * 60 * 1000) {
            if (NetworkUtil.isAvailable(getApplicationContext())) {
                SPHelper.make(LoadingActivity.this).setLongData("lastUpdateTime", System.currentTimeMillis());
                startService (new Intent(LoadingActivity.this, CheckNewVersionService.class));
            }
        }
    }

    /**
     * 获取服务器的通用设置
     */
    private void getCommonSetting() {
        startService (new Intent(LoadingActivity.this, GetCommonSettingService.class));
    }
}
