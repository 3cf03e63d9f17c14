/*
 * Looks up this app's own PackageInfo on each call and returns its version code or name,
 * substituting 0 or an empty string when the lookup throws NameNotFoundException.
 */
package com.ixvivel.libs.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前应用版本信息
 */
public class VersionUtil {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Null signals failure to both callers, which map it to their defaults.
			return null;
		}
	}

	/** 当前版本号，获取失败返回0 */
	public static int getCurrentVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 当前版本名，获取失败返回"" */
	public static String getCurrentVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}
}
