/*
 * Runs a BaseWebSocket subclass against a websocket server on loopback that records the text
 * frames it receives and the connections it accepts. Listener events are collected in mEvents on
 * the main thread, and awaitEvents pumps the main looper until a given count is reached. The tests
 * check that sends made before connecting are queued and then flushed, that incoming frames become
 * typed messages, and that a heartbeat leaves on the looper's clock. They also check that a
 * server-side close is reported with its code while the socket's own disconnect is not.
 */
package qsbk.app.core.utils.websocket;

import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.HeartBeatMsg;
import qsbk.app.werewolf.model.MatchResultMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The socket base as the game's sockets use it, like RoomWebSocket: a
 * subclass that reads each frame twice, as BaseMessage for its type and then as the class for that
 * type, against a websocket server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {

    private static class Socket extends BaseWebSocket {
        @Override
        protected Object parseMessage(byte[] msg) {
            // Only type 1005 frames are parsed a second time, as MatchResultMessage; every other
            // type stays a plain BaseMessage, as the 1006 frame does in the first test.
            BaseMessage base = mObjectMapper.readValue(msg, BaseMessage.class);
            return base.type == 1005 ? mObjectMapper.readValue(msg, MatchResultMessage.class) : base;
        }

        @Override
        protected Object createHeartBeatMessage() {
            return HeartBeatMsg.create();
        }

        @Override
        protected String getTag() {
            return "test";
        }
    }

    /**
     * Filled on the server's thread and polled with a timeout from the test thread, so a blocking
     * queue.
     */
    private final BlockingQueue<String> mReceived = new LinkedBlockingQueue<>();
    /**
     * Index 0 is the first connection; the second test reconnects and uses index 1.
     */
    private final List<WebSocket> mConnections = new ArrayList<>();
    private WebSocketServer mServer;
    private final List<Object> mEvents = new ArrayList<>();
    private final Socket mSocket = new Socket();

    @Before
    public void setUp() throws Exception {
        // The server starts on its own thread; the latch holds setUp until onStart fires (up to
        // five seconds) so the client never connects before the server listens.
        final CountDownLatch started = new CountDownLatch(1);
        mServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                synchronized (mConnections) {
                    mConnections.add(conn);
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                mReceived.add(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        mServer.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        mSocket.setOnMessageListener(new BaseWebSocket.OnMessageListener() {
            @Override
            public void onReceiveMessage(Object message) {
                add(message);
            }

            @Override
            public void onConnect() {
                add("connect");
            }

            @Override
            public void onDisconnect(int code, String reason) {
                add("disconnect " + code + " " + reason);
            }

            @Override
            public void onError(Exception e) {
                add("error");
            }
        });
    }

    /**
     * Asserting the main looper checks that BaseWebSocket delivers every listener callback on that
     * thread.
     */
    private void add(Object event) {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        mEvents.add(event);
    }

    @After
    public void tearDown() throws Exception {
        // The client disconnects first, then the server gets up to 500 ms to close its
        // connections.
        mSocket.disconnect();
        mServer.stop(500);
    }

    private void awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (mEvents.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On a mismatch the message lists the events seen, whether there are too few or too many.
        assertEquals(mEvents.toString(), count, mEvents.size());
    }

    private void connect() throws InterruptedException {
        mSocket.connect("ws://127.0.0.1:" + mServer.getPort() + "/room/5?user_id=7&token=tk");
        // Exactly one new event is expected, and it must be "connect".
        awaitEvents(mEvents.size() + 1);
        assertEquals("connect", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void sendsWaitForTheConnectionAndFramesArriveAsTheirMessages() throws Exception {
        // Sent before connecting, so the message waits in mSendQueue instead of being written.
        mSocket.sendMessage(BaseMessage.create(1013));
        assertFalse(mSocket.isConnected());
        assertEquals(1, mSocket.mSendQueue.size());

        connect();
        // Once connected, the queued message reaches the server as {"t":1013} and moves from
        // mSendQueue to mSendedQueue.
        assertEquals("{\"t\":1013}", mReceived.poll(5, TimeUnit.SECONDS));
        assertTrue(mSocket.mSendQueue.isEmpty());
        assertEquals(1, mSocket.mSendedQueue.size());

        // The extra "unknown" field must not break parsing, and "m" maps to the message field.
        mConnections.get(0).send("{\"t\":1005,\"m\":\"no players\",\"unknown\":1}");
        mConnections.get(0).send("{\"t\":1006}");
        // Three events are expected: connect, the match result, then the plain 1006 message.
        awaitEvents(3);
        assertEquals("no players", ((MatchResultMessage) mEvents.get(1)).message);
        assertEquals(1006, ((BaseMessage) mEvents.get(2)).type);

        // Advancing the looper clock by ten seconds lets the heartbeat timer fire, and the server
        // receives HeartBeatMsg as {"t":3}.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("{\"t\":3}", mReceived.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void serverClosesReachTheListenerWithTheirCodeButOwnDisconnectsDoNot() throws Exception {
        connect();
        // Close code 4403 reaches the listener as 403, i.e. with 4000 taken off.
        mConnections.get(0).close(4403, "token expired");
        awaitEvents(2);
        assertEquals("disconnect 403 token expired", mEvents.get(1));
        assertFalse(mSocket.isConnected());
        // After a server close the socket is neither connected nor marked disconnected, unlike
        // after its own disconnect below.
        assertFalse(mSocket.isDisconnected());

        connect();
        mConnections.get(1).send("{\"t\":1006}");
        // The sleeps give the frame, and later the close, time to cross the loopback connection
        // before the looper is drained.
        Thread.sleep(300);
        mSocket.disconnect();
        assertTrue(mSocket.isDisconnected());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Three events is connect, disconnect 403, connect: neither the 1006 frame sent just
        // before disconnect nor the socket's own disconnect reaches the listener.
        assertEquals(3, mEvents.size());
    }
}
