/*
 * Plain holder with no logic; every value is read as given, and comparing versions or choosing how
 * to update is left to its users.
 */
package com.ixvivel.bsxw.bean;

import java.io.Serializable;

/**
 * The newest version from /api/common/check_version, or from a page's check_update link. Passed to
 * UpdateDialogActivity as an extra, hence Serializable.
 */
public class VersionBean implements Serializable {
    /**
     * Kept fixed so an instance written into an Intent extra reads back as the same class.
     */
    private static final long serialVersionUID = 1L;

    private String version;
    private String msg;
    /**
     * A primitive int, so it reads 0 when the reply leaves it out.
     */
    private int constraint;
    private String download_url;
    private String apk_name;
    /**
     * An int, so the largest size it can hold is 2,147,483,647, and a missing value reads 0.
     */
    private int size;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getConstraint() {
        return constraint;
    }

    public void setConstraint(int constraint) {
        this.constraint = constraint;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
