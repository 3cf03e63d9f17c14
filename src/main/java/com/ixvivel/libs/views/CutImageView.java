/*
 * Lets the user pan and pinch-zoom an image behind a fixed crop frame, then reports the framed
 * region in image pixels. setImageViewTouchBase and setFrameRect supply the child view and frame
 * that every other method uses. onTouchEvent moves or scales the child, and on release judgeScale
 * and judgeDrag pull the image back over the frame. getXY reads the child's matrix to turn the
 * frame into a source rectangle.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CutImageView extends RelativeLayout {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	int mode = NONE;

	private ImageViewTouchForCut imageView;
	/**
	 * Set only by setFrameRect, which must run before a gesture ends or getXY is called.
	 */
	private Rect rect; // 正方形框框的大小
	private int physicsWidth; // 框框的宽度
	private int physicsHeight; // 框框的高度
	float xScale;

	public CutImageView(Context context) {
		super(context);
	}

	public CutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before any touch arrives, since touch handling uses the child directly.
	 */
	public void setImageViewTouchBase(ImageViewTouchForCut imageViewTouchBase) {
		removeAllViews();
		imageView = imageViewTouchBase;
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(imageView, params);
	}

	/**
	 * 设置正方向大小
	 */
	public void setFrameRect(int left, int top, int right, int bottom) {
		rect = new Rect(left, top, right, bottom);
		physicsHeight = bottom - top;
		physicsWidth = right - left;
		if (imageView != null) {
			imageView.setFrameRect(left, top, right, bottom);
		}
		invalidate();
	}

	/**
	 * A baseValue of 0 means no pinch distance has been recorded yet for this gesture;
	 * originalScale is the child's scale at the first finger down.
	 */
	float baseValue; // 双指的距离
	float originalScale; // 原始缩放比例

	/**
	 * 脱触屏事件,点击或者滑动均会执行此函数
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			prePointX = event.getX();
			prePointY = event.getY();
			mode = DRAG;
			baseValue = 0;
			originalScale = imageView.getScale();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				if (event.getPointerCount() == 2) {
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					// 两点的距离,这个是默认变量
					float value = (float) Math.sqrt(x * x + y * y);
					// The first two-finger move only records the distance; later moves scale from
					// it, so fingers 200 px apart moving to 300 px zoom to 1.5 times
					// originalScale.
					if (baseValue == 0) {
						baseValue = value;
					} else {
						// 当前距离除以两点的距离
						float scale = value / baseValue;
						// 缩放的倍数
						imageView.zoomTo(originalScale * scale);
					}
				}
			} else if (mode == DRAG) {
				// Deltas are taken from the previous move event, so each move translates only by
				// the new motion.
				distanceX = event.getX() - prePointX;
				distanceY = event.getY() - prePointY;
				prePointX = event.getX();
				prePointY = event.getY();
				// 图片偏移
				imageView.postTranslate(distanceX, distanceY);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 判断图片的缩放倍数
			judgeScale();
			// 判断是否拖拽出正方形
			judgeDrag();
			break;
		}
		super.onTouchEvent(event);
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	private float prePointX;
	private float prePointY;
	private float distanceX;
	private float distanceY;

	/**
	 * 判断是否到临界点，是否需要复原当前图片
	 */
	public void judgeDrag() {
		float imageHeight = imageView.getScale() * imageView.getImageHeight();
		float imageWidth = imageView.getScale() * imageView.getImageWidth();

		// 判断拖拽之后，图片的大小是否大于框框的高度
		if ((int) imageHeight >= physicsHeight) {
			float[] f = new float[9];
			Matrix matrix = imageView.getImageMatrix();
			matrix.getValues(f);
			float transY = f[Matrix.MTRANS_Y];
			float transYUp = transY + imageHeight;
			if (transY >= rect.top) {
				imageView.postTranslateDurY((-transY + rect.top), 200f);
			}
			if (transYUp <= rect.bottom) {
				imageView.postTranslateDurY((rect.bottom - transYUp), 200f);
			}
			if ((int) imageWidth >= physicsWidth) {
				float transX = f[Matrix.MTRANS_X];
				float transXRight = transX + imageWidth;
				if (transX >= rect.left) {
					imageView.postTranslateDurX(-transX + rect.left, 200f);
				}
				if (transXRight <= rect.right) {
					imageView.postTranslateDurX(rect.right - transXRight, 200f);
				}
			}
		}
	}

	/**
	 * 判断图片缩放倍数是否小于1，是的话就要缩放到框框大小
	 */
	public void judgeScale() {
		float imageHeight = imageView.getScale() * imageView.getImageHeight();
		float imageWidth = imageView.getScale() * imageView.getImageWidth();

		// 判断当前缩放的倍数
		float heightRatio = (float) physicsWidth / (float) imageWidth;
		float widthRatio = (float) physicsHeight / (float) imageHeight;

		// 判断缩放的倍数小于1则缩放回原大小
		if (heightRatio > 1 || widthRatio > 1) {
			// A ratio above 1 means the image is smaller than the frame on that axis; for a
			// 200x400 image in a 300x300 frame the ratios are 1.5 and 0.75, so 1.5 is passed with
			// the frame centre.
			float finalRatio = heightRatio > widthRatio ? heightRatio
					: widthRatio;
			imageView.zoomTo(finalRatio, finalRatio, (rect.right + rect.left)
					/ 2, (rect.bottom + rect.top) / 2, true);
		}
	}

	/**
	 * 在屏幕上真实像素点
	 * 
	 * @param xy
	 *            取出点指拉伸缩放完后的四维数组，顺序是{startX,startY,width,height}
	 */
	public void getXY(int[] xy) {
		// Undoes translation and scale: rect.left 100, transX 40 and scale 2 give x 30, and a 300
		// px frame gives width 150. Results are truncated, and xy needs four slots.
		float[] f = new float[9];
		Matrix matrix = imageView.getImageMatrix();
		matrix.getValues(f);
		// 图片偏移位置
		float transY = f[Matrix.MTRANS_Y];
		float transX = f[Matrix.MTRANS_X];
		// 起点X坐标
		xy[0] = (int) ((rect.left - transX) / imageView.getScale());
		// 起点Y坐标
		xy[1] = (int) ((rect.top - transY) / imageView.getScale());
		// 截框实际宽度
		xy[2] = (int) ((rect.right - rect.left) / imageView.getScale());
		// 截框实际高度
		xy[3] = (int) ((rect.bottom - rect.top) / imageView.getScale());
	}

}
