/*
 * Shows one prompt dialog at a time, with a message, an optional title, an OK button and an
 * optional cancel button, sized to four fifths of the screen width. Every overload funnels into
 * the eleven-argument showDialog, which inflates the layout and wires the clicks. The buttons and
 * close image cancel through cancelDialog and then call the shared listener. The static dialog and
 * isShowing fields hold the current dialog, and isShowing makes further calls return at once until
 * the dialog is cancelled or its window detaches.
 */
package com.ixvivel.libs.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

public class DialogUtil {
	
	/**
	 * The most recently built dialog, which cancelDialog acts on.
	 */
	private static Dialog dialog = null;
	
	public static void showDialog(Activity c, int msgRes){
		String msg = c.getString(msgRes);
		showDialog(c, msg);
	}

	public static void showDialog(Activity c, String msg) {
		// A single OK button labelled 确定, with no click listener.
		showDialog(c, msg, "确定", null, null);
	}

	/**
	 * Resource ids are resolved first, and a failed lookup is printed and nothing is shown.
	 */
	public static void showDialog(Activity c, int msgRes, int okName, int cancelName, View.OnClickListener listener) {
		try {
			String msg = c.getString(msgRes);
			String okName_ = c.getString(okName);
			String cancelName_ = c.getString(cancelName);
			showDialog(c, msg, okName_, cancelName_, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showDialog(Activity c, String msg, String okName, String cancelName, View.OnClickListener listener) {
		// Defaults to an empty title, which stays hidden, a cancelable dialog, a message that is
		// not forced left, and no close image.
		showDialog(c, "", msg, okName, cancelName, listener, true, false);
	}
	
	public static void showDialog(Activity c, String msg, String okName, View.OnClickListener listener) {
		showDialog(c, "", msg, okName, null, listener, true, false);
	}

	public static void showDialog(Activity c, String title, String msg, String okName, String cancelName, View.OnClickListener listener) {
		showDialog(c, title, msg, okName, cancelName, listener, true, false);
	}

	public static void showDialog(Activity c, String title, String msg, String okName, String cancelName, View.OnClickListener listener, boolean isCancelable) {
		showDialog(c, title, msg, okName, cancelName, listener, isCancelable, false);
	}
	
	public static void showDialog(Activity c, String title, String msg, String okName, String cancelName, View.OnClickListener listener, boolean isCancelable, boolean isLeftAlign) {
		showDialog(c, title, msg, okName, cancelName, listener, isCancelable, isLeftAlign, false, false, null);
	}
	
	
	public static void showDialog(Activity c, String msg, String okName, String cancelName, View.OnClickListener listener, boolean isShowCloseImage) {
		showDialog(c, null, msg, okName, cancelName, listener, true, false, isShowCloseImage, false, null);
	}
	
	/** 对话框被取消时是否finish调用showDialog的Activity */
	private static boolean backFinishActivity;
	/**
	 * True from the start of a showDialog call until the dialog is cancelled, its window detaches
	 * or cancelDialog runs, which keeps dialogs from stacking.
	 */
	private static boolean isShowing;
	@SuppressLint("InflateParams")
	public static void showDialog(final Activity c, final String title, String msg, String okName, String cancelName, final View.OnClickListener listener, final boolean isCancelable, final boolean isLeftAlign,final boolean isShowCloseImage,boolean finishActivity, final DialogInterface.OnCancelListener cancelListener) {
		if (isShowing)
			return;

		// Stored statically because the cancel listener reads it after this call returns. Each
		// button clears it first, so only cancellations not started by a button, such as the back
		// key, finish the Activity.
		backFinishActivity = finishActivity;
		
		isShowing = true;
		
		if (msg == null)
			msg = "";
		
		try {
			dialog = new Dialog(c, R.style.DialogStyleNoFullBGChange);
			
			LayoutInflater mInflater = LayoutInflater.from(c);
			View view = mInflater.inflate(R.layout.dialog_prompt_layout, null);
			
			TextView tvMsg = (TextView) view.findViewById(R.id.dialog_prompt_tv_msg);
			TextView btnOK = (TextView) view.findViewById(R.id.dialog_prompt_btn_ok);
			TextView btnCancel = (TextView) view.findViewById(R.id.dialog_prompt_btn_cancel);
			if(!TextUtils.isEmpty(title)){
				TextView tvTitle = (TextView) view.findViewById(R.id.dialog_prompt_tv_title);
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}
			if (isLeftAlign) {
				tvMsg.setGravity(Gravity.LEFT);
			}
			if(isShowCloseImage){
				view.findViewById(R.id.dialog_prompt_iv_close).setVisibility(View.VISIBLE);
				view.findViewById(R.id.dialog_prompt_iv_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backFinishActivity = false;
						cancelDialog();
						if (listener != null)
							listener.onClick(v);
					}
				});
			}
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backFinishActivity = false;
					cancelDialog();
					if (listener != null)
						listener.onClick(v);
				}

			});
			// For example, a 1080 px wide screen gives an 864 px dialog.
			int width = (int) (PhoneParams.getInstance(c).screenWidth * 4 / 5f);
			
			tvMsg.setText(msg);

			btnOK.setText(okName);
			// With no cancel label, the cancel button and its spacer are removed and OK takes half
			// the dialog width, 432 px on that screen.
			if (TextUtils.isEmpty(cancelName)) {	
				btnCancel.setVisibility(View.GONE);
				view.findViewById(R.id.dialog_prompt_btn_space).setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/2, LinearLayout.LayoutParams.WRAP_CONTENT);
				btnOK.setLayoutParams(params);
			} else {
				btnCancel.setText(cancelName);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backFinishActivity = false;
						cancelDialog();
						if (listener != null)
							listener.onClick(v);
					}
				});
			}
			
			dialog.setContentView(view);
			dialog.setCancelable(isCancelable);
			// cancelDialog's cancel() also lands here, so button clicks reset isShowing and reach
			// cancelListener through this path, with backFinishActivity already false.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isShowing = false;
					if (cancelListener != null)
						cancelListener.onCancel(dialog);
					if(backFinishActivity){
						c.finish();
					}
				}
			});
			
			Window window = dialog.getWindow();
			final Dialog shown = dialog;
			window.getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					// Clears the flag only if no newer dialog has replaced this one, so a late
					// detach of an old window cannot unblock a dialog still on screen.
					if (dialog == shown)
						isShowing = false;
				}
			});

			WindowManager.LayoutParams wml = window.getAttributes();
			wml.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			wml.width = width;
			
			// A finishing Activity gets no dialog, and the flag is released so that later calls
			// are not blocked.
			if (c.isFinishing()) {//如果Activity正在结束
				isShowing = false;
			} else {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void cancelDialog(){
		try {
			// Uses cancel rather than dismiss so the cancel listener runs. isShowing is cleared
			// even when no dialog is visible.
			if(dialog!=null&&dialog.isShowing()){
				dialog.cancel();
			}
			isShowing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
