/*
 * Tests ParamsManger.checkToken under Robolectric against backend.Backend, whose shared instance
 * is fetched once for the class. Each test stores a user in UserManager with a chosen
 * access_token_expire, in Unix seconds, and passes a callback that records a result in an
 * AtomicBoolean. The first test expects the callback to have run by the time checkToken returns.
 * The other two poll instead: every 5 ms they idle the main Looper, so work posted to it runs, for
 * up to 5 s, until the callback has run or a toast has appeared.
 */
package com.android.sensu.medical.utils.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.UserRep;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import backend.Accounts;
import backend.Backend;

/**
 * checkToken lets a request go at once while the access token has more than 20 minutes left, and
 * refreshes it first otherwise; a refused refresh logs out and the request is not made. Against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsMangerTest {

    /**
     * Shared across tests; expiringTokenIsRefreshedFirst registers an account on it.
     */
    private static Backend sBackend;

    @BeforeClass
    public static void backend() {
        sBackend = Backend.shared();
    }

    @Test
    public void freshTokenGoesAtOnce() {
        // The expiry is 7200 s ahead, so no refresh should be needed.
        login(System.currentTimeMillis() / 1000 + 7200);
        AtomicBoolean called = new AtomicBoolean();

        ParamsManger.checkToken(() -> called.set(true));

        assertTrue(called.get());
    }

    @Test
    public void expiringTokenIsRefreshedFirst() throws InterruptedException {
        // Registers a real account so that both the login and the later refresh go through the
        // backend. Unlike login() below, the stored user then holds a fresh token the backend
        // knows.
        Accounts.user(sBackend, "13700000001", "secret1");
        // toBlocking().first() waits for the RxJava login reply on this thread.
        UserManager.setUser(ApiManager.getApiService().login(ParamsManger.requestBody(
                "{\"username\":\"13700000001\",\"password\":\"secret1\",\"client_id\":3}")).toBlocking().first());
        // Kept so the callback can tell whether the token was replaced.
        String token = UserManager.getAccessToken();
        // Moves the expiry to only 600 s ahead, which puts checkToken on the refresh path.
        UserManager.setValue(UserManager.ACCESS_TOKEN_EXPIRE, String.valueOf(System.currentTimeMillis() / 1000 + 600));
        AtomicBoolean called = new AtomicBoolean();

        // Records true only if the token differs from the one saved above, which proves the
        // callback ran after the new token was stored.
        ParamsManger.checkToken(() -> called.set(!UserManager.getAccessToken().equals(token)));

        long end = System.currentTimeMillis() + 5000;
        // Looping on the main Looper lets callbacks posted there run; the short sleep gives the
        // refresh on other threads time to finish.
        while (!called.get()) {
            if (System.currentTimeMillis() > end) {
                fail("the request did not go on with a new token within 5 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void refusedRefreshLogsOut() throws InterruptedException {
        // The expiry of 600 s forces a refresh with fresh token "f1".
        login(System.currentTimeMillis() / 1000 + 600);
        AtomicBoolean called = new AtomicBoolean();

        // The backend knows no such fresh token, so it refuses the refresh.
        ParamsManger.checkToken(() -> called.set(true));

        long end = System.currentTimeMillis() + 5000;
        // Waits for the toast rather than for the callback, because the callback must never run in
        // this case; the toast marks the end of the refused refresh.
        while (ShadowToast.shownToastCount() == 0) {
            if (System.currentTimeMillis() > end) {
                fail("the refresh did not finish within 5 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checked only once the toast is shown, so a late callback is still caught.
        assertFalse(called.get());
        assertFalse(UserManager.isUserLogin());
        assertEquals("用户信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stores a minimal user with fixed tokens "a1"/"f1" and the given expiry; no account for it
     * exists on the backend.
     */
    private static void login(long expire) {
        UserManager.setUser(new Gson().fromJson("{\"errCode\":\"0\",\"data\":{\"user_id\":\"7\",\"access_token\":\"a1\","
                + "\"access_token_expire\":\"" + expire + "\",\"fresh_token\":\"f1\"}}", UserRep.class));
    }
}
