package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play store's in-app billing service and its purchase screen. It answers unpaid:
 * setup succeeds, the products registered with it come back with their prices, a purchase ends as
 * cancelled by the user, and nothing is owned. Only a test's own call to {@link #payFor} makes the
 * next purchase of that product go through: the purchase is then owned until consumed, and its data
 * is signed with the store's key, whose public half ({@link #publicKey}) is the game's key that the
 * game server hands out in its settings. The latest created service is the store its screen uses.
 */
public class InAppBillingService extends Service {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private static final KeyPair KEYS = generateKeys();
    private static InAppBillingService store;

    /** SKU details JSON by SKU, as registered. */
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Set<String> paying = new HashSet<>();
    /** Owned purchases by token: purchase data, signature and SKU. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int orders;

    @Override
    public void onCreate() {
        super.onCreate();
        store = this;
    }

    /** Registers a product as the developer would in the store's console. */
    public void addProduct(String sku, String title, String description, long priceAmountMicros, String currencyCode) throws JSONException {
        // Google Play's details also carry a formatted price string under "price"; the JSON built
        // here has only the amount in micros and the currency code.
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price_amount_micros", priceAmountMicros)
                .put("price_currency_code", currencyCode).toString());
    }

    /** A test's call: the next purchase of the SKU is paid. */
    public void payFor(String sku) {
        paying.add(sku);
    }

    /** The public half of the store's signing key, X.509 in Base64. */
    public static String publicKey() {
        return Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return (apiVersion == 3 && "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (products.containsKey(sku)) {
                    details.add(products.get(sku));
                }
            }
            Bundle reply = reply(OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (!products.containsKey(sku)) {
                return reply(ITEM_UNAVAILABLE);
            }
            for (String[] purchase : owned.values()) {
                if (purchase[2].equals(sku)) {
                    return reply(ITEM_ALREADY_OWNED);
                }
            }
            Intent screen = new Intent(InAppBillingService.this, PurchaseScreen.class)
                    .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            Bundle reply = reply(OK);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String[] purchase : owned.values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
            // Unlike Google Play's reply, this one has no INAPP_PURCHASE_ITEM_LIST of SKUs and no
            // INAPP_CONTINUATION_TOKEN, and it ignores the package name, the type and the
            // continuation token passed in.
            Bundle reply = reply(OK);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return (owned.remove(purchaseToken) != null) ? OK : ITEM_NOT_OWNED;
        }
    };

    /**
     * The purchase screen: it closes at once, cancelled by the user, unless {@link #payFor} chose to
     * pay for this SKU; then the purchase is owned and its signed data is the screen's result.
     */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            String sku = request.getStringExtra("sku");
            if (store.paying.remove(sku)) {
                String token = "token-" + (++store.orders);
                String data;
                try {
                    data = new JSONObject().put("orderId", "order-" + store.orders)
                            .put("packageName", request.getStringExtra("packageName")).put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", request.getStringExtra("developerPayload"))
                            .put("purchaseToken", token).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                String signature = sign(data);
                store.owned.put(token, new String[] {data, signature, sku});
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", OK)
                        .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
            } else {
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
            }
            finish();
        }
    }

    private static Bundle reply(int code) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", code);
        return reply;
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
