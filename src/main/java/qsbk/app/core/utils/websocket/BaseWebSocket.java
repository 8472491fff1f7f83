package qsbk.app.core.utils.websocket;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Queue;

import qsbk.app.core.utils.LogUtils;

/**
 * A websocket client that a subclass turns into one of the app's sockets: it builds the URL, reads
 * each frame into a message (parseMessage) and makes the heartbeat. Messages go out as JSON text.
 * <p>
 * The public methods are called on the main thread, and the listener hears on the main thread:
 * onConnect after every open, each parsed message that is not null, onDisconnect when the
 * connection closes without disconnect() being asked for, onError when the client reports an error
 * (a connection that could not be made reports only that). Close codes 4000-4999 are the server's
 * own: they reach the listener less 4000, so 4403 arrives as 403.
 * <p>
 * Sends made while not connected wait in mSendQueue and go out, in order, when the connection
 * opens; every message sent is kept in mSendedQueue. A subclass empties both when it starts over.
 */
public abstract class BaseWebSocket {

    public interface OnMessageListener {
        void onReceiveMessage(Object message);

        void onConnect();

        void onDisconnect(int code, String reason);

        void onError(Exception e);
    }

    /**
     * Reads Jackson-annotated messages; keys a class does not know are skipped, so a message can be
     * read as its BaseMessage first. readValue throws no checked exception: a frame it cannot read
     * gives an IllegalArgumentException.
     */
    public static class MessageMapper extends ObjectMapper {
        public MessageMapper() {
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }

        @Override
        public <T> T readValue(byte[] src, Class<T> valueType) {
            try {
                return super.readValue(src, valueType);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private static final long HEARTBEAT_INTERVAL = 10000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected final Queue<Object> mSendQueue = new LinkedList<>();
    protected final Queue<Object> mSendedQueue = new LinkedList<>();
    protected final MessageMapper mObjectMapper = new MessageMapper();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Client mClient;
    private boolean mOpened;
    private boolean mDisconnected;
    private OnMessageListener mListener;
    private WeakReference<Activity> mActivity;

    private final Runnable mHeartBeat = new Runnable() {
        @Override
        public void run() {
            if (isConnected()) {
                send(createHeartBeatMessage());
                mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
            }
        }
    };

    protected abstract Object parseMessage(byte[] msg);

    protected abstract Object createHeartBeatMessage();

    protected abstract String getTag();

    /**
     * Opens a connection to url. A connection already open or opening to the same url is kept;
     * one to another url is closed first, and the listener does not hear of that close.
     */
    protected void connect(String url) {
        mDisconnected = false;
        if (mClient != null) {
            if (url.equals(mClient.getURI().toString()) && !mClient.isClosing() && !mClient.isClosed()) {
                return;
            }
            drop();
        }
        try {
            mClient = new Client(new URI(url));
        } catch (URISyntaxException e) {
            notifyError(e);
            return;
        }
        LogUtils.d(getTag(), "connect " + url);
        mClient.connect();
    }

    /**
     * Closes the connection on purpose (isDisconnected() is then true until the next connect); the
     * listener hears nothing of this close.
     */
    public void disconnect() {
        mDisconnected = true;
        drop();
    }

    public boolean isConnected() {
        return mOpened && mClient != null && mClient.isOpen();
    }

    /**
     * True from disconnect() until the next connect; a connection lost or refused does not count.
     */
    public boolean isDisconnected() {
        return mDisconnected;
    }

    public void sendMessage(Object message) {
        if (isConnected() && send(message)) {
            mSendedQueue.add(message);
        } else {
            mSendQueue.add(message);
        }
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mListener = listener;
    }

    /**
     * The screen that uses the connection: the listener hears nothing once that screen is finishing.
     */
    public void attach(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void detach() {
        mActivity = null;
    }

    private void drop() {
        mHandler.removeCallbacks(mHeartBeat);
        mOpened = false;
        if (mClient != null) {
            Client client = mClient;
            mClient = null;
            client.close(CloseFrame.NORMAL);
        }
    }

    private boolean send(Object message) {
        try {
            mClient.send(mObjectMapper.writeValueAsString(message));
            return true;
        } catch (JsonProcessingException e) {
            // not sendable now or later: dropped
            LogUtils.e(getTag(), "unwritable message " + e);
            return true;
        } catch (WebsocketNotConnectedException e) {
            return false;
        }
    }

    private OnMessageListener listener() {
        if (mActivity != null) {
            Activity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
        }
        return mListener;
    }

    private void notifyError(Exception e) {
        LogUtils.e(getTag(), "websocket error " + e);
        OnMessageListener listener = listener();
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * One connection. Its events are taken up on the main thread, and only while it is still the
     * current one.
     */
    private class Client extends WebSocketClient {

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mClient != Client.this) {
                        close(CloseFrame.NORMAL);
                        return;
                    }
                    mOpened = true;
                    while (!mSendQueue.isEmpty() && isConnected()) {
                        sendMessage(mSendQueue.poll());
                    }
                    mHandler.removeCallbacks(mHeartBeat);
                    mHandler.postDelayed(mHeartBeat, HEARTBEAT_INTERVAL);
                    OnMessageListener listener = listener();
                    if (listener != null) {
                        listener.onConnect();
                    }
                }
            });
        }

        @Override
        public void onMessage(String message) {
            onFrame(message.getBytes(UTF_8));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            onFrame(data);
        }

        private void onFrame(byte[] data) {
            final Object message;
            try {
                message = parseMessage(data);
            } catch (RuntimeException e) {
                LogUtils.e(getTag(), "unreadable frame " + e);
                return;
            }
            if (message == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnMessageListener listener = listener();
                    if (mClient == Client.this && listener != null) {
                        listener.onReceiveMessage(message);
                    }
                }
            });
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mClient != Client.this) {
                        return;
                    }
                    mHandler.removeCallbacks(mHeartBeat);
                    mClient = null;
                    mOpened = false;
                    LogUtils.d(getTag(), "closed " + code + " " + reason);
                    OnMessageListener listener = listener();
                    if (code != CloseFrame.NEVER_CONNECTED && listener != null) {
                        listener.onDisconnect(code >= 4000 && code < 5000 ? code - 4000 : code, reason);
                    }
                }
            });
        }

        @Override
        public void onError(final Exception ex) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mClient == Client.this) {
                        notifyError(ex);
                    }
                }
            });
        }
    }
}
