/*
 * Holds app-wide constants: the external storage state and path, three setting key strings and an
 * intent action name.
 */
package com.ixvivel.libs.common;

import android.os.Environment;

/**
 * Both storage values are read once when the class loads, so a card mounted or removed later is
 * not reflected.
 */
public class Constants {

    /**
     * 常量：项目是否有sd卡
     */
    public final static boolean HASSDCARD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    /**
     * 常量：sd卡根目录路径
     */
    public final static String SDCARDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    //摇一摇开关
    public final static String SETTINGSHAKE = "settingShake";
    //声音开关
    public final static String SETTINGSOUND = "settingSound";
    //通知栏开关
    public final static String SETTINGNOTIFY = "settingNotify";

    /**
     * Intent Action
     * 接收改action，finish所有Activity
     *
     */
    public static final String INTENT_ACTION_FINISH_ALL="intent_action_finish_all";

}
