/*
 * Parses the raw pay result string into its three fields; an empty or null string leaves all three
 * null, and a segment it does not recognise is ignored.
 */
package com.ixvivel.bsxw.utils.alipay;

import android.text.TextUtils;

/**
 * 支付宝PayTask.pay返回的结果，形如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // 各段以 ";key={" 分隔，值本身可以含有 ; 或 }
        String[] params = rawResult.split(";(?=\\w+=\\{)");
        for (String param : params) {
            // resultStatus is tested before result because it also starts with "result".
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            } else if (param.startsWith("memo")) {
                memo = getValue(param, "memo");
            }
        }
    }

    /**
     * 取 key={value} 中花括号里的内容
     */
    private String getValue(String param, String key) {
        String prefix = key + "={";
        if (!param.startsWith(prefix)) {
            return null;
        }
        // lastIndexOf keeps inner braces in the value, and memo={} gives an empty string.
        int end = param.lastIndexOf("}");
        return end < prefix.length() ? "" : param.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
