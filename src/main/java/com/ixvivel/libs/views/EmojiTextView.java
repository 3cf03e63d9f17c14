/*
 * TextView that passes every text it is given through EmojiUtil's text2Emoji and can be set to
 * leave touch events unconsumed.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixvivel.libs.tools.EmojiUtil;

/**
 * 
 *	扩展TextView，用于正常显示表情
 */
public class EmojiTextView extends TextView {
	
	private boolean handleTouch = false;
	
	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean isHandleTouch() {
		return handleTouch;
	}

	public void setHandleTouch(boolean handleTouch) {
		this.handleTouch = handleTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the event can be handled further up the
		// view tree.
		if (handleTouch) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		Spannable span = EmojiUtil.getInstance(getContext()).text2Emoji(text);
		// A null span falls back to the unconverted text.
		if (span != null) {
			super.setText(span, type);
		} else {
			super.setText(text, type);
		}
	}
}
