/*
 * Reports whether the package named in isQQClientAvailable is installed, treating
 * NameNotFoundException from the package manager as not installed.
 */
package com.ixvivel.libs.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用相关工具类
 */
public class PackageUtil {

	/**
	 * 判断手机上是否安装了QQ
	 */
	public static boolean isQQClientAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
