package com.ixvivel.bsxw.wxapi;

import android.content.Context;

import com.ixvivel.bsxw.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * WeChat pay: hands an order the server prepared (its prepay id and time) to the WeChat app. The
 * result comes back to WXPayEntryActivity.
 */
public class WXPayUtil {
    /** The app's WeChat appid (settings: wx_app_id); BSXWApplication sets it at start. */
    public static String WX_APP_ID;

    /**
     * Built from the first Context passed in. Later calls reuse it, so WX_APP_ID and the string
     * resources are read only once.
     */
    private static WXPayUtil instance;

    private final IWXAPI api;
    private final String partnerId;
    private final String apiKey;

    /**
     * WX_APP_ID must already be set here, because registerApp and every later PayReq use the value
     * it has now.
     */
    private WXPayUtil(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        partnerId = context.getString(R.string.wx_partner_id);
        apiKey = context.getString(R.string.wx_api_key);
    }

    public static synchronized WXPayUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WXPayUtil(context);
        }
        return instance;
    }

    /**
     * Sends the pay request of the order (tradeNo: its prepay id, time: its time stamp) to WeChat.
     *
     * @return whether the request was sent
     */
    public boolean wxPay(String tradeNo, String time) {
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = partnerId;
        req.prepayId = tradeNo;
        req.packageValue = "Sign=WXPay";
        // 32 lowercase hex characters, from a UUID with its four dashes removed.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = time;
        // the fields in the order of their names, then the merchant key
        String signText = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + apiKey;
        // The signature covers the field values as set above. Any field changed after this line
        // would no longer match the sign.
        req.sign = md5(signText).toUpperCase(Locale.US);
        return api.sendReq(req);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes exactly two hex digits, negatives included (for example -1
                // gives "ff"), so a 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5 and UTF-8, so these cases become unchecked
            // errors.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
