/*
 * Wraps an IWXAPI registered with the configured app id. It checks whether WeChat is installed and
 * can share, starts a login and sends link or image messages. wxLogin sends a SendAuth request
 * whose scope and state come from ShareConstant; the reply returns through the WeChat entry
 * activity, which compares that same state. Link shares and image shares by URL first download the
 * picture through ShareImageUtil and build the message inside the download callback, while the
 * Bitmap overload sends at once. wxLogin and every share method show a toast and return early when
 * WeChat is not installed.
 */
package com.ixvivel.libs.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.share.ShareImageUtil;
import com.ixvivel.libs.tools.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WXUtil {
    private Context context = null;
    private IWXAPI api;
    /**
     * Compared in supportWXFriend against the API level the installed WeChat reports.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    public WXUtil(Context mContext) {
        // The context is kept for the toasts and ShareConstant lookups that later methods make.
        context = mContext;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, ShareConstant.getInstance(mContext).getWXAppid(), false);
        //将应用的appId注册到微信
        api.registerApp(ShareConstant.getInstance(mContext).getWXAppid());
    }

    /**
     * 判断是否安装微信客户端
     */
    public boolean isInstall() {
        return api.isWXAppInstalled();
    }

    /**
     * @return 是否支持微信分享
     */
    public boolean supportWXShare() {
        boolean isSupport = api.isWXAppSupportAPI();
        // isWXAppSupportAPI is queried first, and installation must hold as well for the result to
        // be true.
        return isInstall() && isSupport;
    }

    /**
     * 调用微信客户端
     */
    public void startWeixin() {
        api.openWXApp();
    }

    /**
     * @return 是否支持朋友圈
     */
    public boolean supportWXFriend() {
        // Timeline sharing also needs the reported API level to reach the constant threshold;
        // otherwise only plain sharing support is checked.
        return supportWXShare() && api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * 用于微信分享唯一标识
     */
    public String buildTransaction(final String type) {
        // With type "img" at time 1000 this returns "img1000"; a null type gives "1000". The send
        // methods here set their transaction from the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信登录
     */
    public void wxLogin() {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信登录");
            return;
        }
        ToastUtil.showToastShort(context, "正在启动微信");
        SendAuth.Req wxReq = new SendAuth.Req();
        wxReq.scope = ShareConstant.getInstance(context).getWXSCOPE();
        // This state is what BaseWXEntryActivity checks against on the response, so both must read
        // the same ShareConstant value.
        wxReq.state = ShareConstant.getInstance(context).getWXSTATE();
        api.sendReq(wxReq);
    }

    /**
     * 微信分享
     *
     * @param flag        0  分享到微信好友   1分享到朋友圈
     * @param url         链接地址
     * @param title       标题
     * @param description 描述
     * @param iconUrl     图标
     */
    public void wechatShare(final int flag, final String url, final String title, final String description, String iconUrl) {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
            return;
        }
        ToastUtil.showToastLong(context, "正在启动微信分享");
        ShareImageUtil sw = ShareImageUtil.getInstance();
        // The message is built only after the icon has been downloaded; a download error shows a
        // toast and sends nothing.
        sw.downloadWebIcon(context, iconUrl, new ShareImageUtil.DownloadLister() {

            @Override
            public void finish(String path) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                // BitmapFactory.decodeFile returns null if the downloaded file cannot be decoded.
                msg.setThumbImage(BitmapFactory.decodeFile(path));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                // A flag of 0 targets a chat session, and any other value targets the timeline.
                req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                        : SendMessageToWX.Req.WXSceneTimeline;
                req.message = msg;
                api.sendReq(req);
            }

            @Override
            public void error() {
                ToastUtil.showToastShort(context, "分享失败，图片下载出错");
            }
        });

    }

    /**
     * 微信分享图片
     *
     * @param flag        0  分享到微信好友   1分享到朋友圈
     * @param imageUrl    图片地址
     */
    public void wechatShareIamge(int flag, String imageUrl) {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
            return;
        }
        ToastUtil.showToastLong(context, "正在启动微信分享");
        List<String> imageList = new ArrayList<String>();
        imageList.add(imageUrl);
        ShareImageUtil.getInstance().downloadImage(context, imageList, new ShareImageUtil.DownLoadFinishListener() {

            @Override
            public void onDownload(int finishnum) {

            }

            @Override
            public void onError() {
                ToastUtil.showToastShort(context, "分享失败，图片下载出错");
            }

            @Override
            public void finish(ArrayList<String> flies) {
                // Only one URL was queued, so the first path is the downloaded image.
                String path = flies.get(0);
                Bitmap mBitmap = BitmapFactory.decodeFile(path);
                // Delegates to the Bitmap overload, which repeats the install check and the toast
                // before sending.
                wechatShareIamge(flag, mBitmap);
            }
        });
    }

    /**
     * 微信分享图片
     *
     * @param flag        0  分享到微信好友   1分享到朋友圈
     * @param mBitmap     图片
     */
    public void wechatShareIamge(int flag, Bitmap mBitmap) {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
            return;
        }
        ToastUtil.showToastLong(context, "正在启动微信分享");
        WXImageObject wxImageObject = new WXImageObject(mBitmap);
        WXMediaMessage msg = new WXMediaMessage(wxImageObject);
        // The full bitmap goes into the image object, while the thumbnail is a compressed copy
        // made by ShareImageUtil.
        Bitmap thumBitmap = ShareImageUtil.getInstance().compressImage(mBitmap, 32);
        msg.setThumbImage(thumBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;
        api.sendReq(req);
    }

}
