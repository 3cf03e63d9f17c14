/*
 * Shows a modal progress dialog with a message and a looping animation on an image. The
 * constructor sets the layout and window size and builds a set of a sliding and a fading
 * animation. onStart runs that set and onStop clears it, so it runs only while the dialog is
 * shown. Back presses and outside touches cannot cancel the dialog, but losing window focus closes
 * it.
 */
package com.ixvivel.libs.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.R;
import com.ixvivel.libs.tools.PhoneParams;

public class LoadDialog extends Dialog {

    private ImageView ivProgress;
    private TextView tvProgress;

    private Animation translateAnim;
    private Animation alphaAnim;
    private AnimationSet as;

    public LoadDialog(Activity context) {
        this(context, R.style.DialogStyleNoFullBGChange);
    }

    public LoadDialog(Activity context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_download_layout);
        Window window = getWindow();
        WindowManager.LayoutParams wml = window.getAttributes();
        wml.gravity = Gravity.CENTER;
        // 高度自适应，宽度为屏幕宽度的4/5
        wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Example: a screenWidth of 1080 gives 1080 * 4 / 5f = 864 pixels wide.
        float parentWidth = PhoneParams.getInstance(context).screenWidth * 4 / 5f;
        wml.width = (int) parentWidth;
        ivProgress = (ImageView) findViewById(R.id.dialog_download_layout_progress_iv);
        tvProgress = (TextView) findViewById(R.id.dialog_download_layout_progress);

        as = new AnimationSet(true);
        // Moves the image sideways from 0 to one full parent width, with no vertical movement.
        translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnim.setDuration(2000);
        translateAnim.setRepeatMode(Animation.RESTART);
        // Both animations last 2000 ms and restart forever, so they stay in step and the image
        // fades out as it slides across.
        translateAnim.setRepeatCount(AnimationSet.INFINITE);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        translateAnim.setInterpolator(interpolator);
        as.addAnimation(translateAnim);
        // 创建一个AlphaAnimation动画对象
        alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatMode(Animation.RESTART);
        alphaAnim.setRepeatCount(AnimationSet.INFINITE);
        // 将AlphaAnimation动画对象添加到AnimationSet当中
        as.addAnimation(alphaAnim);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * 给dialog设置要显示的文本
     *
     * @param msg 要显示的文本
     */
    public void setLoadText(String msg) {
        tvProgress.setText(msg);
    }

    /**
     * 给dialog中取消按钮设置监听
     *
     * @param cancelListener 取消按钮的监听，为null时不设置
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        // With null, any listener already on the cancel button stays as it was.
        if (cancelListener != null) {
            findViewById(R.id.dialog_download_layout_cancel).setOnClickListener(cancelListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ivProgress.startAnimation(as);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ivProgress.clearAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 失去焦点时直接关闭对话框
        if (!hasFocus) {
            dismiss();
        }
    }
}
