// Stand-in for the Yixia VCamera SDK helper com.yixia.weibo.sdk.util.StringUtils: the empty-string check.
package com.yixia.weibo.sdk.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
