// Stand-in for the Bugly upgrade SDK (com.tencent.bugly.beta): there is no upgrade service here; it only logs.
package com.tencent.bugly.beta;

import android.util.Log;

public final class Beta {
    private Beta() {
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.d("Beta", "stand-in checkUpgrade(manual=" + isManual + ", silent=" + isSilence + "): no upgrade");
    }
}
