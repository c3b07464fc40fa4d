/*
 * Wraps the billing service interface for one context. startSetup binds the service and keeps it
 * only when billing is supported; every query and purchase method returns false at once while
 * service is null, and otherwise calls the service synchronously. A purchase takes two steps:
 * launchPurchaseFlow saves the listener and starts the store activity, and the activity must
 * forward its result to handleActivityResult, which clears the listener and checks the returned
 * data against publicKey. dispose unbinds and resets the state.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The store helper: binds Google Play's in-app billing service (API version 3), asks it for SKU
 * details, purchases and owned items, checks each purchase's signature against the game's public
 * key and consumes purchases. Setup and purchase results arrive on the main thread (service
 * connection, activity result); the other listeners are called before the call returns.
 */
public class BillingHelper {
	static final int API_VERSION = 3;
	static final String ITEM_TYPE = "inapp";
	/**
	 * The purchase activity is started with this code, and handleActivityResult ignores results
	 * that carry any other.
	 */
	static final int REQUEST_CODE = 10001;

	// store response codes used here, and the helper's own codes for what the store never answers
	static final int BILLING_UNAVAILABLE = 3;
	/**
	 * Negative values, so BillingResult.isSuccess treats them as failures like any non-zero store
	 * code.
	 */
	static final int BAD_RESPONSE = -1002;
	static final int VERIFICATION_FAILED = -1003;
	static final int USER_CANCELLED = -1005;

	public interface BillingListener {
		void onSetupFinished(BillingResult result);
	}

	public interface SkuDetailsListener {
		void onSkuDetailsQueried(BillingResult result, Map<String, SkuDetails> skus);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	public interface InventoryListener {
		void onInventoryQueried(BillingResult result, Inventory inventory);
	}

	final Context context;
	/**
	 * Package-visible so a subclass can set it; verify checks every purchase signature against it.
	 */
	String publicKey;
	/**
	 * Non-null only after a connection whose support check returned 0; isReady and every call
	 * below depend on this.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * Listener of the one purchase in flight; a second launch replaces it, so only the latest
	 * listener gets a result.
	 */
	private PurchaseListener purchaseListener;

	BillingHelper(Context context) {
		this.context = context;
	}

	public void startSetup(final BillingListener listener) {
		// Unless bindService fails, setup finishes later, when this callback runs, not before
		// startSetup returns.
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService store = IInAppBillingService.Stub.asInterface(binder);
				// A null interface counts as BILLING_UNAVAILABLE (3); otherwise the store's own
				// support code is used, and only 0 keeps the service.
				int code = (store != null) ? store.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE) : BILLING_UNAVAILABLE;
				// Any non-zero code drops the service, so a bound but unsupported store leaves
				// isReady false.
				service = (code == 0) ? store : null;
				listener.onSetupFinished(new BillingResult(code));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only service is cleared; connection stays so dispose can still unbind.
				service = null;
			}
		};
		// Setting the package limits the bind to that one app's service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// A false return means no connection callback will come, so the listener is told here,
		// before startSetup returns.
		if ( !context.bindService(intent, connection, Context.BIND_AUTO_CREATE) ) {
			connection = null;
			listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE));
		}
	}

	public void dispose() {
		if ( connection != null ) {
			// Only a successful bind leaves connection set, so a second dispose skips the unbind.
			context.unbindService(connection);
		}
		connection = null;
		service = null;
	}

	public boolean isReady() {
		return service != null;
	}

	public boolean querySkuDetails(List<String> skus, SkuDetailsListener listener) {
		if ( service == null ) return false;
		Bundle query = new Bundle();
		// Copied into an ArrayList because putStringArrayList takes that type.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle reply = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE, query);
		int code = reply.getInt("RESPONSE_CODE");
		Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
		try {
			if ( code == 0 ) {
				// Parsed only on code 0, otherwise the listener gets an empty map; entries are
				// keyed by productId, so a duplicate id keeps the last.
				for (String json : reply.getStringArrayList("DETAILS_LIST")) {
					SkuDetails sku = new SkuDetails(ITEM_TYPE, json);
					details.put(sku.productId, sku);
				}
			}
		} catch (JSONException e) {
			// One malformed entry turns the whole result into BAD_RESPONSE, while entries parsed
			// before it stay in the map.
			code = BAD_RESPONSE;
		}
		listener.onSkuDetailsQueried(new BillingResult(code), details);
		// True means the listener was called; false, returned only when not ready, means it will
		// not be.
		return true;
	}

	/**
	 * Opens the store's purchase screen for the SKU; the result comes back through
	 * handleActivityResult. A refusal from the store goes to the listener at once.
	 */
	public boolean launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener, String developerPayload) {
		if ( service == null ) return false;
		Bundle reply = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, developerPayload);
		int code = reply.getInt("RESPONSE_CODE");
		// A non-zero code ends the flow here with a null purchase, yet returns true because the
		// listener was called.
		if ( code != 0 ) {
			listener.onPurchaseFinished(new BillingResult(code), null);
			return true;
		}
		PendingIntent buyIntent = reply.getParcelable("BUY_INTENT");
		try {
			// Stored before the activity starts so handleActivityResult can find it, and cleared
			// again if the intent cannot be sent.
			purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
			return true;
		} catch (IntentSender.SendIntentException e) {
			purchaseListener = null;
			// False here means the listener was not called and will not be.
			return false;
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false leaves results for other request codes, or with no purchase pending, to
		// the caller's own handling.
		if ( requestCode != REQUEST_CODE || purchaseListener == null ) return false;
		PurchaseListener listener = purchaseListener;
		// Cleared before the listener runs, so one purchase result is delivered at most once.
		purchaseListener = null;

		// Cancel wins first, missing data gives BAD_RESPONSE, else the store's code, with 0 when
		// the extra is absent; e.g. RESULT_OK with RESPONSE_CODE 7 gives 7 and no purchase.
		int code = (resultCode == Activity.RESULT_CANCELED) ? USER_CANCELLED
				: (data == null) ? BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		Purchase purchase = null;
		if ( code == 0 ) {
			// Reached only on code 0, where the step above has already ruled out null data.
			purchase = verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			// A store success whose signature or data fails the check becomes VERIFICATION_FAILED
			// (-1003).
			if ( purchase == null ) code = VERIFICATION_FAILED;
		}
		listener.onPurchaseFinished(new BillingResult(code), purchase);
		return true;
	}

	public boolean consumePurchase(Purchase purchase, ConsumeListener listener) {
		if ( service == null ) return false;
		// Consumes by the purchase token and passes the store's code through unchanged.
		int code = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
		listener.onConsumeFinished(purchase, new BillingResult(code));
		return true;
	}

	/**
	 * Lists the owned purchases whose signature holds; the others are left out.
	 */
	public boolean queryInventory(InventoryListener listener) {
		if ( service == null ) return false;
		// Only the single reply of this call is read; the null last argument asks for no
		// continuation.
		Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
		int code = owned.getInt("RESPONSE_CODE");
		Inventory inventory = new Inventory();
		if ( code == 0 ) {
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are parallel, data i pairing with signature i; purchases are keyed by
			// SKU, so a later one replaces an earlier one with the same SKU.
			for (int i = 0; i < data.size(); i++) {
				Purchase purchase = verify(data.get(i), signatures.get(i));
				if ( purchase != null ) inventory.purchaseMap.put(purchase.sku, purchase);
			}
		}
		listener.onInventoryQueried(new BillingResult(code), inventory);
		return true;
	}

	/**
	 * The purchase, or null when the signature does not match the public key or the data does not parse.
	 */
	private Purchase verify(String purchaseData, String signature) {
		// Checked before parsing, so data that fails the signature check is never turned into a
		// Purchase.
		if ( !SignatureVerifier.isValidSignature(publicKey, purchaseData, signature) ) return null;
		try {
			return new Purchase(purchaseData, signature);
		} catch (JSONException e) {
			return null;
		}
	}
}
