/*
 * Shows a loading dialog four fifths of the screen wide, with progress text and an image that
 * repeatedly slides right while fading out. The constructor sizes the window and builds the
 * animation set once. onStart runs the animation and onStop clears it. Losing window focus
 * dismisses the dialog.
 */
package com.ixvivel.bsxw.view;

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

import com.ixvivel.bsxw.R;
import com.ixvivel.libs.tools.PhoneParams;

public class LoadDialog extends Dialog {

    private ImageView ivProgress;
    private TextView tvProgress;
    private AnimationSet as;
    private Animation translateAnim;
    private Animation alphaAnim;

    public LoadDialog(Activity activity) {
        this(activity, R.style.DialogStyleNoFullBGNoChange);
    }

    public LoadDialog(Activity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.dialog_download_layout);

        Window window = this.getWindow();
        WindowManager.LayoutParams wml = window.getAttributes();
        wml.gravity = Gravity.CENTER;
        wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Four fifths of the screen width, e.g. 1080 px gives 864.
        wml.width = (int) (PhoneParams.getInstance(activity).screenWidth * 4 / 5.0f);

        ivProgress = (ImageView) findViewById(R.id.dialog_download_layout_progress_iv);
        tvProgress = (TextView) findViewById(R.id.dialog_download_layout_progress);

        as = new AnimationSet(true);
        // Moves from x offset 0 to one full parent width with no vertical movement; with the fade
        // below, the image drifts right while vanishing every 2000 ms.
        translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnim.setDuration(2000);
        translateAnim.setRepeatMode(Animation.RESTART);
        translateAnim.setRepeatCount(Animation.INFINITE);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        translateAnim.setInterpolator(interpolator);
        as.addAnimation(translateAnim);

        alphaAnim = new AlphaAnimation(1f, 0f);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatMode(Animation.RESTART);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        as.addAnimation(alphaAnim);

        setCanceledOnTouchOutside(false);
        // Back key and outside touches do not close it; it closes through dismiss, the cancel
        // button listener or loss of focus.
        setCancelable(false);
    }

    public void setLoadText(String text) {
        tvProgress.setText(text);
    }

    /**
     * A null listener is ignored, so any listener set earlier on the cancel view stays.
     */
    public void setCancelListener(View.OnClickListener l) {
        if (l != null) {
            findViewById(R.id.dialog_download_layout_cancel).setOnClickListener(l);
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

    /**
     * Dismisses as soon as the window loses focus, for example when another window appears above
     * it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

}
