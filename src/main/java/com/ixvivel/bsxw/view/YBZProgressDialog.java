/*
 * Shows a centred progress dialog whose image flips horizontally in a loop while the dialog is
 * started. Touching outside cancels it, and losing window focus dismisses it.
 */
package com.ixvivel.bsxw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixvivel.bsxw.R;

public class YBZProgressDialog extends Dialog {

    private ImageView ivProgress;
    private Animation flipAnim;

    public YBZProgressDialog(Context context) {
        this(context, R.style.DialogStyleNoFullBGNoChange);
    }

    public YBZProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_progress);

        Window window = this.getWindow();
        android.view.WindowManager.LayoutParams wml = window.getAttributes();
        wml.gravity = Gravity.CENTER;

        ivProgress = (ImageView) findViewById(R.id.loadingImageView);
        // Scales x from 1 to -1 about the image centre with y unchanged, so the image mirrors
        // itself over 500 ms and snaps back on each restart.
        flipAnim = new ScaleAnimation(1.0f, -1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipAnim.setDuration(500);
        flipAnim.setRepeatMode(Animation.RESTART);
        flipAnim.setRepeatCount(Animation.INFINITE);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only between onStart and onStop, so nothing animates while the dialog
        // is not shown.
        ivProgress.startAnimation(flipAnim);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ivProgress.clearAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }
}
