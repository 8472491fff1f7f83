/*
 * Signs a user in with WeChat, QQ, Weibo or a phone code. All four routes end in requestLogin,
 * which posts the parameters, shows the loading bar and, on success, stores the session and leaves
 * through toMain. WeChat answers by broadcast, so the receiver is registered in onCreate and
 * removed in onDestroy. QQ and Weibo answer through onActivityResult, which forwards to their
 * SDKs. On the phone panel, mInputTv decides which field the custom keyboard types into, and the
 * fields are capped at 11 and 6 characters. The protected helpers and fields are for the subclass
 * that uses this screen as its base.
 */
package qsbk.app.werewolf.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.push.PushManager;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.PermissionUtils;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.widget.LoadingBar;
import qsbk.app.werewolf.widget.ProgressView;
import qsbk.app.werewolf.widget.TelePhoneTextView;
import qsbk.app.werewolf.widget.keyboard.KeyboardActionListener;
import qsbk.app.werewolf.widget.keyboard.KeyboardView;

/**
 * The login screen: WeChat, QQ, Weibo and phone login on the normal panel; the phone panel takes the
 * number and the code the server sends on its own number keyboard. The splash screen builds on it,
 * so it also holds the splash's loading bar and its two "done" flags.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
    private static final String SINA_WEIBO_REDIRECT_URL = "http://www.share-redirect.example";
    private static final String WECHAT_LOGIN_STATE = "werewolf_login";
    /**
     * The keyboard stops adding digits at these lengths, and sendPhoneCode requires the full phone
     * length.
     */
    private static final int PHONE_LENGTH = 11;
    private static final int CODE_LENGTH = 6;

    protected View mLoginNormalLayout;
    protected View mLoginTelephoneLayout;
    protected View mHideTelephoneLayout;
    /**
     * Tracks which panel is on screen; only showInputTelephone and hideInputTelephone change it.
     */
    protected boolean isShowTelephoneLayout;
    protected ProgressView mLoadingProgress;
    protected TextView mLoadingText;
    /**
     * Set by the splash screen once the game config is fetched and once the in-room check is done.
     */
    protected boolean mConfigLoaded;
    protected boolean mInRoomCheckFinished;

    private LoadingBar mLoginLoading;
    private TextView mCountryCodeTv;
    private TelePhoneTextView mPhoneTv;
    private TextView mCodeTv;
    private Button mSendCodeBtn;
    private Button mPhoneLoginBtn;
    /**
     * The field the number keyboard types into: the number, or the code once one was sent.
     */
    private TextView mInputTv;
    /**
     * Sent with the phone number; stays "86" unless setCountryCodeFromServer gets a non-empty
     * answer.
     */
    private String mCountryCode = "86";
    private CountDownTimer mSendCodeTimer;

    private Tencent mTencent;
    private IUiListener mQQListener;
    private SsoHandler mSsoHandler;
    private String mWechatLoginState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver listens for the action named by the state prefix and is unregistered in
        // onDestroy, so WeChat answers reach this screen for as long as it exists.
        registerReceiver(mWechatLoginReceiver, new IntentFilter(WECHAT_LOGIN_STATE));
    }

    @Override
    protected void initView() {
        mLoginNormalLayout = findViewById(R.id.login_normal_layout);
        mLoginTelephoneLayout = findViewById(R.id.login_telephone_layout);
        mHideTelephoneLayout = findViewById(R.id.hide_telephone);
        mLoadingProgress = (ProgressView) findViewById(R.id.login_loading_progress);
        mLoadingText = (TextView) findViewById(R.id.login_loading_text);
        mLoginLoading = (LoadingBar) findViewById(R.id.login_loading);
        mCountryCodeTv = (TextView) findViewById(R.id.country_code);
        mPhoneTv = (TelePhoneTextView) findViewById(R.id.phone_number);
        mCodeTv = (TextView) findViewById(R.id.phone_code);
        mSendCodeBtn = (Button) findViewById(R.id.send_code);
        mPhoneLoginBtn = (Button) findViewById(R.id.phone_login);
        // The keyboard starts out typing into the phone number field.
        mInputTv = mPhoneTv;

        // The four login buttons share this activity as their click listener and are told apart in
        // onClick.
        for (int id : new int[]{R.id.login_wechat, R.id.login_qq, R.id.login_weibo, R.id.login_phone}) {
            findViewById(id).setOnClickListener(this);
        }
        mHideTelephoneLayout.setOnClickListener(this);
        mPhoneTv.setOnClickListener(this);
        mCodeTv.setOnClickListener(this);
        mSendCodeBtn.setOnClickListener(this);
        mPhoneLoginBtn.setOnClickListener(this);

        ((KeyboardView) findViewById(R.id.keyboard)).setOnKeyboardActionListener(new KeyboardActionListener() {
            @Override
            public void onDelete() {
                String text = mInputTv.getText().toString();
                // Delete on an empty field does nothing instead of failing on substring.
                if (text.length() > 0) {
                    mInputTv.setText(text.substring(0, text.length() - 1));
                }
            }

            @Override
            public void onClear() {
                mInputTv.setText("");
            }

            @Override
            public void onNewText(String oldInput, String newInput) {
                String text = mInputTv.getText().toString();
                // The cap depends on the target field: with 11 digits in the number field, a 12th
                // key press is dropped; the code field stops at 6.
                if (text.length() < (mInputTv == mPhoneTv ? PHONE_LENGTH : CODE_LENGTH)) {
                    mInputTv.setText(text + newInput);
                }
            }

            @Override
            public void afterTextChanged(String input) {
                // Checks only that both fields are non-empty, so a short code still enables the
                // login button.
                mPhoneLoginBtn.setEnabled(mPhoneTv.getText().length() > 0 && mCodeTv.getText().length() > 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_wechat:
                loginWechat();
                break;
            case R.id.login_qq:
                loginQQ();
                break;
            case R.id.login_weibo:
                loginWeibo();
                break;
            case R.id.login_phone:
                showInputTelephone();
                break;
            case R.id.hide_telephone:
                hideInputTelephone();
                break;
            case R.id.phone_number:
            case R.id.phone_code:
                // Tapping either field makes it the keyboard's target.
                mInputTv = (TextView) v;
                break;
            case R.id.send_code:
                sendPhoneCode();
                break;
            case R.id.phone_login:
                loginPhone();
                break;
            default:
                break;
        }
    }

    protected void showInputTelephone() {
        isShowTelephoneLayout = true;
        mLoginNormalLayout.setVisibility(View.GONE);
        mLoginTelephoneLayout.setVisibility(View.VISIBLE);
    }

    protected void hideInputTelephone() {
        isShowTelephoneLayout = false;
        mLoginTelephoneLayout.setVisibility(View.GONE);
        mLoginNormalLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The height the navigation bar takes at the bottom of the window; 0 while it is hidden.
     */
    protected int getNavigationHideHeight() {
        View decor = getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // Decor height minus the visible bottom: a 1920 px decor with its visible frame ending at
        // 1776 gives 144. A negative difference is clamped to 0.
        return Math.max(0, decor.getHeight() - visible.bottom);
    }

    /**
     * Microphone and camera, for the game's voice and the avatar photo; asks only for what is missing.
     */
    protected void requestPermissions() {
        // Missing either permission triggers the request.
        if (!PermissionUtils.isRecordAudioPermissionAllowed(this) || !PermissionUtils.isCameraPermissionAllowed(this)) {
            PermissionUtils.requestPermissions(this);
        }
    }

    /**
     * The country code the phone number is sent with, as the server suggests it.
     */
    protected void setCountryCodeFromServer() {
        NetRequest.getInstance().get(ApiPaths.COUNTRY_CODE, new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                String code = response.getSimpleDataStr("country_code");
                // An empty or missing answer keeps the current code and label.
                if (!TextUtils.isEmpty(code)) {
                    mCountryCode = code;
                    mCountryCodeTv.setText("+" + code);
                }
            }
        }, "country_code", true);
    }

    protected void hideLoadProgress() {
        mLoginLoading.hide();
    }

    /**
     * The logged-in user goes on to the main screen; one who has no name or avatar yet sets them up
     * first. With nobody logged in the login panel stays.
     */
    protected void toMain() {
        // The isFinishing check stops a second launch if this screen is already closing; with no
        // login the method returns and the screen stays.
        if (isFinishing() || !UserManager.getInstance().isLogin()) {
            return;
        }
        User user = UserManager.getInstance().getUser();
        if (TextUtils.isEmpty(user.name) || TextUtils.isEmpty(user.avatar)) {
            // A user missing either the name or the avatar goes to setup first. This screen
            // finishes in both cases.
            EditAvatarAndNameActivity.launch(this, EditAvatarAndNameActivity.StartType.SETUP, user.name, user.avatar, true, false);
        } else {
            MainActivity.launch(this);
        }
        finish();
    }

    private void sendPhoneCode() {
        final String phone = mPhoneTv.getText().toString();
        // The number field cannot hold more than 11 digits, so this passes only at exactly 11.
        if (phone.length() < PHONE_LENGTH) {
            SuperToast.show(getString(R.string.login_phone_hint));
            return;
        }
        // Disabled while the request runs so it cannot be sent twice; failure enables it again,
        // and success leaves that to the countdown's end.
        mSendCodeBtn.setEnabled(false);
        NetRequest.getInstance().post(ApiPaths.SEND_PHONE_CODE, new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("country_code", mCountryCode);
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                SuperToast.show(getString(R.string.login_code_sent));
                // Once the code is sent, the keyboard types into the code field without a tap.
                mInputTv = mCodeTv;
                startSendCodeCountDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                SuperToast.show(msg);
                mSendCodeBtn.setEnabled(true);
            }
        }, "phone_code", true);
    }

    /**
     * A new code can be asked for once a minute has passed.
     */
    private void startSendCodeCountDown() {
        // Runs 60 seconds and ticks each second; the label shows whole seconds left, so 59,400 ms
        // shows 59.
        mSendCodeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendCodeBtn.setText(getString(R.string.login_send_code_again, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mSendCodeBtn.setText(R.string.login_send_code);
                mSendCodeBtn.setEnabled(true);
            }
        }.start();
    }

    /**
     * Sends whatever the fields hold; the button is enabled only when both are non-empty.
     */
    private void loginPhone() {
        final String phone = mPhoneTv.getText().toString();
        final String code = mCodeTv.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("country_code", mCountryCode);
        requestLogin(ApiPaths.PHONE_LOGIN, params);
    }

    private void loginWechat() {
        IWXAPI wechat = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
        // The app is registered with WeChat before the install check and the request.
        wechat.registerApp(WECHAT_APP_ID);
        if (!wechat.isWXAppInstalled()) {
            SuperToast.show(R.string.login_wechat_not_installed);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new unguessable state per request; only the answer that carries it back is taken.
        req.state = mWechatLoginState = WECHAT_LOGIN_STATE + UUID.randomUUID();
        wechat.sendReq(req);
    }

    /**
     * WXEntryActivity relays WeChat's answer; a missing code means the sign-in failed, and an answer
     * without this screen's state is ignored.
     */
    private BroadcastReceiver mWechatLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            // The empty-code check comes before the state check, so any broadcast without a code
            // shows the failure toast, whatever state it carries.
            if (TextUtils.isEmpty(code)) {
                SuperToast.show(R.string.login_authorize_wechat_fail);
                return;
            }
            // A successful answer whose state differs from the one saved by loginWechat is dropped
            // silently.
            if (!TextUtils.equals(intent.getStringExtra("state"), mWechatLoginState)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            // WeChat sends its authorization code to the third-party login endpoint, while QQ and
            // Weibo send a token and openid through loginThird.
            params.put("sns", "wx");
            params.put("code", code);
            requestLogin(ApiPaths.THIRD_LOGIN, params);
        }
    };

    private void loginQQ() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
        // A new listener is made on every tap, and onActivityResult forwards to the newest one.
        mQQListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                // optString gives empty strings for missing keys, and the server gets them as they
                // are.
                loginThird("qq", json.optString("access_token"), json.optString("openid"));
            }

            @Override
            public void onError(UiError error) {
                SuperToast.show(getString(R.string.login_auth_fail));
            }

            @Override
            public void onCancel() {
                SuperToast.show(getString(R.string.login_auth_cancel));
            }
        };
        mTencent.login(this, "all", mQQListener);
    }

    private void loginWeibo() {
        mSsoHandler = new SsoHandler(this, new AuthInfo(this, SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL, ""));
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                // Only a valid session is sent on; an invalid one gets the same toast as an SDK
                // error.
                if (accessToken.isSessionValid()) {
                    loginThird("wb", accessToken.getToken(), accessToken.getUid());
                } else {
                    SuperToast.show(getString(R.string.login_auth_fail));
                }
            }

            @Override
            public void onCancel() {
                SuperToast.show(getString(R.string.login_auth_cancel));
            }

            @Override
            public void onWeiboException(WeiboException e) {
                SuperToast.show(getString(R.string.login_auth_fail));
            }
        });
    }

    private void loginThird(String sns, String token, String openid) {
        Map<String, String> params = new HashMap<>();
        params.put("sns", sns);
        params.put("token", token);
        params.put("openid", openid);
        requestLogin(ApiPaths.THIRD_LOGIN, params);
    }

    private void requestLogin(String url, final Map<String, String> params) {
        NetRequest.getInstance().post(url, new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onPreExecute() {
                // The loading bar shows before the request; onFinished hides it again.
                mLoginLoading.show(0);
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                onLoginSuccess(response);
            }

            @Override
            public void onFailed(int code, String msg) {
                SuperToast.show(msg);
            }

            @Override
            public void onFinished() {
                hideLoadProgress();
            }
        }, "login", true);
    }

    /**
     * Stores the user, token and IM signature the server answers with, binds the push token to the
     * user, then goes on.
     */
    private void onLoginSuccess(qsbk.app.core.a.b.NetResponse response) {
        WUser user = response.getResponse("user", new TypeToken<WUser>() {
        });
        // The token and user are stored before usersig, so the session exists even when no
        // signature comes back.
        UserManager.getInstance().setToken(response.getSimpleDataStr("token"));
        UserManager.getInstance().setUser(user);
        String userSig = response.getSimpleDataStr("usersig");
        // A missing usersig keeps whatever signature UserManager already held.
        if (!TextUtils.isEmpty(userSig)) {
            UserManager.getInstance().setUserSig(userSig);
        }
        // The push token is bound to the new user before toMain, which closes this screen.
        PushManager.toBindPush(true);
        toMain();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until loginQQ runs, and then it is the listener from the latest QQ attempt.
        if (mQQListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQListener);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mWechatLoginReceiver);
        // Cancelling the countdown stops its ticks from updating the button after the screen is
        // destroyed.
        if (mSendCodeTimer != null) {
            mSendCodeTimer.cancel();
        }
        super.onDestroy();
    }
}
