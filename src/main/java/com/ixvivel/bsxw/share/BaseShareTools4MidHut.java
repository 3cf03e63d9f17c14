/*
 * Builds and shows a bottom share dialog whose grid of platform tiles is picked from a
 * colon-separated type string, then sends a tapped tile to the matching share action. Callers
 * first choose tiles with setShareType or setDefaultShareType, then call a showShareDialog
 * variant, which stores the url, title, description and image that onItemClick later reads.
 * onItemClick records the tile's key string and passes its id to onSelect, which subclasses may
 * override for ids it has no case for, then dismisses the dialog. The tile list datas is static,
 * so every instance shares it and each setShareType call replaces it for all of them.
 */
package com.ixvivel.bsxw.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvivel.bsxw.R;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.libs.share.ShareCallBack;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.share.ShareImageUtil;
import com.ixvivel.libs.share.ShareInterface;
import com.ixvivel.libs.share.SystemShareTools;
import com.ixvivel.libs.share.qq.QQShareActivity;
import com.ixvivel.libs.share.sina.WBShareActivity;
import com.ixvivel.libs.share.wechat.WXUtil;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener so the grid can report taps straight to this object.
 */
public abstract class BaseShareTools4MidHut implements AdapterView.OnItemClickListener
{
	/**
	 * Captions shown under the grid icons; some entries share an icon, such as ids 1, 7 and 11.
	 */
	protected final String TITLE_QQ =	  		"QQ好友";
	protected final String TITLE_QQZONE =	  	"QQ空间";
	protected final String TITLE_WECHAT =		"微信朋友";
	protected final String TITLE_WXCIRCLE =		"微信朋友圈";
	protected final String TITLE_SINA =			"微博";
	protected final String TITLE_COPY =			"复制链接";
	protected final String TITLE_IMGSHARE =		"多图推广";
	protected final String TITLE_BROWSER =		"浏览器打开";
	protected final String TITLE_SHARETOWX =	"分享到微信";
	protected final String TITLE_WX_CIRCLE =	"朋友圈";
	protected final String TITLE_WX =			"微信";
	
	/**
	 * These fields are filled by showShareDialog and read later by onItemClick, so a tap always
	 * uses the values from the most recent show call.
	 */
	protected Activity mActivity;
	protected String shareUrl;
	protected String title;
	protected String description;
	protected String imageUrl;
	protected View rootView;
	protected Dialog shareDialog;
	protected String clickShareType;// 点击的分享类型,取自setShareType()中定义的平台,可通过getClickShareType()获取
	/**
	 * Static and shared by all instances; the adapter holds this same list object, so clearing and
	 * refilling it shows up after notifyDataSetChanged.
	 */
	protected static List<platform> datas = new ArrayList<platform>();
	protected GridView gridView;
	protected SelectorAdapter adapter;
	/**
	 * Reset to the default text after each tile tap and on cancel, so a value set through
	 * toastText lasts for only one use of the dialog.
	 */
	public String copyTips = "已复制链接";
	/**
	 * Replaced only by showShareDialogSell; the other show methods keep whatever list an earlier
	 * call left here.
	 */
	protected List<String> imgUrls = new ArrayList<>();
	boolean isCancel;
	
	/**
	 * --->通过以冒号分隔的类型字符串来确定显示的分享item及顺序
     1-微信朋友 2-微信朋友圈 3-QQ好友 4-QQ空间 5-微博 6-复制链接 7-分享到微信 8-浏览器打开 9-多图推广 10-朋友圈 11-微信
     示例:setShareType("1:2:3:4:5:7:9:11")
    （注意：7和9在本类中没有对应的分享操作，要使用需要在子类的onSelect()中处理）
	 */
	// => 设置默认分享平台无参
	public BaseShareTools4MidHut setDefaultShareType()
	{
		// Shows ids 1 to 5 in that order: WeChat friend, WeChat Moments, QQ friend, QQ Zone and
		// Weibo.
		setShareType("1:2:3:4:5");
		
		return this;
	}
	
	// => 设置分享平台,无法识别的类型会被忽略
	public BaseShareTools4MidHut setShareType(String shareType)
	{
		// Cleared first so tiles do not pile up across calls; repeated ids are kept, so "1:1"
		// yields two WeChat tiles.
		datas.clear();
		String[] shareTypes = shareType.split(":");
		
		if(shareTypes != null)
		{
			for (String typeId : shareTypes)
			{
				// Matching is exact: "12", "" or " 2" with a space match no case and add nothing,
				// so "3:x:1" gives a QQ tile and then a WeChat tile.
				switch(typeId)
				{
					case "1":
			            // The last argument becomes clickShareType, which getClickShareType
			            // returns after a tap.
			            datas.add(new platform(1, TITLE_WECHAT, R.drawable.ic_wechat, "wechat"));
			            break;
					case "2":
			            datas.add(new platform(2, TITLE_WXCIRCLE, R.drawable.ic_wxcircle, "wechat_moments"));
			            break;
					case "3":
			            datas.add(new platform(3, TITLE_QQ, R.drawable.ic_qq, "qq"));
			            break;
					case "4":
			            datas.add(new platform(4, TITLE_QQZONE, R.drawable.ic_qqzone, "qqzone"));
			            break;
					case "5":
			            datas.add(new platform(5, TITLE_SINA, R.drawable.ic_sina, "weibo"));
			            break;
					case "6":
			            datas.add(new platform(6, TITLE_COPY, R.drawable.ic_copy, "btn_link"));
			            break;
					case "7":
			            // Ids 7 and 9 have no case in this class's onSelect, so tapping them does
			            // nothing unless a subclass handles them.
			            datas.add(new platform(7, TITLE_SHARETOWX, R.drawable.ic_wechat, "help_wechat"));
			            break;
					case "8":
			            datas.add(new platform(8, TITLE_BROWSER, R.drawable.ic_browser, "browser_share"));
			            break;
					case "9":
			            datas.add(new platform(9, TITLE_IMGSHARE, R.drawable.ic_img_share, "img_share"));
			            break;
					case "10":
			            datas.add(new platform(10, TITLE_WX_CIRCLE, R.drawable.ic_wxcircle, "single_img_share"));
			            break;
					case "11":
			            datas.add(new platform(11, TITLE_WX, R.drawable.ic_wechat, "weixin"));
			            break;
				}
			}
		}
		
		return this;
	}
	
	public String getClickShareType()
	{
		return clickShareType;
	}
	
	/**
	 * Returns this so it can be chained before showing the dialog.
	 */
	public BaseShareTools4MidHut toastText(String content)
	{
		copyTips = content;
		return this;
	}
	
	public void showShareDialogSell(Activity activity,String shareUrl, String title, String description,
			String imageUrl, List<String> imgUrls) 
	{
		// Stored before showing, so onSelect receives this list when a tile is tapped.
		this.imgUrls = imgUrls;
		showShareDialog(activity, shareUrl, title, description, imageUrl);
	}
	
	public void showShareDialogSell(Activity activity, String shareUrl,
			String title, String description, String imageUrl,
			List<String> imgUrls, final ShareInterface shareInterface) 
	{
		this.imgUrls = imgUrls;
		showShareDialog(activity, shareUrl, title, description, imageUrl);
		// Must come after showShareDialog, which clears the callback listener; in the reverse
		// order the listener would be erased.
		ShareCallBack.getInstance().setShareCallBackListener(shareInterface);
	}
	
	/**
	 * 分享接口
	 */
	public void showShareDialog(Activity activity, String shareUrl, String title, String description,
			String imageUrl,final ShareInterface shareInterface) 
	{
		// Same order rule: showShareDialog resets the listener, so it is set afterwards.
		showShareDialog(activity, shareUrl, title, description, imageUrl);
		ShareCallBack.getInstance().setShareCallBackListener(shareInterface);
	}
	
	public void showShareDialog(Activity activity, String shareUrl, String title, String description,
			String imageUrl) 
	{
		this.shareUrl = shareUrl;
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		// 每次分享之前，都清除分享回调接口
		ShareCallBack.getInstance().setShareCallBackListener(null);
		// 当判断多图集合为null时，就替换成空集合，防止空指针异常
		if(imgUrls == null){
			imgUrls = new ArrayList<>();
		}
		this.mActivity = activity;
		// Each call builds a new dialog, grid and adapter bound to the given activity.
		shareDialog = null;
		
		if(shareDialog == null)
		{
			shareDialog = new Dialog(activity, R.style.DialogStyleFullBGChange);
			rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_selector_layout, null);
			shareDialog.setContentView(rootView);
			shareDialog.setCanceledOnTouchOutside(true);
	        // dismissListener is read when the dialog closes, so setDismissListener also takes
	        // effect if called after showing.
	        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	        {
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if(dismissListener != null)
					{
						dismissListener.onDismiss();
					}
				}
			});  
	        
	        // Changes the window attributes in place so the sheet spans the full width, wraps its
	        // height and sits at the bottom.
	        Window window = shareDialog.getWindow();
	        window.setWindowAnimations(R.style.anim_downup_style);
	        WindowManager.LayoutParams wl = window.getAttributes();
	        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
	        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        wl.gravity = Gravity.BOTTOM;
			
			gridView = (GridView) rootView.findViewById(R.id.dialog_share_selector_gv_selector);
			adapter =  new SelectorAdapter(activity, datas); 
			gridView.setAdapter(adapter);
			// Taps on the grid come back to onItemClick in this class.
			gridView.setOnItemClickListener(this);
			
			rootView.findViewById(R.id.dialog_share_selector_btn_cancle).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// Cancelling also restores the default copy message.
					shareDialog.dismiss();
					copyTips = "已复制链接";
				}
			});
		}

		// => 少于5个时按实际个数分列,否则固定为5列
		if(datas.size() < 5)
		{
			// With 3 tiles the grid gets 3 columns and fills one row.
			gridView.setNumColumns(datas.size());
		    LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			gridView.setLayoutParams(layoutParams);
			gridView.setSelection(datas.size());
		}
		else
		{
		    LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			gridView.setLayoutParams(layoutParams);
			// With 7 tiles there are 5 columns, giving one row of 5 and one of 2.
			gridView.setNumColumns(5);
		}
		
		adapter.notifyDataSetChanged();
		
		// With no tiles a toast is shown and the dialog never opens.
		if(datas.size() == 0)
		{
			ToastUtil.showToastShort(activity, "暂无分享平台");
		}
		else
		{
			shareDialog.show();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
	{
		// pos indexes the shared static list directly, so calling setShareType while the dialog is
		// open changes which tile a position refers to.
		clickShareType = datas.get(pos).clickShareType;  // 赋值点击的分享类型
		onSelect(datas.get(pos).id, mActivity, shareUrl, title, description, imageUrl,imgUrls);
		if(shareDialog != null)
		{
			// Dismissed after onSelect, so the dismiss callback runs after the share action has
			// started.
			shareDialog.dismiss();
		}
		copyTips = "已复制链接";
	}
	
	/**
	 * Chooses the action by tile id; ids with no case, here 7 and 9, reach default and do nothing.
	 */
	protected void onSelect(int id, final Activity activity, final String url, final String title, 
			String description, String imageUrl, final List<String> imgUrls) 
	{
		switch (id) 
		{                                                                                  
		case 1:
			// Ids 1 and 2 call the same WeChat path; only the type number differs, 0 for id 1 and
			// 1 for id 2.
			wxShare(activity, 0, url, title, description, imageUrl);
			break;
		case 2: 
			wxShare(activity, 1, url, title, description, imageUrl);
			break;
		case 3:
			QQShare(activity, 0, url, title, description, imageUrl);
			break;
		case 4:
			QQShare(activity, 1, url, title, description, imageUrl);
			break;
		case 5:
			// Argument order: the redirect URL becomes appUrl, the app name appUrlTitle,
			// description the text, title the media title, and the shared url the action URL.
			sinaShareWeb(activity, ShareConstant.getInstance(activity).getSinaRedirectURL(), 
					ShareConstant.getInstance(activity).getAppName(),
					description, imageUrl, title, description, 
					url);
			break;
		case 6:
			ClipboardManager cmb =  (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE); 
			// Calls trim on url, so a null url throws a NullPointerException here.
			cmb.setText(url.trim());
			ToastUtil.showToastShort(activity, copyTips);
			break;
		case 8:
			SystemShareTools.getInstance().BrowserShare(activity,url);
			break;
		// The images are copied into a local list, so the caller's list is never changed. On a
		// successful send to an installed WeChat the local list is cleared.
		case 10:
			final List<String> shareImgUrls = new ArrayList<>();
			// 没有多图时使用分享图片
			if(imgUrls == null || imgUrls.size() == 0)
			{
				// With no list images the single imageUrl is used, even if it is null.
				shareImgUrls.add(imageUrl);
			}
			else
			{
				shareImgUrls.addAll(imgUrls);
			}
			ShareImageUtil.getInstance().downloadImage(activity, shareImgUrls, new ShareImageUtil.DownLoadFinishListener() {
				
				@Override
				public void finish(ArrayList<String> files) {
					// Installation is checked only once the download has finished; without WeChat
					// the user is told to send the saved images by hand.
					if(!new WXUtil(activity).isInstall())
					{
						DialogUtil.showDialog(activity, "商品图片已保存到相册，请启动微信选择图片发送给好友");
					}
					else
					{
						SystemShareTools.getInstance().wxShare(activity, files,
								title + "\n \ud83d\udc47点击查看详情\ud83d\udc47 \n" + url);
						shareImgUrls.clear();
					}
				}
				
				@Override
				public void onError() {
					ToastUtil.showToastLong(activity, "下载图片失败");
				}
				
				@Override
				public void onDownload(int finishNum) {
				}
			});
			break;
		case 11:
			// Sends the same title, prompt and url text as id 10, but with no images.
			SystemShareTools.getInstance().wxFirendsShare(activity,
					title + "\n \ud83d\udc47点击查看详情\ud83d\udc47 \n" + url);
			break;
		default:
			break;
		}
	}
	
	/**
     * 通过微博分享页面分享
     * @param context
     * @param textShareContent	文本内容
     * @param imageShare		图片路径
     * @param mediaTitle		视频标题
     * @param mediaDescription 	视频描述
     * @param actionUrl			点击视频/音频后转向的Url
     * @param dataUrl 			视频Url
     * @param dataHdUrl 		视频高清Url
     * @param duration 			视频长度
     */
    protected void sinaShare(Activity context, boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice,
        String appUrl, String appUrlTitle, String textShareContent, String imageShare, String mediaTitle, String mediaDescription, String actionUrl,
        String dataUrl, String dataHdUrl, int duration)
    {
        // Packs all share content into extras for WBShareActivity; the boolean flags tell it which
        // parts to include.
        Intent intent = new Intent(context, WBShareActivity.class);
        intent.putExtra("hasText", hasText);
        intent.putExtra("hasImage", hasImage);
        intent.putExtra("hasWebpage", hasWebpage);
        intent.putExtra("hasMusic", hasMusic);
        intent.putExtra("hasVideo", hasVideo);
        intent.putExtra("hasVoice", hasVoice);
        if(!TextUtils.isEmpty(appUrl))
        {
        	if(!appUrl.startsWith("http://") && !appUrl.startsWith("https://"))
            {
            	appUrl = "http://" + appUrl;
            }
        }
        else
        {
        	appUrl = "";
        }
        intent.putExtra("appUrl",appUrl);
        intent.putExtra("appUrlTitle",appUrlTitle==null?"":appUrlTitle);
        
        intent.putExtra("textShareContent",textShareContent);
        intent.putExtra("imageShare",imageShare);
        
        intent.putExtra("mediaTitle",mediaTitle==null?"":mediaTitle);
        intent.putExtra("mediaDescription",mediaDescription==null?"":mediaDescription);
        if(!TextUtils.isEmpty(actionUrl))
        {
        	if(!actionUrl.startsWith("http://") && !actionUrl.startsWith("https://"))
            {
            	actionUrl = "http://" + actionUrl;
            }
        }
        else
        {
        	actionUrl = "";
        }
        intent.putExtra("actionUrl",actionUrl==null?"":actionUrl);
        // An empty or null data URL is swapped for a fixed non-empty placeholder string.
        intent.putExtra("dataUrl",TextUtils.isEmpty(dataUrl)?"www.noEmpty.com":dataUrl);
        intent.putExtra("dataHdUrl",TextUtils.isEmpty(dataHdUrl)?"www.noEmpty.com":dataHdUrl);
        // A duration of zero or less becomes 1, so the 0 passed by sinaShareWeb arrives as 1.
        intent.putExtra("duration",duration<=0?1:duration);
        context.startActivity(intent);
    }
    
    public void sinaShareWeb(final Activity activity, final String appUrl, final String appUrlTitle, final String textShareContent,
            final String imageUrl, final String mediaTitle, final String mediaDescription, final String actionUrl){
    	ToastUtil.showToastLong(activity, "正在启动新浪动微博分享");
    	// Weibo is opened only after the image has downloaded to a local path; if the download
    	// fails only a toast is shown.
    	ShareImageUtil.getInstance().downloadWebIcon(activity, imageUrl, new ShareImageUtil.DownloadLister() {
			
			@Override
			public void finish(String imgPath) {
				// Sends text and webpage only. appUrlTitle and textShareContent are also used as
				// the media title and description, and the null data URLs and zero duration become
				// sinaShare's defaults.
				sinaShare(activity, true, false, true, false, false, false, appUrl, 
        			appUrlTitle, textShareContent, imgPath, appUrlTitle, 
        			textShareContent, actionUrl, null, null, 0);
			}
			
			@Override
			public void error() {
				ToastUtil.showToastShort(activity, "分享失败，图片下载出错");
			}
		});
    }
	
	/**
     * 将图片以JPEG格式保存到指定文件,保存后回收bitmap
     * @param bitmap
     * @param path
     * @return 是否保存成功
     */
    public boolean saveBitmap(Bitmap bitmap, File path) 
    {    
    	// A null bitmap returns false without opening the file.
    	FileOutputStream out = null;
    	if(bitmap != null) 
    	{
	        try 
	        {
	            out = new FileOutputStream(path);
	            // JPEG at quality 100, the highest setting.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	            out.flush();
	            // The finally block still runs after this return, so the bitmap is recycled and
	            // the stream closed before true reaches the caller.
	            return true;
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        finally
	        {
	        	if(bitmap != null) 
	        	{
	        		// Recycled whether the write worked or failed, so the caller must not use the
	        		// bitmap after this call.
	        		bitmap.recycle();
	        	}
	        	
	        	if(out != null) 
	        	{
		        	try 
		        	{
		        		out.close();
					} 
		        	catch (IOException e) 
		        	{
		        		e.printStackTrace();
					}
	        	}
	        }	
    	}
		return false;
    }   
    
    // => 微信分享
	public void wxShare(final Activity activity, int wxCircleType, String url, String title,
			String description, String imageUrl)
	{
		// Creates a new WXUtil for each share.
		new WXUtil(activity).wechatShare(wxCircleType, url, title, description, imageUrl);
	}
	
	// => QQ分享
	public void QQShare(Activity activity, int qqZoneType, String url, String title, 
			String description, String imageUrl)
	{
		ToastUtil.showToastLong(activity, "正在启动QQ分享");
		
		Intent intent = new Intent(activity, QQShareActivity.class);
		// The zone type goes in as "shareFlag": onSelect passes 0 for QQ friend (id 3) and 1 for
		// QQ Zone (id 4).
		intent.putExtra("shareFlag", qqZoneType);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("imageUrl", imageUrl);
		activity.startActivity(intent);
	}
	// => 判断是否安装了QQ 
	public boolean isQQClientAvailable(Context context) 
	{
	    // Scans the installed packages and returns true at the first match among the five QQ
	    // package names, or false if none match.
	    final PackageManager packageManager = context.getPackageManager();
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	    if (pinfo != null) {
	        for (int i = 0; i < pinfo.size(); i++) {
	            String pn = pinfo.get(i).packageName;
	            if (pn.equals("com.tencent.mobileqq")||pn.equals("com.tencent.qqlite")||pn.equals("com.tencent.kddi")
	                    ||pn.equals("com.tencent.mobileqqi")||pn.equals("com.tencent.minihd.qq")) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * Binds each tile's caption and icon into the cell layout.
	 */
	class SelectorAdapter extends CommonAdapter<platform> 
	{
		public SelectorAdapter(Context context, List<platform> datas)
		{
			super(context, datas, R.layout.adapter_share_selector_layout);
		}

		@Override
		public void convert(ViewHolder holder, platform model, int position)
		{
			holder.setText(R.id.adapter_share_selector_tv_title, model.title);
			ImageView imageView = (ImageView) holder.getView(R.id.adapter_share_selector_iv_icon);
			imageView.setImageResource(model.imgResource);
		}
	}
    
	/**
	 * id chooses the branch in onSelect; clickShareType is the key string exposed through
	 * getClickShareType.
	 */
	class platform 
	{
        public String title;
        public int imgResource;
        public int id;
        public String clickShareType;
        public platform()
        {
        	
        }
		public platform(int id, String title, int image, String shareType) 
		{
			this.title = title;
			this.imgResource = image;
			this.id = id;
			this.clickShareType = shareType;
		}
    }
	
	/**
	 * When null, closing the dialog triggers no callback.
	 */
	private DialogDismisListener dismissListener;
	
	public void setDismissListener(DialogDismisListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}
	
	public interface DialogDismisListener
	{
		void onDismiss();
	}
}
