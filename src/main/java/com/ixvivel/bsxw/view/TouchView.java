/*
 * Makes a view fade out while pressed and fade back in on release or cancel, firing a click on
 * release. Each fade is posted 150 ms later and runs as a 500 ms alpha animator.
 */
package com.ixvivel.bsxw.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivel.libs.tools.ZLog;

/**
 * 对View触摸效果 改变alpha值 完成一个效果
 */
public class TouchView extends View {

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ZLog.e("ACTION_DOWN");

            // Each posted fade starts from its fixed start value, not from the view's current
            // alpha.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alphaAnimation(TouchView.this, 1.0f, 0.0f);
                }
            }, 150);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            ZLog.e("ACTION_UP");
            //如果想有点击事件 可手动调用
            performClick();
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alphaAnimation(TouchView.this, 0.0f, 1.0f);
                }
            }, 150);

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            ZLog.e("ACTION_CANCEL");

            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alphaAnimation(TouchView.this, 0.0f, 1.0f);
                }
            }, 150);

        }


        // Consuming the down event is what makes the view receive the later up and cancel events.
        return true;
    }

    /**
     * The start value applies at once, so a fade-in that begins before the fade-out has finished
     * jumps to alpha 0 first.
     */
    public void alphaAnimation(View view, float start, float end) {
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", start, end);
        animatorAlpha.setDuration(500).start();
    }
}
