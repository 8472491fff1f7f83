/*
 * Thin wrappers over android.util.Log, where d(msg) logs under the fixed tag and String.valueOf
 * turns a null message into "null".
 */
package qsbk.app.core.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "werewolf";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
