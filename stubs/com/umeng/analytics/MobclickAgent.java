// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): there is no analytics service here, so every call records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }
}
