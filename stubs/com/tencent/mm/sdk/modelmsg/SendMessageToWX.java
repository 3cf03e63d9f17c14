// Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX): the share (type 2) request to a chat or to the timeline.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public int scene;
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 2;
        }
    }
}
