/*
 * Runs the QQ or Weibo authorization for binding an account and hands the result to the subclass.
 * toBindQQ and toBindSina start each SDK's login. Their listeners store the credentials in the
 * protected fields and then call requestBind, which reads those fields. Every failure or cancel
 * closes the saving dialog and shows a toast. onActivityResult must pass the SDK activity results
 * on, or neither listener is ever called.
 */
package qsbk.app.werewolf.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.utils.SuperToast;

/**
 * Authorizes a QQ or Weibo account for binding to the user. The authorization fills token, openid,
 * expires (seconds) and, for Weibo, nickname; then requestBind(platform) runs with 1 WeChat,
 * 2 Weibo or 3 QQ. The WeChat authorization is the subclass's own.
 */
public abstract class BaseBindActivity extends BaseActivity {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
    private static final String SINA_WEIBO_REDIRECT_URL = "http://www.share-redirect.example";

    protected String token;
    protected String openid;
    protected long expires;
    protected String nickname;
    /**
     * Set to "qq" or "wb" by the listeners; this class never assigns type.
     */
    protected String sns;
    protected String type;

    private Tencent mTencent;
    private SsoHandler mSsoHandler;

    protected abstract void requestBind(int platform);

    protected void toBindQQ() {
        // The Tencent instance is created on first use and kept, so later calls reuse the session
        // set on it.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
        mTencent.login(this, "all", mQQAuthListener);
    }

    /**
     * Can be called only after toBindQQ has created mTencent.
     */
    public QQToken getQQToken() {
        return mTencent.getQQToken();
    }

    private final IUiListener mQQAuthListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            // A missing "ret" counts as -1, so only an explicit 0 is taken as success.
            if (json.optInt("ret", -1) != 0) {
                onBindAuthFailed("QQ授权失败");
                return;
            }
            token = json.optString("access_token");
            openid = json.optString("openid");
            expires = json.optLong("expires_in");
            sns = "qq";
            // Puts the openid and token on the Tencent instance, with the lifetime as a string of
            // seconds, so that getQQToken returns this session afterwards.
            mTencent.setOpenId(openid);
            mTencent.setAccessToken(token, String.valueOf(expires));
            requestBind(3);
        }

        @Override
        public void onError(UiError error) {
            onBindAuthFailed("QQ授权失败");
        }

        @Override
        public void onCancel() {
            onBindAuthFailed("您取消了操作");
        }
    };

    protected void toBindSina() {
        // A new handler for each attempt; onActivityResult forwards to the newest one.
        mSsoHandler = new SsoHandler(this, new AuthInfo(this, SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL, ""));
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                if (!accessToken.isSessionValid()) {
                    onBindAuthFailed("微博授权失败");
                    return;
                }
                token = accessToken.getToken();
                openid = accessToken.getUid();
                // Converts the absolute expiry time in milliseconds into seconds left: an expiry
                // 7,200,000 ms from now stores 7200.
                expires = (accessToken.getExpiresTime() - System.currentTimeMillis()) / 1000;
                nickname = values.getString("userName");
                sns = "wb";
                requestBind(2);
            }

            @Override
            public void onCancel() {
                onBindAuthFailed("您取消了操作");
            }

            @Override
            public void onWeiboException(WeiboException e) {
                onBindAuthFailed("微博授权失败");
            }
        });
    }

    /**
     * Closes the saving dialog before the toast, whichever platform or failure led here.
     */
    private void onBindAuthFailed(String message) {
        hideSavingDialog();
        SuperToast.show(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Always forwarded, because mQQAuthListener is a field that exists from construction.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQAuthListener);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
