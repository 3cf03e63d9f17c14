/*
 * Builds a bottom-anchored picker dialog with camera, photos and cancel buttons that all report to
 * one click listener from the caller. The short form delegates with no dismiss listener. The full
 * form inflates the layout, wires the buttons, creates the styled dialog and then adjusts its
 * window.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.ixvivel.R;

/**
 * 需要camera和photos两个功能的dialog为统一进行封装
 */
public class DialogForImage {

	/**
	 * 制作用于获取相机或图库的dialog
	 * @param context 启动dialog的activity
	 * @param onClickListener 点击事件的监听
	 * @return 生成的对话框
	 */
	public static Dialog makeDialogForGetPic(Activity context, OnClickListener onClickListener) {
		// With a null dismiss listener, nothing is told when the dialog closes.
		return makeDialogForGetPic(context, onClickListener, null);
	}

	/**
	 * 制作用于获取相机或图库的dialog
	 * @param context 启动dialog的activity
	 * @param onClickListener 点击事件的监听
	 * @param onDismissListener 撤销事件的监听
	 * @return 生成的对话框
	 */
	public static Dialog makeDialogForGetPic(Activity context, OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener) {

		View viewForGetPic = context.getLayoutInflater().inflate(R.layout.dialog_for_getpic_layout, null);

		// One listener serves all three buttons, so it must tell them apart by view id; nothing
		// here dismisses the dialog on click.
		viewForGetPic.findViewById(R.id.dialog_for_getpic_btn_camera).setOnClickListener(onClickListener);

		viewForGetPic.findViewById(R.id.dialog_for_getpic_btn_photos).setOnClickListener(onClickListener);

		viewForGetPic.findViewById(R.id.dialog_for_getpic_btn_cancle).setOnClickListener(onClickListener);

		Dialog dialogForGetPic = new Dialog(context, R.style.DialogStyleNoFullBGChange);
		dialogForGetPic.setContentView(viewForGetPic);
		// A touch outside closes the dialog, and that also fires the dismiss listener.
		dialogForGetPic.setCanceledOnTouchOutside(true);
		dialogForGetPic.setOnDismissListener(onDismissListener);
		setDialogWindowParamsBottom(dialogForGetPic.getWindow());

		return dialogForGetPic;
	}

	/**
	 * 动态设置dialog在屏幕底部，上下非全屏
	 * @param window dialog的Window对象，主要用来设置非全屏
	 */
	private static void setDialogWindowParamsBottom(Window window) {
		window.setWindowAnimations(R.style.AnimBottom);
		// Full width, content height and bottom gravity pin the dialog to the screen bottom, and
		// the window animation set above plays as it shows and hides.
		WindowManager.LayoutParams wml = window.getAttributes();
		wml.width = WindowManager.LayoutParams.MATCH_PARENT;
		wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wml.gravity = Gravity.BOTTOM;
	}
}
