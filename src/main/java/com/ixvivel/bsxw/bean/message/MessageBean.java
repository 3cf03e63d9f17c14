/*
 * Plain mutable holder for one message: all sixteen fields are Strings that stay null until set,
 * and the accessors only read and write them with no parsing or checks. Because two sources fill
 * the same bean, a field that either source leaves out stays null, so readers must allow for null
 * in any of them.
 */
package com.ixvivel.bsxw.bean.message;

/**
 * A pushed message, from the push payload and the t_message table.
 */
public class MessageBean {
    /**
     * serverid and id are separate fields; nothing here sets one from the other, so whoever builds
     * the bean must fill each.
     */
    private String serverid;
    private String id;
    /**
     * uid and user_id are two distinct fields as well, with no link kept between them.
     */
    private String uid;
    private String type;
    private String title;
    private String content;
    private String imageUrl;
    private String link;
    private String linkName;
    /**
     * time and sendTime are free text; no format is enforced, so compare or parse them only with
     * the format their source writes.
     */
    private String time;
    private String sendTime;
    private String fromLogo;
    private String nickname;
    private String user_id;
    /**
     * Image size is held as text: parse it before use, and handle null, since nothing here sets a
     * default.
     */
    private String imageWidth;
    private String imageHeight;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getFromLogo() {
        return fromLogo;
    }

    public void setFromLogo(String fromLogo) {
        this.fromLogo = fromLogo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }
}
