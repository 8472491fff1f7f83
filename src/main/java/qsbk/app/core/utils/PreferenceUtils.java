/*
 * Reads and writes typed values in one private preferences file of the app context, through a
 * singleton made on the first instance() call. Each put or removeKey opens its own editor and
 * commits it with apply, which updates memory at once and writes to disk in the background.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences.
 */
public class PreferenceUtils {

    private static PreferenceUtils sInstance;
    private final SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that threads calling this together make only one object; CoreUtils must
     * already hold the app context by the first call.
     */
    public static synchronized PreferenceUtils instance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtils(CoreUtils.getInstance().getAppContext());
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        // A key stored under another type makes this throw ClassCastException rather than return
        // defValue.
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
