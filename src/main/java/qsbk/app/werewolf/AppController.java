/*
 * Runs the app's start-up in onCreate: it stores the singleton, gives the core library a user
 * provider, starts Fresco, then calls ApiPaths.init before building the IM config from
 * ApiPaths.IM_APP_ID. The ACache for stored server config is made only on first request.
 */
package qsbk.app.werewolf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;

import qsbk.app.core.utils.ACache;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.UserManager;

/**
 * The application: sets up the core library with the app's user, the image pipeline, the server
 * hosts and the IM SDK, and holds the disk cache for the server's config.
 */
public class AppController extends Application {
    /**
     * Null until onCreate has run, so getInstance can return null before that.
     */
    private static AppController sInstance;

    private ACache mACache;

    public static AppController getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The provider reads UserManager on every call, so later login or logout changes are seen
        // without re-initialising CoreUtils.
        CoreUtils.getInstance().init(this, new CoreUtils.UserInfoProvider() {
            @Override
            public void toLogin(Activity activity, int requestCode) {
                SplashActivity.launch(activity, requestCode);
            }

            @Override
            public long getUserId() {
                return UserManager.getInstance().getUserId();
            }

            @Override
            public String getToken() {
                return UserManager.getInstance().getToken();
            }
        });
        // Java decoders only: the pipeline needs none of Fresco's native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
        ApiPaths.init();
        // Crash reports and debug-level log printing are on, and log files go to a folder under
        // the external storage root.
        TIMSdkConfig sdkConfig = new TIMSdkConfig(ApiPaths.IM_APP_ID)
                .enableCrashReport(true)
                .enableLogPrint(true)
                .setLogLevel(TIMLogLevel.DEBUG)
                .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/yqlrs/");
        TIMManager.getInstance().init(getApplicationContext(), sdkConfig);
    }

    public ACache getACache() {
        // Created on first use and reused on every later call.
        if (mACache == null) {
            mACache = ACache.get(this);
        }
        return mACache;
    }
}
