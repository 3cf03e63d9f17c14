package com.ixvivel.libs.update;

/**
 * One-method callback, run when a download ends in error.
 */
public interface DownErrorListener {

	public void onDownError();

}
