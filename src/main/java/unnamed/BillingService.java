/*
 * Extends the store helper with the SDK's server side. A static public key, once set, is copied
 * into every service built afterwards, and getBillingHelper hides the helper until a key is
 * present. The static request helpers build SakashoHttpRequest calls whose responses reach the
 * caller's callback through CookedResponseDelegate. Pending transactions are one JSON object saved
 * as a game value under PENDING_KEY, mapping product id text to a transaction object; each change
 * loads, edits and saves the whole object.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's side of in-app billing: the store helper it extends, the public key from /v1/settings,
 * the server calls for products, transactions and receipts, and the pending transactions it keeps
 * per game until the server has taken their outcome.
 */
public class BillingService extends BillingHelper {
	private static final String PENDING_KEY = "sakasho_iab_pending_transactions";

	/** The key from the settings, kept for services built later. */
	private static String appPublicKey;

	/**
	 * A purchase in progress as it is kept and sent: the product, its store SKU and price, the
	 * server's transaction id and the state to report (1 failed, 0 cancelled).
	 */
	public static class PurchaseTransaction {
		public int productId;
		public String platformProductId;
		/**
		 * When null, JSONObject.put drops the key, so the saved JSON then has no price entry.
		 */
		public Integer price;
		public Long priceAmountMicros;
		public String currencyCode;
		public int state;
		public String transactionId;

		/**
		 * Reads the developer payload "productId:transactionId:price:priceAmountMicros:currencyCode"
		 * that the purchase flow hands to the store; null when it has another form.
		 */
		public static PurchaseTransaction fromPayload(String payload) {
			// Limit -1 keeps trailing empty parts, so "1:t:100:100000000:" gives five parts with
			// an empty currency, while a null payload gives zero parts and returns null.
			String[] parts = (payload != null) ? payload.split(":", -1) : new String[0];
			if ( parts.length != 5 ) return null;
			PurchaseTransaction transaction = new PurchaseTransaction();
			try {
				transaction.productId = Integer.parseInt(parts[0]);
				// The numeric parts must parse, e.g. "x:t:1:1:USD" fails on the first and returns
				// null; the id and currency below are taken as text unchecked.
				transaction.price = Integer.valueOf(parts[2]);
				transaction.priceAmountMicros = Long.valueOf(parts[3]);
			} catch (NumberFormatException e) {
				return null;
			}
			transaction.transactionId = parts[1];
			transaction.currencyCode = parts[4];
			return transaction;
		}

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("product_id", productId).put("platform_product_id", platformProductId)
					.put("price", price).put("price_amount_micros", priceAmountMicros).put("currency_code", currencyCode)
					.put("state", state).put("transaction_id", transactionId);
		}

		/**
		 * Missing keys fall back to 0 or null, and price and micros are boxed from optInt and
		 * optLong, so a value dropped by toJson comes back as 0, not null.
		 */
		static PurchaseTransaction fromJson(JSONObject json) {
			PurchaseTransaction transaction = new PurchaseTransaction();
			transaction.productId = json.optInt("product_id");
			transaction.platformProductId = json.optString("platform_product_id", null);
			transaction.price = json.optInt("price");
			transaction.priceAmountMicros = json.optLong("price_amount_micros");
			transaction.currencyCode = json.optString("currency_code", null);
			transaction.state = json.optInt("state");
			transaction.transactionId = json.optString("transaction_id", null);
			return transaction;
		}
	}

	public interface Completion {
		void onComplete();
	}

	public interface ResultListener {
		void onResult(boolean processed);
	}

	public BillingService(Context context) {
		super(context);
		// Picks up a key set earlier through setPublicKey; a key set later reaches this object
		// only through applyPublicKey.
		if ( appPublicKey != null ) applyPublicKey(appPublicKey);
	}

	public static void setPublicKey(String key) {
		// Only services constructed after this call copy the key.
		appPublicKey = key;
	}

	public void applyPublicKey(String key) {
		publicKey = key;
	}

	public void setDebugLogging(boolean enable) {
		// logging is stripped from this build
	}

	/**
	 * Null until a public key is known: without it no purchase can be checked.
	 */
	public BillingHelper getBillingHelper() {
		// Returns this object itself once a key is known, not a separate helper.
		return (publicKey != null) ? this : null;
	}

	/**
	 * The store gives prices in micros; the server counts whole units. 0 for no SKU details.
	 */
	public static int extractPrice(SkuDetails sku) {
		// Integer division truncates: 1990000000 micros gives 1990, and 1500000 gives 1.
		return (sku != null) ? (int) (sku.priceAmountMicros / 1000000) : 0;
	}

	public static void getRequest(String path, ResponseCallback callback) {
		// No method or body is set, so the request uses SakashoHttpRequest's defaults.
		new SakashoHttpRequest().withPath(path).send(new CookedResponseDelegate(callback));
	}

	public void createTransaction(String json, ResponseCallback callback) {
		// Same method code 1 as postRequest; the two differ only in the path, which here carries
		// no transaction id.
		send("/v2/payment/transaction", 1, json, callback);
	}

	public static void postRequest(String transactionId, String json, ResponseCallback callback) {
		send("/v2/payment/transaction/" + transactionId, 1, json, callback);
	}

	public static void updateTransaction(Integer productId, String transactionId, int state, ResponseCallback callback) {
		// The body is built by concatenation, e.g. productId 12 and state 1 give
		// {"product_id":12,"state":1}; a null productId writes the literal null.
		send("/v2/payment/transaction/" + transactionId, 2, "{\"product_id\":" + productId + ",\"state\":" + state + "}", callback);
	}

	private static void send(String path, int method, String json, ResponseCallback callback) {
		new SakashoHttpRequest().withPath(path).withMethod(method).withBody(new CookedRequestBody(json))
				.send(new CookedResponseDelegate(callback));
	}

	/**
	 * Keeps the transaction under its product id. Without overwrite, a transaction already kept for
	 * the product stays and false is returned.
	 */
	public boolean persistTransaction(boolean overwrite, PurchaseTransaction transaction) {
		// Keys are product ids, so at most one pending transaction is kept per product.
		JSONObject pending = loadPending();
		String key = String.valueOf(transaction.productId);
		// E.g. product 5 already pending with overwrite false keeps the old entry and returns
		// false without saving.
		if ( !overwrite && pending.has(key) ) return false;
		try {
			pending.put(key, transaction.toJson());
		} catch (JSONException e) {
			return false;
		}
		// The save result is returned, so false also means the write failed.
		return SakashoSystem.saveGameValue(PENDING_KEY, pending.toString());
	}

	public void releasePendingId(int productId) {
		JSONObject pending = loadPending();
		pending.remove(String.valueOf(productId));
		// Saves even when the id was absent, and the save result is not reported.
		SakashoSystem.saveGameValue(PENDING_KEY, pending.toString());
	}

	public static List<PurchaseTransaction> getPendingTransactions() {
		List<PurchaseTransaction> transactions = new ArrayList<PurchaseTransaction>();
		JSONObject pending = loadPending();
		for (Iterator<String> keys = pending.keys(); keys.hasNext(); ) {
			// Order follows the JSON object's key iteration, not the order of saving.
			transactions.add(PurchaseTransaction.fromJson(pending.optJSONObject(keys.next())));
		}
		return transactions;
	}

	/**
	 * Called from SakashoSystem.clearGameData: removes the given game's pending
	 * transactions and reports whether that worked.
	 */
	public static boolean removePendingTransactions(String gameId) {
		// Takes an explicit game id, while the other methods here go through the game-value calls.
		return SakashoSystem.removePrefValue(gameId, PENDING_KEY);
	}

	private static JSONObject loadPending() {
		String json = SakashoSystem.getGameValue(PENDING_KEY);
		try {
			// Missing and unparsable stored text both give an empty object, so the next save
			// replaces whatever was stored.
			return (json != null) ? new JSONObject(json) : new JSONObject();
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
