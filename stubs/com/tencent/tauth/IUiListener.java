// Stand-in for the Tencent QQ SDK (com.tencent.tauth.IUiListener): the listener a QQ call answers through; here the QQ client is not installed, so calls end in onError or onCancel.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
