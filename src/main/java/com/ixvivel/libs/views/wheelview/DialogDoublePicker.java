/*
 * Bottom-anchored dialog wrapping a two-wheel picker with cancel and submit buttons. The styling
 * setters pass straight through to the picker. A submit click hands the picker's two selected
 * values to the registered listener and then dismisses, while cancel only dismisses.
 */
package com.ixvivel.libs.views.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixvivel.R;

/**
 * 双列选择对话框
 *
 */
public class DialogDoublePicker extends Dialog implements View.OnClickListener {
	private DoubleSelectListener doubleSelectListener;
	private DoublePicker picker;
	/**
	 * These tags let the shared click handler tell the two buttons apart.
	 */
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";
	private View rootView;
	private View btnSubmit;
	private View btnCancel;

	public DialogDoublePicker(Context context, int theme) {
		super(context, theme);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// Inflated with no parent, then set below as the whole dialog content.
		rootView = mLayoutInflater.inflate(R.layout.view_wheel_double, null);
		picker = (DoublePicker) rootView.findViewById(R.id.view_wheel_doublepicker);
		btnSubmit = rootView.findViewById(R.id.view_wheel_btn_submit);
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = rootView.findViewById(R.id.view_wheel_btn_cancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		setContentView(rootView);

		Window window = this.getWindow();
		window.setWindowAnimations(R.style.anim_downup_style); // 添加动画
		// The window spans the full width, wraps its content height, sits at the bottom edge and
		// uses the given animation style.
		WindowManager.LayoutParams wml = window.getAttributes();
		wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wml.width = WindowManager.LayoutParams.MATCH_PARENT;
		wml.gravity = Gravity.BOTTOM;
	}

	@Override
	public void onClick(View v) {
		// Any view whose tag is not the cancel tag counts as submit; every click casts its tag to
		// String, so only views tagged here should use this listener.
		if (((String) v.getTag()).equals(TAG_CANCEL)) {
			dismiss();
		} else {
			// Without a listener the selection is dropped, and the dialog still closes.
			if (doubleSelectListener != null) {
				// The array holds the first wheel's number followed by the second wheel's unit,
				// the order getSelectVaule builds.
				doubleSelectListener.onDoubleSelect(picker
						.getSelectVaule());
			}
			dismiss();
		}
	}

	public void setDoubleSelectListener(DoubleSelectListener doubleSelectListener) {
		this.doubleSelectListener = doubleSelectListener;
	}
	
	/**
	 * 设置选中区域字体颜色
	 * @param color
	 */
	public void setSelectedColor(int color){
		picker.setSelectedColor(color);
	}
	
	/**
	 * 设置未选中区域字体颜色
	 * @param color
	 */
	public void setUnSelectColor(int color){
		picker.setUnSelectColor(color);
	}
	
	/**
	 * 设置线的颜色
	 * @param color
	 */
	public void setLineColor(int color){
		picker.setLineColor(color);
	}
	
	/**
	 * 设置直线的宽度
	 * @param dp
	 */
	public void setLineWidth(float dp) {
		picker.setLineWidth(dp);
	}
	
	/**
	 * 设置选中区域字大小
	 * @param dp
	 */
	public void setSelectedTextSize(float dp) {
		picker.setSelectedTextSize(dp);
	}

	/**
	 * 设置非选中区域字大小
	 * @param dp
	 */
	public void setUnSelectTextSize(float dp) {
		picker.setUnSelectTextSize(dp);
	}
	
	/**
	 * 设置左按钮文字颜色
	 * @param color 颜色值
	 */
	public void setButtonColorLeft(int color){
		((Button) btnCancel).setTextColor(color);
	}
	
	/**
	 * 设置右按钮文字颜色
	 * @param color 颜色值
	 */
	public void setButtonColorRight(int color){
		((Button) btnSubmit).setTextColor(color);
	}

	/**
	 * Called once per submit, before the dialog is dismissed.
	 */
	public interface DoubleSelectListener {
		/**
		 * 选择后的冋调
		 */
		public void onDoubleSelect(String item[]);
	}
}
