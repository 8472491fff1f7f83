/*
 * A process-wide singleton that measures latency to a stream host and reports it through one
 * stored PingCallback. ping() resets the retry count, then either fetches the host from the
 * prestream API or goes straight to tryPing. setPrePingUrl also starts tryPing whenever a new,
 * different host arrives. tryPing reuses the last result unless it is invalid or stale, and
 * otherwise hands the host to TcpPing. TcpPing's onValue then stores the array, restarts the age
 * timer and notifies the callback. All state lives in fields of the single instance, and the
 * callback stays set until clearCallback.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;

public class PingManager implements TcpPing.OnPingListener {
    private String mPrePingUrl;
    private int[] mPingValue;
    /**
     * Created when a result arrives and used to judge its age. Null means no timed result, so age
     * alone never forces a new ping.
     */
    private qsbk.app.core.utils.TimeDelta mTimeDelta;

    private PingCallback mPingback;

    private static PingManager mInstance;

    /**
     * Counts consecutive prestream failures. ping() resets it to zero, so each ping gets its own
     * retry budget.
     */
    private AtomicInteger retry = new AtomicInteger();

    private PingManager() {

    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized PingManager getInstance() {
        if (mInstance == null) {
            mInstance = new PingManager();
        }

        return mInstance;
    }

    public String getPrePingUrl() {
        return mPrePingUrl;
    }

    public void setPrePingUrl(String prePingUrl) {
        // Only a non-empty URL that differs from the stored one replaces it and starts a ping.
        // Repeating the same URL changes nothing and triggers no callback.
        if (!TextUtils.isEmpty(prePingUrl) && (TextUtils.isEmpty(mPrePingUrl) || !prePingUrl.equals(mPrePingUrl))) {
            mPrePingUrl = prePingUrl;
            tryPing();
        }
    }

    public void ping() {
        // Reuses the current callback, so the result goes to whoever registered last.
        ping(mPingback);
    }

    public void ping(PingCallback callback) {
        mPingback = callback;

        retry.set(0);
        if (TextUtils.isEmpty(mPrePingUrl)) {
            getPrestream();
        } else {
            tryPing();
        }
    }

    public void getPrestream() {
        NetRequest.getInstance().get(ApiPaths.USER_PRESTREAM, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                String prestream = jo.optString("stream");
                // Without a stream URL no ping starts, so the callback gets the stored values.
                if (TextUtils.isEmpty(prestream)) {
                    invokeCallback();
                }
                PingManager.getInstance().setPrePingUrl(prestream);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure retries while the incremented count is at most 3, which allows up to
                // four requests in total. After that the callback receives the stored values.
                if (retry.incrementAndGet() <= 3) {
                    getPrestream();
                } else {
                    invokeCallback();
                }
            }
        }, "prestream", true);
    }

    public void tryPing() {
        boolean hasValidPing = isSuccess(mPingValue);
        // A new ping runs when no stored value is valid, or when mTimeDelta exists and its delta
        // has reached 120000; otherwise the stored value is reported unchanged.
        if ((mTimeDelta != null && mTimeDelta.getDelta() >= 120000L)
                || !hasValidPing) {
            String host = mPrePingUrl;
            if (!TextUtils.isEmpty(host)) {
                // Only the domain part is swapped for an IP, so the rest of the URL is kept.
                String domain = NetRequest.getDomain(host);
                // resolve the ping host through HttpDNS when available
                String ip = com.qiushibaike.a.a.h.instance().getHttpDnsIp(domain);
                if (!TextUtils.isEmpty(ip)) {
                    host =  mPrePingUrl.replace(domain, ip);
                }
            }

            // Passes this manager as the listener, so the result comes back through onValue.
            TcpPing.getInstance().getValue(host, this);
        } else {
            invokeCallback();
        }
    }

    private void invokeCallback() {
        if (mPingback != null) {
            mPingback.onValue(isSuccess(mPingValue), mPingValue);
        }
    }

    @Override
    public void onValue(int ping[]) {
        mPingValue = ping;
        // A new TimeDelta marks when this result was taken, which lets tryPing measure its age
        // later.
        mTimeDelta = new qsbk.app.core.utils.TimeDelta();

        invokeCallback();
    }

    public boolean isSuccess(int[] ping) {
        boolean hasValidPing = false;
        // A null array counts as length 0 and therefore as failure.
        int len = ping != null ? ping.length : 0;
        int i = 0;
        while (i < len) {
            // One non-negative entry is enough. For example, {-1, 35} counts as success, while
            // {-1, -1} counts as failure.
            if (ping[i] >= 0) {
                hasValidPing = true;
                break;
            }

            i++;
        }

        return hasValidPing;
    }

    public void clearPing() {
        // Clearing both fields makes the next tryPing measure again, because no valid value
        // remains.
        mPingValue = null;
        mTimeDelta = null;
    }

    public void clearCallback() {
        mPingback = null;
    }

    public int[] getPingValue() {
        return mPingValue;
    }

    public interface PingCallback {
        void onValue(boolean success, int[] ping);
    }
}
