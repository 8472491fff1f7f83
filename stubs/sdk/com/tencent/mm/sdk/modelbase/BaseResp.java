// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old package): WeChat's answer; it travels in the extras of the
// intent that starts the app's WXEntryActivity (toBundle / fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** 1 = auth, 2 = send message (share). */
    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putInt("wx_resp_errcode", errCode);
        b.putString("wx_resp_errstr", errStr);
        b.putString("wx_resp_transaction", transaction);
        b.putString("wx_resp_openid", openId);
    }

    public void fromBundle(Bundle b) {
        errCode = b.getInt("wx_resp_errcode");
        errStr = b.getString("wx_resp_errstr");
        transaction = b.getString("wx_resp_transaction");
        openId = b.getString("wx_resp_openid");
    }
}
