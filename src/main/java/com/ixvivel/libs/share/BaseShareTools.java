/*
 * Builds a bottom share dialog from a configurable list of share targets and sends the chosen one
 * to WeChat, QQ, Weibo, the clipboard, a browser or a multi-image download flow. setShareType
 * fills the static datas list, which every instance shares. showShareDialog stores the share
 * content in fields, builds the dialog, sizes the grid from datas and shows it. onItemClick
 * records the target's clickShareType, dismisses the dialog and passes the platform id to
 * onSelect, which subclasses may override. The multi-image paths download imgUrls through
 * ShareImageUtil behind a LoadDialog, use the isCancel field to ignore callbacks after the user
 * cancels, and report progress through DuotuShreEventListener codes.
 */
package com.ixvivel.libs.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import com.ixvivel.R;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.libs.share.qq.QQShareActivity;
import com.ixvivel.libs.share.sina.WBShareActivity;
import com.ixvivel.libs.share.wechat.WXUtil;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The class is itself the grid's item click listener; showShareDialog registers it, so onItemClick
 * runs on every grid tap.
 */
@SuppressLint("NewApi")
public abstract class BaseShareTools implements AdapterView.OnItemClickListener {
	protected GridView gridView;
	/**
	 * Static, so calling setShareType on one instance changes what the next dialog of any other
	 * instance shows; the adapter holds this same list reference, which is why
	 * notifyDataSetChanged picks up changes.
	 */
	protected static List<platform> datas = new ArrayList<>();
	protected SelectorAdapter adapter;
	protected final String TITLE_QQ = "QQ好友";
	protected final String TITLE_QQZONE = "QQ空间";
	protected final String TITLE_WECHAT = "微信朋友";
	protected final String TITLE_WXCIRCLE = "微信朋友圈";
	protected final String TITLE_SINA = "微博";
	protected final String TITLE_COPY = "复制链接";
	protected final String TITLE_IMGSHARE = "多图分享";
	protected final String TITLE_BROWSER = "浏览器打开";
	protected final String TITLE_SHARETOWX = "分享到微信";
	protected final String TITLE_WX_CIRCLE = "朋友圈";// 朋友圈
	protected final String TITLE_WX = "微信";
	/**
	 * Toast text for the copy-link target; it is reset to the default after each item click and on
	 * cancel, so toastText only affects the next selection.
	 */
	public String copyTips = "已复制链接";
	protected Dialog shareDialog;
	protected View rootView;
	protected Activity mActivity;
	protected String shareUrl;
	protected String title;
	protected String description;
	protected String imageUrl;
	/**
	 * Key of the last chosen target: cleared to null each time the dialog is shown, then set on
	 * item click or to "img_share" when a multi-image download starts.
	 */
	protected String clickShareType;
	
	/**
	 * The default is ids 1 to 5 in this order: WeChat friend, moments, QQ, QQ zone, Weibo.
	 */
	public BaseShareTools setDefaultShareType() {
		return setShareType("1:2:3:4:5");
	}

	/**
	 * Tokens are split on ':' and each known token appends one entry in token order; unknown
	 * tokens are skipped and duplicates are added twice. For example, "3:copy_link:x" gives QQ
	 * then copy link. The list is cleared first, so each call replaces the previous set.
	 */
	public BaseShareTools setShareType(String types) {
		datas.clear();
		String[] split = types.split(":");
		if (split == null) {
			return this;
		}
		for (String temp : split) {
			switch (temp) {
			case "1":
			case "wechat":
				datas.add(new platform(1,TITLE_WECHAT,R.drawable.ic_wechat,"wechat"));
				break;
			case "2":
			case "wechat_friend":
				datas.add(new platform(2,TITLE_WXCIRCLE,R.drawable.ic_wxcircle,"wechat_moments"));
				break;
			case "3":
				datas.add(new platform(3,TITLE_QQ, R.drawable.ic_qq,"qq"));
				break;
			case "4":
				datas.add(new platform(4,TITLE_QQZONE,R.drawable.ic_qqzone,"qqzone"));
				break;
			case "5":
				datas.add(new platform(5,TITLE_SINA,R.drawable.ic_sina,"weibo"));
				break;
			case "6":
			case "copy_link":
				datas.add(new platform(6,TITLE_COPY,R.drawable.ic_copy,"btn_link"));
				break;
			case "7":
				// onSelect handles id 7 as a share to a WeChat friend, like id 1.
				datas.add(new platform(7,TITLE_SHARETOWX,R.drawable.ic_wechat,"help_wechat"));
				break;
			case "8":
				datas.add(new platform(8,TITLE_BROWSER, R.drawable.ic_browser,"browser_share"));
				break;
			case "9":
			case "wechat_images":
				datas.add(new platform(9,TITLE_IMGSHARE,R.drawable.ic_img_share,"img_share"));
				break;
			case "10":
				// Id 10 reuses the moments icon, but onSelect routes it to the multi-image flow
				// exactly like id 9.
				datas.add(new platform(10,TITLE_WX_CIRCLE,R.drawable.ic_wxcircle,"single_img_share"));
				break; // share img
			case "11":
				datas.add(new platform(11,TITLE_WX,R.drawable.ic_wechat,"weixin"));
				break;

			default:
				break;
			}
		}

		return this;
	}



	public String getClickShareType() {
		return clickShareType;
	}

	public void setClickShareType(String clickShareType) {
		this.clickShareType = clickShareType;
	}

	/**
	 * Binds each platform entry to one grid cell by setting its title text and icon.
	 */
	class SelectorAdapter extends CommonAdapter<platform> {
		public SelectorAdapter(Context context, List<platform> datas) {
			super(context, datas, R.layout.adapter_share_selector_layout);
		}

		@Override
		public void convert(ViewHolder holder, platform t, int position) {
			holder.setText(R.id.adapter_share_selector_tv_title, t.title);
			ImageView imgIcon = (ImageView) holder.getView(R.id.adapter_share_selector_iv_icon);
			imgIcon.setImageResource(t.imgResource);
		}
	}

	/**
	 * The id selects the branch in onSelect; clickShareType is the key exposed through
	 * getClickShareType after a tap.
	 */
	class platform {
		public int id;
		public String title;
		public int imgResource;
		public String clickShareType;

		public platform() {
			super();
		}

		public platform(int id, String title, int resource,String clickShareType) {
			super();
			this.title = title;
			this.imgResource = resource;
			this.id = id;
			this.clickShareType = clickShareType;
		}

	}

	public BaseShareTools setDuotuShreEvent(DuotuShreEventListener duotuShreEventListener) {
		this.duotuShreEventListener = duotuShreEventListener;
		return this;
	}

	/**
	 * Type codes as used below: 0 download started (sent only by the flow without a hint), 1
	 * WeChat share launched, 2 download failed, 3 cancelled. onTipDownDialogEvent carries the same
	 * codes for the flow with a confirmation dialog.
	 */
	public interface DuotuShreEventListener {
		void onDownDialogEvent(int type);
		void onTipDownDialogEvent(int type);
	}

	protected DuotuShreEventListener duotuShreEventListener;
	
	/**
	 * When the hint is non-empty, the multi-image share first shows a confirmation dialog with
	 * this text; otherwise it starts downloading at once.
	 */
	public BaseShareTools setDuotuHint(String _hint) {
		duotuHint = _hint;
		return this;
	}
	
	public BaseShareTools toastText(String text) {
		this.copyTips = text;
		return this;
	}
	/**
	 * The flow without a hint clears this list after a successful share, so a list passed in by a
	 * caller is emptied.
	 */
	protected List<String> imgUrls = new ArrayList<>();
	

	protected String duotuHint;
	/**
	 * Stores the image list before showing; showShareDialog only replaces a null list, so this
	 * list stays set for later dialogs from the same instance.
	 */
	public void showShareDialogSell(Activity mActivity, String shareUrl, String title, String description, String imageUrl, List<String> imgUrls) {
		this.imgUrls = imgUrls;
		showShareDialog(mActivity, shareUrl, title, description, imageUrl);
	}

	public void showShareDialogSell(Activity mActivity, String shareUrl, String title, String description, String imageUrl, List<String> imgUrls, ShareInterface shareInterface) {
		this.imgUrls = imgUrls;
		showShareDialog(mActivity, shareUrl, title, description, imageUrl);
		// The listener must be set after showShareDialog, because that call resets it to null; in
		// the reverse order the listener would be lost.
		ShareCallBack.getInstance().setShareCallBackListener(shareInterface);
	}

	public void showShareDialog(Activity mActivity, String shareUrl, String title, String description, String imageUrl, ShareInterface shareInterface) {
		showShareDialog(mActivity, shareUrl, title, description, imageUrl);
		ShareCallBack.getInstance().setShareCallBackListener(shareInterface);
	}

	@SuppressLint("NewApi")
	public void showShareDialog(Activity mActivity, String shareUrl, String title, String description, String imageUrl) {
		this.shareUrl = shareUrl;
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		// Clears any listener left from an earlier share; the overloads that take a ShareInterface
		// set theirs after this call returns.
		ShareCallBack.getInstance().setShareCallBackListener(null);
		if (imgUrls == null) {
			imgUrls = new ArrayList<>();
		}
		this.mActivity = mActivity;
		shareDialog = null;

		if (shareDialog == null) {
			// A new dialog and view tree are built on every call, so the grid and adapter always
			// match the current datas.
			shareDialog = new Dialog(mActivity, R.style.DialogStyleFullBGChange);
			rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_share_selector_layout, null);
			shareDialog.setContentView(rootView);
			shareDialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = shareDialog.getWindow();
			// The window is stretched to full width and pinned to the bottom, with a slide
			// animation.
			dialogWindow.setWindowAnimations(R.style.anim_downup_style);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			lp.gravity = Gravity.BOTTOM;
			gridView = (GridView) rootView.findViewById(R.id.dialog_share_selector_gv_selector);

			adapter = new SelectorAdapter(mActivity, datas);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			rootView.findViewById(R.id.dialog_share_selector_btn_cancle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					copyTips = "已复制链接";
				}
			});
		}
		// With fewer than five targets, the column count equals the target count so the cells fill
		// the width; for example, 3 targets give 3 columns. With five or more there are five
		// columns and rows wrap, so 7 targets give rows of 5 and 2.
		if (datas.size() < 5) {
			gridView.setNumColumns(datas.size());
			LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			gridView.setLayoutParams(linearParams);
			gridView.setSelection(datas.size());

		} else {
			LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			gridView.setLayoutParams(linearParams);
			gridView.setNumColumns(5);
		}
		adapter.notifyDataSetChanged();
		// With no targets, only a toast appears and no dialog opens; clickShareType keeps its
		// previous value.
		if (datas.size() == 0) {
			ToastUtil.showToastShort(mActivity, "暂无分享平台");
		} else {
			clickShareType = null;
			shareDialog.show();
		}
	}

	/**
	 * Shared by both download flows. The cancel button sets it to true so later ShareImageUtil
	 * callbacks do nothing, and each new download resets it to false.
	 */
	boolean isCancel ;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes datas, the same list the adapter shows, so datas must not change
		// while the dialog is open.
		clickShareType = datas.get(position).clickShareType;
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		onSelect(datas.get(position).id, mActivity, shareUrl, title, description, imageUrl,imgUrls);
		// This reset comes after onSelect so that the copy-link branch still shows any custom text
		// set through toastText.
		copyTips = "已复制链接";
	}

	/**
	 * The position parameter carries a platform id from setShareType.
	 */
	protected void onSelect(int position, Activity mActivity, String shareUrl, String title, String description, String imageUrl, List<String> imgUrls) {
		// Flag 0 or 1 picks the friend or moments variant for WeChat (ids 1 and 2) and the friend
		// or zone variant for QQ (ids 3 and 4).
		switch (position) {
		case 7:
		case 1:
			wxShare(mActivity, 0, shareUrl, title, description, imageUrl);
			break;
		case 2:
			wxShare(mActivity, 1, shareUrl, title, description, imageUrl);
			break;
		case 3:
			QQShare(mActivity, 0, shareUrl, title, description, imageUrl);
			break;
		case 4:
			QQShare(mActivity, 1, shareUrl, title, description, imageUrl);
			break;
		case 5:
			// For Weibo, the redirect URL and app name from ShareConstant become appUrl and
			// appUrlTitle, the description is the text, the title is the media title and shareUrl
			// is the action URL.
			sinaShareWeb(mActivity, ShareConstant.getInstance(mActivity).getSinaRedirectURL(), ShareConstant.getInstance(mActivity).getAppName(), description, imageUrl, title, description, shareUrl);
			break;
		case 6:
			ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			// shareUrl must be non-null here, because trim is called on it directly.
			cmb.setText(shareUrl.trim());
			ToastUtil.showToastShort(mActivity,copyTips);
			break;
		case 8:
			SystemShareTools.getInstance().BrowserShare(mActivity, shareUrl);
			break;
		case 9:
			// Ids 9 and 10 both run the multi-image flow, using duotuHint to decide whether a
			// confirmation dialog comes first.
			duotuWechatShare(mActivity, title,description, shareUrl, imgUrls, duotuHint);
			break;
		case 10:
			duotuWechatShare(mActivity, title,description, shareUrl, imgUrls, duotuHint);
			break;
		case 11:
			// Shares plain text through the system share: the title, a line break, a fixed marker
			// line, then the URL.
			SystemShareTools.getInstance().wxFirendsShare(mActivity, (title + "\n"+" \uD83D\uDC47点击查看详情\uD83D\uDC47 \n"  + shareUrl));
			break;
		default:
			break;
		}
	}

	/**
	 * Checks that WeChat is installed and that there is at least one image before any download
	 * starts. On success it hands the local file paths and the text "title description url",
	 * joined by spaces, to the system WeChat share.
	 */
	private void duotuWechatShare() {
		if (!new WXUtil(mActivity).isInstall()) {
			ToastUtil.showToastShort(mActivity, "您未安装微信客户端，无法进行分享");
			return;
		}
		if (imgUrls == null || imgUrls.size() == 0) {
			ToastUtil.showToastShort(mActivity, "暂无分享图片");
			return;
		}
		clickShareType = "img_share";
		isCancel = false;
		final LoadDialog loadDialog = new LoadDialog(mActivity);
		loadDialog.show();
		loadDialog.setLoadText("开始下载图片");
		loadDialog.setCancelListener(new View.OnClickListener() {// 停止图片下载

			@Override
			public void onClick(View arg0) {
				isCancel = true;
				loadDialog.dismiss();
				// Aborts the HTTP requests tagged with ShareImageUtil.TAG, so unfinished image
				// downloads stop.
				OkHttpUtils.getInstance().cancelTag(ShareImageUtil.TAG);
				if (duotuShreEventListener != null) {
					duotuShreEventListener.onDownDialogEvent(3);
				}
			}
		});
		if (duotuShreEventListener != null) {
			duotuShreEventListener.onDownDialogEvent(0);
		}
		
		ShareImageUtil.getInstance().downloadImage(mActivity, imgUrls, new ShareImageUtil.DownLoadFinishListener() {

			@Override
			public void onError() {
				if (!isCancel) {
					ToastUtil.showToastLong(mActivity, "下载图片失败");
					loadDialog.setLoadText("图片下载失败");
					loadDialog.dismiss();
					if (duotuShreEventListener != null) {
						duotuShreEventListener.onDownDialogEvent(2);
					}
				}
			}

			@Override
			public void finish(ArrayList<String> fliePaths) {

				if (!isCancel) {
					loadDialog.setLoadText("图片下载完成");
					loadDialog.dismiss();
					SystemShareTools.getInstance().wxShare(mActivity, fliePaths, title + " " + description + " " + shareUrl);
					ToastUtil.showToastShort(mActivity, "正在启动微信");
					imgUrls.clear();
					if (duotuShreEventListener != null) {
						duotuShreEventListener.onDownDialogEvent(1);
					}
				}
			}

			@Override
			public void onDownload(int size) {
				if (!isCancel) {
					// Shows done/total; for example, after the second of five images it shows 2/5.
					loadDialog.setLoadText(String.format("已下载%s/%s", size, imgUrls.size()));
				}
			}
		});
	}

	/**
	 * Copies the arguments into fields because the private flows and their callbacks read the
	 * fields. A null or empty hint skips the confirmation dialog.
	 */
	public void duotuWechatShare(Activity activity, String title,String descrition, String shareUrl, List<String> imgUrls, String hint) {

		mActivity = activity;
		this.title = title;
		this.description = descrition;
		this.shareUrl = shareUrl;
		this.imgUrls = imgUrls;
		if (TextUtils.isEmpty(hint)) {
			duotuWechatShare();
		} else {
			duotuWechatShare(hint);
		}

	}
	/**
	 * The OK button starts the same download as the flow without a hint, but WeChat is checked
	 * only after the download. If WeChat is missing, a prompt is shown instead of sharing. Cancel
	 * in the prompt reports code 3.
	 */
	private void duotuWechatShare(String message) {
		String showMsg = "";
		if (TextUtils.isEmpty(message)) {
			showMsg = "下载商品图片到手机，去微信发朋友圈";
		} else {
			showMsg = message;
		}
		DialogUtil.showDialog(mActivity, "", showMsg, "下载", "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_prompt_btn_ok) {
					clickShareType = "img_share";
					isCancel = false;
					final LoadDialog loadDialog = new LoadDialog(mActivity);
					loadDialog.show();
					loadDialog.setLoadText("开始下载图片");
					loadDialog.setCancelListener(new View.OnClickListener() {// 停止图片下载
	
						@Override
						public void onClick(View arg0) {
							isCancel = true;
							loadDialog.dismiss();
							OkHttpUtils.getInstance().cancelTag(ShareImageUtil.TAG);
							if (duotuShreEventListener != null) {
								duotuShreEventListener.onTipDownDialogEvent(3);
							}
						}
					});
					ShareImageUtil.getInstance().downloadImage(mActivity, imgUrls, new ShareImageUtil.DownLoadFinishListener() {
						
						@Override
						public void onError() {
							if (!isCancel) {
								ToastUtil.showToastLong(mActivity, "下载图片失败");
								loadDialog.setLoadText("图片下载失败");
								loadDialog.dismiss();
								if (duotuShreEventListener != null) {
									duotuShreEventListener.onTipDownDialogEvent(2);
								}
							}
						}
	
						@Override
						public void finish(ArrayList<String> fliePaths) {
							if (!isCancel) {
								loadDialog.setLoadText("图片下载完成");
								loadDialog.dismiss();
								if (!new WXUtil(mActivity).isInstall()) {
									DialogUtil.showDialog(mActivity, "商品图片已保存到相册，请启动微信选择图片发送给好友");
								} else {
									SystemShareTools.getInstance().wxShare(mActivity, fliePaths, title + " " + description + " " + shareUrl);
									ToastUtil.showToastShort(mActivity, "正在启动微信");
									if (duotuShreEventListener != null) {
										duotuShreEventListener.onTipDownDialogEvent(1);
									}
								}
							}
						}
	
						@Override
						public void onDownload(int position) {
							if (!isCancel) {
								loadDialog.setLoadText(String.format("已下载%s/%s", position, imgUrls.size()));
							}
						}
					});
				} else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
					if (duotuShreEventListener != null) {
						duotuShreEventListener.onTipDownDialogEvent(3);
					}
				}
			}
		}, false, false);
	}

	/**
	 * Packs the content flags and content strings into extras for WBShareActivity. Null strings
	 * become empty, empty data URLs get a fixed non-empty default, and a duration of zero or less
	 * becomes 1.
	 */
	protected void sinaShare(Activity context,boolean hasText,boolean hasImage,boolean hasWebpage,boolean hasMusic,boolean hasVideo,boolean hasVoice,String appUrl,String appUrlTitle,
			String textShareContent,String imageShare,String mediaTitle,String mediaDescription,String actionUrl,String dataUrl,String dataHdUrl,int duration) {
		Intent intent = new Intent(context, WBShareActivity.class);
		intent.putExtra("hasText", hasText);
		intent.putExtra("hasImage", hasImage);
		intent.putExtra("hasWebpage", hasWebpage);
		intent.putExtra("hasMusic", hasMusic);
		intent.putExtra("hasVideo", hasVideo);
		intent.putExtra("hasVoice", hasVoice);
		intent.putExtra("appUrl", TextUtils.isEmpty(appUrl) ? "" : appUrl);// 应用页面
		intent.putExtra("appUrlTitle", appUrlTitle == null ? "" : appUrlTitle);
		intent.putExtra("textShareContent", textShareContent);
		intent.putExtra("imageShare", imageShare);
		intent.putExtra("mediaTitle", mediaTitle == null ? "" : mediaTitle);
		intent.putExtra("mediaDescription", mediaDescription == null ? "" : mediaDescription);
		intent.putExtra("actionUrl", TextUtils.isEmpty(actionUrl == null ? "" : actionUrl) ? "" : actionUrl);// 应用页面
		intent.putExtra("dataUrl", TextUtils.isEmpty(dataUrl) ? "www.noEmpty.com" : dataUrl);
		intent.putExtra("dataHdUrl", TextUtils.isEmpty(dataHdUrl) ? "www.noEmpty.com" : dataHdUrl);
		intent.putExtra("duration", duration <= 0 ? 1 : duration);
		context.startActivity(intent);
	}

	/**
	 * The image is downloaded before WBShareActivity starts and its local path is passed as
	 * imageShare, with only the text and webpage flags set. If the download fails, a toast appears
	 * and nothing is launched.
	 */
	public void sinaShareWeb(final Activity activity, final String appUrl, final String appUrlTitle, final String textShareContent,final String imageUrl,final String mediaTitle,final String mediaDescription, final String actionUrl) {
		ToastUtil.showToastLong(activity, "正在启动新浪动微博分享");
		ShareImageUtil.getInstance().downloadWebIcon(activity, imageUrl, new ShareImageUtil.DownloadLister() {

			@Override
			public void error() {
				ToastUtil.showToastShort(activity, "分享失败，图片下载出错");
			}

			@Override
			public void finish(String fliePath) {
				sinaShare(activity, true, false, true, false, false, false, appUrl, appUrlTitle, textShareContent, fliePath, mediaTitle, mediaDescription, actionUrl, null, null, 0);
			}
		});
	}


	/**
	 * Writes the bitmap as JPEG at quality 100. Returns false for a null bitmap or any exception.
	 * A non-null bitmap is recycled whether or not the write succeeded, so the caller must not use
	 * it afterwards.
	 */
	public boolean saveBitmap(Bitmap bm, File file) {
		boolean back = false;
		if (bm == null) {
			return back;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			back = true;
		} catch (Exception e) {
			back = false;
			e.printStackTrace();
		} finally {
			if (bm != null) {
				bm.recycle();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return back;
	}

	/**
	 * 微信分享 url,title,description,image
	 */
	public void wxShare(Activity activity, int flag, String url, String title, String description, String imageUrl) {
		// Each call creates a new WXUtil; the flag passes straight through, 0 for a friend and 1
		// for moments as onSelect uses it.
		WXUtil wxUtil = new WXUtil(activity);
		wxUtil.wechatShare(flag, url, title, description, imageUrl);
	}

	/**
	 * QQ分享
	 */
	public void QQShare(Activity activity, int flag, String shareUrl, String shareTitle, String shareContent, String imageUrl) {
		// The extra keys here must match what QQShareActivity reads; onSelect passes flag 0 for QQ
		// friend and 1 for QQ zone.
		ToastUtil.showToastLong(activity, "正在启动QQ分享");
		Intent intent = new Intent(activity, QQShareActivity.class);
		intent.putExtra("shareFlag", flag);
		intent.putExtra("url", shareUrl);
		intent.putExtra("title", shareTitle);
		intent.putExtra("description", shareContent);
		intent.putExtra("imageUrl", imageUrl);
		activity.startActivity(intent);
	}

}
