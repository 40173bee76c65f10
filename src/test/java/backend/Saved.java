package backend;

import com.google.gson.JsonObject;

import java.util.List;

/** Test-only: what the backend keeps for a user (its own lists), and the user of a phone. */
public final class Saved {

    /** The user registered with that phone, or null. */
    public static Store.User user(Backend backend, String phone) {
        return backend.store.userByPhone(phone);
    }

    /** The user's delivery addresses, as stored. */
    public static List<JsonObject> addresses(Store.User user) {
        return user.addresses;
    }

    /** The user's examinees (v3 persons), as stored. */
    public static List<JsonObject> persons(Store.User user) {
        return user.persons;
    }
}
