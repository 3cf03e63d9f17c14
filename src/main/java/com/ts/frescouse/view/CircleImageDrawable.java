/*
 * Paints a bitmap as a filled circle. The bitmap becomes a shader on an anti-aliased paint.
 * onBoundsChange sets the shader's matrix so the bitmap covers the bounds, centre-cropped. draw
 * fills the largest circle centred in the bounds with that paint. Alpha and colour filter are set
 * on the same paint.
 */
package com.ts.frescouse.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to the largest circle that fits the bounds (the bitmap is scaled to cover
 * the circle and centred).
 */
public class CircleImageDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint;
    private final BitmapShader shader;
    private final Matrix matrix = new Matrix();

    public CircleImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP would repeat edge pixels beyond the bitmap, but because the matrix scales the
        // bitmap to cover the bounds, the circle never reaches past it.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The larger factor makes the shorter side fill the bounds and crops the other. Example:
        // bounds 100×100 and bitmap 200×100 give max(0.5, 1.0) = 1. The x offset is (100 − 200)/2
        // = −50 and y is 0, so the middle 100 columns show.
        float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius comes from the shorter side, so a non-square bound gets an inscribed circle
        // with empty space on the longer axis.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is a square of the bitmap's shorter side, matching the circle's
        // diameter at scale 1.
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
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
    public int getOpacity() {
        // Translucent because everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
