// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK is native-only. This replacement keeps the
// login user and the conversations and talks HTTP to the stand-in game server's /v1/im endpoints
// (base URL ApiPaths.BASE_URL); requests run one at a time on a background thread, results go to the main Looper.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.werewolf.utils.ApiPaths;

public class TIMManager {
    static final int ERR_NETWORK = 6012;
    static final int ERR_NOT_LOGGED_IN = 6014;
    private static final TIMManager INSTANCE = new TIMManager();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-standin");
        t.setDaemon(true);
        return t;
    });

    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private volatile String loginUser = "";

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub, init ignores the context and the config and always returns true without
     * setting anything up, while the real SDK initialises itself with the config's app id.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void login(final String identifier, final String userSig, final TIMCallBack cb) {
        run(() -> {
            JSONObject r = http("POST", "/v1/im/login", "identifier=" + enc(identifier) + "&sig=" + enc(userSig));
            int err = r.optInt("err", -1);
            if (err == 0) {
                loginUser = identifier;
            }
            post(() -> {
                if (err == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(err, r.optString("msg"));
                }
            });
        });
    }

    public void logout(final TIMCallBack cb) {
        run(() -> {
            loginUser = "";
            synchronized (conversations) {
                conversations.clear();
            }
            if (cb != null) {
                post(cb::onSuccess);
            }
        });
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (conversations) {
            TIMConversation c = conversations.get(type + "/" + peer);
            if (c == null) {
                c = new TIMConversation(peer);
                conversations.put(type + "/" + peer, c);
            }
            return c;
        }
    }

    /** The conversations opened since login (used by TIMManagerExt). */
    public List<TIMConversation> getConversations() {
        synchronized (conversations) {
            return new ArrayList<>(conversations.values());
        }
    }

    static void run(Runnable task) {
        WORKER.execute(task);
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** One request to the server; never throws: a failure is {"err":ERR_NETWORK,"msg":...}. */
    static JSONObject http(String method, String path, String form) {
        HttpURLConnection c = null;
        try {
            boolean get = "GET".equals(method);
            c = (HttpURLConnection) new URL(ApiPaths.BASE_URL + path + (get ? "?" + form : "")).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestMethod(method);
            if (!get) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            JSONObject r = new JSONObject();
            try {
                r.put("err", ERR_NETWORK).put("msg", String.valueOf(e));
            } catch (Exception ignored) {
            }
            return r;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
