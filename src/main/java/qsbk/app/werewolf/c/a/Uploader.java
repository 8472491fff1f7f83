package qsbk.app.werewolf.c.a;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads files to Qiniu with an upload token from the app's server. Subclasses make the SDK's
 * UploadManager; progress and the outcome of every upload go to each added UploadListener, with the
 * file's key.
 */
public abstract class Uploader {
    private final List<UploadListener> mUploadListeners = new ArrayList<>();
    private UploadManager mUploadManager;

    protected abstract UploadManager creatUploadManager();

    public void addUploadListener(UploadListener listener) {
        mUploadListeners.add(listener);
    }

    /**
     * params go with the file to the storage (the uploader's own user_id and token here).
     */
    public void uploadFile(String localPath, String key, String uploadToken, Map<String, String> params) {
        if (mUploadManager == null) {
            mUploadManager = creatUploadManager();
        }
        UploadOptions options = new UploadOptions(params, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                for (UploadListener listener : mUploadListeners) {
                    listener.uploadProgress(key, percent);
                }
            }
        });
        mUploadManager.put(localPath, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                for (UploadListener listener : mUploadListeners) {
                    listener.uploadStat(key, info.isOK(), info.error, response);
                }
            }
        }, options);
    }
}
