// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old package): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** 1 = auth, 2 = send message (share). */
    public abstract int getType();
}
