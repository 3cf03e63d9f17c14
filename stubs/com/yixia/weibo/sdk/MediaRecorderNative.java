// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.MediaRecorderNative): the SDK's own (native) recorder; here the MediaRecorder-based camera recorder of MediaRecorderBase.
package com.yixia.weibo.sdk;

public class MediaRecorderNative extends MediaRecorderBase {
}
