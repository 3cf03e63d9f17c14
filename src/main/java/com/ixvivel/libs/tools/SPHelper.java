/*
 * Thin wrapper over the private preferences file sp_data: make builds a new wrapper on each call,
 * getters return the given default for missing keys, and setters write with commit, which blocks
 * until the value is stored.
 */
package com.ixvivel.libs.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具类
 */
public class SPHelper {

	/** 保存数据的文件名 */
	private static final String SP_NAME = "sp_data";

	private SharedPreferences sp;

	private SPHelper(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static SPHelper make(Context context) {
		return new SPHelper(context);
	}

	public String getStringData(String key, String defValue) {
		// Reading a key that was stored with a different type makes SharedPreferences throw
		// ClassCastException.
		return sp.getString(key, defValue);
	}

	public void setStringData(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int getIntData(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setIntData(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLongData(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLongData(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public boolean getBooleanData(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBooleanData(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
