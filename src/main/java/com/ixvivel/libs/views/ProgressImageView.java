/*
 * Draws a progress overlay over an ImageView's content. setProgress stores a percentage and
 * requests a redraw. onDraw then shades the part of the view above the filled height with a
 * translucent mask and the filled part below with overColor, and centres the percentage as text. A
 * negative progress, the starting value, draws the plain image only.
 */
package com.ixvivel.libs.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvivel.libs.tools.DisplayUtil;

public class ProgressImageView extends ImageView {
	int width = 0;
	int height = 0;
	Context context = null;
	public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		mPaint = new Paint();
		// The mask is semi-transparent black and the filled area fully transparent, so the
		// finished part shows the image unshaded.
		bgColor = Color.parseColor("#60000000");
		overColor = Color.parseColor("#00000000");
		textColor = Color.parseColor("#ffffffff");
		textSize = DisplayUtil.sp2px(context, 14);
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressImageView(Context context) {
		this(context, null);
	}

	private Paint mPaint;
	
	private int bgColor;
	private int overColor;
	private int textColor;
	private int textSize;
	/**
	 * Any negative value turns the overlay off; values above 100 are not clamped.
	 */
	int progress = -1;
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progress >= 0) {
			// 画遮罩
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(bgColor);
			// The multiplication runs before the integer division, so small percentages are not
			// lost: with height 200 and progress 25, 200*25/100 = 50, so the mask covers 0..150
			// and the filled area 150..200.
			canvas.drawRect(0, 0, getWidth(), getHeight() - getHeight() * progress / 100, mPaint);
			mPaint.setColor(overColor);
			canvas.drawRect(0, getHeight() - getHeight() * progress / 100, getWidth(), getHeight(), mPaint);
			// 画字
			mPaint.setTextSize(textSize);
			mPaint.setColor(textColor);
			mPaint.setStrokeWidth(2);
			Rect bounds = new Rect();
			mPaint.getTextBounds(progress+"%", 0,(progress+"%").length(), bounds);// 获取矩形
			// x centres the measured text width; y is used as the baseline, so the text sits just
			// above the vertical centre.
			canvas.drawText(progress+"%", (getWidth() - bounds.width())/2f , getHeight()/2f ,mPaint);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate lets progress be set from a thread other than the UI thread.
		postInvalidate();
	}

	public void setTextsize(int textsize) {
		// Converts the sp value to pixels; the new size is applied on the next draw.
		this.textSize = DisplayUtil.sp2px(context, textsize);
	}
}
