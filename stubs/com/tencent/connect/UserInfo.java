// Stand-in for the Tencent QQ SDK (com.tencent.connect.UserInfo): the QQ user-info service can't be reached here, so getUserInfo ends in the listener's onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError("QQ user info service can't be reached"));
    }
}
