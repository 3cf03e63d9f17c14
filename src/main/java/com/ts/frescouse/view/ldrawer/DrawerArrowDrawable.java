package com.ts.frescouse.view.ldrawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.example.frescouse.R;

/**
 * The drawer indicator of the action bar: three bars (the "burger", progress 0) that turn into a
 * back arrow (progress 1) while the drawer opens. Between the two the bars move and the whole icon
 * turns half a circle. The arrow points to the start side, so subclasses tell the layout direction.
 */
public abstract class DrawerArrowDrawable extends Drawable {
    private static final float HALF_TURN = 180f;
    /**
     * The arrow's head strokes lie at 45 degrees, so each has equal x and y parts of length * sin
     * 45 (about 0.7071).
     */
    private static final float SIN_45 = (float) Math.sin(Math.PI / 4);

    private final Resources resources;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private final float barSize;
    private final float topBottomArrowSize;
    private final float middleArrowSize;
    private final float barGap;
    private float progress;

    public DrawerArrowDrawable(Context context) {
        resources = context.getResources();
        size = resources.getDimensionPixelSize(R.dimen.ldrawer_drawableSize);
        barSize = resources.getDimension(R.dimen.ldrawer_barSize);
        topBottomArrowSize = resources.getDimension(R.dimen.ldrawer_topBottomBarArrowSize);
        middleArrowSize = resources.getDimension(R.dimen.ldrawer_middleBarArrowSize);
        float thickness = resources.getDimension(R.dimen.ldrawer_thickness);
        // Strokes are centred on the path, so the distance between bar centre lines is the gap
        // plus one thickness. For example, a gap of 3 and a thickness of 2 gives 5.
        barGap = resources.getDimension(R.dimen.ldrawer_gapBetweenBars) + thickness;
        paint.setColor(resources.getColor(R.color.ldrawer_color));
        // BUTT caps end each stroke exactly at its path ends, so the bar lengths match the
        // dimensions.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /** True when the layout runs right to left: the arrow then points right. */
    public abstract boolean isLayoutRtl();

    /** 0 draws the burger, 1 the back arrow, values between a step of the animation. */
    public void setProgress(float progress) {
        // Progress is clamped to 0..1, so offsets outside that range never over-turn or stretch
        // the bars.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    /** Colour of the bars, given as a colour resource. */
    public void setColor(int colorRes) {
        // This takes a colour resource id, not a colour value.
        paint.setColor(resources.getColor(colorRes));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float p = progress;
        // Drawn around the centre with the arrow pointing right (+x); the half turn makes it point left.
        float middleHalf = lerp(barSize, middleArrowSize, p) / 2f;
        float tipX = middleHalf;
        // top bar: from (-barSize/2, -gap) .. (barSize/2, -gap) to the upper head stroke ending at the tip
        float startX = lerp(-barSize / 2f, tipX - topBottomArrowSize * SIN_45, p);
        float startY = lerp(-barGap, -topBottomArrowSize * SIN_45, p);
        float endX = lerp(barSize / 2f, tipX, p);
        float endY = lerp(-barGap, 0f, p);

        // rewind() keeps the path's storage, since one Path is reused for every frame.
        path.rewind();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        path.moveTo(-middleHalf, 0f);
        path.lineTo(middleHalf, 0f);
        // The bottom bar is the top bar mirrored in the x axis.
        path.moveTo(startX, -startY);
        path.lineTo(endX, -endY);

        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        // The mirror comes before the rotation, so in right-to-left layouts the finished arrow
        // points right.
        if (isLayoutRtl()) {
            canvas.scale(-1f, 1f);
        }
        // At p = 1 the half turn flips the arrow that was drawn pointing +x, so it points to the
        // start side.
        canvas.rotate(HALF_TURN * p);
        canvas.drawPath(path, paint);
        // restore() keeps the translate, mirror and rotation from leaking into the caller's
        // canvas.
        canvas.restore();
    }

    private static float lerp(float from, float to, float t) {
        // At t = 0 this gives from, and at t = 1 it gives to. It is linear in between, for example
        // lerp(4, 10, 0.5) = 7.
        return from + (to - from) * t;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
