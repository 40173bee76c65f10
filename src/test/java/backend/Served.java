package backend;

/**
 * Test-only: what happens to a PE order outside the app: the hospital serves it (the report is out), or the service
 * desk takes a refund request (no screen of the app opens the refund dialog).
 */
public final class Served {

    /** Examined and reported (status 3), as the hospital marks it. */
    public static void done(Backend backend, int orderId) {
        backend.store.orders.get(orderId).status = 3;
    }

    /** A refund asked for with that reason (status 5), as v2/order/refund records it. */
    public static void refundAsked(Backend backend, int orderId, String reason) {
        Store.Order o = backend.store.orders.get(orderId);
        o.status = 5;
        o.d.addProperty("refund_reason", reason);
    }
}
