/*
 * Computes pixel heights that make a full-screen-width view fit a given aspect ratio. Each static
 * method casts the passed Context to Activity, reads the default display's width and scales it, so
 * callers must pass an Activity context.
 */
package com.ixvivel.bsxw.utils;

import android.app.Activity;
import android.content.Context;

public class MeasureHelper {
	private int CURRENT_VIDEO_RATIO = 0;
	private int VIDEO_RATIO_NORMAL = 0;
	private int VIDEO_RATIO_SQUARE = 1;
    private int VIDEO_RATIO_LONG = 2;

	public static int getSquareHeight(Context mContext) {
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		int height = width;
		return height;
	}
	
	/** 16:9 */
	public static int getNormalHeight(Context mContext) {
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		// On a 1080-pixel-wide screen this gives 1080 * 9 / 16 = 607, since integer division
		// truncates the exact 607.5.
		int height = width * 9 / 16;
		return height;
	}
	
	/** 3:5 */
	public static int getLongHeight(Context mContext){
	    int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
	    // A 1080-pixel width gives 1080 * 5 / 3 = 1800, a portrait box taller than it is wide.
	    int height = width * 5 / 3;
	    return height;
	}
	
	/**
	 * 根据比例得到高度
	 */
    public static int getHeightByRatio(Context mContext, String ratio) {
        // The ratio is read as width:height. For example, "4:3" on a 1080-wide screen gives 1080 *
        // 3 / 4 = 810. The multiplication happens before the division so truncation occurs only
        // once.
        String[] resolution = ratio.split(":");
        int w = Integer.parseInt(resolution[0]);
        int h = Integer.parseInt(resolution[1]);
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        int height = width * h / w;
        return height;
    }
}
