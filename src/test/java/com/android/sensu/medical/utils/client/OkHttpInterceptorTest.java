/*
 * Runs a loopback HttpServer with two endpoints and points the "medical.host" system property at
 * it. Each test then sends one card-info request through an OkHttpClient that carries
 * OkHttpInterceptor. The card-info handler accepts only the header "Bearer new" and answers
 * errCode 401 to anything else. The fresh-token handler returns whatever mRefreshReply holds, so
 * each test sets that field before calling cardInfo. mSeen logs every request the server saw, in
 * order, and the assertions check it together with UserManager's stored tokens.
 */
package com.android.sensu.medical.utils.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.UserRep;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A reply with errCode "401" makes the interceptor refresh the token at medical.host and repeat
 * the request once with the new token; a refused refresh logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpInterceptorTest {

    /**
     * Recreated in setUp before every test and stopped in tearDown.
     */
    private HttpServer mServer;
    /**
     * The property's value before setUp, or null when it was unset, so tearDown can restore or
     * clear it.
     */
    private String mPreviousHost;
    /**
     * The body the fresh-token handler sends back; each test assigns it before cardInfo runs.
     */
    private String mRefreshReply;
    /**
     * Synchronized because the server handlers add to it on the server's own threads, while the
     * test thread reads it afterwards.
     */
    private final List<String> mSeen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws IOException {
        // The loopback address keeps the server local, and port 0 lets the OS pick a free port, so
        // tests never clash over a fixed one.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // "Bearer new" gets errCode 0. Anything else, including "Bearer old" from setUp's user,
        // gets errCode 401, which is the reply that makes the interceptor refresh.
        mServer.createContext("/v2/user/card-info", x -> {
            String auth = x.getRequestHeaders().getFirst("Authorization");
            mSeen.add("card-info " + auth);
            reply(x, "Bearer new".equals(auth) ? "{\"errCode\":\"0\",\"errMsg\":\"\"}"
                    : "{\"errCode\":\"401\",\"errMsg\":\"登录已过期\"}");
        });
        // Logs the raw form body so the tests can check the fields the interceptor sent for the
        // refresh.
        mServer.createContext("/v2/user/fresh-token", x -> {
            mSeen.add("fresh-token " + read(x.getRequestBody()));
            reply(x, mRefreshReply);
        });
        mServer.start();
        // Saved before it is overwritten, so tearDown can put it back.
        mPreviousHost = System.getProperty("medical.host");
        System.setProperty("medical.host", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
        // The stored user has tokens "old"/"old-fresh" with an expiry two hours ahead, so the
        // Authorization header that cardInfo sends is "Bearer old".
        UserManager.setUser(new Gson().fromJson(userJson("old", "old-fresh"), UserRep.class));
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        mServer.stop(0);
        if (mPreviousHost == null) {
            System.clearProperty("medical.host");
        } else {
            System.setProperty("medical.host", mPreviousHost);
        }
    }

    @Test
    public void refreshesTheTokenAndRepeatsTheRequestOnce() throws IOException {
        // The refresh succeeds and hands out "new"/"new-fresh", a token the card-info handler then
        // accepts.
        mRefreshReply = userJson("new", "new-fresh");

        BaseRep rep = cardInfo();

        assertEquals("0", rep.errCode);
        // The exact list proves one refresh and one repeat: the first call with the old token,
        // then the refresh form built from the old access and fresh tokens plus client_id 3, then
        // the repeat with "Bearer new". Any extra refresh or repeat would add entries.
        assertEquals(Arrays.asList("card-info Bearer old",
                "fresh-token access_token=old&fresh_token=old-fresh&client_id=3",
                "card-info Bearer new"), mSeen);
        // The interceptor must also have stored both refreshed tokens in UserManager.
        assertEquals("new", UserManager.getAccessToken());
        assertEquals("new-fresh", UserManager.getFreshToken());
    }

    @Test
    public void refusedRefreshLogsTheUserOut() throws IOException {
        // The refresh endpoint itself answers 401, so the refresh is refused.
        mRefreshReply = "{\"errCode\":\"401\",\"errMsg\":\"请重新登录\"}";

        BaseRep rep = cardInfo();

        // The caller gets the refresh reply, not the first card-info reply: both carry errCode
        // 401, but only the errMsg tells them apart.
        assertEquals("401", rep.errCode);
        assertEquals("请重新登录", rep.errMsg);
        // Only the first card-info and the fresh-token request reached the server; card-info was
        // not repeated.
        assertEquals(2, mSeen.size());
        assertFalse(UserManager.isUserLogin());
    }

    /**
     * Builds a new client on each call with OkHttpInterceptor as its only added interceptor, and
     * takes the header from whatever user UserManager holds at that moment.
     */
    private BaseRep cardInfo() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new OkHttpInterceptor()).build();
        Request request = new Request.Builder().url(System.getProperty("medical.host") + "v2/user/card-info")
                .header("Authorization", UserManager.getHeadAccessToken()).build();
        // Try-with-resources closes the response; the body is read fully as a string before the
        // close.
        try (Response response = client.newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), BaseRep.class);
        }
    }

    /**
     * Builds a login-style reply with the given tokens. expire is in Unix seconds, two hours
     * ahead: a clock at 1,000,000 s gives "1007200".
     */
    private static String userJson(String accessToken, String freshToken) {
        String expire = String.valueOf(System.currentTimeMillis() / 1000 + 7200);
        return "{\"errCode\":\"0\",\"errMsg\":\"\",\"data\":{\"user_id\":\"7\",\"username\":\"13800000000\","
                + "\"access_token\":\"" + accessToken + "\",\"access_token_expire\":\"" + expire + "\","
                + "\"fresh_token\":\"" + freshToken + "\",\"is_bind_wx\":\"0\"}}";
    }

    /**
     * Sends the exact byte length, not the character count, so the Chinese error messages arrive
     * whole in UTF-8.
     */
    private static void reply(HttpExchange x, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads to end of stream in 1 KB chunks, then decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
