// Stand-in for the QQ connect SDK (com.tencent.tauth): the answer of a QQ call (a JSONObject on success).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
