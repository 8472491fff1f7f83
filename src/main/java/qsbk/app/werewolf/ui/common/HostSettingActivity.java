/*
 * Lets a tester switch the API environment between release and two test setups by writing
 * "test_mode" into preferences. Each switch then rebuilds the API paths, shows the resulting base
 * URLs and reinitializes the IM SDK. It also refetches the home game configuration, refreshing the
 * cached game-area list and share settings and storing the explode value under
 * game_wolf_suicide_visible. The mode at screen start is remembered, so finish reports RESULT_OK
 * to the caller only when the mode has changed and RESULT_CANCELED otherwise.
 */
package qsbk.app.werewolf.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;

import java.util.List;

import qsbk.app.core.a.b.NetResponse;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.model.Share;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.ConfigResponse;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;

/**
 * 设置服务器地址
 */
public class HostSettingActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 2;
    private TextView mMatchHost, mGameHost, mUserHost;
    private Button mBtnRelease, mBtnTest, mBtnTest2;

    /**
     * Mode read when the screen opens; finish compares it with the current mode to choose the
     * result code.
     */
    private String mStartTestMode;

    /**
     * Started for a result, so the caller can tell from the result code whether the environment
     * changed.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, HostSettingActivity.class), requestCode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host_setting;
    }

    @Override
    protected void initView() {
        setTitle("API接口配置");
        setUp();
        mStartTestMode = ApiPaths.getHostTestMode();

        mMatchHost = (TextView) findViewById(R.id.host_match);
        mGameHost = (TextView) findViewById(R.id.host_game);
        mUserHost = (TextView) findViewById(R.id.host_profile);

        mBtnRelease = (Button) findViewById(R.id.btn_release);
        mBtnTest = (Button) findViewById(R.id.btn_test);
        mBtnTest2 = (Button) findViewById(R.id.btn_test2);

        mBtnRelease.setOnClickListener(this);
        mBtnTest.setOnClickListener(this);
        mBtnTest2.setOnClickListener(this);
    }

    private void update() {
        // ApiPaths.init runs before its fields are read, so the labels and the IM app id below
        // come from the state it sets.
        ApiPaths.init();
        mGameHost.setText("broker: " + ApiPaths.BASE_JOIN_URL);
        mMatchHost.setText("match: " + ApiPaths.BASE_ACCESS_URL);
        mUserHost.setText("api: " + ApiPaths.BASE_URL);

        // The IM SDK is initialized again with the current app id, with debug logging written
        // under external storage.
        TIMSdkConfig sdkConfig = new TIMSdkConfig(ApiPaths.IM_APP_ID)
                .enableCrashReport(true)
                .enableLogPrint(true)
                .setLogLevel(TIMLogLevel.DEBUG)
                .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/yqlrs/");

        TIMManager.getInstance().init(getApplicationContext(), sdkConfig);
    }

    @Override
    protected void initData() {
        update();
        setUp();
    }

    @Override
    public void finish() {
        // An unchanged mode, for example "1" at start and "1" now, gives RESULT_CANCELED.
        // Switching from "1" to "" gives RESULT_OK.
        if (mStartTestMode.equals(ApiPaths.getHostTestMode())) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_release:
                // An empty string selects release, "1" selects development and "2" selects test.
                PreferenceUtils.instance().putString("test_mode", "");
                SuperToast.show("已切换到正式环境");
                break;
            case R.id.btn_test:
                PreferenceUtils.instance().putString("test_mode", "1");
                SuperToast.show("已切换到开发环境");
                break;
            case R.id.btn_test2:
                PreferenceUtils.instance().putString("test_mode", "2");
                SuperToast.show("已切换到测试环境");
                break;
        }
        // Runs after every click, so even choosing the current mode again rebuilds the paths,
        // reinitializes IM and refetches the config.
        update();
        requestGameConfigFromServer();
    }

    private void requestGameConfigFromServer() {
        NetRequest.getInstance().get(ApiPaths.HOME_GAME_ITEM, new ApiCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                final ConfigResponse configResponse = response.getResponse(new TypeToken<ConfigResponse>() {
                });
                if (configResponse != null) {
                    List<HomeGameItem> gameItems = configResponse.feed_list;
                    // An empty or missing list leaves any earlier cache entry in place. A stored
                    // list expires after 10 * 60 * 1000 = 600000 ms, ten minutes, while the share
                    // entries below are put without an expiry argument.
                    if (gameItems != null && gameItems.size() > 0) {
                        AppController.getInstance().getACache().put("game_area_config", CoreUtils.toJson(gameItems), 10 * 60 * 1000);
                    }
                    Share gameShare = configResponse.share;
                    if (gameShare != null) {
                        AppController.getInstance().getACache().put("game_share_config", CoreUtils.toJson(gameShare));
                    }
                    Share privateShare = configResponse.personal_room;
                    if (privateShare != null) {
                        AppController.getInstance().getACache().put("game_private_room_share_config", CoreUtils.toJson(privateShare));
                    }

                    Share rankingShare = configResponse.rank_share;
                    if (rankingShare != null) {
                        AppController.getInstance().getACache().put("ranking_share_config", CoreUtils.toJson(rankingShare));
                    }

                    // explode is stored as an int preference on every non-null response, unlike
                    // the cache entries, which are skipped when their value is null.
                    PreferenceUtils.instance().putInt("game_wolf_suicide_visible", configResponse.explode);
                }
            }
        }, "host_change", true);
    }
}
