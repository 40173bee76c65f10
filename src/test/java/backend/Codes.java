package backend;

import java.util.HashSet;
import java.util.Set;

/**
 * Test-only: the codes the backend "sends", read as a person reads the captcha image and the SMS. Watch the
 * captchas before a screen asks for one, then read the code of the one it got.
 */
public final class Codes {

    private final Backend backend;
    private final Set<String> seen;

    private Codes(Backend backend) {
        this.backend = backend;
        this.seen = new HashSet<>(backend.store.captchas.keySet());
    }

    /** Starts watching for captchas issued from now on. */
    public static Codes watch(Backend backend) {
        return new Codes(backend);
    }

    /** The code of the one captcha issued since watching began (or since the last call). */
    public String captcha() {
        Set<String> fresh = new HashSet<>(backend.store.captchas.keySet());
        fresh.removeAll(seen);
        if (fresh.size() != 1) throw new AssertionError("captchas issued: " + fresh.size());
        String id = fresh.iterator().next();
        seen.add(id);
        return backend.store.captchas.get(id)[0];
    }

    /** The SMS code last sent to that phone. */
    public static String sms(Backend backend, String phone) {
        String[] code = backend.store.smsCodes.get(phone);
        if (code == null) throw new AssertionError("no SMS code sent to " + phone);
        return code[0];
    }
}
