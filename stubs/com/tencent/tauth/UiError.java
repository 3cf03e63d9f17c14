// Stand-in for the Tencent QQ SDK (com.tencent.tauth.UiError): the error a QQ call hands to IUiListener.onError.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
