// Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk.modelbase.BaseReq): a request to the WeChat client.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
