// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken): the token an authorisation hands back in its Bundle ("uid", "access_token", "expires_in" in seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String uid;
    private String token;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null) {
            accessToken.uid = bundle.getString("uid");
            accessToken.token = bundle.getString("access_token");
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                try {
                    accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
                } catch (NumberFormatException e) {
                    accessToken.expiresTime = 0;
                }
            }
        }
        return accessToken;
    }

    /** A session is valid while there is a token that has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /** When the token expires, in ms since the epoch (0 when the Bundle gave no expiry). */
    public long getExpiresTime() {
        return expiresTime;
    }
}
