// Stand-in for the vendor's shared library (com.qiushibaike.a.a, obfuscated, not public): the application context,
// taken from android.app.ActivityThread.currentApplication() by reflection.
package com.qiushibaike.a.a;

import android.content.Context;

public final class b {
    private static Context context;

    private b() {
    }

    public static synchronized Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
        }
        return context;
    }
}
