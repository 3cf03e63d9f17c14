/*
 * Static helpers that query the connectivity and telephony system services for the active network
 * and classify it. Most checks go through getNetworkInfoForUitl, which returns null when the
 * service or an active network is absent, and each caller turns null into false, None, the text
 * "null" or -1. getNetworkType layers two lookups: the connectivity type picks Wi-Fi or mobile,
 * and for mobile the telephony radio type is sorted into a 2G, 3G or 4G group.
 */
package com.ixvivel.libs.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 类功能描述：网络工具类
 */
public class NetworkUtil {

	private static final String TAG = NetworkUtil.class.getSimpleName();
	
	/**
	 * <p/>
	 * 功 能 描 述 ： 默认构造函数
	 */
	public NetworkUtil() {

	}

	/**
	 * 获取网络连接服务
	 * 
	 * @param context
	 * @return ConnectivityManager
	 */
	public static ConnectivityManager getConnectivityManager(Context context) {

		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 获取网络信息
	 * 
	 * @param context
	 * @return NetworkInfo
	 */
	public static NetworkInfo getNetworkInfoForUitl(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is missing or no network is active; callers check for this.
		return (cm == null) ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 获取所有网络信息
	 * 
	 * @param context
	 * @return NetworkInfo
	 */
	public static NetworkInfo[] getAllNetworkInfoForUitl(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Lists every known network, not only the active one.
		return (cm == null) ? null : cm.getAllNetworkInfo();
	}

	/**
	 * 获取电话网络信息
	 * 
	 * @param context
	 * @return TelephonyManager
	 */
	public static TelephonyManager getTelephonyManager(Context context) {

		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 判断网络是否已经连接
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isConnected(Context context) {

		NetworkInfo net = getNetworkInfoForUitl(context);
		return net != null && net.isConnected();
	}

	/**
	 * Unlike isConnected, scans every network and is true as soon as any of them is connected or
	 * still connecting.
	 */
	public static boolean isConnectedOrConnecting(Context context) {

		NetworkInfo[] nets = getAllNetworkInfoForUitl(context);
		if (nets != null) {
			for (NetworkInfo net : nets) {
				if (net.isConnectedOrConnecting()) {
					return true;
				}
			}
		}
		return false;
	}

	public enum NetType {
		/**
		 * The values are distinct powers of two, so they could be OR-ed into a mask; the code
		 * shown returns single values only.
		 */
		None(1), Mobile(2), Wifi(4), Other(8);

		public int value;

		NetType(int value) {
			this.value = value;
		}
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 * @return NetType
	 */
	public static NetType getConnectedType(Context context) {

		NetworkInfo net = getNetworkInfoForUitl(context);
		if (net != null) {
			// Only the active network is classified; any type other than mobile or Wi-Fi, such as
			// Ethernet, becomes Other.
			switch (net.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				return NetType.Mobile;
			case ConnectivityManager.TYPE_WIFI:
				return NetType.Wifi;
			default:
				return NetType.Other;
			}
		}
		return NetType.None;

	}

	/**
	 * 获取当前网络名称
	 * 
	 * @param context
	 * @return String
	 */
	public static String getNetworkTypeName(Context context) {

		NetworkInfo net = getNetworkInfoForUitl(context);
		if (net == null)
			return "null";
		return net.getTypeName();
	}

	/**
	 * 判断WiFi网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isWifiConnected(Context context) {

		NetworkInfo net = getNetworkInfoForUitl(context);
		return net != null && net.getType() == ConnectivityManager.TYPE_WIFI && net.isConnected();

	}

	/**
	 * 判断手机网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isMobileConnected(Context context) {

		NetworkInfo net = getNetworkInfoForUitl(context);
		return net != null && net.getType() == ConnectivityManager.TYPE_MOBILE && net.isConnected();

	}

	/**
	 * 判断当前网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isAvailable(Context context) {

		NetworkInfo networkInfo = getNetworkInfoForUitl(context);
		// Gives the same result as isConnected.
		return networkInfo != null ? networkInfo.isConnected() : false;
	}

	/**
	 * Logs the active network and the state of each known network; the result is false on every
	 * path.
	 */
	public static boolean printNetworkInfo(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo in = cm.getActiveNetworkInfo();
			ZLog.i(TAG, "-------------$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$-------------");
			ZLog.i(TAG, "getActiveNetworkInfo: " + in);
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					ZLog.i(TAG, "NetworkInfo[" + i + "]isAvailable : " + info[i].isAvailable());
					ZLog.i(TAG, "NetworkInfo[" + i + "]isConnected : " + info[i].isConnected());
					ZLog.i(TAG, "NetworkInfo[" + i + "]isConnectedOrConnecting : " + info[i].isConnectedOrConnecting());
					ZLog.i(TAG, "NetworkInfo[" + i + "]: " + info[i]);
				}
				ZLog.i(TAG, "\n");
			}
			else {
				ZLog.i(TAG,"getAllNetworkInfo is null");
			}
		}
		return false;
	}

	public static int getConnectedTypeINT(Context context) {

		// Stays -1 when no network is active; otherwise holds the raw ConnectivityManager type
		// constant.
		int netType = -1;

		NetworkInfo net = getNetworkInfoForUitl(context);

		if (net != null) {
			ZLog.i(TAG, "NetworkInfo: " + net.toString());
			netType = net.getType();
		}
		return netType;
	}

	public static int getTelNetworkTypeINT(Context context) {

		int netType = -1;
		// Reads the radio technology from telephony whichever network is active.
		netType = getTelephonyManager(context).getNetworkType();
		return netType;
	}

	public enum NetWorkType {
		/**
		 * Values match the generation digit for mobile, 1 for Wi-Fi and -1 for unknown.
		 */
		UnKnown(-1), Wifi(1), Net2G(2), Net3G(3), Net4G(4);

		public int value;

		NetWorkType(int value) {
			this.value = value;
		}
	}

	public static NetWorkType getNetworkType(Context context) {

		int netType = getConnectedTypeINT(context);
		NetWorkType type = NetWorkType.UnKnown;
		// With Wi-Fi active the result is Wifi without asking telephony; mobile with radio type
		// LTE gives Net4G, mobile with HSPAP gives Net3G, and no active network leaves UnKnown.
		switch (netType) {
		case ConnectivityManager.TYPE_WIFI:
			type = NetWorkType.Wifi;
			break;
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			// Only asked for the mobile connection types; radio types not listed here fall through
			// to UnKnown.
			int netTypeDetail = getTelNetworkTypeINT(context);
			switch (netTypeDetail) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA网络
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				type = NetWorkType.Net2G;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA (High Speed Uplink Packet Access)通信系统
			case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA 系统
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD: // High Rate Packet Data (EV-DO TS-HRPD)通信系统
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				type = NetWorkType.Net3G;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				type = NetWorkType.Net4G;
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN: // 未知网络类型
			default:
				type = NetWorkType.UnKnown;
				break;
			}
		}
		return type;
	}

}
