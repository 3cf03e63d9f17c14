/*
 * Static helpers for lenient number parsing, an 11-digit mobile number check, copying text to the
 * clipboard and showing the soft keyboard for an input field.
 */
package com.ixvivel.libs.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Utils {

	/** 手机号：1开头的11位数字 */
	private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

	/** 字符串转int，转换失败返回0 */
	public static int string2int(String str) {
		try {
			// Null input throws inside the try and also yields 0; example: " 42 " gives 42, while
			// "12a" or "3000000000" (beyond int range) gives 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 字符串转long，转换失败返回0 */
	public static long string2long(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 字符串转float，转换失败返回0 */
	public static float string2float(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 是否手机号码 */
	public static boolean isMobileNO(String mobiles) {
		// The emptiness check keeps null away from the matcher; example: 13812345678 matches,
		// 12812345678 fails on the second digit and a 10-digit number fails on length.
		return !TextUtils.isEmpty(mobiles) && MOBILE_NO.matcher(mobiles).matches();
	}

	/** 复制文字到剪贴板 */
	public static void copyTOClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 输入框获取焦点并弹出软键盘 */
	public static void showKeyBoard(Context context, EditText editText) {
		// Focusability is set first because requestFocus fails on a view that cannot take focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
