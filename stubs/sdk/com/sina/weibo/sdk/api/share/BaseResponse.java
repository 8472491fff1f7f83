// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the answer to a share request (errCode: WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
