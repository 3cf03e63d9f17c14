/*
 * Edit text that shows a clear icon in the right compound-drawable slot only while it has focus
 * and holds text, and empties the text when a touch is released over that icon. Focus changes and
 * text changes both recompute the icon, with the remembered focus flag gating the text path.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvivel.R;

/**
 * 带清除按钮的输入框：有焦点且有文字时右边显示清除图标，点它清空文字
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable clearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A right drawable set in the layout becomes the clear icon; otherwise a default resource
		// is used.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.ic_edittext_close);
		}
		// Bounds are set here because setCompoundDrawables, unlike its intrinsic-bounds variant,
		// draws each drawable with its existing bounds.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// The view registers itself as its own focus listener; a later setOnFocusChangeListener
		// call replaces it and stops the focus-driven updates.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a visible icon reacts; it spans from width minus total right padding to width minus
		// plain right padding, so width 600, right padding 20 and total right padding 80 accept x
		// between 520 and 580.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 抬起的位置在清除图标上
			boolean touchIcon = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchIcon) {
				// Clearing the text fires onTextChanged, which hides the icon while the field is
				// focused.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
