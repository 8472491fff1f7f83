/*
 * Receives WeChat SDK results and relays them to the app as broadcasts. onCreate and onNewIntent
 * pass the incoming intent to the SDK's handleIntent, which calls back onReq or onResp on this
 * activity. Share responses go out under the "werewolf_share" action with a result extra. Auth
 * responses go out, limited to this package, under a login or info-token action chosen from the
 * request state. The activity finishes after any response.
 */
package qsbk.app.werewolf.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import qsbk.app.core.utils.LogUtils;

/**
 * Desc: 狼人杀微信登录和分享回调类
 * Package: qsbk.app.werewolf.wxapi
 */
public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();
    private IWXAPI mWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWechat = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Any exception thrown while handling the launch intent is printed, and the activity stays
        // open.
        try {
            mWechat.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this new intent instead of the launch
        // intent.
        setIntent(intent);
        if(mWechat == null){
            mWechat = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        final boolean handleResult = mWechat.handleIntent(intent, this);
        LogUtils.d(TAG, "onNewIntent:" + handleResult);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.d(TAG, "onReq:" + baseReq);
    }

    /**
     * 分享和鉴权回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.d(TAG, "onResp:" + baseResp + " - " + baseResp.errCode + " - " + baseResp.errStr);
        // Response type 2 is handled as a share result.
        if (baseResp.getType() == 2) {//分享回调
            final Intent shareIntent = new Intent();
            shareIntent.setAction("werewolf_share");
            // Error codes other than OK and user-cancel send the broadcast without a share_result
            // extra.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                shareIntent.putExtra("share_result", "success");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                shareIntent.putExtra("share_result", "cancel");
            }
            sendBroadcast(shareIntent);
        } else if (baseResp instanceof SendAuth.Resp) {
            Intent loginIntent;
            // The request state picks the action. A state starting with werewolf_get_info_token gets
            // its own action, and every other state is treated as login.
            if (String.valueOf(((SendAuth.Resp) baseResp).state).startsWith("werewolf_get_info_token")) {
                loginIntent = new Intent("werewolf_get_info_token");
            } else {
                loginIntent = new Intent("werewolf_login");
            }
            loginIntent.setPackage(getPackageName());
            // On failure, the auth broadcast still goes out, but without the state and code
            // extras.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                final SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                loginIntent.putExtra("state", resp.state);
                loginIntent.putExtra("code", resp.code);
                LogUtils.d(TAG, "onResp:" + String.format("errCode:%s, errStr:/%s, openId:%s, transaction:%s, state:%s, url:%s",
                        resp.errCode, resp.errStr, resp.openId, resp.transaction, resp.state, resp.url));
            }
            sendBroadcast(loginIntent);
        }
        // The activity closes after every response, including types that match neither branch.
        finish();
    }
}
