/*
 * Callbacks an upload reports through: the final status with optional error text and response
 * data, and a progress percentage.
 */
package qsbk.app.werewolf.c.a;

import org.json.JSONObject;

public interface UploadListener {

    /**
     * 上传状态
     */
    void uploadStat(String key, boolean ok, String errMsg, JSONObject data);

    /**
     * 上传进度
     */
    void uploadProgress(String key, double percent);
}
