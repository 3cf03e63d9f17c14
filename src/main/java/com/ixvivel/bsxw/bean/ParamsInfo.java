package com.ixvivel.bsxw.bean;

/**
 * One typed extra a page hands to a native screen: type ("String", "Boolean", "Int", "Long", "Float",
 * "Double"), key and value.
 */
public class ParamsInfo {
    private String type;
    private String key;
    /**
     * Always kept as text; type says which kind it is read as.
     */
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
