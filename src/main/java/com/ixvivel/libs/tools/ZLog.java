/*
 * Static logging helpers that write to Android's Log only when isPrint is set and the message is
 * non-empty. The public methods pick a priority (3 debug, 4 info, 6 error) and a tag, which
 * defaults to TAG. They then pass the message to one of three private workers: println splits long
 * text, line prefixes the caller's class, method and source line, and json pretty-prints JSON.
 * line and json find the caller by searching the stack trace for their own method name, so each
 * must be reached through exactly one public wrapper.
 */
package com.ixvivel.libs.tools;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印的Log工具类
 */
public class ZLog {

	// 默认打印的tag
	private static final String TAG = "test";
	// Json格式的缩进
	private static final int JSON_INDENT = 4;
	// 调试标识
	private static boolean isPrint = false;

	public static void i(String tag, String msg) {
		println(4, tag, msg);
	}

	public static void i(String msg) {
		println(4, TAG, msg);
	}

	public static void d(String tag, String msg) {
		println(3, tag, msg);
	}

	public static void d(String msg) {
		println(3, TAG, msg);
	}

	/**
	 * Concatenation turns the int into text, so 42 is logged as "42".
	 */
	public static void d(int msg) {
		println(3, TAG, msg + "");
	}

	public static void e(String tag, String msg) {
		println(6, tag, msg);
	}

	public static void e(String msg) {
		println(6, TAG, msg);
	}

	/**
	 * Uses Log.e directly so the throwable's stack trace is logged too, but the message is not
	 * split the way println splits it.
	 */
	public static void e(String tag, String msg, Throwable e) {
		if (!TextUtils.isEmpty(msg) && isPrint) {
			Log.e(tag, msg, e);
		}
	}

	public static void lineI(String tag, String msg) {
		line(4, tag, msg);
	}

	public static void lineI(String msg) {
		line(4, TAG, msg);
	}

	public static void lineE(String tag, String msg) {
		line(6, tag, msg);
	}

	public static void lineE(String msg) {
		line(6, TAG, msg);
	}

	public static void lineD(String tag, String msg) {
		line(3, tag, msg);
	}

	public static void lineD(String msg) {
		line(3, TAG, msg);
	}

	public static void jsonI(String tag, String msg) {
		json(4, tag, msg, false);
	}

	public static void jsonI(String msg) {
		json(4, TAG, msg, false);
	}

	public static void jsonE(String tag, String msg) {
		json(6, tag, msg, false);
	}

	public static void jsonE(String msg) {
		json(6, TAG, msg, false);
	}

	public static void jsonD(String tag, String msg) {
		json(3, tag, msg, false);
	}

	public static void jsonD(String msg) {
		json(3, TAG, msg, false);
	}

	public static void jsonLineI(String tag, String msg) {
		json(4, tag, msg, true);
	}

	public static void jsonLineI(String msg) {
		json(4, TAG, msg, true);
	}

	public static void jsonLineE(String tag, String msg) {
		json(6, tag, msg, true);
	}

	public static void jsonLineE(String msg) {
		json(6, TAG, msg, true);
	}

	public static void jsonLineD(String tag, String msg) {
		json(3, tag, msg, true);
	}

	public static void jsonLineD(String msg) {
		json(3, TAG, msg, true);
	}

	// 过长的消息分段打印
	private static void println(int priority, String tag, String msg) {
		if (!TextUtils.isEmpty(msg) && isPrint) {
			// At most 4069 characters go out per call and the rest is handled by recursion, so a
			// 9000-character message is logged as 4069, 4069 and 862.
			if (msg.length() > 4069) {
				String m = msg.substring(0, 4069);
				Log.println(priority, tag, m);
				println(priority, tag, msg.substring(4069, msg.length()));
			} else
				Log.println(priority, tag, msg);
		}
	}

	private static void line(int priority, String tag, String msg) {
		if (!TextUtils.isEmpty(msg) && isPrint) {
			int currentIndex = -1;
			StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
			for (int i = 0; i < stackTraceElement.length; i++) {
				// Takes the first frame of this method; i+2 skips the wrapper, such as lineI, and
				// lands on the code that called that wrapper.
				if (stackTraceElement[i].getMethodName().compareTo("line") == 0) {
					currentIndex = i + 2;
					break;
				}
			}
			// Removing "$1" makes a call from an anonymous class report its enclosing class; the
			// simple name is the text after the last dot.
			String fullClassName = stackTraceElement[currentIndex].getClassName().replace("$1", "");
			String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
			String methodName = stackTraceElement[currentIndex].getMethodName();
			int lineNumber = stackTraceElement[currentIndex].getLineNumber();
			msg = String.format("at %s.%s(%s.java:%d)\n%s", fullClassName, methodName, className, lineNumber, msg);
			println(priority, tag, msg);
		}
	}

	private static void json(int priority, String tag, String msg, boolean isLine) {
		if (!TextUtils.isEmpty(msg) && isPrint) {
			String message = msg;
			try {
				JSONObject jsonObject;
				JSONArray jsonArray;
				// Only text starting with { or [ is parsed; other text, or text that fails to
				// parse, is logged unchanged after the exception's stack trace is printed.
				if (msg.startsWith("{")) {
					jsonObject = new JSONObject(msg);
					message = jsonObject.toString(JSON_INDENT);
				} else if (msg.startsWith("[")) {
					jsonArray = new JSONArray(msg);
					message = jsonArray.toString(JSON_INDENT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isLine) {
				int currentIndex = -1;
				StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
				for (int i = 0; i < stackTraceElement.length; i++) {
					// Same stack search as line, keyed on json, so i+2 is the caller of the
					// jsonLine wrapper.
					if (stackTraceElement[i].getMethodName().compareTo("json") == 0) {
						currentIndex = i + 2;
						break;
					}
				}
				String fullClassName = stackTraceElement[currentIndex].getClassName().replace("$1", "");
				String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
				String methodName = stackTraceElement[currentIndex].getMethodName();
				int lineNumber = stackTraceElement[currentIndex].getLineNumber();
				message = String.format("at %s.%s(%s.java:%d)\n%s", fullClassName, methodName, className, lineNumber, message);
			}
			// Logged in one call, without the 4069-character split that println applies.
			Log.println(priority, tag, message);
		}
	}

}
