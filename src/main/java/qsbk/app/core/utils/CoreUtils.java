package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;

/**
 * The core library's hold on the application: its context, set by the Application, the channel,
 * the app's login hook, and the shared Gson.
 */
public class CoreUtils {

    /**
     * What the app hands the core library about its user: where to log in, and who is logged in.
     */
    public interface UserInfoProvider {
        void toLogin(Activity activity, int requestCode);

        long getUserId();

        String getToken();
    }

    private static final CoreUtils sInstance = new CoreUtils();
    private static final Gson sGson = new Gson();

    private Context mAppContext;
    private UserInfoProvider mUserInfoProvider;
    private String mChannel = "";
    private boolean mRestart;

    public static CoreUtils getInstance() {
        return sInstance;
    }

    /**
     * The channel comes from the manifest's meta-data "channel", when there is one.
     */
    public void init(Context context, UserInfoProvider provider) {
        mAppContext = context.getApplicationContext();
        mUserInfoProvider = provider;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("channel") != null) {
                mChannel = info.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("core", e.toString());
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isRestart() {
        return mRestart;
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return sGson.fromJson(json, typeToken.getType());
    }

    /**
     * Item changes then swap in place instead of cross-fading.
     */
    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Shows the builder's dialog in a DialogFragment of the activity. It may come from a network
     * callback after the activity saved its state, so the state loss is allowed.
     */
    public static void showDialogFragment(FragmentActivity activity, SimpleDialog.Builder builder) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(DialogFragment.newInstance(builder), "dialog_fragment")
                .commitAllowingStateLoss();
    }
}
