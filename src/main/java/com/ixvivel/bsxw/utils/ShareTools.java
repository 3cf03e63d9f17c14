/*
 * Singleton wrapper around the base share dialog that tells one listener when the dialog closes.
 * getInstance lazily creates the single instance with double-checked locking. showShareDialog lets
 * the base class fill shareDialog, then attaches a dismiss hook that forwards to whichever
 * listener is set when the dialog closes.
 */
package com.ixvivel.bsxw.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixvivel.libs.share.BaseShareTools;

public class ShareTools extends BaseShareTools {
	private static ShareTools instance = null;
	private DialogDismisListener dismissListener;

	private ShareTools() {
	}

	public static ShareTools getInstance() {
		if (instance == null) {
			synchronized (ShareTools.class) {
				if (instance == null) {
					instance = new ShareTools();
				}
			}
		}
		return instance;
	}

	public void setDismissListener(DialogDismisListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	public void dismissDialog() {
		// Does nothing if no dialog has been shown or it is already hidden.
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}	
	}
	

	@Override
	public void showShareDialog(Activity mActivity, String shareUrl,
			String title, String description, String imageUrl) {
		super.showShareDialog(mActivity, shareUrl, title, description, imageUrl);
		// This is attached after the base call so it targets the dialog left in shareDialog. It
		// replaces any OnDismissListener already set on that dialog.
		shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}


	public interface DialogDismisListener{
		public void onDismiss();
	}

}
