/*
 * Bottom-anchored dialog with a single wheel plus cancel and submit buttons. Callers fill the
 * wheel with setData and may choose a start position. On submit, the wheel's selected text goes to
 * SingleSelectListener just before dismissal, while cancel only dismisses. The styling setters
 * forward to the wheel.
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

import java.util.ArrayList;

/**
 * 单列选择对话框
 *
 */
public class DialogSinglePicker extends Dialog implements View.OnClickListener {
	private SingleSelectListener singleSelectListener;
	private WheelView wheelView;
	private View rootView;
	private View btnSubmit;
	private View btnCancel;
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";

	/**
	 * Builds no content view, so the wheel and buttons stay null; the setters and click handling
	 * in this class rely on the themed constructor.
	 */
	public DialogSinglePicker(Context context) {
		super(context);

	}

	public DialogSinglePicker(Context context, int theme) {
		super(context, theme);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// Inflated without a parent and installed further down as the dialog content.
		rootView = mLayoutInflater.inflate(R.layout.view_wheel_single, null);
		btnSubmit = rootView.findViewById(R.id.view_wheel_btn_submit);
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = rootView.findViewById(R.id.view_wheel_btn_cancel);
		btnCancel.setTag(TAG_CANCEL);
		wheelView = (WheelView) rootView.findViewById(R.id.view_wheel_single);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		setContentView(rootView);

		Window window = this.getWindow();
		window.setWindowAnimations(R.style.anim_downup_style); // 添加动画
		// Full-width, content-height window attached to the bottom edge with the slide animation
		// style.
		WindowManager.LayoutParams wml = window.getAttributes();
		wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wml.width = WindowManager.LayoutParams.MATCH_PARENT;
		wml.gravity = Gravity.BOTTOM;
		
	}

	@Override
	public void onClick(View v) {
		// The tag is checked only against cancel; any other tag, including submit, reports the
		// selection.
		if (((String) v.getTag()).equals(TAG_CANCEL)) {
			dismiss();
		} else {
			if (singleSelectListener != null) {
				// Passes whatever text the wheel has selected at click time, and the dialog then
				// closes either way.
				singleSelectListener.onSingleSelect(wheelView.getSelectedText());
			}
			dismiss();
		}
	}

	public void setData(ArrayList<String> list) {
		// A null list is ignored, so the wheel keeps its current data.
		if (list != null) {
			wheelView.setData(list);
		}
	}

	public void setDefaultSelect(int position) {
		wheelView.setDefault(position);
	}

	public void setSingleSelectListener(SingleSelectListener singleSelectListener) {
		this.singleSelectListener = singleSelectListener;
	}
	
	/**
	 * 设置选中区域字体颜色
	 * @param color
	 */
	public void setSelectedColor(int color){
		wheelView.setSelectedColor(color);
	}
	
	/**
	 * 设置未选中区域字体颜色
	 * @param color
	 */
	public void setUnSelectColor(int color){
		wheelView.setNormalColor(color);
	}
	
	/**
	 * 设置线的颜色
	 * @param color
	 */
	public void setLineColor(int color){
		wheelView.setLineColor(color);
	}
	
	/**
	 * 设置直线的宽度
	 * @param dp
	 */
	public void setLineWidth(float dp) {
		wheelView.setLineWidth(dp);
	}
	
	/**
	 * 设置选中区域字大小
	 * @param dp
	 */
	public void setSelectedTextSize(float dp) {
		wheelView.setSelectedFont(dp);
	}

	/**
	 * 设置非选中区域字大小
	 * @param dp
	 */
	public void setUnSelectTextSize(float dp) {
		wheelView.setNormalFont(dp);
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
	 * Called on submit with the single selected text.
	 */
	public interface SingleSelectListener {
		/**
		 * 选择后的冋调
		 */
		public void onSingleSelect(String item);
	}
}
