package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com.android.sensu.medical.manager.SharedPreferencesManager;

import backend.Accounts;
import backend.Backend;
import backend.Store;
import start.Host;

/**
 * Job tests drive the app as the start does: from the launcher, by taps and typing, against the backend
 * replacement. Each test method begins with a fresh install of the app (so the first-run guide shows).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static int sPhones = 0;

    protected Backend backend;
    protected Host host;

    @Before
    public void startBackend() {
        backend = Backend.shared();
        host = new Host(System.out);
    }

    /**
     * Each test is a fresh install: its screens close, and the app's one preferences store, which a singleton
     * keeps across the tests of one run, is emptied.
     */
    @After
    public void uninstall() {
        host.close();
        SharedPreferencesManager.clearShared();
    }

    /** The launcher, the splash and the first-run guide, up to MainActivity. */
    protected Host launchToMain() {
        host.launch().waitFor(3).tap("立即体验");
        assertScreen("MainActivity");
        return host;
    }

    /** A new phone number for a user that no other test uses. */
    protected static String newPhone() {
        return String.valueOf(13900000000L + (++sPhones));
    }

    /** A user registered in the backend, logged in through the login screen from the Mine tab. Returns the phone. */
    protected String loggedIn() {
        String phone = newPhone();
        Accounts.user(backend, phone, "secret1");
        launchToMain().tap("mine").tap("user_name");
        assertScreen("LoginActivity");
        host.type("phone_edit", phone).type("pwd_edit", "secret1").tap("login");
        assertScreen("MainActivity");
        return phone;
    }

    /** The text of the view with that id name, which must be a visible TextView. */
    protected String text(String id) {
        View view = host.find(id);
        assertTrue(id + "\n" + host.screen(), view instanceof TextView);
        return ((TextView) view).getText().toString();
    }

    /** The last toast shown, or null. */
    protected String lastToast() {
        List<String> toasts = host.toasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    /** The newest order of that kind (pe, consult, dna, insurance, vip) that the user of that phone placed. */
    protected Store.Order lastOrder(String phone, String kind) {
        Store.Order last = null;
        for (Store.Order o : backend.store.orders.values()) {
            if (o.user.phone.equals(phone) && o.kind.equals(kind)) last = o;
        }
        return last;
    }

    /** The screen as printed, with the view classes left out: one view a line as `id "text"`. */
    protected String shown() {
        return withoutClasses(host.screen());
    }

    private static String withoutClasses(String screen) {
        return screen.replaceAll("(?m)^(\\s+\\S+) [\\w.$]+", "$1");
    }

    /** The screen shows each of the texts, as printed or with the view classes left out. */
    protected void assertShows(String... texts) {
        String screen = host.screen();
        for (String text : texts) assertTrue(text + "\n" + screen, screen.contains(text) || withoutClasses(screen).contains(text));
    }

    protected void assertHides(String... texts) {
        String screen = host.screen();
        for (String text : texts) assertFalse(text + "\n" + screen, screen.contains(text) || withoutClasses(screen).contains(text));
    }

    protected void assertToast(String text) {
        assertTrue(host.toasts().toString(), host.toasts().contains(text));
    }

    protected void assertScreen(String activity) {
        Activity top = host.top();
        assertEquals(host.screen(), activity, top == null ? null : top.getClass().getSimpleName());
    }
}
