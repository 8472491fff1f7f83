// Stand-in for the Qiniu upload SDK (com.qiniu.android): the end of an upload (response: the server's JSON or null).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
