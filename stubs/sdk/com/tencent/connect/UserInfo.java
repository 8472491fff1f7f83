// Stand-in for the QQ connect SDK (com.tencent.connect): the QQ user's profile. getUserInfo answers on the main
// thread with {"ret":0,"nickname":...,"figureurl_qq_2":...,...}, the values derived from the openid; the figure
// URLs point at the stand-in server's /files path (which may not hold them; the app then shows its placeholder).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import qsbk.app.werewolf.utils.ApiPaths;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = token == null ? null : token.getOpenId();
        Handler main = new Handler(Looper.getMainLooper());
        if (openId == null) {
            main.post(() -> listener.onError(new UiError(100030, "not logged in", null)));
            return;
        }
        String url = ApiPaths.BASE_URL + "/files/qq-" + openId;
        final JSONObject r = new JSONObject();
        try {
            r.put("ret", 0).put("msg", "").put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 6)))
                    .put("figureurl_qq_2", url + "-100").put("figureurl_qq_1", url + "-40")
                    .put("figureurl_2", url + "-100").put("figureurl_1", url + "-50").put("figureurl", url + "-30");
        } catch (Exception ignored) {
        }
        main.post(() -> listener.onComplete(r));
    }
}
