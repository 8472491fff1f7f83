/*
 * Builds the upload manager for the base uploader, configured through the Qiniu SDK to pick its
 * upload zone automatically over HTTPS.
 */
package qsbk.app.werewolf.c.a;

import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * 远程上传
 *
 */
public class RemoteUploader extends Uploader {

    @Override
    protected UploadManager creatUploadManager() {
        Configuration config = new Configuration.Builder().zone(Zone.httpsAutoZone).build();
        return new UploadManager(config);
    }
}
