/*
 * One getter and setter per field and no logic; every value, including time and state, is held as
 * a String, so any parsing, ordering or comparison is up to the reader.
 */
package com.ixvivel.bsxw.bean;

/**
 * A customer-service chat: what a page passes to openXNChat, and one row of the chat list (t_XNMsg).
 */
public class XNChat {
    private String kefuGroupId;
    private String title;
    private String webUrl;
    private String goods_id;
    private String kefuGroupName;
    private String kefuid;
    private String kefuname;
    /**
     * The uppercase name gives the accessors getUID and setUID, not getUid, which matters wherever
     * properties are matched by name.
     */
    private String UID;
    private String content;
    /**
     * Kept as text, so sorting rows by it compares strings unless converted first.
     */
    private String time;
    /**
     * A string, not a number or flag; compare it with equals, never with ==.
     */
    private String state;
    private String itemparam;
    private String remark_01;
    private String remark_02;

    /**
     * Nothing has a default value, so any field never set returns null.
     */
    public String getKefuGroupId() {
        return kefuGroupId;
    }

    public void setKefuGroupId(String kefuGroupId) {
        this.kefuGroupId = kefuGroupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getKefuGroupName() {
        return kefuGroupName;
    }

    public void setKefuGroupName(String kefuGroupName) {
        this.kefuGroupName = kefuGroupName;
    }

    public String getKefuid() {
        return kefuid;
    }

    public void setKefuid(String kefuid) {
        this.kefuid = kefuid;
    }

    public String getKefuname() {
        return kefuname;
    }

    public void setKefuname(String kefuname) {
        this.kefuname = kefuname;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getItemparam() {
        return itemparam;
    }

    public void setItemparam(String itemparam) {
        this.itemparam = itemparam;
    }

    public String getRemark_01() {
        return remark_01;
    }

    public void setRemark_01(String remark_01) {
        this.remark_01 = remark_01;
    }

    public String getRemark_02() {
        return remark_02;
    }

    public void setRemark_02(String remark_02) {
        this.remark_02 = remark_02;
    }
}
