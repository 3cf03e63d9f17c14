/*
 * Draws a loading picture: a house bitmap, a sun circle centred on the house's top-right corner,
 * and rays around the sun that rotate. init decodes the bitmap and derives the sun size from it,
 * and onSizeChanged records the smaller side; onDraw uses both. startAnim drives offsetSpin
 * through a repeating animator whose updates redraw the view, and stopAnim resets it.
 */
package com.ixvivel.bsxw.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixvivel.bsxw.R;

public class LoadingView extends View {
    private float mWidth = 0;
    private float sunRadius;
    private float strokeWidth = 0;

    private Paint mPaint;


    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // mWidth keeps the smaller side, e.g. a 300x200 view gives 200.
        if (w > h) {
            mWidth = h;
        } else {
            mWidth = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin down so the house's bottom meets the bottom of the square of side
        // mWidth; y=0 is then the house's top edge.
        canvas.translate(0, mWidth - houseHeight);

        canvas.drawCircle(houseWidth, 0, sunRadius, mPaint);

        drawSunshine(canvas);

        canvas.drawBitmap(houseBitmap, null, houseRectF, null);
    }

    private Bitmap houseBitmap;
    private ValueAnimator spinAnima;
    private float offsetSpin;
    private final float SUNSHINE_SEPARATIO_ANGLE = 45;
    /**
     * Field initializers run after super returns in the three-argument constructor, so getContext
     * already works here.
     */
    private final float SUNSHINE_LINE_LENGTH = dip2px(10);
    private final float SPACE_SUNSHINE = dip2px(6);
    private int houseHeight;
    private int houseWidth;
    private RectF houseRectF;


    private void init() {
        strokeWidth = dip2px(2);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // One paint serves the filled sun and the rays; stroke width and round cap only matter for
        // the lines.
        mPaint.setColor(0xfff2a172);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.RGB_565;

        houseBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_loading_house, op);

        houseHeight = houseBitmap.getHeight();
        houseWidth = houseBitmap.getWidth();
        // A quarter of the house height, e.g. 120 px gives 30.
        sunRadius = houseHeight >> 2;
        houseRectF = new RectF(0, 0, houseWidth, houseHeight);


    }

    public void startAnim() {
        // Stopping first keeps a second call from leaving an older animator running.
        stopAnim();
        startSpinAnima();
    }

    public void stopAnim() {
        if (spinAnima != null) {
            this.clearAnimation();
            offsetSpin = 0;
            // The repeat count drops to 0 before cancel and end so the animator does not restart;
            // offsetSpin returns to 0 for the next draw.
            spinAnima.setRepeatCount(0);
            spinAnima.cancel();
            spinAnima.end();
        }
    }

    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest, e.g. 10 dp at density 3.0 gives 30.5,
        // which truncates to 30.
        return (int) (dpValue * scale + 0.5f);
    }

    private void startSpinAnima() {
        spinAnima = ValueAnimator.ofFloat(0F, 360F);
        spinAnima.setRepeatCount(ValueAnimator.INFINITE);
        // One full turn per 12000 ms at constant speed, i.e. 30 degrees per second.
        spinAnima.setDuration(12000);
        spinAnima.setInterpolator(new LinearInterpolator());
        spinAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetSpin = Float.parseFloat(animation.getAnimatedValue()
                        .toString());
                postInvalidate();
            }
        });
        if (!spinAnima.isRunning()) {
            spinAnima.start();
        }
    }

    private double sunshineStartX;
    private double sunshineStartY;
    private double sunshineStopX;
    private double sunshineStopY;

    private void drawSunshine(Canvas canvas) {

        // The compound assignment casts the float step back to int, so i takes 0, 45, ... 360.
        for (int i = 0; i <= 360; i += SUNSHINE_SEPARATIO_ANGLE) {

            // Each ray runs along angle i+offsetSpin from radius sunRadius+6dp to 10dp further
            // out, about (houseWidth, 0); angle 90 with offset 0 points straight down, since
            // canvas y grows downward.
            sunshineStartX = Math.cos(Math.toRadians(i
                    + offsetSpin))
                    * (sunRadius + SPACE_SUNSHINE) + houseWidth;
            sunshineStartY = Math.sin(Math.toRadians(i + offsetSpin))
                    * (sunRadius + SPACE_SUNSHINE);

            sunshineStopX = Math.cos(Math.toRadians(i + offsetSpin))
                    * (sunRadius + SPACE_SUNSHINE + SUNSHINE_LINE_LENGTH) + houseWidth;
            sunshineStopY = Math.sin(Math.toRadians(i + offsetSpin))
                    * (sunRadius + SPACE_SUNSHINE + SUNSHINE_LINE_LENGTH);

            canvas.drawLine((float) sunshineStartX,
                    (float) sunshineStartY,
                    (float) sunshineStopX,
                    (float) sunshineStopY,
                    mPaint);
        }
    }


}
