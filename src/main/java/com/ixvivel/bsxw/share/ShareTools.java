/*
 * Builds a bottom-sheet grid of share targets and carries out the one the user taps. The targets
 * are QQ or QZone through QQShareActivity, WeChat friend or moments through WXUtil, copying the
 * link, opening it in a browser, or downloading product images and handing them to
 * SystemShareTools for a WeChat share. The singleton holds one set of share arguments and one
 * static platform list, so setShareType must run before showShareDialog, which stores the URL,
 * title, description and image and then shows the dialog. onItemClick reads those stored fields,
 * records the chosen type for getClickShareType and dismisses the dialog. Bitmap compression,
 * saving and QQ package checks are public helpers on the same instance.
 */
package com.ixvivel.bsxw.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.adapter.CommonAdapter;
import com.ixvivel.bsxw.share.qq.QQShareActivity;
import com.ixvivel.bsxw.utils.ViewHolder;
import com.ixvivel.bsxw.view.LoadDialog;
import com.ixvivel.bsxw.wxapi.WXUtil;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.DisplayUtil;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：所有的分享工具
 *
 */
public class ShareTools implements AdapterView.OnItemClickListener {

    /**
     * Lazily created by getInstance. Every caller shares this one object, so share arguments left
     * by one screen stay until the next call replaces them.
     */
    private static ShareTools instance = null;
    /**
     * Static list of platforms shown in the grid. setShareType clears and refills it, and the
     * SelectorAdapter built in showShareDialog wraps this same list, so a refill shows up after
     * notifyDataSetChanged without a new adapter.
     */
    private static List<platform> datas = new ArrayList<>();
    /**
     * Each title is both the grid label and the switch key in onItemClick, so the titles must stay
     * distinct from one another.
     */
    private final String TITLE_QQ = "QQ好友";
    private final String TITLE_QQZONE = "QQ空间";
    private final String TITLE_WECHAT = "微信朋友";
    private final String TITLE_WXCIRCLE = "微信朋友圈";
    private final String TITLE_SINA = "微博";
    private final String TITLE_COPY = "复制链接";
    private final String TITLE_IMGSHARE = "多图推广";
    private final String TITLE_BROWSER = "浏览器打开";
    private final String TITLE_SHARETOWX = "分享到微信";
    /**
     * Built once per Activity and reused while the same Activity calls showShareDialog again.
     */
    private Dialog shareDialog;
    /**
     * Toast shown after a link copy. toastText overrides it, and both the cancel button and
     * onItemClick put the default back, so an override lasts for one dialog use only.
     */
    public String copyTips = "已复制链接";
    private SelectorAdapter adapter;
    private View rootView;
    private GridView gridView;
    private Activity mActivity;
    /**
     * Set in onItemClick to one of qq, wechat, wechat_moments, qqzone, copy, img_share or browser.
     * img_share is set only after the download prompt is confirmed.
     */
    private String clickShareType;// 点击分享项目的类型
    /**
     * showShareDialog does not reset this list, so a list set by an earlier showShareDialogSell or
     * duotuWechatShare call is still used by the multi-image entry.
     */
    private List<String> imgUrls = new ArrayList<>();// 圈图的列表
    /**
     * Called when the share dialog closes without launching another app, as decided by
     * isJumpToPlatform.
     */
    private DialogDismisListener dismissListener;

    private String shareUrl;
    private String title;
    private String description;
    private String imageUrl;
    public static final int SHARE_CODE_SINA = 0x9057;
    private final String shareImgFilePath = Environment.getExternalStorageDirectory().toString() + "/jky/100赚/mediaImage.jpg";

    private ShareTools() {
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static ShareTools getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ShareTools.class) {
                if (instance == null) {
                    instance = new ShareTools();
                }
            }
        }
        return instance;
    }

    /**
     * 根据以冒号分隔的分享类型设置可选的分享平台
     *
     * @param type
     * @return
     */
    public ShareTools setShareType(Context context, String type) {
        // Clearing first makes each call replace the previous selection rather than add to it. The
        // type must not be null, since split is called on it.
        datas.clear();
        // WeChat is checked once per call, so the WeChat friend and moments entries appear only
        // when it is installed at this moment.
        WXUtil instance = new WXUtil(context);
        boolean isWXInstall = instance.isInstall();
        String[] shareTypes = type.split(":");
        if (shareTypes != null) {
            // Tokens are added in the order given, and unknown tokens are ignored. For example,
            // "3:1:6" with WeChat missing yields QQ then copy link. An empty string yields no
            // entries, so showShareDialog only shows the "no platform" toast.
            for (String str : shareTypes) {
                switch (str) {
                    case "qqzone":// 接口推广QQ空间
                    case "4":// 单个推广QQ空间
                        datas.add(new platform(TITLE_QQZONE, R.drawable.ic_qqzone));
                        break;
                    case "wechat_friend":// 接口推广微信朋友圈
                    case "2":// 单个推广微信朋友圈
                        if (isWXInstall) {
                            datas.add(new platform(TITLE_WXCIRCLE, R.drawable.ic_wxcircle));
                        }
                        break;
                    case "qq":// 接口推广QQ好友
                    case "3":// 单个推广QQ好友
                        datas.add(new platform(TITLE_QQ, R.drawable.ic_qq));
                        break;
                    case "1":// 单个推广微信朋友
                    case "wechat":// 接口推广微信朋友
                        if (isWXInstall) {
                            datas.add(new platform(TITLE_WECHAT, R.drawable.ic_wechat));
                        }
                        break;
                    case "copy_link":// 接口推广复制链接
                    case "6":// 单个推广复制链接
                        datas.add(new platform(TITLE_COPY, R.drawable.ic_copy));
                        break;
                    case "wechat_images":// 接口推广多图推广
                    case "9":// 单个推广多图推广
                        datas.add(new platform(TITLE_IMGSHARE, R.drawable.ic_img_share));
                        break;
                    case "8":// 单个浏览器打开
                        datas.add(new platform(TITLE_BROWSER, R.drawable.ic_browser));
                        break;
                    // "Share to WeChat" is added whether or not WeChat is installed; onItemClick
                    // handles it as a share to a WeChat friend.
                    case "7":// 单个分享到微信
                        datas.add(new platform(TITLE_SHARETOWX, R.drawable.ic_wechat));
                        break;
                }
            }
        }
        return this;
    }

    /**
     * Stored on the singleton, so a listener set by one screen stays active for later dialogs
     * until it is replaced.
     */
    public void setDismissListener(DialogDismisListener listener) {
        dismissListener = listener;
    }

    public String getClickShareType() {
        return clickShareType;
    }

    public interface DialogDismisListener {
        void onDismiss();
    }

    /**
     * Returns this so it can be chained with setShareType before showShareDialog. The text applies
     * only until the next item click or cancel resets copyTips.
     */
    public ShareTools toastText(String toastText) {
        copyTips = toastText;
        return this;
    }

    /**
     * 分享平台对象
     */
    class platform {
        /**
         * Label shown under the icon and matched against the TITLE_ constants in onItemClick.
         */
        public String title;
        /**
         * Drawable resource id shown in the grid cell.
         */
        public int imgResource;
        public platform() {
        }
        public platform(String title, int imgResource) {
            this.title = title;
            this.imgResource = imgResource;
        }
    }

    /**
     * 显示分享选择对话框
     */
    public void showShareDialogSell(Activity mActivity, String shareUrl, String title, String description,
                                    String imageUrl, List<String> imgUrls) {
        // Stores the image list first, because showShareDialog leaves imgUrls untouched and the
        // multi-image entry reads it later.
        this.imgUrls = imgUrls;
        showShareDialog(mActivity, shareUrl, title, description, imageUrl);
    }

    /**
     * Set true on each grid click and cleared by the dismiss listener, so only dismissals not
     * caused by launching another app reach dismissListener.
     */
    private boolean isJumpToPlatform;// 是否是由于弹起第三方而消失的dialog
    /**
     * 弹出分享选择对话框
     */
    public void showShareDialog(Activity activity, String shareUrl, String title, String description,
                                String imageUrl) {
        // These fields are read later by onItemClick, so a second call before a click replaces
        // what the pending click will share.
        this.shareUrl = shareUrl;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        // A dialog belongs to the Activity that created it, so switching Activity drops the old
        // dialog and forces a rebuild below.
        if (mActivity != activity) {
            mActivity = activity;
            shareDialog = null;
        }
        if (shareDialog == null) {
            shareDialog = new Dialog(activity, R.style.DialogStyleFullBGChange);
            rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_selector_layout, null);
            shareDialog.setContentView(rootView);
            shareDialog.setCanceledOnTouchOutside(true);
            // The flag is reset after every dismissal. This way a dismissal caused by launching an
            // app does not suppress the next plain one.
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        if (!isJumpToPlatform)// 如果不是跳转到第三方，则调用dismissListener
                            dismissListener.onDismiss();
                    }
                    if (isJumpToPlatform)
                        isJumpToPlatform = false;
                }
            });
            // The window is stretched to full width, hugs its content and sits at the screen
            // bottom, giving a bottom-sheet layout.
            Window dialogWindow = shareDialog.getWindow(); // 获取对话框所在的窗体
            dialogWindow.setWindowAnimations(R.style.anim_downup_style);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            gridView = (GridView) rootView.findViewById(R.id.dialog_share_selector_gv_selector);
            adapter = new SelectorAdapter(activity, datas);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
            rootView.findViewById(R.id.dialog_share_selector_btn_cancle).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    copyTips = "已复制链接";
                }
            });
        }
        // With fewer than five entries, each entry gets its own column in a single 70dp row. For
        // example, three platforms give three columns.
        if (datas.size() < 5) {
            gridView.setNumColumns(datas.size());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dip2px(activity, 70));
            gridView.setLayoutParams(params);
            gridView.setSelection(datas.size());
        } else {
            // Five or more entries wrap into rows of five. For example, seven platforms give a row
            // of five and a row of two.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(params);
            gridView.setNumColumns(5);
        }
        // Needed because the adapter wraps the static list that setShareType refilled after the
        // adapter was built.
        adapter.notifyDataSetChanged();
        // An empty platform list shows a toast in place of an empty dialog.
        if (datas.size() == 0) {
            ToastUtil.showToastShort(activity, "暂无分享平台");
        } else {
            shareDialog.show();
        }
    }

    /**
     * GridView适配器
     *
     */
    class SelectorAdapter extends CommonAdapter<platform> {

        /**
         * Each grid cell is inflated from adapter_share_selector_layout through CommonAdapter.
         */
        public SelectorAdapter(Context context, List<platform> datas) {
            super(context, datas, R.layout.adapter_share_selector_layout);
        }

        @Override
        public void convert(ViewHolder holder, platform t, int position) {
            // Binds the label and icon of the platform at this position.
            holder.setText(R.id.adapter_share_selector_tv_title, t.title);
            ImageView imgView = (ImageView) holder.getView(R.id.adapter_share_selector_iv_icon);
            imgView.setImageResource(t.imgResource);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes that the chosen entry launches another app. The copy branch clears it again so
        // that its dismissal still reaches dismissListener.
        isJumpToPlatform = true;
        // The switch runs on the entry's title, so the grid position maps to an action through the
        // list that setShareType built.
        switch (datas.get(position).title) {
            case TITLE_SINA:
                break;
            case TITLE_QQ:
                clickShareType = "qq";
                QQShare(mActivity, 0, shareUrl, title, description, imageUrl);
                break;
            case TITLE_SHARETOWX:
            case TITLE_WECHAT:
                clickShareType = "wechat";
                // Share to WeChat is handled the same way as the WeChat friend entry: mode 0 with
                // the stored arguments.
                wxShare(mActivity, 0, shareUrl, title, description, imageUrl);
                break;
            case TITLE_WXCIRCLE:
                clickShareType = "wechat_moments";
                wxShare(mActivity, 1, shareUrl, title, description, imageUrl);
                break;
            case TITLE_QQZONE:
                clickShareType = "qqzone";
                QQShare(mActivity, 1, shareUrl, title, description, imageUrl);
                break;
            case TITLE_COPY:
                // Copying stays in this app, so the later dismissal counts as a normal close.
                isJumpToPlatform = false;
                clickShareType = "copy";
                ClipboardManager c = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Trimming removes surrounding whitespace from the copied link. shareUrl must be
                // non-null here.
                c.setText(shareUrl.trim());
                ToastUtil.showToastShort(mActivity, copyTips);
                break;
            case TITLE_IMGSHARE:
                // Leaves the method before the dismissal at the end, so the share dialog stays
                // open and only the toast appears.
                if (imgUrls == null && TextUtils.isEmpty(imageUrl)) {
                    ToastUtil.showToastShort(mActivity, "暂无分享图片");
                    return;
                }
                final List<String> downloadUrls;
                // Falls back to the single stored image when no list was supplied. For example,
                // imgUrls null and one imageUrl give a one-item list, and progress then reads
                // 已下载1/1.
                if (imgUrls == null || imgUrls.size() == 0) {
                    downloadUrls = new ArrayList<>();
                    downloadUrls.add(imageUrl);
                } else {
                    downloadUrls = imgUrls;
                }
                DialogUtil.showDialog(mActivity, "", "下载商品图片到手机，去微信发朋友圈赚高额佣金", "下载", "取消",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the confirm button starts the download. Any other button
                                // does nothing here.
                                if (v.getId() == R.id.dialog_prompt_btn_ok) {
                                    // 先下载图片，再分享到微信
                                    clickShareType = "img_share";
                                    // Reset for each new download, because the field is shared
                                    // with the duotuWechatShare flow and may still be true from an
                                    // earlier cancel.
                                    isCancel = false;
                                    final LoadDialog loadDialog = new LoadDialog(mActivity);
                                    loadDialog.show();
                                    loadDialog.setLoadText("开始下载图片");
                                    // Cancelling sets isCancel before the OkHttp requests tagged
                                    // SystemShareTools are cancelled. Callbacks that arrive later
                                    // then skip all UI work.
                                    loadDialog.setCancelListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isCancel = true;
                                            loadDialog.dismiss();
                                            OkHttpUtils.getInstance().cancelTag("SystemShareTools");
                                        }
                                    });
                                    // The file paths from finish go straight to
                                    // SystemShareTools.wxShare, along with the stored description
                                    // as the text.
                                    ShareImageUtil.getInstance().downloadImage(mActivity, downloadUrls, new ShareImageUtil.DownLoadFinishListener() {
                                        @Override
                                        public void onError() {
                                            if (!isCancel) {
                                                ToastUtil.showToastLong(mActivity, "下载图片失败");
                                                loadDialog.setLoadText("图片下载失败");
                                                loadDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void finish(ArrayList<String> fliePaths) {
                                            // If WeChat is missing, the user is only told that the
                                            // images were saved to the album and must be sent by
                                            // hand.
                                            if (!isCancel) {
                                                loadDialog.setLoadText("图片下载完成");
                                                loadDialog.dismiss();
                                                WXUtil wxUtil = new WXUtil(mActivity);
                                                if (!wxUtil.isInstall()) {
                                                    DialogUtil.showDialog(mActivity, "商品图片已保存到相册，请启动微信选择图片发送给好友");
                                                } else {
                                                    SystemShareTools.getInstance().wxShare(mActivity, fliePaths, description);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDownload(int finishNum) {
                                            if (!isCancel) {
                                                // Progress reads the size of the list being
                                                // downloaded when each callback runs.
                                                loadDialog.setLoadText(String.format("已下载%s/%s", finishNum, downloadUrls.size()));
                                            }
                                        }
                                    });
                                }
                            }
                        }, false, true);
                // The share dialog is dismissed below while the prompt and download carry on.
                break;
            case TITLE_BROWSER:
                clickShareType = "browser";
                // Opens the stored link in a browser through SystemShareTools.
                SystemShareTools.getInstance().BrowserShare(mActivity,shareUrl);
                break;
        }
        // Runs for every branch except the early return in the image case. The dismiss listener
        // then decides from isJumpToPlatform whether to notify.
        if (shareDialog != null)
            shareDialog.dismiss();
        // Restores the default copy toast so that a toastText override does not carry into the
        // next use.
        copyTips = "已复制链接";
    }

    /**
     * Shared by both image download flows. True after the user cancels, which makes the pending
     * download callbacks ignore their results.
     */
    boolean isCancel;

    /**
     * 压缩图片，使其大小不超过指定的KB数
     */
    public Bitmap compressImage(Bitmap bitMap, int maxSize) {
        // Returns a new, scaled bitmap. The JPEG at quality 85 is used only to measure the size,
        // and the bytes are discarded.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        float length = baos.toByteArray().length;
        //根据大小关系计算一个缩放的系数
        float times = (float) Math.sqrt((maxSize * 1024) / (length));
        // The scale factor is the square root of target bytes over current bytes, because scaling
        // both sides cuts the pixel count by its square. For example, 409600 bytes with maxSize
        // 100 gives sqrt(102400/409600) = 0.5, halving each side. A JPEG already under the target
        // gives a factor above 1, which enlarges the image.
        Matrix matrix = new Matrix();
        //先按系数进行粗压缩
        matrix.setScale(times, times);
        bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
        baos.reset();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        //进行缩小的细调
        while (baos.toByteArray().length > maxSize * 1024) {
            // Each pass shrinks both sides to 90 percent and measures again. The loop stops once
            // the JPEG is at most maxSize times 1024 bytes.
            ZLog.i("beforeCompress", baos.toByteArray().length + "");
            matrix.setScale(0.9f, 0.9f);
            //创建缩小后的图片
            bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
            baos.reset();
            //重新压缩
            bitMap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            ZLog.i("afterCompress", baos.toByteArray().length + "");
        }
        return bitMap;
    }


    /**
     * 保存图片到本地，并指定文件位置
     *
     * @param file
     * @return
     */
    public boolean saveBitmap(final Bitmap bitmap, File file) {
        // A null bitmap returns false without opening the file.
        if (bitmap == null){
            return false;
        }
        FileOutputStream out = null;
        // Writes a JPEG at full quality. True means the stream opened and flushed without an
        // exception.
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); // 将图片输出到流中
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled on both success and failure, so the caller must not draw or
            // reuse it after this call.
            if (bitmap != null) bitmap.recycle(); // 释放Bitmap的资源
            if (out != null) {  // 关闭流
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 微信分享
     *
     * @param whatFriend 0为朋友。1为朋友圈
     * @param url        分享链接
     * @param title      分享标题
     * @param des        分享文案
     * @param icon       分享图标
     */
    public void wxShare(Activity activity, int whatFriend, String url, String title, String des, String icon) {
        // whatFriend 0 targets a WeChat friend and 1 targets moments, as used by onItemClick. A
        // fresh WXUtil is built for each call.
        WXUtil instance = new WXUtil(activity);
        instance.wechatShare(whatFriend, url, title, des, icon);
    }


    /**
     * QQ好友或QQ空间的分享
     *
     * @param whatDisplay 0为QQ好友，1为QQ空间
     * @param url         分享链接
     * @param title       分享标题
     * @param des         分享文案
     * @param icon        分享图标
     */
    public void QQShare(Activity activity, int whatDisplay, String url, String title, String des, String icon) {
        // The toast is shown before the activity starts. whatDisplay 0 means QQ friend and 1 means
        // QZone, matching onItemClick.
        ToastUtil.showToastLong(activity, "正在启动QQ分享");
        // QQShareActivity receives all share arguments as extras under the keys shareFlag, url,
        // title, description and imageUrl.
        Intent intent = new Intent(activity, QQShareActivity.class);
        intent.putExtra("shareFlag", whatDisplay);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("description", des);
        intent.putExtra("imageUrl", icon);
        activity.startActivity(intent);
    }

    /**
     * 判断qq是否可用
     *
     * @param context
     * @return
     */
    public boolean isQQClientAvailable(Context context) {
        // Scans every installed package and returns true at the first match. It returns false when
        // the list is null or nothing matches.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Any of these five package names counts as a usable QQ client.
                if (pn.equals("com.tencent.mobileqq") || pn.equals("com.tencent.qqlite") || pn.equals("com.tencent.kddi") || pn.equals("com.tencent.mobileqqi") || pn.equals("com.tencent.minihd.qq")
                        ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param dialogDesc 对话框的提示文字
     * @param desc       分享文字
     */
    public void duotuWechatShare(Activity mActivity, List<String> imgUrls, String dialogDesc, String desc) {
        // Stores the arguments on the singleton so the one-argument overload and its callbacks can
        // read them.
        this.mActivity = mActivity;
        this.imgUrls = imgUrls;
        this.description = desc;
        // Unlike the grid's multi-image entry, this path has no single-image fallback, so imgUrls
        // must be a non-null list.
        duotuWechatShare(dialogDesc);
    }

    /**
     * @param dialogDesc 对话框的提示文字
     */
    public void duotuWechatShare(String dialogDesc) {
        // Relies on mActivity, imgUrls and description from an earlier call, either the
        // four-argument overload or showShareDialog.
        DialogUtil.showDialog(mActivity, "", dialogDesc, "下载", "取消",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            clickShareType = "img_share";
                            isCancel = false;
                            final LoadDialog loadDialog = new LoadDialog(mActivity);
                            loadDialog.show();
                            loadDialog.setLoadText("开始下载图片");
                            loadDialog.setCancelListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isCancel = true;
                                    loadDialog.dismiss();
                                    OkHttpUtils.getInstance().cancelTag("SystemShareTools");
                                }
                            });
                            // Follows the same cancel, error and finish handling as the grid's
                            // multi-image entry, but downloads the stored imgUrls directly.
                            ShareImageUtil.getInstance().downloadImage(mActivity, imgUrls, new ShareImageUtil.DownLoadFinishListener() {
                                @Override
                                public void onError() {
                                    if (!isCancel) {
                                        ToastUtil.showToastLong(mActivity, "下载图片失败");
                                        loadDialog.setLoadText("图片下载失败");
                                        loadDialog.dismiss();
                                    }
                                }

                                @Override
                                public void finish(ArrayList<String> fliePaths) {
                                    if (!isCancel) {
                                        loadDialog.setLoadText("图片下载完成");
                                        loadDialog.dismiss();
                                        WXUtil wxUtil = new WXUtil(mActivity);
                                        if (!wxUtil.isInstall()) {
                                            DialogUtil.showDialog(mActivity, "商品图片已保存到相册，请启动微信选择图片发送给好友");
                                        } else {
                                            SystemShareTools.getInstance().wxShare(mActivity, fliePaths, description);
                                        }
                                    }
                                }

                                @Override
                                public void onDownload(int finishNum) {
                                    if (!isCancel) {
                                        // The total is the size of the stored list, read each time
                                        // a callback fires. For example, 2 of 5 images done shows
                                        // 已下载2/5.
                                        loadDialog.setLoadText(String.format("已下载%s/%s", finishNum, imgUrls.size()));
                                    }
                                }
                            });
                        }
                    }
                }, false, false);
    }
}
