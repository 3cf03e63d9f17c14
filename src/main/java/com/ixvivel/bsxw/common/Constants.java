package com.ixvivel.bsxw.common;

import android.os.Environment;

import com.ixvivel.bsxw.R;

/**
 * App-wide constants. TencentAppId comes from the settings: BSXWApplication sets it at start.
 */
public class Constants {

    /**
     * 项目文件目录 (transcoded videos, covers, saved images); ends with "/" so a file name can be appended.
     */
    public static final String DIR_PROJECT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jky/bsxw/";

    /**
     * QQ 互联 appid (settings: qq_app_id)
     */
    public static String TencentAppId;

    /**
     * 视频滤镜: the four arrays run in parallel, one entry per filter. Index 0 is the original video: its
     * GL config is empty, so the preview screen uploads the file as it is.
     */
    public static final String[] FILTER_NAME = {"原图", "黑白", "蓝调", "苦艾", "冰霜", "舞台"};

    /**
     * GL filter config of each filter (the preview player's setFilterWithConfig).
     */
    public static final String[] FILTER_DATA = {
            "",
            "@adjust saturation 0",
            "@curve R(0, 0)(255, 220)B(0, 30)(255, 255)",
            "@curve R(0, 0)(255, 220)G(0, 30)(255, 255)",
            "@adjust brightness 0.1 @curve B(0, 40)(255, 255)",
            "@adjust contrast 1.5 @vignette 0.1 0.9"};

    /**
     * Icon of each filter.
     */
    public static final int[] FILTER_ICON = {R.drawable.ic_empty, R.drawable.ic_bw, R.drawable.ic_blues,
            R.drawable.ic_absinth, R.drawable.ic_ice, R.drawable.ic_stage};

    /**
     * ffmpeg -vf expression of each filter, the same effect as its GL config ("null" passes the video through).
     */
    public static final String[] FILTER_CMD = {
            "null",
            "hue=s=0",
            "curves=red='0/0 1/0.86':blue='0/0.12 1/1'",
            "curves=red='0/0 1/0.86':green='0/0.12 1/1'",
            "eq=brightness=0.1,curves=blue='0/0.16 1/1'",
            "eq=contrast=1.5,vignette"};
}
