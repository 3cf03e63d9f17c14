/*
 * Lazily created singleton that keeps the application context and answers network availability by
 * delegating to NetworkUtil.isAvailable.
 */
package com.ixvivel.libs.tools;

import android.content.Context;

/**
 * 网络状态
 */
public class NetInfoParams {

	private static NetInfoParams instance;
	private Context mContext;

	private NetInfoParams(Context context) {
		// Keeping the application context rather than the caller's stops the static instance from
		// holding on to an Activity.
		mContext = context.getApplicationContext();
	}

	public static NetInfoParams getInstacne(Context context) {
		if (instance == null) {
			instance = new NetInfoParams(context);
		}
		return instance;
	}

	/** 网络是否可用 */
	public boolean isAvailable() {
		return NetworkUtil.isAvailable(mContext);
	}
}
