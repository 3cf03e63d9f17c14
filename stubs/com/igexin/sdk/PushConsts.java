// Stand-in for the Getui push SDK's constants (com.igexin.sdk.PushConsts): the extras key and the action codes of the SDK's broadcast, as GeTuiPushReceiver and GTPushMessageReceiver read them.
package com.igexin.sdk;

public class PushConsts {

    /** Bundle key of the action code in the SDK's broadcast. */
    public static final String CMD_ACTION = "action";

    /** A pass-through message: extras "payload" (byte[]), "taskid", "messageid". */
    public static final int GET_MSG_DATA = 10001;

    /** The client id: extra "clientid". */
    public static final int GET_CLIENTID = 10002;
}
