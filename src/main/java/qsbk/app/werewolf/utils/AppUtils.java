/*
 * Static helpers for upgrade checks, resource lookup, window and unit handling, foreground
 * detection, player-list text and leaving the app. There are two upgrade paths. checkUpdate hands
 * the check to the Bugly Beta library. checkSelfUpdate queries the version-check API, parses the
 * reply into an Upgrade and shows an UpdateDialog when the server's version is newer. Both do
 * nothing on the channel that isGoogleChannel detects. Most helpers read resources through the
 * application context held by CoreUtils, so they need no Activity. toApplicationSetting ends in
 * forceQuit when no settings screen can be opened.
 */
package qsbk.app.werewolf.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.beta.Beta;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.UpdateDialog;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;

public class AppUtils {
    public static void checkUpdate(final boolean silent) {
        // Library upgrades are skipped on that channel. Otherwise !silent and silent are passed as
        // the two flags of Beta.checkUpgrade.
        if (!isGoogleChannel()) {
            Beta.checkUpgrade(!silent, silent);
        }
    }

    public static void checkSelfUpdate(final Activity activity) {
        // Defaults to a silent check, which shows no "checking" or "latest version" toast.
        checkSelfUpdate(activity, true);
    }

    public static void checkSelfUpdate(final Activity activity, final boolean silent) {
        // The activity is needed later to host the dialog and the login jump, so a null one ends
        // the check before any request is made.
        if (isGoogleChannel() || activity == null) {
            return;
        }

        NetRequest.getInstance().get(ApiPaths.VERSION_CHECK, new ApiCallback(){
            @Override
            public void onPreExecute() {
                if (!silent) {
                    SuperToast.show(R.string.main_update_checking);
                }
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // The JSON object is turned back into a string so CoreUtils can map it onto an
                // Upgrade model.
                final qsbk.app.werewolf.model.Upgrade info = qsbk.app.core.utils.CoreUtils.fromJson(jo.toString(),
                        qsbk.app.werewolf.model.Upgrade.class);
                // A reply with no download URL is treated as "nothing to offer". Even a non-silent
                // check then shows no toast.
                if(info == null || TextUtils.isEmpty(info.url)){
                    return;
                }

                // The reply arrives asynchronously. A dialog attached to the window of an Activity
                // that is already finishing can fail to show, so the check stops here.
                if (activity.isFinishing()) return;

                // The comparison is strictly greater. For example, a server version_code of 120
                // against an installed 118 opens the dialog, while 118 against 118 only shows the
                // "latest version" toast when not silent.
                if (info.version_code > qsbk.app.core.utils.DeviceUtils.getAPPVersionCode()) {
                    new UpdateDialog(activity, info) {
                        @Override
                        protected void onCancelBtnClicked() {
                            super.onCancelBtnClicked();

                            // Cancelling an optional update just closes the dialog. For a forced
                            // one the user cannot keep using this build, so the app leaves:
                            // through MainActivity's own exit path when possible, otherwise by
                            // ending the JVM.
                            if (info.isForce()) {
                                if (activity instanceof MainActivity) {
                                    ((MainActivity) activity).finishOrExit();
                                } else {
                                    System.exit(0);
                                }
                            }
                        }
                    }.show();
                } else if (!silent) {
                    SuperToast.show(R.string.main_update_latest_version);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);

                // The failure message is shown even for silent checks.
                SuperToast.show(msg);

                // Replies with codes -103 or -104 also send the user to the login flow of the core
                // user-info provider, with this activity as the starting point.
                if(code == -103 || code == -104){
                    qsbk.app.core.utils.CoreUtils.getInstance().getUserInfoProvider().toLogin(activity, 0);
                }
            }
        }, "checkupdate", silent);
    }

    public static boolean isGoogleChannel() {
        // Returns true only for a non-empty channel string that matches the literal below,
        // ignoring case. A null or empty channel counts as not that channel.
        String channel = qsbk.app.core.utils.CoreUtils.getInstance().getChannel();
        return !TextUtils.isEmpty(channel) && channel.equalsIgnoreCase("google");
    }

    public static String getPlayPath(int resId) {
        return "android.resource://qsbk.app.werewolf/raw/" + resId;
    }

    public static String getString(int resId) {
        String res = qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getResources().getString(resId);
        // An empty resource string is normalised to "". A missing id still makes Resources throw
        // before this line.
        return TextUtils.isEmpty(res) ? "" : res;
    }

    public static void setActivityFullscreen(Activity activity, boolean fullscreen) {
        // The attribute object is edited and then written back with setAttributes below. Flag
        // changes made only on lp would not reach the window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (fullscreen) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            // Leaving fullscreen clears just that flag. On KitKat and later the status bar becomes
            // translucent instead, so content can still draw behind it.
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }

        }
        activity.getWindow().setAttributes(lp);
        // Added in both modes, so the window may extend past the screen's decor bounds whether or
        // not it is fullscreen.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static int dp2Int(int dp) {
        float d = qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dp * d + 0.5f);
    }

    public static int dp2Int(float dp) {
        float d = qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        // Same rounding as the int overload. For example, 2.5 dp at density 3 gives 7.5 + 0.5 = 8.
        return (int) (dp * d + 0.5f);
    }

    public static int getColor(int resId) {
        return qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getResources().getDrawable(resId);
    }

    /**
     * Checks whether the app runs in the background.
     * <p/>
     * return true : the app is not in the foreground, or its top Activity is the splash page<br/>
     * return false: the app is in the foreground, or the context is null
     */
    public static boolean isBackground(Context context) {
        // Starts as true, so it stays true when no process or task information matches.
        boolean isBackground = true;
        if (context == null) {
            return false;
        }
        qsbk.app.core.utils.LogUtils.d("push", "isAppRunInBackground enter");
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, the result depends only on whether a foreground-importance process
        // lists this package. The splash-page check applies only in the older branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null && appProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String[] pkgList = appProcess.pkgList;
                        // The loop keeps scanning after a match, but any match leaves the flag
                        // false.
                        for (String pkg : pkgList) {
                            if (pkg.equals(context.getPackageName())) {
                                isBackground = false;
                            }
                        }
                    }
                }
            }
        } else {
            // Only the most recent task is requested. Its top Activity decides: another package,
            // or the splash screen of this one, both count as background.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                if (runningTaskInfo != null) {
                    ComponentName componentName = runningTaskInfo.topActivity;
                    if (componentName != null) {
                        isBackground = !context.getPackageName().equals(componentName.getPackageName()) || SplashActivity.class.getName().equals(componentName.getClassName());
                        qsbk.app.core.utils.LogUtils.d("push", "isAppRunInBackground top package and conponent is [" + context.getPackageName() + "," + componentName.getPackageName() + "]," + "[" + SplashActivity.class.getName() + "," + componentName.getClassName());
                    }
                }
            }

        }
        qsbk.app.core.utils.LogUtils.d("push", "isAppRunInBackground exit and return " + isBackground);
        return isBackground;
    }

    public static String formatPlayers(List<Integer> players) {
        return formatPlayers(players, null);
    }

    public static String formatPlayers(List<Integer> players, String suffix) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list yields "", with no brackets.
        if (players != null && players.size() > 0) {
            sb.append("[");

            for (int i = 0; i < players.size(); i++) {
                // Every number is followed by a comma, and deleteCharAt then drops the last one.
                // For example, [3, 5] with suffix "x" becomes "[3,5号x]".
                sb.append(players.get(i)).append(',');
            }

            sb.deleteCharAt(sb.length() - 1);
            sb.append("号");

            if (!TextUtils.isEmpty(suffix)) {
                sb.append(suffix);
            }
            sb.append("]");
        }

        return sb.toString();
    }

    public static void toApplicationSetting(Activity activity, String message) {
        try {
            // Tries the details page of this app first, addressed by a package: URI.
            activity.startActivity(new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                    .fromParts("package", activity.getPackageName(), null)));
        } catch (Exception e) {
            try {
                // Falls back to the general settings screen when the details page cannot be
                // started.
                activity.startActivity(new Intent(
                        Settings.ACTION_SETTINGS));
            } catch (Exception ex) {
                // Neither settings screen could open, so the message is shown and the app is
                // closed.
                SuperToast.show(message);

                forceQuit(activity);
            }
        }
    }

    public static void forceQuit(Activity activity) {
        // With an Activity on Jelly Bean or later, every activity in its task affinity is finished
        // and Fresco's memory caches are released. The process stays alive. Otherwise, including a
        // null activity, the process is killed outright.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && activity != null) {
            activity.finishAffinity();

            Fresco.getImagePipeline().clearMemoryCaches();
            Runtime.getRuntime().gc();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);

        }
    }

    public static String formatAppName(int resId) {
        return formatAppName(qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getString(resId));
    }

    public static String formatAppName(String format) {
        // The format is expected to take the app name as its one argument. For example, "%s needs
        // storage" becomes the app name followed by " needs storage".
        return String.format(format, qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getString(R.string.app_name));
    }
}
