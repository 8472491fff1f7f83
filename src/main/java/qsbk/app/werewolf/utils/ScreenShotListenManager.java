/*
 * Detects screenshots by watching the media store. startListen records a start time and registers
 * observers on the internal and external image tables. Each change notification is delivered on
 * the main thread, where the newest added row is queried and checked for a screenshot-like path, a
 * capture time inside the window and no earlier report, before the listener gets its path.
 * stopListen unregisters both observers and resets the start time.
 */
package qsbk.app.werewolf.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * ScreenShotListenManager: while listening, watches the media store for a new image whose path
 * looks like a screenshot and was taken after listening began (and at most 10 seconds ago), and
 * reports its path once to the listener.
 */
public class ScreenShotListenManager {
    /**
     * Each keyword is matched as a substring of the lowercased path, so a keyword anywhere in a
     * folder or file name counts.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"};
    /**
     * Column order is relied on: index 0 is the file path and index 1 is the capture time in
     * milliseconds.
     */
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN};
    /**
     * Ten seconds. A row whose capture time is older than this when the change arrives is ignored.
     */
    private static final long MAX_AGE = 10 * 1000;

    private final Context mContext;
    /**
     * Bound to the main looper, so onChange and the media query both run on the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds every path already reported. Both observers, or repeated changes to one row, can
     * report the same image, and this list turns those into a single callback.
     */
    private final List<String> mReportedPaths = new ArrayList<>();
    private OnScreenShotListener mListener;
    private long mStartListenTime;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context) {
        mContext = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // Recorded before registration, so images captured earlier than this moment are rejected
        // in handleMediaRowData.
        mStartListenTime = System.currentTimeMillis();
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // notifyForDescendants is true, so changes to individual image URIs under each table also
        // trigger the observer.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
        mStartListenTime = 0;
    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Sorted by date added, newest first, so only the most recently added image is
            // examined.
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                handleMediaRowData(cursor.getString(0), cursor.getLong(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void handleMediaRowData(String path, long dateTaken) {
        // Example: listening starts at T. An image taken at T+2000 and seen at T+5000 is 3000 ms
        // old, which is within 10000, so it passes. An image taken at T-1 fails the first check.
        if (path == null || dateTaken < mStartListenTime || System.currentTimeMillis() - dateTaken > MAX_AGE) {
            return;
        }
        if (!isScreenShotPath(path) || mReportedPaths.contains(path)) {
            return;
        }
        mReportedPaths.add(path);
        if (mListener != null) {
            mListener.onShot(path);
        }
    }

    private static boolean isScreenShotPath(String path) {
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaObserver(Uri contentUri) {
            // Handing the main-thread handler to the base class is what makes onChange run on the
            // main thread.
            super(mUiHandler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }
}
