// Stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQToken): holds the token and open id set on Tencent.
package com.tencent.connect.auth;

public class QQToken {

    private String accessToken;
    private String expiresIn;
    private String openId;

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
