/*
 * Maps a screen size to the index of the nearest row in a table of width/height pairs ordered by
 * increasing width.
 */
package com.ixvivel.libs.tools;

public class ScreenCheckUtil {
	// 首先构建分辨率的检查数组
	private static int[][] supportResolutionWH = { { 240, 320 },
			{ 320, 480 },
			{ 360, 480 },
			{ 480, 800 }, // 480*800
			{ 480, 854 }, // 480*854
			{ 540, 960 }, // 540 X 960
			{ 640, 960 }, // 640*960
			{ 720, 1280 }, // 720*1280
			{ 800, 1280 }, // 800*1280
			{ 1080, 1920 }, // 1080*1920
			{1440,2560} // 1440*2560
	};

	/**
	 * 返回与当前屏幕宽高最接近的分辨率在数组中的下标
	 */
	public static int getScreenWHType(int curWidth, int curHeight) {
		// Walks the table while |curWidth / width - 1| falls or stays equal, returning the
		// previous index at the first rise; on an exact width match the height error must not rise
		// either. E.g. 480x854: index 4 matches both, index 5 (540) raises the width error, so 4
		// is returned. Row 0 always passes, so the result is never -1.
		float wtemp = 100000; float htemp = 100000;
		float hvlue = 0;			float wvlue = 0; //已经默认短边向x轴对齐了，Y轴则保存两个临时值，选择最大的默认值
		for(int i = 0 ; i < supportResolutionWH.length;i++)
		{
			float wS = (float) curWidth / (float)supportResolutionWH[i][0];
			wvlue = wS - 1; 
			ZLog.e("screen", i + " wRatio = " + wvlue);
			wvlue = Math.abs(wvlue);
			if (wvlue <= wtemp) {
				wtemp = wvlue;
			} else {
				ZLog.e("screen", "w i = " + (i - 1));
				return i - 1;
			}
			
			if (wtemp == 0) {
				float hS = (float) curHeight / (float)supportResolutionWH[i][1];
				hvlue = hS - 1;
				ZLog.e("screen", i + " hRatio = " + hvlue);
				hvlue = Math.abs(hvlue);
				if (hvlue <= htemp) {
					htemp = hvlue;
				} else {
					ZLog.e("screen", "h i = " + (i - 1));
					return i - 1;
				}
			}
		}
		ZLog.e("screen", "执行到这里，表示最大的分辨率 " + (supportResolutionWH.length-1 ) +" " );
		return (supportResolutionWH.length-1 ); // 返回数组最后一个option
	}
}
