/*
 * Reads the UMENG_CHANNEL meta-data value from this app's own manifest entry and returns it as
 * text, or an empty string when it is absent or the lookup fails.
 */
package com.ixvivel.libs.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * AndroidManifest 中 meta-data 的读取
 */
public class ManifestUtil {

	/**
	 * 友盟渠道号(meta-data UMENG_CHANNEL)，没有则返回""
	 */
	public static String getUmengChanel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf also covers channel values that the manifest parser stored as
				// numbers rather than strings.
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
