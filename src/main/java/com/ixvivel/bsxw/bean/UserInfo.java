package com.ixvivel.bsxw.bean;

/**
 * The logged-in user, from the data of the phone-login reply. The login screen also keeps its JSON
 * in SharedPreferences ("userinfo") so the application restores it at the next start.
 */
public class UserInfo {
    /**
     * Fastjson fills and stores these by property name. Renaming a getter or setter changes which
     * JSON key is read and which is written to "userinfo".
     */
    private String uid;
    /**
     * Null when the reply has no cookies object.
     */
    private Cookies cookies;
    /**
     * Null when the reply has no xn object. Readers of the token must check it first.
     */
    private Xn xn;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Cookies getCookies() {
        return cookies;
    }

    public void setCookies(Cookies cookies) {
        this.cookies = cookies;
    }

    public Xn getXn() {
        return xn;
    }

    public void setXn(Xn xn) {
        this.xn = xn;
    }

    /**
     * Values the web pages receive as cookies (uid, openid, wechat_id).
     */
    public static class Cookies {
        private String uid;
        private String openid;
        private String wechat_id;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getWechat_id() {
            return wechat_id;
        }

        public void setWechat_id(String wechat_id) {
            this.wechat_id = wechat_id;
        }
    }

    /**
     * The user's id on the content side; the upload and pay requests send it as the "bsxw_" token.
     */
    public static class Xn {
        private String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
