/*
 * Reads an asset through the context that CoreUtils.init sets, so it must run after init.
 */
package qsbk.app.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The text of an asset file, or null when it can't be read.
     */
    public static String getStringFromAssetsFile(String assetName) {
        try {
            InputStream in = CoreUtils.getInstance().getAppContext().getAssets().open(assetName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The stream is copied in chunks until read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The bytes are decoded only once all are read, so a character split across two
                // chunks still decodes.
                return out.toString("UTF-8");
            } finally {
                // The stream is closed even when a read fails; any IOException then reaches the
                // outer catch.
                in.close();
            }
        } catch (IOException e) {
            LogUtils.e("file", assetName + ": " + e);
            return null;
        }
    }
}
