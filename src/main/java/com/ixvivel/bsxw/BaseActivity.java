package com.ixvivel.bsxw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ixvivel.bsxw.ui.ActivityJump;

/**
 * Activity基类：BaseFragmentActivity的框架，另有视频上传状态的悬浮条（同BaseFragment）
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    protected ViewStub vsSuspendLayout;// 上传状态悬浮节点
    protected ViewGroup vgSuspendLayout;// 上传状态悬浮总的ViewGroup
    protected TextView tvSuspendInfo;// 上传状态文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must hold R.id.base_suspend_line by now; initSuspendView inflates it
        // with no null check.
        vsSuspendLayout = (ViewStub) findViewById(R.id.base_suspend_line);
        // Registered on this activity and unregistered in onDestroy; a subclass that has no use for
        // the bar may unregister it first, so the unregister there tolerates that.
        registerReceiver(receiverSuspendChanged, new IntentFilter("com.ixvivel.bsxwupload_video_status_changed"));
        // Shows the current status at creation, so an upload that began before this screen opened
        // is shown without waiting for the next broadcast.
        showSuspendStatus();
    }

    /**
     * Fires on the upload status broadcast and reads the status text from the application, not
     * from the intent.
     */
    protected BroadcastReceiver receiverSuspendChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSuspendStatus();
        }
    };

    /**
     * A non-empty upload status text inflates the suspend bar on first use and shows it, an empty
     * one hides it only if it was ever inflated.
     */
    private void showSuspendStatus() {
        if (!TextUtils.isEmpty(app.videoUploadStatusText)) {
            initSuspendView();
            // Set visible every time, because an earlier empty text may have hidden the bar.
            vgSuspendLayout.setVisibility(View.VISIBLE);
            tvSuspendInfo.setText(app.videoUploadStatusText);
        } else {
            // Null means the stub was never inflated, so there is nothing to hide.
            if (vgSuspendLayout != null)
                vgSuspendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A ViewStub can be inflated only once; the null check keeps later calls from inflating it
     * again.
     */
    protected void initSuspendView() {
        if (vgSuspendLayout == null) {
            vgSuspendLayout = (ViewGroup) vsSuspendLayout.inflate();
            tvSuspendInfo = (TextView) vgSuspendLayout.findViewById(R.id.page_tv_suspend_text);

            tvSuspendInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSuspendClicked();
                }
            });
        }
    }

    /**
     * Opens the upload manager by default; subclasses may override it.
     */
    protected void onSuspendClicked() {
        ActivityJump.toMVUploadManage(this, null);
    }

    /**
     * 页面已结束时，不再回调网络结果
     */
    @Override
    public boolean disableListener() {
        return isFinishing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiverSuspendChanged);
        } catch (Exception e) {

        }
    }
}
