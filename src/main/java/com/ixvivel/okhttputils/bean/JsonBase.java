/*
 * Holds the common shape of an API reply, a numeric code, a message and the data part, as a plain
 * bean with a no-argument constructor and setters.
 */
package com.ixvivel.okhttputils.bean;

/**
 * 接口返回的通用结构：{"code":200,"msg":"...","data":...}，data保留为json文本
 */
public class JsonBase {

    private int code;
    private String msg;
    /**
     * Kept as raw JSON text, so each caller parses it into its own type.
     */
    private String data;

    public JsonBase() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
