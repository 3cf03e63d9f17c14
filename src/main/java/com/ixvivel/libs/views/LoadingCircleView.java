/*
 * Circular progress view: a translucent full ring, a white arc from the top covering the current
 * percentage, and the percentage text centred inside. setMax and setProgress store values and
 * request a redraw through postInvalidate, which may be called off the UI thread.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片加载进度：灰色圆环上画出已加载部分，中间显示百分比
 */
public class LoadingCircleView extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public LoadingCircleView(Context context) {
		super(context);
		init();
	}

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		// Stroke widths and text size are given in dp and converted to pixels with the display
		// density.
		ringPaint.setStrokeWidth(4 * density);
		ringPaint.setColor(Color.parseColor("#66FFFFFF"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(4 * density);
		progressPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		// Shrinking by one stroke width keeps the stroke, which is centred on the oval's edge,
		// inside the view.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// The long multiplication avoids int overflow; example: progress 3000000 of 5000000 gives
		// 60, drawn as a 216-degree sweep starting at -90 degrees, the top. A non-positive max
		// shows 0%.
		int percent = max > 0 ? (int) (progress * 100L / max) : 0;
		canvas.drawArc(oval, -90, 360 * percent / 100f, false, progressPaint);
		// Subtracting half of ascent plus descent centres the glyphs vertically on the view's
		// middle.
		float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(percent + "%", getWidth() / 2f, textY, textPaint);
	}
}
