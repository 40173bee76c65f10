package backend;

import com.google.gson.JsonObject;

import java.util.List;

/** Test-only: what the backend keeps of a user's consultations: the VIP picture chats and the ratings given. */
public final class Consulted {

    /** The VIP chats of the user with that phone, newest first. */
    public static List<JsonObject> vipChats(Backend backend, String phone) {
        return backend.store.userByPhone(phone).vipChats;
    }

    /** The rating of that type ("1" VIP chat, "3" consultation order) and id, or null. */
    public static JsonObject rating(Backend backend, String type, String id) {
        return backend.store.evaluations.get(type + ":" + id);
    }
}
