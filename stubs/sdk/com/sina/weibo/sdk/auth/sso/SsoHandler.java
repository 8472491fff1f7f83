// Stand-in for the Weibo SDK (com.sina.weibo.sdk; not available here): SSO login. authorize answers at once, on the
// main thread, with onComplete({uid: a device-stable number, access_token, expires_in, userName}), which the
// stand-in server accepts; nothing comes back through onActivityResult, so authorizeCallBack has nothing to do.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        String uid = String.valueOf(5000000000L + (Long.parseLong(deviceId(activity).substring(0, 8), 16) % 1000000000L));
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "wb-token-" + uid);
        values.putString("expires_in", "2592000");
        values.putString("userName", "\u5fae\u535a\u7528\u6237" + uid.substring(uid.length() - 4));
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** A per-device id kept in the app's preferences (shared with the other sign-in stand-ins). */
    private static String deviceId(Context context) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences("sdk_standin", Context.MODE_PRIVATE);
        String id = p.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            p.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
