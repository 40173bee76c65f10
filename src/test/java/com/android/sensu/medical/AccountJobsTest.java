/*
 * Drives the app's account screens through host against the shared backend, and checks the screen
 * text, toasts and stored users that follow. Users are put straight into the backend's store with
 * Accounts, so a test needs no app registration. Captcha and SMS codes are read from the backend
 * with Codes, as a person would read them. The store outlives each test, so WeChat tests first
 * clear every user's WeChat ids, and a Codes watch must begin before the screen that asks for a
 * captcha opens.
 */
package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import backend.Accounts;
import backend.Codes;
import backend.Saved;
import backend.Store;
import com.android.sensu.medical.manager.UserManager;

/** Logging in (password, SMS, WeChat), registering, resetting the password, logging out, binding WeChat. */
public class AccountJobsTest extends AppTest {

    /**
     * The unionid that the WeChat login in these tests ends up with; the WeChat tests check users'
     * stored unionid against it.
     */
    private static final String UNIONID = "u-standin-wechat-unionid";

    /**
     * Shorthand for the whole current screen, used as an assertion message and for the raw text
     * check after the countdown.
     */
    private String screen() {
        return host.screen();
    }

    /** The stand-in WeChat account is bound to no user, whatever earlier tests did. */
    private void unbindWechat() {
        // Clears both WeChat ids of every stored user, so a WeChat login finds no bound account
        // however earlier tests left the store; callers run it before binding a test user of their
        // own.
        for (Store.User u : backend.store.users.values()) {
            u.openid = "";
            u.unionid = "";
        }
    }

    /** From the start, the login screen through the Mine tab. */
    private void openLogin() {
        // The user_name line on the Mine tab leads here when nobody is logged in.
        launchToMain().tap("mine").tap("user_name");
        assertScreen("LoginActivity");
    }

    @Test
    public void passwordLoginShowsTheUserOnMine() {
        String phone = newPhone();
        // Registered in the store only, so the first login with this password must succeed.
        Accounts.user(backend, phone, "secret1");
        openLogin();
        host.type("phone_edit", phone);
        // A phone alone leaves the button disabled; it turns [selected] once the password field
        // also has text.
        assertShows("login TextView \"登录\" [disabled]");
        host.type("pwd_edit", "wrong1");
        assertShows("login TextView \"登录\" [selected]");
        host.tap("login");
        assertToast("用户名或密码错误");
        assertScreen("LoginActivity");

        host.type("pwd_edit", "secret1").tap("login");
        assertToast("登录成功");
        assertScreen("MainActivity");
        // The default name is "用户" plus the phone from index 7: for an 11-digit phone such as
        // 13800001234 that is "用户1234".
        assertShows("user_name AppCompatTextView \"用户" + phone.substring(7) + "\"");
        assertShows("查看并编辑个人资料");
        // the fresh token's expiry is kept, and it is later than the access token's
        assertTrue(Long.parseLong(UserManager.getFreshTokenExpire()) > Long.parseLong(UserManager.getAccessTokenExpire()));
    }

    @Test
    public void smsLoginLogsIntoTheAccountOfThePhone() {
        String phone = newPhone();
        Accounts.user(backend, phone, "secret1").nickname = "短信用户";
        openLogin();
        // Watching starts before fast_login is tapped, since that screen gets its captcha as it
        // opens; a watch begun after would count no new captcha and captcha() would throw.
        Codes codes = Codes.watch(backend);
        host.tap("fast_login");
        assertScreen("FastLoginActivity");
        host.type("phone_edit", phone).type("image_edit", codes.captcha()).tap("get_code");
        assertToast("验证码已发送");
        // The countdown starts at 60s with the button disabled, and login stays disabled until an
        // SMS code is typed.
        assertShows("get_code TextView \"60s\" [selected] [disabled]");
        assertShows("fast_login TextView \"登录\" [disabled]");
        host.type("auth_code_edit", Codes.sms(backend, phone)).tap("fast_login");
        assertToast("登录成功");
        assertScreen("MainActivity");
        host.tap("mine");
        assertShows("user_name AppCompatTextView \"短信用户\"");
    }

    // The get-code checks, the server's captcha check, and the countdown that gives the button back
    @Test
    public void smsLoginGetCodeChecksAndCountdown() {
        String phone = newPhone();
        openLogin();
        Codes codes = Codes.watch(backend);
        host.tap("fast_login").tap("get_code");
        assertToast("请输入手机号");
        host.type("phone_edit", phone).tap("get_code");
        // A phone with an empty image code gets this toast, which differs from the wrong-code
        // toast below.
        assertToast("图形验证码有误");
        String captcha = codes.captcha();
        // The wrong captcha always differs from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        host.type("image_edit", captcha.equals("0000") ? "1111" : "0000").tap("get_code");
        assertToast("图形验证码错误");
        // A refused request starts no countdown, so the button keeps its label.
        assertShows("get_code TextView \"获取验证码\"");

        host.type("image_edit", captcha).tap("get_code");
        assertShows("get_code TextView \"60s\" [selected] [disabled]");
        // One second past the 60-second countdown; matching up to the newline proves the line ends
        // at the label, with no [selected] or [disabled] flags left.
        host.waitFor(61);
        String screen = screen();
        assertTrue(screen, screen.contains("get_code TextView \"获取验证码\"\n"));
    }

    // A WeChat account new to the server binds a phone number and is logged in
    @Test
    public void wechatLoginOfANewAccountBindsAPhone() {
        unbindWechat();
        String phone = newPhone();
        openLogin();
        Codes codes = Codes.watch(backend);
        host.tap("wx_login");
        assertToast("授权成功");
        // No stored user has this unionid, so the login asks for a phone to bind instead of
        // logging in.
        assertScreen("BindMobileActivity");
        host.type("edit_mobile", phone).type("edit_image_code", codes.captcha()).tap("get_code");
        assertToast("验证码已发送");
        assertShows("ok TextView \"确定\" [disabled]");
        host.type("edit_phone_code", Codes.sms(backend, phone));
        assertShows("ok TextView \"确定\" [selected]");
        host.tap("ok");
        assertToast("登录成功");
        assertScreen("MainActivity");
        // The server made a user for the bound phone and kept the WeChat unionid on it.
        Store.User user = Saved.user(backend, phone);
        assertNotNull(user);
        assertEquals(UNIONID, user.unionid);
        host.tap("mine");
        assertShows("user_name AppCompatTextView \"微信用户\"");
    }

    // A WeChat account already bound logs straight in
    @Test
    public void wechatLoginOfABoundAccountLogsIn() {
        unbindWechat();
        String phone = newPhone();
        Store.User user = Accounts.user(backend, phone, "secret1");
        // Bound directly in the store, so the login goes straight through with no binding screen.
        user.unionid = UNIONID;
        user.nickname = "已绑微信";
        openLogin();
        host.tap("wx_login");
        assertToast("登录成功");
        assertScreen("MainActivity");
        assertShows("user_name AppCompatTextView \"已绑微信\"");
    }

    @Test
    public void registerInThreeStepsLogsTheNewUserIn() {
        String phone = newPhone();
        openLogin();
        Codes codes = Codes.watch(backend);
        host.tap("register");
        assertScreen("RegisterStep1Activity");
        host.type("phone_edit", phone);
        assertShows("next TextView \"下一步\" [disabled]");
        host.type("image_edit", codes.captcha()).tap("next");
        assertToast("验证码已发送");
        assertScreen("RegisterStep2Activity");
        // Step 2 carries over the phone typed in step 1.
        assertShows("phone_edit EditText \"" + phone + "\"");
        assertShows("get_code TextView \"60s\" [selected] [disabled]");
        host.type("auth_code_edit", Codes.sms(backend, phone)).tap("next");
        assertScreen("RegisterStep3Activity");
        host.type("pwd_edit1", "newpass1").type("pwd_edit2", "newpass1").tap("complete");
        assertScreen("MainActivity");
        // The user exists only after step 3 completes.
        assertNotNull(Saved.user(backend, phone));
        assertShows("user_name AppCompatTextView \"用户" + phone.substring(7) + "\"");
    }

    // A phone already registered, a wrong SMS code, and passwords that differ
    @Test
    public void registerRefusesTakenPhoneWrongCodeAndUnequalPasswords() {
        String taken = newPhone();
        Accounts.user(backend, taken, "secret1");
        String phone = newPhone();
        openLogin();
        Codes codes = Codes.watch(backend);
        host.tap("register");
        // The captcha is read once; the image field keeps it when only the phone is retyped below.
        String captcha = codes.captcha();
        host.type("phone_edit", taken).type("image_edit", captcha).tap("next");
        assertToast("该手机号已注册，请直接登录");
        assertScreen("RegisterStep1Activity");

        host.type("phone_edit", phone).tap("next");
        // Same trick as the captcha: a six-digit code that cannot match the one sent.
        host.type("auth_code_edit", "000000".equals(Codes.sms(backend, phone)) ? "111111" : "000000").tap("next");
        assertToast("短信验证码错误");
        assertScreen("RegisterStep2Activity");

        // Codes.sms returns the last code sent to the phone, here the one from the retry.
        host.type("auth_code_edit", Codes.sms(backend, phone)).tap("next");
        host.type("pwd_edit1", "newpass1").type("pwd_edit2", "newpass2").tap("complete");
        assertToast("密码不一致");
        assertScreen("RegisterStep3Activity");
        // None of the three refusals left a user behind for the new phone.
        assertNull(Saved.user(backend, phone));
    }

    // The new password works on the login screen the reset leads to, the old one no longer does
    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        String phone = newPhone();
        Accounts.user(backend, phone, "secret1");
        openLogin();
        Codes codes = Codes.watch(backend);
        host.tap("forget_pwd");
        assertScreen("ForgetPwdActivity1");
        host.type("mobile_edit", phone).type("image_code_edit", codes.captcha()).tap("get_code");
        assertShows("get_code TextView \"60s\" [selected] [disabled]");
        assertShows("next TextView \"下一步\" [disabled]");
        host.type("auth_code_edit", Codes.sms(backend, phone)).tap("next");
        assertScreen("ResetPwdActivity");
        host.type("new_pwd_edit", "fresh22");
        assertShows("submit TextView \"提交\" [disabled]");
        host.type("con_pwd_edit", "fresh22").tap("submit");
        // A successful reset returns to the login screen, where the old and new passwords are both
        // tried.
        assertScreen("LoginActivity");

        host.type("phone_edit", phone).type("pwd_edit", "secret1").tap("login");
        assertToast("用户名或密码错误");
        host.type("pwd_edit", "fresh22").tap("login");
        assertToast("登录成功");
    }

    // The server's refusals: an unregistered phone, a wrong SMS code, a confirmation that differs
    @Test
    public void resetPasswordRefusals() {
        String phone = newPhone();
        Accounts.user(backend, phone, "secret1");
        openLogin();
        Codes codes = Codes.watch(backend);
        host.tap("forget_pwd");
        String captcha = codes.captcha();
        // A fresh phone, registered nowhere, so the server refuses to send a code.
        host.type("mobile_edit", newPhone()).type("image_code_edit", captcha).tap("get_code");
        assertToast("该手机号尚未注册");
        assertShows("get_code TextView \"获取验证码\"");

        host.type("mobile_edit", phone).tap("get_code");
        // Kept so the same code can be entered again after the wrong one.
        String sms = Codes.sms(backend, phone);
        host.type("auth_code_edit", "000000".equals(sms) ? "111111" : "000000").tap("next");
        assertToast("短信验证码错误");
        assertScreen("ForgetPwdActivity1");

        host.type("auth_code_edit", sms).tap("next");
        host.type("new_pwd_edit", "fresh22").type("con_pwd_edit", "fresh23").tap("submit");
        // The server, not the app, refuses the differing confirmation, and the reset screen stays
        // open.
        assertToast("两次输入的密码不一致");
        assertScreen("ResetPwdActivity");
    }

    // Logging out clears the user, and the login gates close again
    @Test
    public void logoutClearsTheUserAndTheGatesCloseAgain() {
        loggedIn();
        host.tap("mine").tap("setting");
        assertScreen("SettingActivity");
        host.tap("login_out");
        // Logging out returns to the main screen, with the name line back to "登录".
        assertScreen("MainActivity");
        assertShows("user_name AppCompatTextView \"登录\"");

        host.tap("setting");
        // After logout the settings screen has no logout line at all.
        assertNull(screen(), host.find("login_out"));
        host.tap("address_manager");
        assertScreen("LoginActivity");
        // Two backs leave the login and setting screens, back to Mine, where the contract line is
        // gated too.
        host.back().back().tap("tv_contract");
        assertScreen("LoginActivity");
    }

    // Binding WeChat from the settings, after which a tap does nothing
    @Test
    public void bindWechatFromTheSettings() {
        unbindWechat();
        String phone = loggedIn();
        host.tap("mine").tap("setting");
        assertShows("status TextView \"未绑定\"");
        host.tap("bind_wx_layout");
        assertToast("绑定成功");
        assertShows("status TextView \"已绑定\"");
        // The bind reached the server: the logged-in user now carries the unionid.
        assertEquals(UNIONID, Saved.user(backend, phone).unionid);

        // Once bound, a tap shows no toast, so the toast count must not change.
        int toasts = host.toasts().size();
        host.tap("bind_wx_layout");
        assertEquals(toasts, host.toasts().size());
    }

    // A WeChat account bound to another user is refused, and the label stays
    @Test
    public void bindWechatRefusedWhenBoundElsewhere() {
        unbindWechat();
        // Another user already holds the unionid, so the server must refuse binding it again.
        Accounts.user(backend, newPhone(), "secret1").unionid = UNIONID;
        String phone = loggedIn();
        host.tap("mine").tap("setting").tap("bind_wx_layout");
        assertToast("该微信已绑定其他账号");
        assertShows("status TextView \"未绑定\"");
        // The logged-in user's unionid stays empty after the refusal.
        assertEquals("", Saved.user(backend, phone).unionid);
        assertFalse(host.toasts().contains("绑定成功"));
    }
}
