// Stand-in for the game's server (part of the local HTTPS stand-in run by gameserver.GameServer):
// the store host's calls: third-party payment switch, Google Play order ids and deliveries.
package gameserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders live in memory. Each call checks its sign: the key first, then the fields in the SDK's order.
 */
final class Store {
    private static final String KEY = Passport.KEY;

    /** One order made by google_play/submit. */
    private static final class Order {
        String userId;
        String serverId;
        String roleId;
        String productId;
        boolean delivered;
    }

    private final Passport passport;
    private final Map<String, Order> orders = new HashMap<>();
    private long nextOrder = 1;

    Store(Passport passport) {
        this.passport = passport;
    }

    /**
     * isMobileOpen2: sign key gameId serverId roleLevel devicePlate netType productId timeStamp. Third-party
     * payment is closed, so the SDK takes the native Google Play path, unless the server was started with
     * {@code -Dgameserver.thirdPayment=open}: then the SDK offers the select-payment page from the next purchase.
     */
    Reply isMobileOpen(Request r) {
        if (!r.signedWith(KEY, r.get("gameId"), r.get("serverId"), r.get("roleLevel"), r.get("devicePlate"),
                r.get("netType"), r.get("productId"), r.get("timeStamp"))) {
            return Reply.badSign();
        }
        if ("open".equals(System.getProperty("gameserver.thirdPayment"))) {
            return Reply.ok("third-party payment is open", new JsonObject());
        }
        return Reply.fail(Reply.E_CLOSED, "third-party payment is closed");
    }

    /**
     * google_play/submit: sign key gameId serverId loginAccount productId cpOrderId localMoney localCurrency
     * timeStamp; answers a new order id for the user's role and product.
     */
    Reply submit(Request r) {
        if (!r.signedWith(KEY, r.get("gameId"), r.get("serverId"), r.get("loginAccount"), r.get("productId"),
                r.get("cpOrderId"), r.get("localMoney"), r.get("localCurrency"), r.get("timeStamp"))) {
            return Reply.badSign();
        }
        if (passport.user(r.get("userId")) == null) {
            return Reply.fail(Reply.E_NO_ACCOUNT, "unknown user");
        }
        if (r.get("productId").isEmpty()) {
            return Reply.fail(Reply.E_PARAMS, "product id is required");
        }
        Order order = new Order();
        order.userId = r.get("userId");
        order.serverId = r.get("serverId");
        order.roleId = r.get("roleId");
        order.productId = r.get("productId");
        String orderId = "GP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        orders.put(orderId, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        return Reply.ok("order created", data).note("order " + orderId);
    }

    /**
     * google_play/callback: sign key purchaseData dataSignature orderId timeStamp; delivers a known order of the
     * same product once.
     */
    Reply deliver(Request r) {
        if (!r.signedWith(KEY, r.get("purchaseData"), r.get("dataSignature"), r.get("orderId"), r.get("timeStamp"))) {
            return Reply.badSign();
        }
        Order order = orders.get(r.get("orderId"));
        if (order == null) {
            return Reply.fail(Reply.E_ORDER, "unknown order");
        }
        if (!order.productId.equals(r.get("productId"))) {
            return Reply.fail(Reply.E_ORDER, "the product does not match the order");
        }
        if (order.delivered) {
            return Reply.fail(Reply.E_DELIVERED, "the order has already been delivered");
        }
        order.delivered = true;
        JsonObject data = new JsonObject();
        data.addProperty("orderId", r.get("orderId"));
        data.addProperty("productId", order.productId);
        data.addProperty("serverId", order.serverId);
        data.addProperty("roleId", order.roleId);
        return Reply.ok("delivered", data)
                .note("delivered " + order.productId + " to user " + order.userId + " role " + order.roleId);
    }
}
