/*
 * Declares the two callbacks that report a share's success or failure.
 */
package com.ixvivel.libs.share;

public interface ShareInterface {

	public abstract void shareSucceed();

	public abstract void shareErr();

}
