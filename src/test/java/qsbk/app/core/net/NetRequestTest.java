/*
 * Drives NetRequest against a local HTTP server that logs each request's method, decoded query and
 * decoded body, then replies with JSON chosen by path. The Recorder callback collects hook names
 * and asserts that each one runs on the main thread. Its await pumps the Robolectric main looper
 * until "finished" appears or ten seconds pass. setUp registers an identity provider that returns
 * user 7 and token "tk" before the server starts, so the tests can check which identity parameters
 * reach the request.
 */
package qsbk.app.core.net;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.a.b.NetResponse;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.utils.ApiCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    private HttpServer mServer;
    private String mBase;
    private final List<String> mRequests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CoreUtils.getInstance().init(RuntimeEnvironment.getApplication(), new CoreUtils.UserInfoProvider() {
            @Override
            public void toLogin(Activity activity, int requestCode) {
            }

            @Override
            public long getUserId() {
                return 7;
            }

            @Override
            public String getToken() {
                return "tk";
            }
        });
        // Port 0 lets the system pick a free port; mBase is built from the bound address once the
        // server has started.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                body.write(b);
            }
            // The handler runs on the server's threads while the tests read mRequests from the
            // test thread, hence the lock.
            synchronized (mRequests) {
                // Each entry is "METHOD query body"; the body may itself contain spaces, which is
                // why the POST test splits with a limit of 3.
                mRequests.add(exchange.getRequestMethod() + " " + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8")
                        + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            // "/expired" answers err -103 with a message, "/prestream" answers a stream URL on
            // this same server, and any other path answers a user with id 5 and name "wolf", which
            // the success test reads back.
            byte[] reply = (path.equals("/expired") ? "{\"err\":-103,\"msg\":\"expired\"}"
                    : path.equals("/prestream") ? "{\"err\":0,\"stream\":\"" + mBase + "/ping\"}"
                    : "{\"err\":0,\"user\":{\"id\":5,\"name\":\"wolf\"}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /** Records the hooks in the order they run, each on the main thread. */
    private static class Recorder extends ApiCallback {
        final List<String> events = new ArrayList<>();
        final Map<String, String> params;
        User user;

        Recorder(Map<String, String> params) {
            this.params = params;
        }

        private void add(String event) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            events.add(event);
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }

        @Override
        public void onPreExecute() {
            add("pre");
        }

        @Override
        public void onSuccess(NetResponse response) {
            user = response.getResponse("user", new TypeToken<User>() {
            });
            add("success");
        }

        @Override
        public void onFailed(int code, String msg) {
            // For network errors the message is left out so the expected string does not depend on
            // exception text; an unreachable host records "failed -1 ".
            add("failed " + code + " " + (code == NetRequest.ERR_NETWORK ? "" : msg));
        }

        @Override
        public void onFinished() {
            add("finished");
        }

        /**
         * Results are posted to the main looper, which under Robolectric only runs when idled
         * here, so this polls it and sleeps 10 ms between passes; after ten seconds it returns and
         * the following assertions fail.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!events.contains("finished") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments are read as key/value pairs, so the count must be even: an odd count makes
        // keyValues[i + 1] run past the end.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void getSendsParamsAndIdentityAndRunsHooksInOrder() throws Exception {
        Recorder callback = new Recorder(params("page", "1"));
        NetRequest.getInstance().get(mBase + "/v1/user/7/friends", callback, "friends", true);
        // Right after get returns only "pre" is recorded, so onPreExecute runs synchronously on
        // the calling thread and the response hooks come later through the looper.
        assertEquals(Arrays.asList("pre"), callback.events);
        callback.await();
        assertEquals(Arrays.asList("pre", "success", "finished"), callback.events);
        assertEquals("wolf", callback.user.name);
        String request = mRequests.get(0);
        // The GET carries the caller's page=1 plus user_id=7 and token=tk from the provider
        // registered in setUp.
        assertTrue(request, request.startsWith("GET ") && request.contains("page=1")
                && request.contains("user_id=7") && request.contains("token=tk"));
    }

    @Test
    public void postSendsAFormAndKeepsTheIdentityTheCallerGives() throws Exception {
        // The content holds a space, an ampersand and non-ASCII text to show that form encoding
        // round-trips; user_id 9 differs from the provider's 7.
        Recorder callback = new Recorder(params("content", "你好 &", "user_id", "9"));
        NetRequest.getInstance().post(mBase + "/v1/feedback", callback);
        callback.await();
        assertEquals(Arrays.asList("pre", "success", "finished"), callback.events);
        String[] parts = mRequests.get(0).split(" ", 3);
        assertEquals("POST", parts[0]);
        // The POST query carries only the token; the parameters travel in the form body, and the
        // caller's user_id=9 is kept rather than replaced by 7.
        assertEquals("token=tk", parts[1]);
        assertTrue(parts[2], parts[2].contains("content=你好 &") && parts[2].contains("user_id=9"));
    }

    @Test
    public void errorBodiesAndUnreachableHostsReachOnFailed() throws Exception {
        Recorder expired = new Recorder(null);
        NetRequest.getInstance().get(mBase + "/expired", expired);
        expired.await();
        // A 200 reply with a non-zero err still goes to onFailed, with err as the code and msg as
        // the message, followed by onFinished.
        assertEquals(Arrays.asList("pre", "failed -103 expired", "finished"), expired.events);

        // Binding port 0 and closing the socket at once yields a port that is very likely unused,
        // so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Recorder unreachable = new Recorder(null);
        NetRequest.getInstance().get("http://127.0.0.1:" + port + "/v1/game/config", unreachable);
        unreachable.await();
        // Code -1 is ERR_NETWORK, so the recorder leaves the message empty.
        assertEquals(Arrays.asList("pre", "failed -1 ", "finished"), unreachable.events);
    }
}
