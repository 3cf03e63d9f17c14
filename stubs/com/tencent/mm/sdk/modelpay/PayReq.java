// Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk.modelpay.PayReq): the pay (type 5) request of an order the server prepared, signed by WXPayUtil.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }
}
