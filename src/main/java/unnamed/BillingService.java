package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing for the SDK: the store side (through the BillingHelper, which exists once the
 * game's public key is known), the game-server calls for products, transactions and receipts, and
 * the transactions kept in the game's preferences until the server has them.
 * Until a store helper is set up, the store side answers as a device without a store does
 * (BILLING_UNAVAILABLE, nothing started).
 */
public class BillingService {
    static final int BILLING_UNAVAILABLE = 3;
    private static final String PENDING_KEY = "sakasho_android_iab_pending_transactions";
    private static String publicKey;
    private final Context context;
    private BillingHelper helper;

    public BillingService(Context context) {
        this.context = context;
    }

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public void applyPublicKey(String key) {
        publicKey = key;
    }

    public void setDebugLogging(boolean debug) {
        SakashoSystem.getLogger();
    }

    public void startSetup(BillingHelper.BillingListener listener) {
        listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void dispose() {
        helper = null;
    }

    public BillingHelper getBillingHelper() {
        return helper;
    }

    public boolean isReady() {
        return helper != null;
    }

    public boolean querySkuDetails(List<String> skus, BillingHelper.SkuDetailsListener listener) {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean launchPurchaseFlow(Activity activity, String sku, BillingHelper.PurchaseListener listener, String developerPayload) {
        return false;
    }

    public boolean consumePurchase(Purchase purchase, BillingHelper.ConsumeListener listener) {
        return false;
    }

    public boolean queryInventory(BillingHelper.InventoryListener listener) {
        return false;
    }

    /**
     * The price in whole units, e.g. 1200000 micros give 1; 0 without details.
     */
    public static int extractPrice(SkuDetails details) {
        return details == null ? 0 : (int) (details.priceAmountMicros / 1000000L);
    }

    public static void queryProducts(String path, ResponseCallback callback) {
        getRequest(path, callback);
    }

    public static void getRequest(String path, ResponseCallback callback) {
        new SakashoHttpRequest().withPath(path).send(new CookedResponseDelegate(callback));
    }

    public void createTransaction(String json, ResponseCallback callback) {
        new SakashoHttpRequest().withPath("/v2/payment/transaction").withMethod(1).withBody(new CookedRequestBody(json)).send(new CookedResponseDelegate(callback));
    }

    public static void postRequest(String transactionId, String json, ResponseCallback callback) {
        new SakashoHttpRequest().withPath("/v2/payment/transaction/" + UrlEncoder.encode(transactionId) + "/receipt").withMethod(1).withBody(new CookedRequestBody(json)).send(new CookedResponseDelegate(callback));
    }

    /**
     * State 0 is cancelled, 1 failed.
     */
    public static void updateTransaction(Integer productId, String transactionId, int state, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("product_id", productId);
            json.put("state", state);
        } catch (JSONException e) {
            ErrorSender.sendError(callback, "Can't build json object: " + e.getMessage());
            return;
        }
        new SakashoHttpRequest().withPath("/v2/payment/transaction/" + UrlEncoder.encode(transactionId)).withMethod(2).withBody(new CookedRequestBody(json.toString())).send(new CookedResponseDelegate(callback));
    }

    /**
     * Keeps the transaction under its product id. Without overwrite, one already kept for that
     * product is left and false returned.
     */
    public boolean persistTransaction(boolean overwrite, PurchaseTransaction transaction) {
        JSONObject pending = loadPending();
        String key = String.valueOf(transaction.productId);
        if (!overwrite && pending.has(key)) {
            return false;
        }
        try {
            pending.put(key, transaction.toJson());
        } catch (JSONException e) {
            return false;
        }
        return SakashoSystem.saveGameValue(PENDING_KEY, pending.toString());
    }

    public void releasePendingId(int productId) {
        JSONObject pending = loadPending();
        pending.remove(String.valueOf(productId));
        SakashoSystem.saveGameValue(PENDING_KEY, pending.toString());
    }

    public static List<PurchaseTransaction> getPendingTransactions() {
        List<PurchaseTransaction> transactions = new ArrayList<PurchaseTransaction>();
        JSONObject pending = loadPending();
        for (Iterator<String> keys = pending.keys(); keys.hasNext(); ) {
            PurchaseTransaction transaction = PurchaseTransaction.fromJson(pending.optJSONObject(keys.next()));
            if (transaction != null) {
                transactions.add(transaction);
            }
        }
        return transactions;
    }

    /**
     * Despite its name, removes the transactions kept for the game and reports whether that worked.
     */
    public static boolean isValidSignature(String gameId) {
        return SakashoSystem.removePrefValue(gameId, PENDING_KEY);
    }

    private static JSONObject loadPending() {
        String stored = SakashoSystem.getGameValue(PENDING_KEY);
        try {
            return stored != null ? new JSONObject(stored) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * One purchase on its way: the server's product and transaction, the store's product and its
     * price, and the state (1 started, 0 cancelled).
     */
    public static class PurchaseTransaction {
        public int productId;
        public String platformProductId;
        public Integer price;
        public Long priceAmountMicros;
        public String currencyCode;
        public int state;
        public String transactionId;

        /**
         * Reads the developer payload "productId:transactionId:price:priceAmountMicros:currencyCode";
         * null when it has another form.
         */
        public static PurchaseTransaction fromPayload(String payload) {
            String[] parts = payload == null ? new String[0] : payload.split(":", -1);
            if (parts.length != 5) {
                return null;
            }
            try {
                PurchaseTransaction transaction = new PurchaseTransaction();
                transaction.productId = Integer.parseInt(parts[0]);
                transaction.transactionId = "null".equals(parts[1]) ? null : parts[1];
                transaction.price = "null".equals(parts[2]) ? null : Integer.valueOf(parts[2]);
                transaction.priceAmountMicros = "null".equals(parts[3]) ? null : Long.valueOf(parts[3]);
                transaction.currencyCode = "null".equals(parts[4]) ? null : parts[4];
                return transaction;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("product_id", productId);
            json.put("platform_product_id", platformProductId);
            json.put("price", price);
            json.put("price_amount_micros", priceAmountMicros);
            json.put("currency_code", currencyCode);
            json.put("state", state);
            json.put("transaction_id", transactionId);
            return json;
        }

        static PurchaseTransaction fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            PurchaseTransaction transaction = new PurchaseTransaction();
            transaction.productId = json.optInt("product_id");
            transaction.platformProductId = JsonUtil.optStringOr(json, "platform_product_id", null);
            transaction.price = JsonUtil.getIntegerOrNull(json, "price");
            transaction.priceAmountMicros = json.isNull("price_amount_micros") ? null : Long.valueOf(json.optLong("price_amount_micros"));
            transaction.currencyCode = JsonUtil.optStringOr(json, "currency_code", null);
            transaction.state = json.optInt("state");
            transaction.transactionId = JsonUtil.optStringOr(json, "transaction_id", null);
            return transaction;
        }
    }

    public interface Completion {
        void onComplete();
    }

    public interface ResultListener {
        void onResult(boolean succeeded);
    }
}
