/*
 * Holds a Weibo error response: parse fills it from a json string, and toString prints its three
 * fields on one line.
 */
package com.ixvivel.libs.share.sina.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博接口返回的错误信息，如 {"error":"...","error_code":21327,"request":"/2/users/show.json"}
 */
public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	/**
	 * 解析错误信息json，不是json时返回null
	 */
	public static ErrorInfo parse(String jsonString) {
		// Null or empty input returns null before any parsing.
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			ErrorInfo errorInfo = new ErrorInfo();
			errorInfo.error = jsonObject.optString("error");
			// optString gives an empty string for a missing key, so any json object yields an
			// ErrorInfo. A numeric error_code is kept as text, for example "21327".
			errorInfo.error_code = jsonObject.optString("error_code");
			errorInfo.request = jsonObject.optString("request");
			return errorInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
