package qsbk.app.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import qsbk.app.core.R;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.LogUtils;

/**
 * The app's HTTP client. A request runs on a background thread; the callback's hooks run on the main
 * thread. Every answer is a JSON object whose "err" is 0 on success; any other "err" reaches onFailed
 * with that code and the body's "msg".
 * <p>
 * While a user is logged in (the user-info provider of CoreUtils gives an id above 0), every request URL
 * carries "user_id" and "token" as query parameters, unless getParams() holds that key itself.
 * <p>
 * The boolean of the four-argument get and post has no known meaning: AppUtils passes its silent
 * flag and every other caller true. It changes nothing here.
 */
public class NetRequest {

    /** No answer: the host could not be reached, or the connection broke. */
    public static final int ERR_NETWORK = -1;
    /** An answer that is no JSON object. */
    public static final int ERR_DATA = -2;

    private static final String TAG = "NetRequest";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    private static final NetRequest sInstance = new NetRequest();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private NetRequest() {
    }

    public static NetRequest getInstance() {
        return sInstance;
    }

    public void get(String url, NetworkCallback callback) {
        get(url, callback, null, true);
    }

    public void get(String url, NetworkCallback callback, String tag) {
        get(url, callback, tag, true);
    }

    public void get(String url, NetworkCallback callback, String tag, boolean flag) {
        request(false, url, callback, tag);
    }

    public void post(String url, NetworkCallback callback) {
        post(url, callback, null, true);
    }

    public void post(String url, NetworkCallback callback, String tag) {
        post(url, callback, tag, true);
    }

    public void post(String url, NetworkCallback callback, String tag, boolean flag) {
        request(true, url, callback, tag);
    }

    /**
     * The url with params appended as an encoded query string. The int and the String say nothing
     * here: the one caller (the room socket) passes 0 and "wolverine", and their meaning is not known.
     */
    public static String convertParams(String url, Map<String, String> params, int mode, String key) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + encode(params);
    }

    /**
     * The host name of a URL ("rtmp://live.example.com:1935/a" gives "live.example.com"); a URL without
     * a scheme is read as starting with its host.
     */
    public static String getDomain(String url) {
        int start = url.indexOf("://");
        String rest = start < 0 ? url : url.substring(start + 3);
        int end = rest.length();
        for (char c : new char[]{'/', ':', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return rest.substring(0, end);
    }

    private void request(final boolean post, final String url, final NetworkCallback callback, final String tag) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onPreExecute();
                Map<String, String> params = callback.getParams();
                final Map<String, String> headers = callback.getHeaders();
                Map<String, String> query = new LinkedHashMap<>();
                if (!post && params != null) {
                    query.putAll(params);
                }
                CoreUtils.UserInfoProvider user = CoreUtils.getInstance().getUserInfoProvider();
                if (user != null && user.getUserId() > 0) {
                    if (params == null || !params.containsKey("user_id")) {
                        query.put("user_id", String.valueOf(user.getUserId()));
                    }
                    if (params == null || !params.containsKey("token")) {
                        query.put("token", user.getToken());
                    }
                }
                final String fullUrl = convertParams(url, query, 0, null);
                final String form = post && params != null ? encode(params) : "";
                LogUtils.d(TAG, (post ? "POST " : "GET ") + tag + " " + fullUrl);
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Result result = execute(post, fullUrl, headers, form);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(callback, result, tag);
                            }
                        });
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            handler.post(start);
        }
    }

    private static class Result {
        int code;
        JSONObject body;
    }

    /**
     * Runs on the background thread: sends the request and reads the answer.
     */
    private static Result execute(boolean post, String url, Map<String, String> headers, String form) {
        Result result = new Result();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                byte[] data = form.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                result.code = status;
                return result;
            }
            String text = read(connection.getInputStream());
            try {
                result.body = new JSONObject(text);
            } catch (JSONException e) {
                result.code = ERR_DATA;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, url + " " + e);
            result.code = ERR_NETWORK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private static void deliver(NetworkCallback callback, Result result, String tag) {
        if (result.body == null) {
            Context context = CoreUtils.getInstance().getAppContext();
            String msg = context.getString(result.code == ERR_DATA ? R.string.core_net_data_error : R.string.core_net_error);
            LogUtils.e(TAG, tag + " failed " + result.code);
            callback.onFailed(result.code, msg);
        } else {
            int err = result.body.optInt("err");
            if (err == 0) {
                callback.onSuccess(result.body);
            } else {
                LogUtils.e(TAG, tag + " err " + err);
                callback.onFailed(err, result.body.optString("msg"));
            }
        }
        callback.onFinished();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = param.getValue();
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
