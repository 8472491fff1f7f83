// Stand-in for the QQ connect SDK (com.tencent.tauth; not available here). login answers at once, on the main
// thread, with {"ret":0,"openid":<device-stable id>,"access_token":...,"expires_in":...} (which the stand-in
// server accepts) and keeps that token; shareToQQ / shareToQzone answer onComplete({"ret":0}). Nothing goes
// through onActivityResult, so onActivityResultData / handleResultData have nothing to deliver.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    private static final long EXPIRES_IN = 7776000L;
    private final Context app;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        app = context.getApplicationContext();
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = deviceId(app).toUpperCase();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", 0);
        r.put("openid", openId);
        r.put("access_token", "qq-token-" + openId);
        r.put("expires_in", EXPIRES_IN);
        setOpenId(openId);
        setAccessToken("qq-token-" + openId, String.valueOf(EXPIRES_IN));
        answer(listener, r);
        return 0;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, Collections.<String, Object>singletonMap("ret", 0));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, Collections.<String, Object>singletonMap("ret", 0));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    /** Delivers onComplete(the map as a JSONObject) on the main thread. */
    private static void answer(final IUiListener listener, Map<String, Object> response) {
        final JSONObject json = new JSONObject(response);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(json));
        }
    }

    /** A per-device id kept in the app's preferences (shared with the other sign-in stand-ins). */
    private static String deviceId(Context app) {
        SharedPreferences p = app.getSharedPreferences("sdk_standin", Context.MODE_PRIVATE);
        String id = p.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            p.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
