/*
 * Stores the Weibo login in the private SharedPreferences file share_sina_weibo. It keeps the uid,
 * the token and an absolute expiry time from an Oauth2AccessToken, plus the raw user-info json.
 * readAccessToken rebuilds a token by turning the stored expiry back into seconds left. clear
 * removes every key, so the login and the user info go together.
 */
package com.ixvivel.libs.share.sina;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博的授权信息和用户信息json
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "share_sina_weibo";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";
	private static final String KEY_USER_INFO = "user_info";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存授权信息，过期时间存为绝对时间
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Null input is ignored, which keeps whatever values were stored before.
		if (context == null || token == null) {
			return;
		}
		// apply updates the in-memory values at once and writes to disk later, so a read right
		// after this sees the new token.
		getPreferences(context).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.apply();
	}

	/**
	 * 读取授权信息，剩余有效期按保存的过期时间算
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = getPreferences(context);
		Bundle values = new Bundle();
		values.putString(KEY_UID, pref.getString(KEY_UID, ""));
		values.putString(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, ""));
		// Example: an expiry stored as now plus 7,200,000 ms gives expires_in 7200. With nothing
		// stored, the result is 0 minus the current time, a large negative count of seconds.
		long expiresIn = (pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
		values.putString("expires_in", String.valueOf(expiresIn));
		return Oauth2AccessToken.parseAccessToken(values);
	}

	public static void writeUserInfo(Context context, String json) {
		getPreferences(context).edit().putString(KEY_USER_INFO, json).apply();
	}

	public static String readUserInfo(Context context) {
		// Returns an empty string, not null, when no user info was saved.
		return getPreferences(context).getString(KEY_USER_INFO, "");
	}

	/**
	 * 清除授权信息和用户信息
	 */
	public static void clear(Context context) {
		getPreferences(context).edit().clear().apply();
	}
}
