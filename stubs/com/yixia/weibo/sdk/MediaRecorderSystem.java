// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.MediaRecorderSystem): the SDK's system-MediaRecorder variant; here the plain recorder of MediaRecorderBase.
package com.yixia.weibo.sdk;

public class MediaRecorderSystem extends MediaRecorderBase {
}
