// Stand-in for the Xiaoneng customer-chat SDK (cn.xiaoneng.uiapi.Ntalker): the chat service can't be reached here, so startChat opens no window and answers an error code (0 would mean opened).
package cn.xiaoneng.uiapi;

import android.content.Context;

import cn.xiaoneng.coreapi.ChatParamsBody;

public class Ntalker {

    /** The error code startChat answers with: the chat service can't be reached. */
    static final int ERROR_SERVICE_UNREACHABLE = -1;

    private static Ntalker instance;

    private Ntalker() {
    }

    public static synchronized Ntalker getInstance() {
        if (instance == null) {
            instance = new Ntalker();
        }
        return instance;
    }

    public int startChat(Context context, String settingId, String groupName, String kefuId, String kefuName,
            ChatParamsBody chatParams) {
        return ERROR_SERVICE_UNREACHABLE;
    }
}
