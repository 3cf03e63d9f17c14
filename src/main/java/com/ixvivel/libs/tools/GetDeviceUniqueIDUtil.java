/*
 * Returns an identifier for the device, trying the telephony device ID first, then the Wi-Fi MAC
 * address, and finally a random id that is generated once and kept in SharedPreferences.
 * getDeviceUniqueId tries the telephony ID and hands off to getMacAddress when that ID is empty or
 * looks like an emulator value. getMacAddress returns the MAC in lower case without colons, or the
 * stored id. Both of its fallbacks read and write the same preferences file and key, so once the
 * id is written, later calls return the same value.
 */
package com.ixvivel.libs.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 获取设备ID，获取失败则获取mac address,转换为小写字母并忽略":"
 */
public class GetDeviceUniqueIDUtil {

    public static String getDeviceUniqueId(Context context) {
        String uniqueId = null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            uniqueId = tm.getDeviceId();
        } catch (Exception e) {
            // 无读取手机状态权限或API 29以上
            uniqueId = null;
        }
        // 剔除模拟器串号
        if (uniqueId != null && uniqueId.contains("00000000000000")) {
            uniqueId = null;
        }

        // isEmpty treats both null and "" as missing, so an empty telephony ID also falls through
        // to the MAC path.
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = getMacAddress(context);
        }
        return uniqueId;
    }


    /**
     * 获取设备MAC地址
     */
    @SuppressLint("DefaultLocale")
    private static String getMacAddress(Context context) {

        // 基于wifi的获取
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = (wm == null) ? null : wm.getConnectionInfo();
        if (wi != null) {
            String mac = wi.getMacAddress();
            // mac地址为null或为系统固定占位地址时使用本地保存的id
            if (mac == null || "02:00:00:00:00:00".equals(mac)) {
                // The file name is the package name followed by the key, and mode 0 keeps the file
                // private to the app; the else branch opens the same file, so both paths share one
                // id.
                SharedPreferences share = context.getSharedPreferences(context.getPackageName().toString() + DEVICEUNIQUEIDKEY, 0);
                String id = share.getString(DEVICEUNIQUEIDKEY, null);
                // 只生成一次
                if (id == null) {
                    // 不存在，需要生成id
                    // 通过UUID生成一个唯一标示
                    UUID deviceUuid = UUID.randomUUID();
                    // A UUID string has 36 characters; dropping the four dashes leaves 32 hex
                    // digits, substring(2) leaves 30, and the "id" prefix brings the length back
                    // to 32.
                    id = "id" + deviceUuid.toString().replaceAll("-", "").substring(2);
                    // commit writes synchronously, so the id is stored before this call returns
                    // and the next call reads it back.
                    share.edit().putString(DEVICEUNIQUEIDKEY, id).commit();
                }
                mac = id;
            }
            // For example "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff"; a generated id has no colons
            // and passes through unchanged.
            return mac.toLowerCase().replaceAll(":", "");
        } else {
            // 无法获取wifi信息时使用本地保存的id
            SharedPreferences share = context.getSharedPreferences(context.getPackageName().toString() + DEVICEUNIQUEIDKEY, 0);
            String id = share.getString(DEVICEUNIQUEIDKEY, null);
            // 只生成一次
            if (id == null) {
                // 不存在，需要生成id
                // 通过UUID生成一个唯一标示
                UUID deviceUuid = UUID.randomUUID();
                id = "id" + deviceUuid.toString().replaceAll("-", "").substring(2);
                share.edit().putString(DEVICEUNIQUEIDKEY, id).commit();
            }
            return id;
        }

    }

    /**
     * 设备唯一标识
     */
    private static final String DEVICEUNIQUEIDKEY = "DeviceUniqueIDKey";
}
