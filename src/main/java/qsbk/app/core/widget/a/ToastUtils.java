/*
 * Builds and shows toasts, choosing SystemToast or CustomToast from a caller flag and the platform
 * API level. Every show overload ends in the five-argument show, which may first check whether
 * this app's package owns the top task and then builds the toast through the four-argument
 * makeText. The shorter overloads default useSystem to true and the foreground-only check to true.
 */
package qsbk.app.core.widget.a;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * 使用系统Toast或者自定义Toast
 */

public class ToastUtils {

    private ToastUtils() {
    }

    public static IToast makeText(Context context, CharSequence message, int duration) {
        return makeText(context, message, duration, true);
    }

    public static IToast makeText(Context context, int message, int duration) {
        // Resolves the string resource through the context, so a null context fails here, while
        // isRunningForeground returns false for null.
        return makeText(context, context.getResources().getText(message), duration);
    }

    /**
     * @param useSystem true 且系统版本低于 N_MR1 时使用系统Toast，否则使用自定义Toast
     */
    public static IToast makeText(Context context, CharSequence message, int duration, boolean useSystem) {
        final IToast toast;
        // useSystem only matters below API 25 (N_MR1). From 25 on, CustomToast is always used.
        if (useSystem && preV25()) {
            toast = SystemToast.makeText(context, message, duration);
        } else {
            //禁止使用系统Toast 或 Android版本不低于 N_MR1
            toast = CustomToast.makeText(context, message, duration);
        }
        return toast;
    }

    private static boolean preV25() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }

    public static void show(Context context, CharSequence message, int duration) {
        show(context, message, duration, true);
    }

    /**
     * @param useSystem true: 使用系统Toast，false：使用自己的Toast
     */
    public static void show(Context context, CharSequence message, int duration, boolean useSystem) {
        show(context, message, duration, useSystem, true);
    }

    /**
     * @param useSystem true: 使用系统Toast，false：使用自己的Toast
     * @param show true: 仅当应用在前台时显示
     */
    public static void show(Context context, CharSequence message, int duration, boolean useSystem, boolean show) {
        // With show true, the toast appears only while the app is in the foreground. With show
        // false, the check is skipped and the toast always appears.
        show = (show ? isRunningForeground(context) : true);
        if (show) {
            makeText(context, message, duration, useSystem).show();
        }
    }

    /**
     * 判断Application是否在前台，true:是，false:否
     */
    public static boolean isRunningForeground(Context context) {
        if (context == null) return false;

        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;

        // Asks for only the most recent task and treats a null or empty list as background.
        final List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if (taskList == null || taskList.isEmpty()) return false;

        final ComponentName topActivity = taskList.get(0).topActivity;
        // Compares the top activity's package with this app's package; a null top activity counts
        // as background.
        if (topActivity != null) {
            final String packageName = topActivity.getPackageName();
            return context.getPackageName().equals(packageName);
        }
        return false;
    }

}
