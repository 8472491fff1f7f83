package qsbk.app.werewolf.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qsbk.app.core.utils.l;
import qsbk.app.core.utils.s;

/**
 * Push Receiver
 */
public class PushReceiver extends BroadcastReceiver {
    private final String TAG = PushManager.PUSH;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        l.e(TAG, "push msg received " + action);
        if (action.equals("com.obretor.action.MESSAGE")) {
            // 处理消息
            String message = intent.getStringExtra("com.obretor.MESSAGE");
            String addition = intent.getStringExtra("com.obretor.ADDITION");
            l.d(TAG, "message received, msg is: " + message + "extra: " + addition);
            PushManager.processPush(context, message, addition);
        } else if (action.equals("com.obretor.action.RESULT")) {
            // 处理命令result
            String cmd = intent.getStringExtra("com.obretor.COMMAND");
            int code = intent.getIntExtra("com.obretor.CODE", 0);
            if (code == 0) {
                l.d(TAG, "command is: " + cmd + " result OK");
            } else {
                String err = intent.getStringExtra("com.obretor.ERROR");
                l.d(TAG, "command is: " + cmd +" result error: " + err);
            }
            String addition = intent.getStringExtra("com.obretor.ADDITION");
            if (addition != null) {
                l.d(TAG, "result extra: " + addition);
                s.instance().putString("pushName", "obretor");
                s.instance().putString("pushToken", addition);
                //重置Push账号绑定状态为未绑定
                s.instance().putString("pushUserBind", "");

                PushManager.toBindPush(addition);
            }
        } else if (action.equals("com.obretor.action.notification.CLICK")) {
            // 处理推送被点击
            String message = intent.getStringExtra("com.obretor.MESSAGE");
            PushManager.processPushClicked(context, message);
        }
    }
}
