/*
 * Builds request signatures from the URL parameters of a RequestParams. The keys are sorted,
 * entries with an empty name or value are dropped, and the remaining pairs are joined together
 * with a key and hashed by JKYMD5Util. The two methods differ in how they join the pairs, what
 * they append, and the case of the resulting hex digest.
 */
package com.ixvivel.okhttputils.encrypt;

import android.text.TextUtils;

import com.ixvivel.okhttputils.model.RequestParams;

import java.util.Arrays;
import java.util.Set;

/**
 * 加密
 */
public class JKYSignature {

    /**
     * 参数名按照ASCII码表进行排序，
     * 然后按照参数名称=参数值，多个参数之间用&链接，最后追加key，
     * 例如：123=value3&abc=value2&file=value1&test=value4&user_id=value5&key
     * 结果为小写的MD5值
     */
    public static String getSignature(String defaultApiKey, String appSecret, RequestParams params) {
        Set<String> keys = params.urlParamsMap.keySet();
        int len = keys.size();

        String[] keyArr = new String[len];
        int i = 0;
        for (String k : keys) {
            keyArr[i++] = k;
        }

        //按照参数名称的ASCII码大小排序
        Arrays.sort(keyArr);

        StringBuilder strb = new StringBuilder();

        String value;
        for (i = 0; i < keyArr.length; i++) {
            value = params.urlParamsMap.get(keyArr[i]);
            if (!TextUtils.isEmpty(keyArr[i]) && !TextUtils.isEmpty(value)) {
                strb.append(keyArr[i]).append("=").append(value).append("&");
            }
        }
        // For params {b=2, a=1, c=""} and key K the source is "a=1&b=2&K"; with no usable params
        // it is just K.
        strb.append(defaultApiKey);
        //得到原文字串
        String source = strb.toString();

        return JKYMD5Util.getMD5(source).toLowerCase();
    }

    /**
     * 参数名按照ASCII码表排序后，按顺序拼接：
     * apikey+参数名1+值1+参数名2+值2+...+appSecret
     * 空名称或空值的参数不参与拼接。
     *
     * @param defaultApiKey 公钥
     * @param appSecret
     * @param params
     * @return 大写的MD5值
     */
    public static String getSignature2(String defaultApiKey, String appSecret, RequestParams params) {
        Set<String> keys = params.urlParamsMap.keySet();
        int len = keys.size();

        String[] keyArr = new String[len];
        int i = 0;
        for (String k : keys) {
            keyArr[i++] = k;
        }

        //按照参数名称的ASCII码大小排序
        Arrays.sort(keyArr);

        StringBuilder strb = new StringBuilder();
        String value;

        strb.append(defaultApiKey);


        for (i = 0; i < keyArr.length; i++) {
            value = params.urlParamsMap.get(keyArr[i]);
            if (!TextUtils.isEmpty(keyArr[i]) && !TextUtils.isEmpty(value)) {
                // Pairs are joined without separators: with apikey K, params {b=2, a=1} and secret
                // S the source is "Ka1b2S".
                strb.append(keyArr[i]).append(value);
            }
        }

        strb.append(appSecret);

        String source = strb.toString();

        //MD5后转大写
        String result = JKYMD5Util.getMD5(source).toUpperCase();
        return result;
    }
}
