/*
 * Checked exception whose constructors only pass their message and cause straight to Exception, so
 * it carries them the same way.
 */
package qsbk.app.werewolf.exception;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * bug跟踪异常
 */
public class TrackBugException extends Exception {

    public TrackBugException() {
    }

    public TrackBugException(String message) {
        super(message);
    }

    public TrackBugException(String message, Throwable cause) {
        super(message, cause);
    }

    public TrackBugException(Throwable cause) {
        super(cause);
    }

    /**
     * The four-argument Exception constructor also controls suppression and whether the stack
     * trace is writable; it is marked for API level N and kept protected, so only subclasses reach
     * it.
     */
    @TargetApi(Build.VERSION_CODES.N)
    protected TrackBugException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
