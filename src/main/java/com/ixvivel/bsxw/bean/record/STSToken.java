/*
 * Mutable holder for one set of temporary upload credentials and their target: seven String
 * fields, each null until set, with plain getters and setters and no validation.
 */
package com.ixvivel.bsxw.bean.record;

/**
 * Temporary storage credentials from upvideo_sts: the keys, the storage endpoint (host), the bucket, the
 * folder the video keys start with (dir) and the upload callback.
 */
public class STSToken {
    /**
     * The key id, key secret and security token form one credential; set all three from the same
     * response, since nothing here ties them together.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Stored as given; no scheme or trailing slash is added.
     */
    private String host;
    private String bucket;
    private String dir;
    /**
     * The only field in snake_case; its accessors are getCallback_url and setCallback_url.
     */
    private String callback_url;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }
}
