/*
 * Draws a crop overlay: a translucent dark mask over everything outside a centred box, and a green
 * border around it. The box width equals the view height and its height is 9/16 of that; sizes are
 * recomputed on every draw.
 */
package com.ixvivel.bsxw.view.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
	private Paint paint;// 画笔
	private Paint linePaint;// 线画笔

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	

	int width;
	int height;
	int rW;
	int rH;

	private void init() {
		paint = new Paint();
		// 半透明
		paint.setColor(0x88000000);
		
		linePaint = new Paint();
		linePaint.setColor(0xff26b207);
		linePaint.setStrokeWidth(5);
		linePaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = this.getWidth();
		height = this.getHeight();
		rW = height;
		// E.g. a 1080x810 view gives an 810x455 box spanning x 135 to 945 and y 177 to 632; the
		// four rects cover the top, left, right and bottom strips around it.
		rH = height*9/16;
		
		canvas.drawRect(0, 0, width, (height-rH)/2, paint);// 横向上面
		canvas.drawRect(0, (height-rH)/2, (width-rW)/2, rH+(height-rH)/2, paint);//竖向左边
		canvas.drawRect(rW+(width-rW)/2, (height-rH)/2, width, rH+(height-rH)/2, paint);//竖向右边
		canvas.drawRect(0, rH+(height-rH)/2, width, height, paint);// 横向
		canvas.drawLine((width-rW)/2, (height-rH)/2, rW+(width-rW)/2, (height-rH)/2, linePaint);  
        canvas.drawLine((width-rW)/2, (height-rH)/2, (width-rW)/2, rH+(height-rH)/2, linePaint);
        canvas.drawLine(rW+(width-rW)/2, (height-rH)/2, rW+(width-rW)/2, rH+(height-rH)/2, linePaint);
        canvas.drawLine((width-rW)/2, rH+(height-rH)/2, rW+(width-rW)/2, rH+(height-rH)/2, linePaint);
	}

}
