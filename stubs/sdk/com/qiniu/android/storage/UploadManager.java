// Stand-in for the Qiniu upload SDK (com.qiniu.android; the real one only reaches the product's storage). put()
// POSTs the file's raw bytes to the stand-in server, ApiPaths.BASE_URL + "/v1/upload?key=..&token=.." plus the
// options' params, on a background thread, then on the main thread reports progress 1.0 and
// complete(key, info, the server's JSON) (info OK when the HTTP status is 200 and the JSON's err is 0).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import qsbk.app.werewolf.utils.ApiPaths;

public final class UploadManager {
    /**
     * The configuration, and so its zone, is ignored here, whereas the Qiniu SDK picks its upload
     * host from it.
     */
    public UploadManager(Configuration config) {
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        put(new File(filePath), key, token, handler, options);
    }

    public void put(final File file, final String key, final String token, final UpCompletionHandler handler,
            final UploadOptions options) {
        new Thread(() -> {
            int status = -1;
            String error = null;
            JSONObject json = null;
            HttpURLConnection c = null;
            try {
                StringBuilder url = new StringBuilder(ApiPaths.BASE_URL).append("/v1/upload?key=").append(enc(key))
                        .append("&token=").append(enc(token));
                if (options != null && options.params != null) {
                    for (Map.Entry<String, String> e : options.params.entrySet()) {
                        url.append('&').append(enc(e.getKey())).append('=').append(enc(e.getValue()));
                    }
                }
                byte[] body = Files.readAllBytes(file.toPath());
                c = (HttpURLConnection) new URL(url.toString()).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(30000);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
                status = c.getResponseCode();
                InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; in != null && (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                json = new JSONObject(buf.toString("UTF-8"));
                if (status != 200 || json.optInt("err", -1) != 0) {
                    error = json.optString("msg", "upload failed: " + status);
                }
            } catch (Exception e) {
                error = String.valueOf(e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
            final ResponseInfo info = new ResponseInfo(status, error);
            final JSONObject response = json;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Progress is reported once, as 1.0, and only after a successful upload, whereas
                // the Qiniu SDK reports it as the bytes are sent.
                if (info.isOK() && options != null && options.progressHandler != null) {
                    options.progressHandler.progress(key, 1.0);
                }
                handler.complete(key, info, response);
            });
        }, "upload-standin").start();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
