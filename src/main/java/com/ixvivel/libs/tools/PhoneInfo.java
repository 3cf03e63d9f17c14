/*
 * Gathers device, SIM, network, Wi-Fi and sensor details and reports them as a JSON-like string or
 * readable text. The constructor reads model, SDK and OS versions, SIM presence, phone number and
 * device ID once into public fields, and keeps the system service handles plus a Wi-Fi connection
 * snapshot. SIM state, MAC, carrier, network type, Wi-Fi state and sensors are queried on each
 * call, while SSID, connection info and IP come from the snapshot taken at construction. Calls
 * that need permissions catch the exception and leave null or a fallback string. getPhoneInfoJson
 * and getPhoneInfo both call the same getters.
 */
package com.ixvivel.libs.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

/**
 * 获取手机硬件参数
 *
 */
public class PhoneInfo {
	/**
	 * The public fields are set once in the constructor and not refreshed afterwards.
	 */
	public String model;
	private Context mContext;
	public String sdkVersion;
	public String osVersion;
	public boolean hasIccCard;
	public String phoneNum;
	public String deviceId;
	private WifiManager wifiManager;
	/**
	 * Connection snapshot from construction time; getWifiName, getWifiInfo and getFormattedIp
	 * report this moment, not the current connection.
	 */
	private WifiInfo wifiInfo;
	private TelephonyManager telephonyManager;
	private SensorManager sensorManager;
	/**
	 * Cached by getInstance; the constructor is public too, so other instances can still be made
	 * directly.
	 */
	private static PhoneInfo instance;

	public PhoneInfo(Context context) {
		mContext = context;
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);

		hasIccCard = telephonyManager.hasIccCard();
		// Without a SIM, phoneNum stays null and appears as "null" in both reports.
		if (hasIccCard) {
			// The phone number is read only when a SIM is present and the phone state permission
			// is granted; otherwise it stays null.
			try {
				phoneNum = telephonyManager.getLine1Number();
			} catch (SecurityException e) {
				// 无读取手机状态权限
			}
		}
		this.model = Build.MODEL;
		this.sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		this.osVersion = Build.VERSION.RELEASE;
		try {
			// Any exception, not only a missing permission, leads to the fallback text.
			this.deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			// 无读取手机状态权限
			this.deviceId = "未提供权限，无法获取IMEI";
		}
	}

	// 判断SIM卡是否可用
	public boolean simValid() {
		// Reads the SIM state fresh on every call; only SIM_STATE_READY counts as valid, and any
		// exception gives false.
		boolean ret = false;
		try {
			int sim_state = ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
			if (TelephonyManager.SIM_STATE_READY == sim_state) {// 读取到SIM卡信息且系统判定有效
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	// 获取本手机的网卡MAC地址
	public String getMac() {
		// Uses fresh connection info rather than the cached snapshot, and turns
		// "aa:bb:cc:dd:ee:ff" into "aa-bb-cc-dd-ee-ff". If getMacAddress returns null, replaceAll
		// throws, the exception is caught, and null is returned.
		String macAdress = null;
		try {
			WifiManager wifiMgr = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			if (null != wifiInfo) {
				macAdress = wifiInfo.getMacAddress();
				macAdress = macAdress.replaceAll(":", "-");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAdress;
	}

	/**
	 * The first caller's context is kept; later calls return the cached instance and ignore their
	 * argument.
	 */
	public static PhoneInfo getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneInfo(context);
		}
		return instance;
	}

	/**
	 * Any exception, such as a null adapter on a device without Bluetooth, leaves the fallback
	 * string.
	 */
	public String getBlueToothMac() {
		String macStr = "无法获取";
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			macStr = bluetoothAdapter.getAddress();
		} catch (Exception e) {
		}
		return macStr;

	}

	// 运营商
	public String getCarrierName() {
		// "unknow" is returned only if the lookup throws.
		String carrierName = "unknow";
		try {
			TelephonyManager telManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			carrierName = telManager.getNetworkOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carrierName;
	}

	// 网络类型
	public String getNetWorkType() {
		// Maps the current network type code from the cached manager to its constant name; codes
		// not listed below keep "unknow", which differs from the "NETWORK_TYPE_UNKNOWN" string.
		String typeName = "unknow";
		int type = telephonyManager.getNetworkType();

		switch (type) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			typeName = "NETWORK_TYPE_1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			typeName = "NETWORK_TYPE_CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			typeName = "NETWORK_TYPE_LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeName = "NETWORK_TYPE_EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			typeName = "NETWORK_TYPE_EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			typeName = "NETWORK_TYPE_EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			typeName = "NETWORK_TYPE_EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			typeName = "NETWORK_TYPE_EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeName = "NETWORK_TYPE_GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			typeName = "NETWORK_TYPE_HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			typeName = "NETWORK_TYPE_HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			typeName = "NETWORK_TYPE_HSPAP";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			typeName = "NETWORK_TYPE_HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			typeName = "NETWORK_TYPE_IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeName = "NETWORK_TYPE_UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			typeName = "NETWORK_TYPE_UNKNOWN";
			break;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			typeName = "NETWORK_TYPE_TD_SCDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			typeName = "NETWORK_TYPE_IWLAN";
			break;
		case TelephonyManager.NETWORK_TYPE_GSM:
			typeName = "NETWORK_TYPE_GSM";
			break;
		}
		return typeName;
	}

	// 判断WiFi开关
	public boolean getWifiEnable() {
		boolean isOpen = wifiManager.isWifiEnabled();
		return isOpen;
	}

	// Wi-Fi
	public String getWifiStatus() {
		// States not listed keep "UNKNOW", which differs from the "WIFI_STATE_UNKNOWN" string for
		// the defined unknown state.
		int status = wifiManager.getWifiState();
		String statusStr = "UNKNOW";
		switch (status) {
		case WifiManager.WIFI_STATE_DISABLED:
			statusStr = "WIFI_STATE_DISABLED";
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			statusStr = "WIFI_STATE_DISABLING";
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			statusStr = "WIFI_STATE_ENABLED";
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			statusStr = "WIFI_STATE_ENABLING";
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			statusStr = "WIFI_STATE_UNKNOWN";
			break;
		}
		return statusStr;
	}

	// 当前连接wifi name
	public String getWifiName() {
		String strName = this.wifiInfo.getSSID();
		return strName;
	}

	// 当前连接wifi info
	public String getWifiInfo() {
		String info = this.wifiInfo.toString();
		return info;
	}

	// sensor info
	public String getSensorList() {
		// One sensor name per line, each followed by a newline, including the last.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < this.sensorManager.getSensorList(Sensor.TYPE_ALL)
				.size(); i++) {
			buffer.append(this.sensorManager.getSensorList(Sensor.TYPE_ALL)
					.get(i).getName() + "\n");
		}
		return buffer.toString();
	}

	public String getSensorListJson() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i < this.sensorManager.getSensorList(Sensor.TYPE_ALL)
				.size(); i++) {
			buffer.append("\"" + this.sensorManager.getSensorList(Sensor.TYPE_ALL)
					.get(i).getName() + "\",");
		}
		// Removes the trailing comma; with sensors A and B, ["A","B", becomes ["A","B" and then
		// ["A","B"].
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append("]");
		return buffer.toString();
	}

	public String getFormattedIp() {
		int ipAddress = this.wifiInfo.getIpAddress();
		String formatedIpAddressByNewApi = Formatter
				.formatIpAddress(ipAddress);
		return formatedIpAddressByNewApi;
	}

	/**
	 * Every value, including the boolean and a null phone number, is written as a quoted string
	 * followed by a comma. Only the sensors array comes last without one, so the object closes
	 * cleanly.
	 */
	public String getPhoneInfoJson() {
		String strModel = "\"" + model + "\"" + ",";
		String strSdkVersion = "\"" + sdkVersion + "\"" + ",";
		String strOsVersion = "\"" + osVersion + "\"" + ",";
		String strHasIccCard = "\"" + hasIccCard + "\"" + ",";
		String strDeviceId = "\"" + deviceId + "\"" + ",";
		String strPhoneNum = "\"" + phoneNum + "\"" + ",";
		String strMacAddress = "\"" + getMac() + "\"" + ",";
		String strNetworkType = "\"" + getNetWorkType() + "\"" + ",";
		String strCarrier = "\"" + getCarrierName() + "\"" + ",";
		String strIpAddress = "\"" + getFormattedIp() + "\"" + ",";
		String strWifiStatus = "\"" + getWifiStatus() + "\"" + ",";
		// The SSID is wrapped in quotes here unless getSSID already returns the name inside
		// quotes, as it does on newer systems.
		String ssid = getWifiName();
		// For example, a value that already has quotes, such as "HomeNet", is kept as it is;
		// HomeNet without quotes becomes "HomeNet", and null becomes "null".
		String strWifiSSID = (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"")
				&& ssid.endsWith("\"") ? ssid : "\"" + ssid + "\"") + ",";
		String strSensors = getSensorListJson();
		StringBuilder phoneInfoStr = new StringBuilder();
		phoneInfoStr.append("{");
		phoneInfoStr.append("\"model\":").append(strModel);
		phoneInfoStr.append("\"sdkVersion\":").append(strSdkVersion);
		phoneInfoStr.append("\"osVersion\":").append(strOsVersion);
		phoneInfoStr.append("\"hasIccCard\":").append(strHasIccCard);
		phoneInfoStr.append("\"imei\":").append(strDeviceId);
		phoneInfoStr.append("\"phoneNum\":").append(strPhoneNum);
		phoneInfoStr.append("\"macAddress\":").append(strMacAddress);
		phoneInfoStr.append("\"networkType\":").append(strNetworkType);
		phoneInfoStr.append("\"carrier\":").append(strCarrier);
		phoneInfoStr.append("\"ipAddress\":").append(strIpAddress);
		phoneInfoStr.append("\"wifiStatus\":").append(strWifiStatus);
		phoneInfoStr.append("\"wifiSsid\":").append(strWifiSSID);
		phoneInfoStr.append("\"sensors\":").append(strSensors);
		phoneInfoStr.append("}");
		return phoneInfoStr.toString();
	}

	/**
	 * Writes one labeled line per value, in the same order as the JSON, and ends with the
	 * multi-line sensor list.
	 */
	public String getPhoneInfo() {
		StringBuilder phoneInfoStr = new StringBuilder();
		phoneInfoStr.append("型号：").append(model).append("\n");
		phoneInfoStr.append("SDK版本：").append(sdkVersion).append("\n");
		phoneInfoStr.append("系统版本：").append(osVersion).append("\n");
		phoneInfoStr.append("hasIccCard：").append(hasIccCard).append("\n");
		phoneInfoStr.append("IMEI：").append(deviceId).append("\n");
		phoneInfoStr.append("手机号码：").append(phoneNum).append("\n");
		phoneInfoStr.append("Mac Address：").append(getMac()).append("\n");
		phoneInfoStr.append("网络类型：").append(getNetWorkType()).append("\n");
		phoneInfoStr.append("运营商：").append(getCarrierName()).append("\n");
		phoneInfoStr.append("IP：").append(getFormattedIp()).append("\n");
		phoneInfoStr.append("WiFi状态：").append(getWifiStatus()).append("\n");
		phoneInfoStr.append("Wifi SSID：").append(getWifiName()).append("\n");
		phoneInfoStr.append("手机所拥有的传感器：").append("\n").append(getSensorList());
		return phoneInfoStr.toString();
	}
}
