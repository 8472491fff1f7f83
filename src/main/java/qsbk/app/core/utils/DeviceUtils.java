/*
 * Static reads of the OS release, the SDK level, and the device maker and model. The app's version
 * code comes through the context that CoreUtils.init sets, so init must run first.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtils {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSystemSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isXiaoMiMix() {
        // The maker must match "Xiaomi" in any case, and the upper-cased model must contain "MIX".
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.toUpperCase().contains("MIX");
    }

    public static int getAPPVersionCode() {
        Context context = CoreUtils.getInstance().getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package can't be found.
            return 0;
        }
    }
}
