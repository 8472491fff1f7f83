/*
 * Runs the splash screen on top of the login screen. On start it clears the image caches and an
 * old cached config the first time, then, if the network is up, fetches the home game config and
 * runs a game-recovery check side by side while a progress bar animates. The parent's flags
 * mConfigLoaded and mInRoomCheckFinished are shared by the network callback, the recovery listener
 * and the animator, and each completion calls onPostConfigLoaded. With a logged-in user the main
 * screen opens once both flags are set; otherwise the login layout fades in. Failures or no
 * network show a warning dialog whose button calls loadResource again.
 */
package qsbk.app.werewolf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.qiushibaike.statsdk.StatSDK;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.model.Share;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.core.utils.KeyboardUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.b.SplashWarningDialog;
import qsbk.app.werewolf.model.ConfigResponse;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.service.FlowViewService;
import qsbk.app.werewolf.ui.login.LoginActivity;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.PingManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;

public class SplashActivity extends LoginActivity implements View.OnClickListener {
    /**
     * Minimum play time of the progress animator, in milliseconds, before it may open the main
     * screen, even if both loads finished sooner.
     */
    private final long DELAY_TO_MAIN = 2500;

    /**
     * Counts failed config requests. It is shared by every retry and is not reset anywhere here.
     */
    private AtomicInteger retry = new AtomicInteger();

    /**
     * Built in initView and nulled in onDestroy; showLoginNormalLayoutWithAnimation checks it for
     * null before use.
     */
    private KeyboardUtils mKeyboardUtils;

    @Override
    protected void initView() {
        super.initView();
        // Stays hidden until showLoginNormalLayoutWithAnimation fades it in, when no user is
        // logged in or the config request fails with -103.
        mLoginNormalLayout.setVisibility(View.GONE);
        mKeyboardUtils = KeyboardUtils.build();
        // Keeps the telephone input layout's bottom margin equal to the navigation bar hide height
        // each time the bar's visibility changes; keyboard changes are ignored.
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.OnKeyboardHiddenChangedListener() {
            @Override
            public void onNavigationBarChanged(int visibility) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLoginTelephoneLayout.getLayoutParams();
                layoutParams.bottomMargin = getNavigationHideHeight();
                mLoginTelephoneLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onSoftKeyboardHiddenChanged(int layoutHeight, boolean softKeyboardIsVisible) {
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Both flags default to true, so each step runs while the key is unset and is then
        // switched off by storing false.
        if (PreferenceUtils.instance().getBoolean("clear_home_covers_disk_caches", true)) {
            Fresco.getImagePipeline().clearCaches();
            PreferenceUtils.instance().putBoolean("clear_home_covers_disk_caches", false);
        }

        if (PreferenceUtils.instance().getBoolean("clear_old_config", true)) {
            // Drops the cached home game list so the one fetched in preloadGameConfig replaces it.
            AppController.getInstance().getACache().remove("game_area_config");
            PreferenceUtils.instance().putBoolean("clear_old_config", false);
        }

        loadResource();
    }

    private void loadResource() {
        // With no network neither request is sent; the dialog's button comes back here to try
        // again.
        if (NetworkUtils.getInstance().isNetworkAvailable()) {
            preloadGameConfig();
        } else {
            showWarnDialog();
        }
    }

    private void showWarnDialog() {
        // Hiding the bar also stops a running animator: its update listener cancels once the bar
        // is not visible, and its end listener then skips opening a second dialog.
        mLoadingProgress.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
        // The toast and dialog are shown only while the activity is still alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            SuperToast.show("资源加载失败!");
            SplashWarningDialog splashWarningDialog = new SplashWarningDialog(getActivity(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadResource();
                }
            });
            splashWarningDialog.show();
        }
    }

    /**
     * Resets the bar to 0, then animates from 50 to 98 over 10 s with deceleration, so the bar
     * jumps to 50 on the first frame and slows near the end. Each frame either opens the main
     * screen, once both loads are done and at least 2500 ms have played, or moves the bar forward.
     * For example, if both loads finish at 800 ms, the main screen opens on the first frame at or
     * after 2500 ms.
     */
    protected void startLoadingProgress() {
        // animate at the beginning
        mLoadingProgress.setProgress(0, 100);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(50, 98);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(10 * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                int progress = (Integer) va.getAnimatedValue();
                long cTime = va.getCurrentPlayTime();
                LogUtils.d("loading progress " + progress + ", time " + cTime);
                if (mConfigLoaded && mInRoomCheckFinished && cTime >= DELAY_TO_MAIN) {
                    // load config are finished and enough time passed
                    toMain();
                    va.cancel();
                } else {
                    if (mLoadingProgress.getVisibility() != View.VISIBLE) {
                        va.cancel();
                    }
                    // The bar only moves forward, and the text changes with it; an animated value
                    // of 73 shows "资源加载中... 73%".
                    if (progress > mLoadingProgress.getProgress()) {
                        mLoadingProgress.setProgress(progress);
                        mLoadingText.setText(String.format("资源加载中... %d%%", progress));
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after the full 10 s or after a cancel; if the loads are still pending and
                // the bar is still showing, the splash gives up with the warning.
                if (mConfigLoaded && mInRoomCheckFinished) {
                    toMain();
                } else {
                    if (mLoadingProgress.getVisibility() == View.VISIBLE) {
                        showWarnDialog();
                    }
                }
            }
        });
        animator.start();
    }

    private void preloadGameConfig() {
        // When a retry from the dialog finds the config already loaded, and the check is done or
        // does not matter because nobody is logged in, the splash goes straight on; otherwise the
        // progress bar starts. Below, only the requests still pending are sent again.
        if (mConfigLoaded && (mInRoomCheckFinished || !qsbk.app.werewolf.utils.UserManager.getInstance().isLogin())) {
            onPostConfigLoaded();
        } else {
            startLoadingProgress();
        }

        if (!mConfigLoaded) {
            // The game list is cached for 10 minutes (10 * 60 * 1000 ms), and the share configs
            // with no expiry. mConfigLoaded is set even when the response is null, so loading goes
            // on with whatever the cache holds.
            NetRequest.getInstance().get(ApiPaths.HOME_GAME_ITEM, new ApiCallback() {
                @Override
                public void onSuccess(qsbk.app.core.a.b.NetResponse result) {
                    ConfigResponse configResponse = result.getResponse(new TypeToken<ConfigResponse>() {});
                    if (configResponse != null) {
                        List<HomeGameItem> items = configResponse.feed_list;
                        if (items != null && items.size() > 0) {
                            AppController.getInstance().getACache().put("game_area_config", qsbk.app.core.utils.CoreUtils.toJson(items), 10 * 60 * 1000);
                        }

                        Share shareResponse = configResponse.share;
                        if (shareResponse != null) {
                            AppController.getInstance().getACache().put("game_share_config", qsbk.app.core.utils.CoreUtils.toJson(shareResponse));
                        }

                        Share personalSharedResponse = configResponse.personal_room;
                        if (personalSharedResponse != null) {
                            AppController.getInstance().getACache().put("game_private_room_share_config", qsbk.app.core.utils.CoreUtils.toJson(personalSharedResponse));
                        }

                        Share rankingShareResponse = configResponse.rank_share;
                        if (rankingShareResponse != null) {
                            AppController.getInstance().getACache().put("ranking_share_config", qsbk.app.core.utils.CoreUtils.toJson(rankingShareResponse));
                        }

                        // The config's explode value is stored as an int preference under
                        // "game_wolf_suicide_visible".
                        PreferenceUtils.instance().putInt("game_wolf_suicide_visible", configResponse.explode);
                    }
                    mConfigLoaded = true;
                    onPostConfigLoaded();
                }

                @Override
                public void onFailed(int errorCode, String reason) {
                    // Error -103 logs the user out and shows the login layout instead of retrying.
                    if (errorCode == -103) {
                        qsbk.app.werewolf.utils.UserManager.getInstance().logout();
                        showLoginNormalLayoutWithAnimation();
                    } else {
                        // Retries happen only while resumed: up to 3 extra requests, then the
                        // warning. The counter is never reset, so after that every later failure
                        // goes straight to the warning. A retry sends this request alone: the
                        // progress animator and the in-room check already running go on.
                        if (isOnResume) {
                            if (retry.incrementAndGet() <= 3) {
                                // Passing this reuses the same callback, so a failed retry comes
                                // back through this branch and counts again.
                                NetRequest.getInstance().get(ApiPaths.HOME_GAME_ITEM, this, "splash", true);
                            } else {
                                showWarnDialog();
                            }
                        }
                    }
                }
            }, "splash", true);
        }

        if (!mInRoomCheckFinished) {
            // onRecovery does nothing here. onFinish sets its flag and calls onPostConfigLoaded,
            // so whichever of the two loads finishes last sees both flags set.
            GameRecoveryUtils.recoveryIfNeed(new GameRecoveryUtils.RecoveryListener() {
                @Override
                public void onRecovery(String area, int roomId, int playerCount) {
                }

                @Override
                public void onFinish() {
                    mInRoomCheckFinished = true;
                    onPostConfigLoaded();
                }

                @Override
                public void onFailed() {
                    showWarnDialog();
                }
            });
        }
    }

    /**
     * Called after each of the two loads and directly from preloadGameConfig. For a logged-in user
     * it pings and fetches a user signature while none is stored. For everyone else it asks for
     * permissions and fades in the login layout, whatever the flags hold.
     */
    public void onPostConfigLoaded() {
        if (qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()) {
            PingManager.getInstance().ping();
            if (TextUtils.isEmpty(qsbk.app.werewolf.utils.UserManager.getInstance().getUserSig())) {
                NetRequest.getInstance().get(ApiPaths.USER_SIG, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // An empty signature is not stored, so the next call here asks for it
                        // again.
                        String usersig = result.optString("usersig");
                        if (!TextUtils.isEmpty(usersig)) {
                            qsbk.app.werewolf.utils.UserManager.getInstance().setUserSig(usersig);
                        }
                    }
                }, "userSig", true);
            }
            // While the progress bar shows, its animator opens the main screen once the minimum
            // splash time has passed.
            if (mConfigLoaded && mInRoomCheckFinished && mLoadingProgress.getVisibility() != View.VISIBLE) {
                toMain();
            }
        } else {
            requestPermissions();
            showLoginNormalLayoutWithAnimation();
        }
    }

    private void showLoginNormalLayoutWithAnimation() {
        // Hiding the bar makes a running animator cancel on its next frame without showing the
        // warning.
        mLoadingProgress.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
        setCountryCodeFromServer();
        if (mKeyboardUtils != null) {
            // reset params
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLoginTelephoneLayout.getLayoutParams();
            // Applies the same margin rule as the navigation listener now, since that listener
            // runs only when the bar's visibility changes.
            layoutParams.bottomMargin = mKeyboardUtils.getNavigationHideHeight();
            mLoginTelephoneLayout.setLayoutParams(layoutParams);
        }
        hideLoadProgress();
        // Fades in over 1 s; fill-after keeps the layout at full opacity when the animation ends.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mLoginNormalLayout.setAnimation(animation);
        mLoginNormalLayout.setVisibility(View.VISIBLE);
        animation.startNow();
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected void showInputTelephone() {
        // The navigation bar is opaque while the telephone input shows, and hideInputTelephone
        // makes it transparent again.
        super.showInputTelephone();
        ScreenUtils.setNonTransparentNavigationBar(this);
    }

    @Override
    protected void hideInputTelephone() {
        super.hideInputTelephone();
        ScreenUtils.setTransparentNavigationBar(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window gains focus the floating-view service is stopped; permissions
            // are requested only after the config has loaded.
            stopService(new Intent(getApplicationContext(), FlowViewService.class));
            if (mConfigLoaded) {
                requestPermissions();
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long firstClickTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are always consumed: they close the telephone panel, or on the login
        // layout need two presses within 2 s to exit, and are otherwise ignored. For example, a
        // second press 1500 ms after the first exits, while one after 2500 ms shows the hint again
        // and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (isShowTelephoneLayout) {
                mHideTelephoneLayout.performClick();
            } else {
                if (mLoginNormalLayout.getVisibility() == View.VISIBLE) {
                    long secondClickTime = System.currentTimeMillis();
                    if (secondClickTime - firstClickTime > 2000) {
                        SuperToast.show("再按一次退出程序...");
                        firstClickTime = secondClickTime;
                    } else {
                        finishOrExit();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 清理缓存后结束界面或退出进程
     */
    public void finishOrExit() {
        // clean memory caches and report stats before exiting
        Fresco.getImagePipeline().clearMemoryCaches();
        StatSDK.forceReport(this);
        // After 500 ms the player is stopped, then the process exits if CoreUtils reports a
        // restart; otherwise it runs garbage collection and just finishes this activity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().stop();
                if (qsbk.app.core.utils.CoreUtils.getInstance().isRestart()) {
                    System.exit(0);
                } else {
                    Runtime.getRuntime().gc();
                    finish();
                }
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled so a later showLoginNormalLayoutWithAnimation skips the margin reset.
        mKeyboardUtils = null;
    }

    /**
     * Uses request code 0 and logs the user out.
     */
    public static void launch(Context context) {
        launch(context, 0);
    }

    /**
     * Uses request code 0 with the given logout choice.
     */
    public static void launch(Context context, boolean needLogout) {
        launch(context, 0, needLogout);
    }

    public static void launch(Context context, int requestCode) {
        launch(context, requestCode, true);
    }

    /**
     * The logout runs even when context is null. The intent clears the activities above an
     * existing splash screen. From an activity on API 16 and later, finishAffinity first finishes
     * the caller and the activities below it that share its affinity, then the splash starts for a
     * result.
     */
    public static void launch(Context context, int requestCode, boolean needLogout) {
        if (needLogout) {
            qsbk.app.werewolf.utils.UserManager.getInstance().logout();
        }
        if (context != null) {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((Activity) context).finishAffinity();
                }
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
