/*
 * Tests the client's reply transformers and subscribers with replies built by hand, without the
 * app host. Each reply goes through Observable.just and compose, and the result comes back on the
 * main looper. So every check first calls settle, which pumps Robolectric's main looper until a
 * callback has filled an AtomicReference. A failed reply arrives as an ApiException that carries
 * the errCode and errMsg. A 401 given to a subscriber built with true starts LoginActivity in a
 * new task and shows the message as a toast.
 */
package com.android.sensu.medical.utils.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * The transformers turn a reply whose errCode is not "0" into ApiException and deliver on the main
 * thread; ApiSubscriber sends code "401" to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    @Test
    public void onlySuccessesReachOnSuccess() {
        // errCode "0" is the only code the transformers pass on as success.
        BaseRep ok = rep("0", "操作成功");
        AtomicReference<Object> success = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        Observable.just(ok).compose(new RxTransformer<>()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override
            public void onSuccess(BaseRep rep) {
                // Records whether onSuccess ran on the main looper's thread, which shows the
                // transformer switched delivery there.
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                success.set(rep);
            }
        });
        settle(success);
        // assertSame requires the very reply object, not a copy, to reach onSuccess.
        assertSame(ok, success.get());
        assertTrue(onMain.get());

        AtomicReference<Throwable> failure = new AtomicReference<>();
        // ApiTransformer.create applies the same rule: code 1008 becomes an ApiException with that
        // code and message.
        Observable.just(rep("1008", "该微信未绑定手机")).compose(ApiTransformer.create())
                .subscribe(failing(failure));
        settle(failure);
        ApiException e = (ApiException) failure.get();
        assertEquals("1008", e.code);
        assertEquals("该微信未绑定手机", e.msg);

        BaseResp<String> resp = new BaseResp<>();
        resp.errCode = "500";
        resp.errMsg = "下单失败";
        AtomicReference<Throwable> respFailure = new AtomicReference<>();
        // ApiTransformer1 and ApiSubscriber1 handle the generic BaseResp form; false builds the
        // subscriber silent.
        Observable.just(resp).compose(ApiTransformer1.<String>create()).subscribe(new ApiSubscriber1<BaseResp<String>>(false) {
            @Override
            public void onSuccess(BaseResp<String> r) {
                fail("a failed reply reached onSuccess");
            }

            @Override
            public void onFailed(Throwable t) {
                respFailure.set(t);
            }
        });
        settle(respFailure);
        assertEquals("500", ((ApiException) respFailure.get()).code);
    }

    @Test
    public void code401OpensLoginUnlessSilent() {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // true makes the subscriber act on errors, so a 401 opens the login screen.
        Observable.just(rep("401", "登录已过期")).compose(new RxTransformer<>()).subscribe(failing(failure, true));
        settle(failure);
        // getNextStartedActivity takes the recorded intent off the shadow, so the later null check
        // sees only what the silent subscriber started.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("com.android.sensu.medical.activity.LoginActivity", login.getComponent().getClassName());
        // The login screen is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());

        // Silent subscribers (the badge and card-info polls while logged out) stay where they are.
        AtomicReference<Throwable> silent = new AtomicReference<>();
        Observable.just(rep("401", "登录已过期")).compose(new RxTransformer<>()).subscribe(failing(silent, false));
        settle(silent);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static BaseRep rep(String code, String msg) {
        BaseRep rep = new BaseRep();
        rep.errCode = code;
        rep.errMsg = msg;
        return rep;
    }

    private static ApiSubscriber<BaseRep> failing(AtomicReference<Throwable> failure) {
        // Subscribers from this overload are silent, so a failure only reaches onFailed.
        return failing(failure, false);
    }

    private static ApiSubscriber<BaseRep> failing(AtomicReference<Throwable> failure, boolean showErrors) {
        return new ApiSubscriber<BaseRep>(showErrors) {
            @Override
            public void onSuccess(BaseRep rep) {
                fail("a failed reply reached onSuccess");
            }

            @Override
            public void onFailed(Throwable e) {
                failure.set(e);
            }
        };
    }

    /**
     * Runs the main looper until the io work has handed its result back, then once more for the
     * toasts it posted.
     */
    private static void settle(AtomicReference<?> result) {
        // Five seconds bounds the wait, so a callback that never comes fails the test rather than
        // hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no result within 5 s");
            }
            // idle runs the tasks queued on the main looper, and the short sleep gives the io
            // thread time to post its result.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
