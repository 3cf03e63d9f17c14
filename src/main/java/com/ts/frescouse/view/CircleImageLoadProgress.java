/*
 * Draws loading progress as a filled pie wedge inside a thin ring centred on a host view, with an
 * optional percentage label. The Drawable level (0 to 10000) sets the sweep and the label, capped
 * at 9900 so the display tops out at 99%. Size comes from the view, read at construction and again
 * in draw while either dimension is zero or less, as before layout.
 */
package com.ts.frescouse.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Locale;

public class CircleImageLoadProgress extends Drawable {

    private View view;
    private Paint circlePaint,ringPaint, textPaint;
    private Rect textBounds;
    private RectF ovalArc;
    private boolean showText;
    private int width, height;

    public CircleImageLoadProgress(View view) {
        init(view, 0xCCFFFFFF, 0xFFFFFFFF, 40, true);
    }

    public CircleImageLoadProgress(View view, int circleColor, int textColor, int textSize, boolean showText) {
        init(view, circleColor, textColor, textSize, showText);
    }

    private void init(View view, int circleColor, int textColor, int textSize, boolean showText) {
        this.view = view;

        this.showText = showText;
        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        ovalArc = new RectF();
        initSize();

        if (showText) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textBounds = new Rect();
        }

        //添加外环
        ringPaint =new Paint();
        // The ring reuses the circle colour, drawn as a 4px outline.
        ringPaint.setColor(circleColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
    }

    private void initSize() {
        height = view.getHeight();
        width = view.getWidth();
        initArc();
    }

    private void initArc() {
        // The wedge box is a square of side width/4 centred on the view, inset 10px per side
        // inside the ring of radius width/8; width 800 and height 600 give left 310, right 490,
        // top 210, bottom 390.
        ovalArc.left = (width * 3 >> 3) + 10;
        ovalArc.right = (width * 5 >> 3) - 10;
        ovalArc.bottom = (height>> 1) + (width >> 3) - 10;
        ovalArc.top = (height>> 1) - (width>> 3) +10;
    }

    @Override
    public void draw(Canvas canvas) {
        if (height <= 0 || width <= 0) initSize();
        // Level 5000 gives a 180 degree sweep and a 50% label.
        int level = getLevel() < 9900 ? getLevel() : 9900;

        // draw outer ring
        canvas.drawCircle(width >> 1, height >> 1, width >> 3, ringPaint);

        // draw circle progress
        canvas.drawArc(ovalArc, 0, 360 * level/ 10000, true, circlePaint);

        if (showText) {
            String str = String.format(Locale.getDefault(), "%d%%", level / 100);
            textPaint.getTextBounds(str, 0, str.length(), textBounds);
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Centres the font's top-to-bottom box vertically; subtracting fm.top, which is
            // negative, moves down to the baseline.
            int baseline = ((height - fm.bottom + fm.top) >> 1)-fm.top;
            canvas.drawText(str, (width >> 1) - (textBounds.width() >> 1), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
