// Stand-in for the Yixia VCamera SDK helper com.yixia.weibo.sdk.util.DeviceUtils: device checks (screen width, API level, camera flash, SD card and its free space), done for real.
package com.yixia.weibo.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Android 4.0 (Ice Cream Sandwich) or newer. */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Android 2.3 (Gingerbread) or newer. */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isSupportCameraLedFlash(PackageManager pm) {
        return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** Whether external storage (the SD card) is mounted and writable. */
    public static boolean checkIsHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on external storage, 0 when it is not mounted. */
    public static long freeSpaceOnSd() {
        if (!checkIsHasSdcard()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
