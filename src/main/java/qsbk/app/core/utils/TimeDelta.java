package qsbk.app.core.utils;

import android.os.SystemClock;

/**
 * A stopwatch in ms: it counts from its creation, or from the last renew().
 */
public class TimeDelta {

    private long mStart = SystemClock.elapsedRealtime();

    public long getDelta() {
        return SystemClock.elapsedRealtime() - mStart;
    }

    public void renew() {
        mStart = SystemClock.elapsedRealtime();
    }
}
