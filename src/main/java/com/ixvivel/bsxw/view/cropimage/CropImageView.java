/*
 * Lets the user drag a bitmap under a fixed 16:9 crop box and reports which bitmap pixel sits at
 * the box's top-left corner. setImage scales the bitmap so one side fills the box and picks the
 * drag axis. Touch events feed move, which clamps the matrix translation so the box stays covered.
 * getPoint converts that translation back to bitmap coordinates.
 */
package com.ixvivel.bsxw.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvivel.libs.tools.DisplayUtil;

public class CropImageView extends FrameLayout {
	private ImageView iv;
	private ClipView cv;

	private int screenWidth;// 控件宽

	private Bitmap bitmap;
	/** 分别为x，y轴移动距离 */
	private float moveX, moveY, startX, startY;
	/** 手势模式 */
	private int mode;

	private float scale;
	private Matrix matrix;// 保存当前移动后的matrix
	private Matrix savedMatrix;// 每次触发手势时储存的matrix

	private static final int VERTICAL = 0;// 竖向拉伸模式
	private static final int HORIZONTAL = 1;// 横向拉伸模式

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		/* view的大小应该根据需要姜裁剪的图片大小定 */
		screenWidth = DisplayUtil.getScreenWidth(context);

		matrix = new Matrix();
		savedMatrix = new Matrix();

		LayoutParams ivParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ivParams.gravity = Gravity.CENTER;
		LayoutParams cvParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		iv = new ImageView(context);
		cv = new ClipView(context);

		iv.setScaleType(ImageView.ScaleType.MATRIX);
		iv.setLayoutParams(ivParams);
		cv.setLayoutParams(cvParams);
		addView(iv);
		addView(cv);

		initListerner();
	}

	private int limitTop;
	private int limitBottom;
	private int limitLeft;
	private int limitRight;

	/**
	 * 触摸
	 */
	private void initListerner() {
		iv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only down and move change state; the matrix is reapplied on every event, and
				// returning true keeps the later move events coming.
				switch (event.getAction()) {
				// 第一个手指点击屏幕时触发
				case MotionEvent.ACTION_DOWN:
					startY = event.getY();
					startX = event.getX();
					// Saving the down position and matrix lets each move recompute the offset from
					// the drag start instead of adding to the previous move.
					savedMatrix.set(matrix);

					break;

				case MotionEvent.ACTION_MOVE:
					moveY = event.getY();
					moveX = event.getX();
					move();
					break;
				}
				iv.setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * 从控件中获取区域裁剪的起点
	 */
	public Point getPoint() {
		// -------- 1 获取clipview参数
		int height = getHeight();
		// 裁剪框长宽比设置为16：9，可以根据需要定，也可以直接通过ClipView获取
		int rH = height * 9 / 16;
		limitTop = (height - rH) / 2;
		int width = getWidth();
		int rW = getHeight();
		

		limitLeft = (width - rW) / 2;

		// -------- 2 获取坐标点
		float[] values = new float[9];
		matrix.getValues(values);

		// values[2] and values[5] are the x and y translation; the distance to the box edge
		// divided by scale is in bitmap pixels, e.g. translation 100, limitTop 177 and scale 0.5
		// give |(100-177)/0.5| = 154.
		int y = (int) ((values[5] - limitTop) / scale);
		int x = (int) ((values[2] - limitLeft) / scale);
		return new Point(Math.abs(x), Math.abs(y));
	}

	/**
	 * 移动时的位置
	 */
	private void move() {
		if (bitmap == null) {
			return;
		}
		if (mode == VERTICAL) {
			int height = getHeight();
			int rH = height * 9 / 16;

			limitTop = (height - rH) / 2;
			// The y translation at which the scaled bitmap's bottom meets the box bottom; the
			// allowed range is limitBottom to limitTop.
			limitBottom = (int) (height - (height - rH) / 2 - bitmap.getHeight()
					* scale);

			// 如果图片放大后的高度小于裁剪框的高度则不予移动
			if (bitmap.getHeight() * scale <= rH) {
				return;
			}
			float[] values = new float[9];
			savedMatrix.getValues(values);
			float l = moveY - startY;
			// 下移是正，上移是负
			if (l > 0) {
				// A drag that would push the image's top below the box top is cut to stop at
				// limitTop, e.g. translation 177 and drag +50 give l = 0.
				if (values[5] + l > limitTop) {
					l = limitTop - values[5];
				}
			} else {
				if (values[5] + l < limitBottom) {
					l = limitBottom - values[5];
				}
			}
			// 重置，保证每次移动都是从下压时刻开始计算
			matrix.set(savedMatrix);
			matrix.postTranslate(0, l);
		} else {
			// 横向与纵向逻辑依然，仅交换宽高
			int width = getWidth();
			int rW = getHeight();

			limitLeft = (width - rW) / 2;
			limitRight = (int) (width - (width - rW) / 2 - bitmap.getWidth()
					* scale);

			// 如果图片放大后的宽度小于裁剪框的宽度则不予移动
			if (bitmap.getWidth() * scale <= rW) {
				return;
			}
			float[] values = new float[9];
			savedMatrix.getValues(values);
			float l = moveX - startX;
			if (l > 0) {
				if (values[2] + l > limitLeft) {
					l = limitLeft - values[2];
				}
			} else {
				if (values[2] + l < limitRight) {
					l = limitRight - values[2];
				}
			}

			matrix.set(savedMatrix);
			matrix.postTranslate(l, 0);
		}
	}

	/**
	 * 界面设定图片
	 */
	public void setImage(Bitmap bitmap) {
		iv.setImageBitmap(bitmap);
		// 如果图片长宽比小于当前设定的截图比例则按照宽比例放大，反之根据高比例放大
		int oldHeight = bitmap.getHeight();
		// 设定为长宽比例
		int newHeight = bitmap.getWidth() * 9 / 16;

		// 设定比例 适配裁剪框
		if (newHeight <= oldHeight) {
			mode = VERTICAL;
			// 按宽边占满来放大
			scale = ((3 * screenWidth/ 4 * 1.0f)) / bitmap.getWidth();
		} else {
			mode = HORIZONTAL;
			// 按高占满
			scale = (screenWidth * 1.0f * 3 / 4 * 9 / 16)
					/ bitmap.getHeight();
		}

		// Centres the scaled bitmap in the view; in the example dy = (810 - 455.6)/2 ≈ 177.2 and
		// dx = (1080 - 810)/2 = 135.
		float dy = (screenWidth * 1.0f * 3 / 4 - bitmap.getHeight() * scale) / 2;
		float dx = (screenWidth - bitmap.getWidth() * scale) / 2;
		// 居中
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);
		iv.setImageMatrix(matrix);

		// Stored last; until a bitmap is set, move returns at once.
		this.bitmap = bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both incoming measure specs are ignored; the size is always screenWidth by
		// screenWidth*3/4, the area the crop box and limits are computed from.
		int width = screenWidth;
		// 控件长宽比固定为4：3
		int height = screenWidth * 3 / 4;
		int wms = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int hms = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(wms, hms);
	}

}
