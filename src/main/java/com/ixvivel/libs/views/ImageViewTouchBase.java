/*
 * Image view drawn through a matrix composed of two parts: a base matrix that fits and centres the
 * drawable, and a user matrix holding pinch zoom and drag. Touch handling updates the user matrix,
 * center() then pulls the composed image back so it covers or stays centred in the view, and
 * setImageMatrix applies the result. Changing the image resets the user matrix, and layout changes
 * rebuild the base matrix.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可以两指缩放的ImageView：图片先居中适应控件，两指缩放在1到3倍之间，放大后可以单指拖动
 */
public class ImageViewTouchBase extends ImageView {

	private static final float MAX_SCALE = 3f;

	/** 居中适应控件的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];

	private float lastDistance;
	private float lastX, lastY;
	private boolean zooming;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The guard covers a call from the superclass constructor, which runs before this class's
		// field initializers.
		if (suppMatrix == null) {
			return;
		}
		suppMatrix.reset();
		setupBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		suppMatrix.reset();
		setupBaseMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			setupBaseMatrix();
		}
	}

	private void setupBaseMatrix() {
		Drawable d = getDrawable();
		baseMatrix.reset();
		// Without a drawable, a laid-out view or a positive intrinsic size, the base stays
		// identity and no division by zero occurs.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			setImageMatrix(getImageViewMatrix());
			return;
		}
		float w = d.getIntrinsicWidth();
		float h = d.getIntrinsicHeight();
		// Example: a 2000x1000 image in a 1080x1920 view scales by min(0.54, 1.92) = 0.54 to
		// 1080x540 and is shifted down by (1920 - 540) / 2 = 690.
		float scale = Math.min(getWidth() / w, getHeight() / h);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
		setImageMatrix(getImageViewMatrix());
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** 当前的缩放倍数(相对居中适应时) */
	protected float getScale() {
		suppMatrix.getValues(matrixValues);
		// Only the X scale is read because zooming here always scales both axes equally; 1 means
		// the fitted size.
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastDistance = distance(event);
				zooming = true;
			}
			return true;
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// 放大时自己处理拖动，不交给父控件(Gallery)翻页
			if (getScale() > 1f && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float distance = distance(event);
				if (lastDistance > 0) {
					float factor = distance / lastDistance;
					// The target scale is clamped to [1, MAX_SCALE] and the factor recomputed from
					// it; example: scale 2.5 with fingers spreading by 1.4 would reach 3.5, so the
					// target is 3 and the applied factor 1.2, pivoting on the midpoint between the
					// fingers.
					float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
					factor = target / getScale();
					suppMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					center();
					setImageMatrix(getImageViewMatrix());
				}
				// Updated on every move, so each factor is relative to the previous move rather
				// than to the start of the pinch.
				lastDistance = distance;
				return true;
			} else if (!zooming && getScale() > 1f) {
				// Dragging applies only when zoomed in and not pinching, and center() then undoes
				// any part of the move that would expose empty space.
				suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				center();
				setImageMatrix(getImageViewMatrix());
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			zooming = false;
			// Picks the finger that stays down, assuming two pointers; resetting lastX and lastY
			// to it keeps the following drag from jumping.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			zooming = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 不让图片边缘离开控件：小于控件时居中，大于控件时不露出空白 */
	private void center() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = 0, dy = 0;
		// Example: in a 1080-wide view an image mapped 800 wide at left 100 moves by (1080 - 800)
		// / 2 - 100 = 40; a 2000-wide image at left 50 moves by -50 so its edge meets the view's
		// edge.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
