package backend;

/** Test-only access to the backend replacement's data: users made directly, and orders set paid. */
public final class Accounts {

    /** A user with that phone and password, as if registered. */
    public static Store.User user(Backend backend, String phone, String password) {
        Store.User user = backend.store.newUser(phone);
        user.password = Account.hash(user, password);
        return user;
    }

    /** Uses up the consultations of the user of that phone, as if all were asked. */
    public static void creditsUsedUp(Backend backend, String phone) {
        Store.User user = backend.store.userByPhone(phone);
        user.cardUsed += backend.store.cardCount(user);
    }

    /** Ends the sessions of the user of that phone: the server forgets its access and fresh tokens. */
    public static void sessionEnded(Backend backend, String phone) {
        Store.User user = backend.store.userByPhone(phone);
        backend.store.accessTokens.values().removeIf(t -> t[0] == user);
        backend.store.freshTokens.values().removeIf(u -> u == user);
    }

    /** Marks an order paid, as the payment service would. */
    public static void paid(Backend backend, int orderId) {
        backend.store.orders.get(orderId).status = 2;
    }
}
