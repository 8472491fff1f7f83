/*
 * Receives the push service's broadcasts and routes them by action. Arriving messages go to
 * PushManager.processPush, tapped notifications go to processPushClicked, and command results are
 * logged. A result carrying an addition is treated as a new push token, which is stored, marked as
 * not user-bound and sent for binding.
 */
package qsbk.app.werewolf.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * Push Receiver
 */
public class PushReceiver extends BroadcastReceiver {
    private final String TAG = PushManager.PUSH;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.e(TAG, "push msg received " + action);
        if (action.equals("com.obretor.action.MESSAGE")) {
            // 处理消息
            String message = intent.getStringExtra("com.obretor.MESSAGE");
            String addition = intent.getStringExtra("com.obretor.ADDITION");
            LogUtils.d(TAG, "message received, msg is: " + message + "extra: " + addition);
            PushManager.processPush(context, message, addition);
        } else if (action.equals("com.obretor.action.RESULT")) {
            // 处理命令result
            String cmd = intent.getStringExtra("com.obretor.COMMAND");
            int code = intent.getIntExtra("com.obretor.CODE", 0);
            // A code of 0, also the default when the extra is absent, is logged as success; any
            // other code logs the error text.
            if (code == 0) {
                LogUtils.d(TAG, "command is: " + cmd + " result OK");
            } else {
                String err = intent.getStringExtra("com.obretor.ERROR");
                LogUtils.d(TAG, "command is: " + cmd +" result error: " + err);
            }
            String addition = intent.getStringExtra("com.obretor.ADDITION");
            if (addition != null) {
                LogUtils.d(TAG, "result extra: " + addition);
                PreferenceUtils.instance().putString("pushName", "obretor");
                // The token and push name are saved before binding, so later toBindPush and
                // toBindPushIfNot calls read the new token.
                PreferenceUtils.instance().putString("pushToken", addition);
                //重置Push账号绑定状态为未绑定
                PreferenceUtils.instance().putString("pushUserBind", "");

                // Clearing pushUserBind lets toBindPushIfNot send a user bind later for a
                // logged-in user. This call binds only at the anonymous level and, on success,
                // stores the token in pushBind.
                PushManager.toBindPush(addition);
            }
        } else if (action.equals("com.obretor.action.notification.CLICK")) {
            // 处理推送被点击
            String message = intent.getStringExtra("com.obretor.MESSAGE");
            PushManager.processPushClicked(context, message);
        }
    }
}
