/*
 * Builds a full-screen, non-cancelable guide dialog that places one hint image near each given
 * view, worked out from the view's location in its window, and any tap dismisses it. The dialog is
 * returned unshown, so the caller must call show(). If the view, image and flag arrays are
 * missing, empty or of different lengths, the dialog is returned with no content.
 */
package com.ixvivel.libs.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import com.ixvivel.R;

public class DialogPromptUtil {

	/** 
	 * 显示全屏提示对话框，在各个view附近放置对应的提示图片
	 * **/
	public static Dialog showDialog(final Activity activity,View[] view,int[] res,boolean[] postion,int[][] site,DialogInterface.OnDismissListener listener){
		long startTime = System.currentTimeMillis(); //获取开始时间
		
		final Dialog dialog = new Dialog(activity, R.style.DialogStyleFullBGChange);
		int statusHeight = 0;
		int location[] = new int[2];
		try {
			// Reads the platform's status bar height resource id by reflection. If that fails,
			// statusHeight stays 0 and no top margin is shifted.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusHeight = activity.getResources().getDimensionPixelSize(x);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if(view!=null&&res!=null&&view.length>0&&postion!=null&&postion.length==view.length&&res.length==view.length){
			
			LinearLayout contentView = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PhoneParams.getInstance(activity).screenWidth, PhoneParams.getInstance(activity).screenHeight);
			
			RelativeLayout.LayoutParams lp_name;
			RelativeLayout rl = new RelativeLayout(activity);
			// The whole-screen layout takes the click, so any tap dismisses. It is the only way
			// out, since back and outside touches are disabled below.
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			rl.setLayoutParams(layoutParams);
			for(int i = 0;i<view.length;i++){
				view[i].getLocationInWindow(location);
				ImageView iv = new ImageView(activity);
				lp_name = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					iv.setImageResource(res[i]);
					
					// A nonzero x offset in site places the image that many pixels right of the
					// view's left edge, and zero selects automatic placement.
					if(site[i][0]!=0)
						 lp_name.leftMargin = (location[0]+site[i][0]);
					else{
						// If the image would run past the right screen edge, its right edge is
						// aligned with the view's right edge. For a 1080 px screen and a view at x
						// 900 that is 100 wide, a 300 px image gives 180 < 300, so leftMargin =
						// 900 - 300 + 100 = 700.
						if((PhoneParams.getInstance(activity).screenWidth-location[0]) < activity.getResources().getDrawable(res[i]).getIntrinsicWidth()){
							ZLog.d("DialogPrompt=========>>",location[0]+"");
							lp_name.leftMargin = (location[0]-activity.getResources().getDrawable(res[i]).getIntrinsicWidth()+view[i].getWidth());
							
						}else{
							ZLog.d("lp.leftMargin = location[0];",location[0]+"");
							lp_name.leftMargin = location[0];
						}
					}
					// A nonzero y offset is added to the view's y. Otherwise postion[i] true puts
					// the image at three quarters of the view's height, so y 400 and height 80
					// give 460 minus the status bar. False puts it above, at the view's y less its
					// height and the image height.
					if(site[i][1]!=0)
						lp_name.topMargin = (location[1]+site[i][1])-statusHeight;
					else
						if(postion[i]){
							ZLog.d("DialogPrompt=========>>",(view[i].getHeight())*1/4+"++"+statusHeight);
							lp_name.topMargin = (location[1]+view[i].getHeight()*3/4)-statusHeight;
						}else
							lp_name.topMargin = location[1]-view[i].getHeight()-activity.getResources().getDrawable(res[i]).getIntrinsicHeight();
				iv.setLayoutParams(lp_name);
				rl.addView(iv);
			}
			
			contentView.addView(rl);
			dialog.setContentView(contentView);
			if(listener!=null)
				dialog.setOnDismissListener(listener);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		// Logs how many milliseconds building the dialog took.
		ZLog.e("===========DialogPrompt",(System.currentTimeMillis()-startTime)+"++");
		
		return dialog;
	}
	
}
