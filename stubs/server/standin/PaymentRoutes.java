package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server, not the product's: the game server's payment calls, computed from what the store holds.
 * Products are kept by a test under /v2/payment/product/{id} ({"id","currency_id","type","label","price",
 * "platform_product_id","group_id"}), balances under /v2/virtual_currency/balances/{currency id}
 * ({"client_virtual_currency_id","balance"}), lot box rounds under /v1/payment/lot_products/{lot}/box_master/{round}.
 * A purchase (a store receipt or virtual currency) puts one record a unit under /v1/inventories/{id}, takes the
 * price from the balance and counts the units under /v2/payment/products_bought_quantity_by_group/{group id}.
 * Store transactions live under /v2/payment/transaction/{id}: POST creates one, POST /{id} takes the receipt,
 * PUT /{id} its cancelled (0) or failed (1) state.
 */
public final class PaymentRoutes {
    private static final String PRODUCT = "/v2/payment/product/";
    private static final String TRANSACTION = "/v2/payment/transaction";
    private static final String BALANCE = "/v2/virtual_currency/balances/";
    private static final String BOUGHT = "/v2/payment/products_bought_quantity_by_group/";
    private static final String LOT = "/v1/payment/lot_products/";

    private PaymentRoutes() {
    }

    public static void register(StandInServer server) {
        Map<String, String> store = server.store();
        server.route("GET", "/v2/payment/products", r -> products(store, r));
        server.route("GET", "/v2/payment/product/(\\d+)", r -> {
            JSONObject product = read(store, PRODUCT + r.match.group(1));
            return product == null || !String.valueOf(product.opt("currency_id")).equals(r.query.get("currency_id"))
                    ? error(404, "NOT_FOUND") : ok(new JSONObject().put("product", product));
        });
        server.route("POST", TRANSACTION, r -> {
            JSONObject transaction = new JSONObject(r.body);
            JSONObject product = read(store, PRODUCT + transaction.optInt("product_id"));
            if (product == null || product.optInt("currency_id") != 3) {
                return error(404, "NOT_FOUND");
            }
            String id = String.valueOf(store.keySet().stream().filter(k -> k.startsWith(TRANSACTION + "/")).count() + 1);
            store.put(TRANSACTION + "/" + id, transaction.put("transaction_id", id).put("status", "open").toString());
            return ok(new JSONObject().put("transaction_id", id));
        });
        server.route("POST", TRANSACTION + "/([^/]+)", r -> receipt(store, r));
        server.route("PUT", TRANSACTION + "/([^/]+)", r -> {
            JSONObject transaction = read(store, TRANSACTION + "/" + r.match.group(1));
            JSONObject update = new JSONObject(r.body);
            if (transaction == null) {
                return error(404, "TRANSACTION_NOT_FOUND");
            }
            if (!"open".equals(transaction.optString("status")) || update.optInt("product_id") != transaction.optInt("product_id")) {
                return error(409, "TRANSACTION_INVALID");
            }
            transaction.put("status", update.getInt("state") == 0 ? "cancelled" : "failed");
            store.put(TRANSACTION + "/" + r.match.group(1), transaction.toString());
            return ok(transaction);
        });
        server.route("POST", "/v2/virtual_currency(/[^/]+)?", r -> virtualCurrency(store, r));
        server.route("GET", BALANCE + "([\\d,]+)", r -> {
            JSONArray balances = new JSONArray();
            for (String id : r.match.group(1).split(",")) {
                balances.put(balance(store, Integer.parseInt(id)));
            }
            return ok(new JSONObject().put("balances", balances));
        });
        server.route("GET", BOUGHT + "([\\d,]+)", r -> {
            JSONArray groups = new JSONArray();
            for (String id : r.match.group(1).split(",")) {
                JSONObject bought = read(store, BOUGHT + id);
                groups.put(bought != null ? bought : new JSONObject().put("group_id", Integer.parseInt(id)).put("quantity", 0));
            }
            return ok(new JSONObject().put("products_bought_quantity_by_group", groups));
        });
        server.route("GET", LOT + "(\\d+)/box_master", r -> {
            JSONObject round = read(store, LOT + r.match.group(1) + "/box_master/" + r.query.get("round"));
            return round == null ? error(404, "NOT_FOUND") : ok(round);
        });
        server.route("GET", LOT + "(\\d+)/player_box", r -> ok(playerBox(store, r.match.group(1), 0)));
        server.route("PUT", LOT + "(\\d+)/player_box/upgrade", r -> {
            JSONObject box = playerBox(store, r.match.group(1), 1);
            return box.isNull("box") ? error(409, "LOT_BOX_NOT_UPGRADABLE") : ok(box);
        });
    }

    /** The products of the asked currency and type (and label, if asked), by id, one page of ipp. */
    static StandInServer.Reply products(Map<String, String> store, StandInServer.Request r) throws JSONException {
        Map<Integer, JSONObject> found = new TreeMap<>();
        for (Map.Entry<String, String> e : store.entrySet()) {
            if (e.getKey().startsWith(PRODUCT)) {
                JSONObject product = new JSONObject(e.getValue());
                if (String.valueOf(product.opt("currency_id")).equals(r.query.get("currency_id"))
                        && String.valueOf(product.optInt("type")).equals(r.query.get("type"))
                        && (!r.query.containsKey("label") || String.valueOf(product.opt("label")).equals(r.query.get("label")))) {
                    found.put(product.getInt("id"), product);
                }
            }
        }
        int page = Integer.parseInt(r.query.get("page"));
        int ipp = Integer.parseInt(r.query.get("ipp"));
        List<JSONObject> all = new ArrayList<>(found.values());
        return ok(new JSONObject().put("products", new JSONArray(all.subList(Math.min(all.size(), (page - 1) * ipp), Math.min(all.size(), page * ipp)))));
    }

    /** A store receipt for an open transaction: its developer payload names the transaction, its SKU the product's. */
    private static StandInServer.Reply receipt(Map<String, String> store, StandInServer.Request r) throws JSONException {
        String path = TRANSACTION + "/" + r.match.group(1);
        JSONObject transaction = read(store, path);
        if (transaction == null) {
            return error(404, "TRANSACTION_NOT_FOUND");
        }
        if (!"open".equals(transaction.optString("status"))) {
            return error(409, "TRANSACTION_INVALID");
        }
        JSONObject product = read(store, PRODUCT + transaction.getInt("product_id"));
        JSONObject receipt = new JSONObject(new JSONObject(r.body).getJSONObject("iab").getString("receipt"));
        String[] payload = receipt.optString("developerPayload").split(":");
        if (payload.length < 2 || !payload[1].equals(r.match.group(1))
                || !receipt.optString("productId").equals(product.optString("platform_product_id"))) {
            return error(400, "PLATFORM_RECEIPT_INVALID");
        }
        store.put(path, transaction.put("status", "paid").put("receipt", receipt).toString());
        return ok(new JSONObject().put("inventory_ids", deliver(store, product, transaction.getInt("quantity"))));
    }

    /**
     * POST /v2/virtual_currency buys with the client currency's balance; POST /v2/virtual_currency/{names} does
     * the same and saves player_saved_data under /v1/player/{names}, merged when sent as PATCH.
     */
    private static StandInServer.Reply virtualCurrency(Map<String, String> store, StandInServer.Request r) throws JSONException {
        JSONObject order = new JSONObject(r.body);
        int currency = order.getInt("client_virtual_currency_id");
        int quantity = order.getInt("quantity");
        JSONObject product = read(store, PRODUCT + order.getInt("product_id"));
        if (product == null || product.optInt("currency_id") != currency || quantity < 1) {
            return error(404, "NOT_FOUND");
        }
        JSONObject balance = balance(store, currency);
        int rest = balance.getInt("balance") - product.getInt("price") * quantity;
        if (rest < 0) {
            return error(409, "NOT_ENOUGH_VIRTUAL_CURRENCY");
        }
        store.put(BALANCE + currency, balance.put("balance", rest).toString());
        if (r.match.group(1) != null) {
            String player = "/v1/player" + r.match.group(1);
            JSONObject saved = order.getJSONObject("player_saved_data");
            JSONObject data = "PATCH".equals(r.header("X-HTTP-Method-Override")) && read(store, player) != null ? read(store, player) : new JSONObject();
            for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, saved.get(key));
            }
            store.put(player, data.toString());
        }
        return ok(new JSONObject().put("inventory_ids", deliver(store, product, quantity)).put("balance", rest));
    }

    /** One inventory record a unit, and the units counted for the product's group. */
    private static JSONArray deliver(Map<String, String> store, JSONObject product, int quantity) throws JSONException {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < quantity; i++) {
            long id = store.keySet().stream().filter(k -> k.startsWith("/v1/inventories/")).count() + 1;
            store.put("/v1/inventories/" + id, new JSONObject().put("id", id).put("product_id", product.getInt("id")).toString());
            ids.put(id);
        }
        if (product.has("group_id")) {
            String path = BOUGHT + product.getInt("group_id");
            JSONObject bought = read(store, path);
            int before = bought != null ? bought.getInt("quantity") : 0;
            store.put(path, new JSONObject().put("group_id", product.getInt("group_id")).put("quantity", before + quantity).toString());
        }
        return ids;
    }

    private static JSONObject balance(Map<String, String> store, int currency) throws JSONException {
        JSONObject balance = read(store, BALANCE + currency);
        return balance != null ? balance : new JSONObject().put("client_virtual_currency_id", currency).put("balance", 0);
    }

    /** The player's box of a lot (round 1 until upgraded), moved on by step rounds, with that round's master. */
    private static JSONObject playerBox(Map<String, String> store, String lot, int step) throws JSONException {
        JSONObject box = read(store, LOT + lot + "/player_box");
        int round = (box != null ? box.getInt("round") : 1) + step;
        JSONObject master = read(store, LOT + lot + "/box_master/" + round);
        JSONObject next = new JSONObject().put("lot_product_id", Integer.parseInt(lot)).put("round", round).put("box", master != null ? master : JSONObject.NULL);
        if (step > 0 && master != null) {
            store.put(LOT + lot + "/player_box", next.toString());
        }
        return next;
    }

    private static JSONObject read(Map<String, String> store, String path) throws JSONException {
        String value = store.get(path);
        return value != null ? new JSONObject(value) : null;
    }

    private static StandInServer.Reply ok(JSONObject json) {
        return StandInServer.Reply.json(200, json.toString());
    }

    private static StandInServer.Reply error(int status, String code) {
        return StandInServer.Reply.json(status, "{\"error_code\":\"" + code + "\",\"error_detail\":{}}");
    }
}
