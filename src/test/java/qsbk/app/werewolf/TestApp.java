package qsbk.app.werewolf;

import com.facebook.soloader.SoLoader;

/**
 * The app's Application under Robolectric. The JVM host has no native library folder for SoLoader
 * to read, so SoLoader runs in its test mode; the rest is the app's own start.
 */
public class TestApp extends AppController {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
