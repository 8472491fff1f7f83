// Stand-in for the Qiniu upload SDK (com.qiniu.android): options of one upload (extra parameters, progress handler).
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    public final Map<String, String> params;
    public final UpProgressHandler progressHandler;

    public UploadOptions(Map<String, String> params, UpProgressHandler progressHandler) {
        this.params = params;
        this.progressHandler = progressHandler;
    }
}
