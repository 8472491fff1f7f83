package qsbk.app.werewolf.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import qsbk.app.core.net.NetRequest;

/**
 * Measures the round trip to a host: the time to open a TCP connection to it, a few times over.
 * Each value is in ms, or -1 for a probe that failed; the values reach the callback on the main
 * thread.
 */
public class TcpPing {

    public interface OnPingListener {
        void onValue(int[] ping);
    }

    private static final int PROBES = 3;
    private static final int TIMEOUT = 2000;

    private static final TcpPing sInstance = new TcpPing();

    public static TcpPing getInstance() {
        return sInstance;
    }

    /**
     * urlOrHost is a URL ("http://host:port/path", "rtmp://host/app") or a bare host; without a port
     * the scheme's usual one is probed.
     */
    public void getValue(String urlOrHost, final OnPingListener callback) {
        final String host = NetRequest.getDomain(urlOrHost);
        final int port = portOf(urlOrHost, host);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] values = new int[PROBES];
                for (int i = 0; i < PROBES; i++) {
                    values[i] = probe(host, port);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onValue(values);
                    }
                });
            }
        }, "ping");
        thread.setDaemon(true);
        thread.start();
    }

    private static int portOf(String url, String host) {
        int at = url.indexOf(host) + host.length();
        if (at < url.length() && url.charAt(at) == ':') {
            int end = at + 1;
            while (end < url.length() && Character.isDigit(url.charAt(end))) {
                end++;
            }
            if (end > at + 1) {
                return Integer.parseInt(url.substring(at + 1, end));
            }
        }
        if (url.startsWith("rtmp://")) {
            return 1935;
        }
        if (url.startsWith("https://") || url.startsWith("wss://")) {
            return 443;
        }
        return 80;
    }

    private static int probe(String host, int port) {
        Socket socket = new Socket();
        try {
            long start = System.nanoTime();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            return (int) ((System.nanoTime() - start) / 1000000);
        } catch (IOException e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
