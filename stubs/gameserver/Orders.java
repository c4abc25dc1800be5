/*
 * Stands for the game server's payment service (a stand-in, see GameServer): orders made for a
 * logged-in user, and the receipt check that marks an order paid. The server gives the order id;
 * a verify needs an existing, unpaid order and a receipt for its product that no other order has
 * used. A repeat verify answers 1011, a receipt already used for another order 1014, the codes
 * the SDK reads as "already confirmed".
 */
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static gameserver.GameServer.obj;
import static gameserver.GameServer.str;

final class Orders {

    private static final String[] FIELDS = {"skuId", "skuDesc", "currency", "serverId", "serverName", "roleId",
            "roleName", "roleLevel", "cpOrderId", "ext", "payWay", "custom_data"};

    private final Accounts accounts;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** Receipt key (the purchase token, else the receipt text) -> the order it paid. */
    private final Map<String, String> receipts = new HashMap<>();
    private int seq;

    Orders(Accounts accounts) {
        this.accounts = accounts;
    }

    JsonElement handle(GameServer.Req r) {
        switch (r.path) {
            case "/api/v1/order":
                return info(create(r.body, accounts.me(r), r.gameId(), ""));
            case "/api/v1/verify":
            case "/api/v1/verifyBazaar":
                return verify(r.body);
            case "/api/v1/preVerify":
                return preVerify(r);
            default:
                return null;
        }
    }

    JsonObject create(JsonObject b, Accounts.User u, String gameId, String payWay) {
        if (str(b, "skuId").isEmpty()) throw new GameServer.Fail(1001, "skuId is required");
        JsonObject o = new JsonObject();
        String id = "GO" + System.currentTimeMillis() + String.format("%04d", ++seq);
        o.addProperty("orderId", id);
        o.addProperty("userId", u.userId);
        o.addProperty("gameId", gameId.isEmpty() ? str(b, "gameId") : gameId);
        for (String f : FIELDS) o.addProperty(f, str(b, f));
        if (str(o, "payWay").isEmpty()) o.addProperty("payWay", payWay);
        double amount;
        try {
            amount = Double.parseDouble(str(b, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        o.addProperty("amount", amount);
        o.addProperty("status", "unpaid");
        orders.put(id, o);
        return o;
    }

    private JsonObject verify(JsonObject b) {
        String id = str(b, "orderId");
        if (id.isEmpty()) throw new GameServer.Fail(1001, "orderId is required");
        JsonObject o = orders.get(id);
        if (o == null) throw new GameServer.Fail(1010, "Order does not exist");
        if ("paid".equals(str(o, "status"))) throw new GameServer.Fail(1011, "Order already confirmed");
        pay(o, b);
        return info(o);
    }

    /** A pre-registration reward: no order beforehand, so one is made and paid from the receipt. */
    private JsonObject preVerify(GameServer.Req r) {
        if (receipts.containsKey(receiptKey(r.s("receiptData")))) throw new GameServer.Fail(1011, "Order already confirmed");
        JsonObject o = create(r.body, accounts.me(r), r.gameId(), "GooglePlay");
        try {
            pay(o, r.body);
        } catch (GameServer.Fail f) {
            orders.remove(str(o, "orderId"));
            throw f;
        }
        return info(o);
    }

    private void pay(JsonObject o, JsonObject b) {
        String receipt = str(b, "receiptData");
        if (receipt.isEmpty()) throw new GameServer.Fail(1001, "receiptData is required");
        String product = str(obj(receipt), "productId");
        if (!product.isEmpty() && !product.equals(str(o, "skuId"))) throw new GameServer.Fail(1012, "Receipt does not match the order");
        String key = receiptKey(receipt);
        if (receipts.containsKey(key)) throw new GameServer.Fail(1014, "Receipt already confirmed");
        receipts.put(key, str(o, "orderId"));
        o.addProperty("status", "paid");
        o.addProperty("signature", str(b, "signature"));
        o.addProperty("receiptData", receipt);
        if (!str(b, "payWay").isEmpty()) o.addProperty("payWay", str(b, "payWay"));
    }

    private static String receiptKey(String receipt) {
        String token = str(obj(receipt), "purchaseToken");
        return token.isEmpty() ? receipt : token;
    }

    static JsonObject info(JsonObject o) {
        JsonObject i = new JsonObject();
        i.addProperty("orderId", str(o, "orderId"));
        i.add("amount", o.get("amount"));
        i.addProperty("currency", str(o, "currency"));
        return i;
    }

    JsonObject get(String orderId) {
        JsonObject o = orders.get(orderId);
        return o == null ? null : o.deepCopy();
    }

    Iterable<JsonObject> all() {
        return orders.values();
    }
}
