// Stand-in for the vendor's stats SDK (com.qiushibaike.statsdk, not public): events are only logged.
package com.qiushibaike.statsdk;

import android.content.Context;
import android.util.Log;

public final class StatSDK {
    private StatSDK() {
    }

    public static void onEvent(Context context, String event, String label, String channel, String action, String user) {
        Log.d("StatSDK", "stand-in event " + event + " " + label + " " + channel + " " + action + " " + user);
    }

    public static void forceReport(Context context) {
        Log.d("StatSDK", "stand-in forceReport");
    }
}
