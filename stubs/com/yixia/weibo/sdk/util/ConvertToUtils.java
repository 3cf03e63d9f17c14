// Stand-in for the Yixia VCamera SDK helper com.yixia.weibo.sdk.util.ConvertToUtils: dip to pixel conversion, done for real.
package com.yixia.weibo.sdk.util;

import android.content.Context;

public class ConvertToUtils {

    public static int dipToPX(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
