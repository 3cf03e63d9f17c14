/*
 * Parses a Weibo user json into a Serializable User that keeps only the screen name.
 */
package com.ixvivel.libs.share.sina.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 新浪微博用户信息（users/show接口返回的json）
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 用户昵称 */
	public String screen_name;

	/**
	 * 解析用户信息json，不是用户信息时返回null
	 */
	public static User parse(String jsonString) {
		// Null or empty input returns null before any parsing.
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// 用户信息一定带有id，错误信息没有
			if (!jsonObject.has("id")) {
				return null;
			}
			User user = new User();
			// A user json without screen_name gives an empty string, never null.
			user.screen_name = jsonObject.optString("screen_name", "");
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
