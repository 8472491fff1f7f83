// Stand-in for the Weibo SDK (com.sina.weibo.sdk; not available here). sendRequest answers as Weibo does when it
// hands back to the app: it starts the sending activity again (explicit, SINGLE_TOP, so it arrives in onNewIntent)
// with a success response in the extras; handleWeiboResponse rebuilds that response and passes it to the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    private static final String EXTRA_ERRCODE = "wb_standin_errcode";
    private static final String EXTRA_TRANSACTION = "wb_standin_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                    String token, WeiboAuthListener listener) {
                if (activity == null || activity.isFinishing()) {
                    return false;
                }
                final Intent answer = new Intent(activity, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_OK)
                        .putExtra(EXTRA_TRANSACTION, request == null ? null : request.transaction);
                new Handler(Looper.getMainLooper()).post(() -> activity.startActivity(answer));
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERRCODE) || handler == null) {
                    return false;
                }
                BaseResponse r = new BaseResponse();
                r.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
                r.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(r);
                return true;
            }
        };
    }
}
