/*
 * Demo screen for load progress. The first button loads a progressive image with a custom progress
 * drawable, whose level drives both a shading overlay and the button label. The second button uses
 * the overload without a drawable. The drawable takes its size from draweeView.
 */
package com.ts.frescouse;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.example.frescouse.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class LoadListenerActivity extends BaseActivity {
    SimpleDraweeView draweeView;
    SimpleDraweeView draweeView2;
    Button btnLoad;
    @Override
    public int layout() {
        return R.layout.act_load_listener;
    }

    @Override
    public void initView() {
        draweeView = (SimpleDraweeView) find(R.id.my_image_view);
        draweeView2 = (SimpleDraweeView) find(R.id.my_image_view2);
        btnLoad = (Button) find(R.id.btn_load);
        click(btnLoad);
        click(R.id.btn_load2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_load){
            // This anonymous Drawable is the progress drawable. Its level runs from 0 to 10000,
            // the standard Drawable level range, and both the label and the overlay are derived
            // from it.
            fbitmap.displayWithProgress(draweeView, "http://pooyak.com/p/progjpeg/jpegload.cgi?o=3", new Drawable() {
                private Paint mPaint;
                private Paint mTextPaint;
                private Rect mRect;
                private Rect textBounds;

                @Override
                protected boolean onLevelChange(int level) {
                    // The label shows the raw level, for example 2500/10000 at a quarter, and at
                    // 10000 the second setText replaces it with the finished text.
                    btnLoad.setText(String.format("%d/10000",level));
                    if (level == 10000)
                        btnLoad.setText("加载完毕");
                    return super.onLevelChange(level);
                }

                @Override
                public void draw(Canvas canvas) {
                    // The paints and rects are created on the first draw and then reused. The
                    // left, right and bottom of mRect are fixed at that first draw; only its top
                    // is updated on each frame.
                    if (mPaint == null) {
                        mPaint = new Paint();
                        mPaint.setColor(0x77000000);

                        mTextPaint = new Paint();
                        mTextPaint.setAntiAlias(true);
                        mTextPaint.setColor(0xFFFFFFFF);
                        mTextPaint.setTextSize(40);

                        mRect = new Rect();
                        mRect.left = 0;
                        mRect.right = getIntrinsicWidth();
                        mRect.bottom = getIntrinsicHeight();

                        textBounds = new Rect();
                    }

                    // Dynamically set the top of the rectangle to do the animation
                    mRect.top = getIntrinsicHeight() * getLevel() / 10000;
                    // The shaded rectangle covers the part not yet loaded: with a height of 600
                    // and a level of 2500, the top is 600*2500/10000 = 150, so rows 150 to 600
                    // stay dark. At 10000 the top equals the height and nothing is shaded.
                    canvas.drawRect(mRect, mPaint);

                    // %% prints a literal percent sign, and level/100 turns 2500 into "25%".
                    String text = String.format("%d%%", getLevel() / 100);
                    mTextPaint.getTextBounds(text, 0, text.length(), textBounds);
                    Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
                    // This centres the font box vertically: top is negative and bottom positive,
                    // so with a height of 600, top -38 and bottom 10, the baseline is
                    // (600-10-38)/2+38 = 314 and the box spans 276 to 324, centred on 300.
                    int baseline = (getIntrinsicHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 -
                            fontMetricsInt.top;

                    // In the center of the image
                    canvas.drawText(text, getIntrinsicWidth() / 2 - textBounds.width() / 2, baseline, mTextPaint);
                }

                @Override
                public int getIntrinsicWidth() {
                    return draweeView.getWidth();
                }

                @Override
                public int getIntrinsicHeight() {
                    return draweeView.getHeight();
                }

                // Alpha and colour filter requests are ignored, so the overlay always draws with
                // its own fixed colours.
                @Override
                public void setAlpha(int alpha) {

                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {

                }

                @Override
                public int getOpacity() {
                    return 0;
                }
            });
        }else if (v.getId() == R.id.btn_load2){
            fbitmap.displayWithProgress(draweeView2, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
        }
    }
}
