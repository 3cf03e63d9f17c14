/*
 * Shows short or long messages, either through the platform Toast or through a SuperToast view.
 * isOS picks the kind per call: API 19 or later and the notification op allowed. The notification
 * state is read once by reflection and cached in a static field. Each kind of toast is kept as one
 * reused static instance created with the first context passed in. A new message changes the text
 * of that instance rather than stacking a new toast. When no SuperToast is showing, the SuperToast
 * paths cancel all SuperToasts before showing their own.
 */
package com.ixvivel.libs.tools;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.R;
import com.ixvivel.libs.views.supertoast.SuperToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastUtil {
    /**
     * Single reused platform Toast; its text and duration are rewritten on each call.
     */
    private static Toast toast = null;
    /**
     * Plain-text SuperToast shared by the long and short methods, so each call resets its
     * duration.
     */
    private static SuperToast superToast = null;
    /**
     * Separate SuperToast with an icon, centered, used only by the icon methods.
     */
    private static SuperToast superToastIcon = null;

    private static void showToastLongOS(Context context, String msg) {
        // The first call creates the toast; later calls reuse it with new text and LENGTH_LONG so
        // a short call before this one cannot leave the wrong duration.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * The resource string is resolved on every call, including when the toast is reused.
     */
    private static void showToastLongOS(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG);
        } else {
            toast.setText(context.getString(resId));
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    private static void showToastShortOS(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private static void showToastShortOS(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getString(resId));
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToastLong(Context context, String msg) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            if (isOS(context)) {
                showToastLongOS(context, msg);
            } else {
                if (superToast == null) {
                    superToast = new SuperToast(context);
                    superToast.setAnimations(SuperToast.Animations.POPUP);
                    superToast.setBackground(SuperToast.Background.BLACK);
                    superToast.setTextSize(16);
                }
                // 2750 ms is set on every call because the short methods set the same shared
                // instance to 2000 ms.
                superToast.setDuration(2750);
                // If this toast is already visible, only its text changes and show is not called
                // again; otherwise every SuperToast, including the icon one, is cancelled before
                // this one is shown.
                if (!superToast.isShowing()) {
                    SuperToast.cancelAllSuperToasts();
                    superToast.setText(msg);
                    superToast.show();
                } else {
                    superToast.setText(msg);
                }
            }
        }

    }

    public static void showToastLong(Context context, int resId) {
        // A resource id of 0 is treated as "no message" and shows nothing.
        if (resId != 0) {
            if (isOS(context)) {
                showToastLongOS(context, resId);
            } else {
                if (superToast == null) {
                    superToast = new SuperToast(context);
                    superToast.setAnimations(SuperToast.Animations.POPUP);
                    superToast.setBackground(SuperToast.Background.BLACK);
                    superToast.setTextSize(16);
                }
                superToast.setDuration(2750);
                if (!superToast.isShowing()) {
                    SuperToast.cancelAllSuperToasts();
                    superToast.setText(context.getString(resId));
                    superToast.show();
                } else {
                    superToast.setText(context.getString(resId));
                }
            }
        }

    }

    // 系统版本支持且通知已启用时使用系统Toast
    private static boolean isOS(Context context) {
        // The notification result is cached after the first successful check, so a later settings
        // change is not seen by this test.
        return Build.VERSION.SDK_INT >= 19 && isCheckNotification(context) == 0;
    }

    public static void showToastShort(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (isOS(context)) {
                showToastShortOS(context, msg);
            } else {
                if (superToast == null) {
                    superToast = new SuperToast(context);
                    superToast.setAnimations(SuperToast.Animations.POPUP);
                    superToast.setBackground(SuperToast.Background.BLACK);
                    superToast.setTextSize(16);
                }
                // 2000 ms for the short variants, against 2750 ms for the long ones.
                superToast.setDuration(2000);
                if (!superToast.isShowing()) {
                    SuperToast.cancelAllSuperToasts();
                    superToast.setText(msg);
                    superToast.show();
                } else {
                    superToast.setText(msg);
                }
            }
        }

    }

    public static void showToastShort(Context context, int resId) {
        if (resId != 0) {
            if (isOS(context)) {
                showToastShortOS(context, resId);
            } else {
                if (superToast == null) {
                    superToast = new SuperToast(context);
                    superToast.setAnimations(SuperToast.Animations.POPUP);
                    superToast.setBackground(SuperToast.Background.BLACK);
                    superToast.setTextSize(16);
                }
                superToast.setDuration(2000);
                if (!superToast.isShowing()) {
                    SuperToast.cancelAllSuperToasts();
                    superToast.setText(context.getString(resId));
                    superToast.show();
                } else {
                    superToast.setText(context.getString(resId));
                }
            }
        }
    }

    /**
     * On the platform path the icon and position are ignored and a plain short toast is shown.
     */
    public static void showToastIconShort(Context context, String msg, SuperToast.IconPosition pos, int iconResId) {
        if (!TextUtils.isEmpty(msg)) {
            if (isOS(context)) {
                showToastShortOS(context, msg);
            } else {
                if (superToastIcon == null) {
                    superToastIcon = new SuperToast(context);
                    superToastIcon.setAnimations(SuperToast.Animations.SCALE);
                    superToastIcon.setBackground(R.drawable.toast_bg_icon_black);
                    superToastIcon.setTextSize(16);
                    superToastIcon.setGravity(Gravity.CENTER, 0, 0);
                }
                superToastIcon.setDuration(2000);
                if (!superToastIcon.isShowing()) {
                    SuperToast.cancelAllSuperToasts();
                    // The icon and text are set whether or not the toast is visible, so a visible
                    // icon toast switches to the new icon and message in place.
                    superToastIcon.setIcon(iconResId, pos);
                    superToastIcon.setText(msg);
                    superToastIcon.show();
                } else {
                    superToastIcon.setIcon(iconResId, pos);
                    superToastIcon.setText(msg);
                }
            }
        }
    }

    public static void showToastIconLong(Context context, String msg, SuperToast.IconPosition pos, int iconResId) {
        if (!TextUtils.isEmpty(msg)) {
            if (isOS(context)) {
                showToastLongOS(context, msg);
            } else {
                if (superToastIcon == null) {
                    superToastIcon = new SuperToast(context);
                    superToastIcon.setAnimations(SuperToast.Animations.SCALE);
                    superToastIcon.setBackground(R.drawable.toast_bg_icon_black);
                    superToastIcon.setTextSize(16);
                    superToastIcon.setGravity(Gravity.CENTER, 0, 0);
                }
                // Same flow as showToastIconShort, with the 2750 ms duration.
                superToastIcon.setDuration(2750);
                if (!superToastIcon.isShowing()) {
                    SuperToast.cancelAllSuperToasts();
                    superToastIcon.setIcon(iconResId, pos);
                    superToastIcon.setText(msg);
                    superToastIcon.show();
                } else {
                    superToastIcon.setIcon(iconResId, pos);
                    superToastIcon.setText(msg);
                }
            }
        }

    }

    private static int checkNotification = -1;//-1还没开始检测 0启用 1没启用

    // 通过反射调用 AppOpsManager.checkOpNoThrow 检查通知权限，失败时视为启用
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isNotificationEnabled(Context context) {
        // Reads the static OP_POST_NOTIFICATION constant (Field.get ignores its argument for a
        // static field) and calls checkOpNoThrow(op, uid, package); the result is true only for
        // MODE_ALLOWED. Below API 19, and on any reflection failure, it returns true.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, Integer.valueOf(value), Integer.valueOf(uid), pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Names of the AppOpsManager method and constant looked up by reflection above.
     */
    private final static String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private final static String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * The first call computes and stores 0 or 1, and later calls return the stored value. If the
     * check throws, the field stays -1, which isOS treats as "use SuperToast", and the next call
     * tries again.
     */
    private static int isCheckNotification(Context context) {
        try {
            if (checkNotification == -1) {
                checkNotification = isNotificationEnabled(context) ? 0 : 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkNotification;
    }
}
