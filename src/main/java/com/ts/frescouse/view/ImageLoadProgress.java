/*
 * Overlays a SimpleDraweeView with a translucent band that grows down from the top edge as the
 * Drawable level rises, plus an optional centred percentage label. The level is capped at 9900, so
 * the band never covers the whole view and the label stops at 99%. The view's size is read at
 * construction and again on each level change while still zero or less; draw uses whatever size
 * was last read.
 */
package com.ts.frescouse.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

public class ImageLoadProgress extends Drawable {

    private SimpleDraweeView draweeView;
    private Paint bgPaint, textPaint;
    private Rect bgRect, textBounds;
    private boolean showText;
    private int width, height;

    public ImageLoadProgress(SimpleDraweeView draweeView) {
        init(draweeView, 0x77000000, 0xFFFFFFFF, 40, true);
    }

    public ImageLoadProgress(SimpleDraweeView draweeView, int bgColor, int textColor, int textSize, boolean showText) {
        init(draweeView, bgColor, textColor, textSize, showText);
    }

    private void init(SimpleDraweeView draweeView, int bgColor, int textColor, int textSize, boolean showText) {
        this.draweeView = draweeView;
        this.showText = showText;
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgRect = new Rect();
        // top stays 0 from the new Rect, so only right and bottom change later.
        bgRect.left = 0;
        initSize();

        if (showText) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textBounds = new Rect();
        }
    }

    private void initSize() {
        height = draweeView.getHeight();
        width = draweeView.getWidth();
        bgRect.right = width;
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (height <= 0 || width <= 0) initSize();
        return super.onLevelChange(level);
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel() < 9900 ? getLevel() : 9900;
        // For example, height 400 at level 2500 gives bottom 100, a quarter of the view.
        bgRect.bottom = height * level / 10000;
        canvas.drawRect(bgRect, bgPaint);

        if (showText) {
            String str = String.format(Locale.getDefault(), "%d%%", level / 100);
            textPaint.getTextBounds(str, 0, str.length(), textBounds);
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Places the baseline so the font's top-to-bottom box is centred vertically; the label
            // is centred horizontally from its measured width.
            int baseline = (height - fm.bottom + fm.top) / 2 - fm.top;
            canvas.drawText(str, width / 2 - textBounds.width() / 2, baseline, textPaint);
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
