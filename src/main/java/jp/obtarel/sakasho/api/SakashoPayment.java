/*
 * Static payment entry points that build product queries, purchases and balance requests and
 * forward them to PaymentManager. Most methods draw a sequence number from SakashoSystem, wrap the
 * callbacks in a ResultCallbackAdapter carrying it, and return a SakashoAPICallContext with the
 * same number. Product listings all funnel through getProducts(SakashoProductCriteria, ...), which
 * the label and currency overloads feed after setting the currency (MOBACOIN unless given) and the
 * product type (GENERIC for products, BOX_LOT for lot products). The typed purchase overload turns
 * raw JSON and errors into item-id, cancel and error callbacks before delegating to the
 * currency-based purchase.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PaymentManager;
import unnamed.ErrorSender;
import unnamed.ResultCallbackAdapter;
import unnamed.ErrorCode;
import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import jp.obtarel.sakasho.core.SakashoSystem;

public class SakashoPayment {

	/**
	 * Product type codes written into SakashoProductCriteria; the getProducts overloads set
	 * GENERIC and the getLotProducts overloads set BOX_LOT.
	 */
	public static class ProductType {
		public static final int GENERIC = 0;
		public static final int BOX_LOT = 1;
		public static final int NORMAL_LOT = 2;
	}

	/**
	 * Currency codes; every overload that takes no currency id falls back to MOBACOIN.
	 */
	public static class CurrencyId {
		public static final int MOBACOIN = 1;
		public static final int IN_APP = 2;
	}

	/**
	 * Receives the inventory ids parsed from a successful purchase response, in the order the
	 * response lists them.
	 */
	public interface OnPurchaseSuccess {
		void onSuccess(int[] itemIds);
	}
	/**
	 * Called in place of OnError when a purchase fails with the cancellation status.
	 */
	public interface OnPurchaseCancel {
		void onCancel();
	}
	/**
	 * only for internal use.
	 */
	private SakashoPayment() {
	}

	public static SakashoAPICallContext purchase(final int productId, final int quantity, final OnPurchaseSuccess onSuccess, final OnPurchaseCancel onCancel, final OnError onError) {
		return purchase(productId, quantity, CurrencyId.MOBACOIN,
				new OnSuccess() {
					@Override
					public void onSuccess(String responseString) {
						final JSONObject response;
						try {
							response = new JSONObject(responseString);
							// A response of {"inventory_ids":[1,2,3]} yields itemIds {1,2,3}; a
							// missing key or a non-numeric element throws JSONException and is
							// reported through onError instead.
							final JSONArray ids = response.getJSONArray("inventory_ids");
							int[] itemIds = new int[ids.length()];
							for (int i=0; i<itemIds.length; i++) {
								itemIds[i] = ids.getInt(i);
							}
							onSuccess.onSuccess(itemIds);
						} catch (JSONException e) {
							// Parse failures surface as INTERNAL_CLIENT_ERROR with the raw
							// response text appended, and onSuccess is called only after every id
							// has been read, so it never sees a partial array.
							final SakashoError error = SakashoError.build(
									ErrorCode.INTERNAL_CLIENT_ERROR.getHttpStatus(),
									ErrorCode.INTERNAL_CLIENT_ERROR.getCode(),
									"Can't parse response JSON: " + responseString);
							onError.onError(error);
						}
					}
				},
				new OnError() {
					@Override
					public void onError(SakashoError error) {
						// Only the HTTP status is compared, so any error whose response code
						// equals the cancellation status goes to onCancel; every other error is
						// passed to onError unchanged.
						if (error.getResponseCode() == ErrorCode.PURCHASING_CANCELLED.getHttpStatus()) {
							onCancel.onCancel();
						} else {
							onError.onError(error);
						}
					}
				});
	}

	/**
	 * No label is set here, so the criteria keeps whatever label SakashoProductCriteria starts
	 * with.
	 */
	public static SakashoAPICallContext getProducts(int page, int perPage, OnSuccess onSuccess, OnError onError) {
		final SakashoProductCriteria criteria = new SakashoProductCriteria(
				SakashoPayment.CurrencyId.MOBACOIN);
		criteria.setProductType(ProductType.GENERIC);
		return getProducts(criteria, page, perPage, onSuccess, onError);
	}

	/**
	 * The int label is boxed into the criteria; otherwise this matches the unlabeled overload.
	 */
	public static SakashoAPICallContext getProducts(int label, int page, int perPage, OnSuccess onSuccess, OnError onError) {
		final SakashoProductCriteria criteria = new SakashoProductCriteria(
				SakashoPayment.CurrencyId.MOBACOIN);
		criteria.setLabel(label);
		criteria.setProductType(ProductType.GENERIC);
		return getProducts(criteria, page, perPage, onSuccess, onError);
	}



	/**
	 * started and number are forwarded as given, with no range checks in this method.
	 */
	public static SakashoAPICallContext getLotBoxMaster(int started, int number, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		PaymentManager.fetchLotBoxMaster(started, number, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	public static SakashoAPICallContext getLotBoxForPlayer(int lotBoxId, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		PaymentManager.fetchPlayerBox(lotBoxId, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	/**
	 * Takes the same lot box id as getLotBoxForPlayer but sends an upgrade through PaymentManager
	 * instead of a fetch.
	 */
	public static SakashoAPICallContext upgradeLotBoxForPlayer(int lotBoxId, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		PaymentManager.upgradePlayerBox(lotBoxId, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	/**
	 * Same query shape as getProducts but typed BOX_LOT, so lot listings and plain listings differ
	 * only in product type.
	 */
	public static SakashoAPICallContext getLotProducts(int page, int perPage, OnSuccess onSuccess, OnError onError) {
		final SakashoProductCriteria criteria = new SakashoProductCriteria(
				SakashoPayment.CurrencyId.MOBACOIN);
		criteria.setProductType(ProductType.BOX_LOT);
		return getProducts(criteria, page, perPage, onSuccess, onError);
	}

	public static SakashoAPICallContext getLotProducts(int label, int page, int perPage, OnSuccess onSuccess, OnError onError) {
		final SakashoProductCriteria criteria = new SakashoProductCriteria(
				SakashoPayment.CurrencyId.MOBACOIN);
		criteria.setLabel(label);
		criteria.setProductType(ProductType.BOX_LOT);
		return getProducts(criteria, page, perPage, onSuccess, onError);
	}

	public static SakashoAPICallContext getProducts(SakashoProductCriteria criteria, int page, int perPage, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		ResultCallbackAdapter adapter = new ResultCallbackAdapter(onSuccess, onError, seqnum);
		// A null criteria is reported as ILLEGAL_ARGUMENT through the same adapter and no request
		// is sent, yet a context is still returned, so callers handle both outcomes through their
		// callbacks.
		if (criteria == null) {
			ErrorSender.sendError(adapter, ErrorCode.ILLEGAL_ARGUMENT, null);
		} else {
			// Currency, label and type come from the criteria; page and perPage are passed through
			// without checks.
			PaymentManager.fetchProducts(criteria.getCurrencyId(), criteria.getLabel(), criteria.getProductType(), page, perPage, adapter);
		}
		return ctx;
	}

	/**
	 * Get products for the specified currency and label.
	 *
	 * Returning data is below:
	 * <pre>
	 * [ { "version" : 43
	 *   , "status" : "active"
	 *   , "description" : "A blank."
	 *   , "created_at" : "2012-03-08T11:18:21.390+09:00",
	 *     "remaining" : 24
	 *   , "on_sale" : true
	 *   , "id" : 2
	 * }
	 * </pre>
	 *
	 * For the meaning of this data, refer to the below.
	 * * label --- arbitrary
	 * * version --- for client side version control
	 * * status --- not used now
	 * * description --- not used now
	 * * created_at --- date time that the data is added
	 * * remaining --- the number of the products remaining
	 * * on_sale --- if this product is available for sale or not
	 * * id ---- the id of this product
	 *
	 * e.g.
	 * <pre>
	 *   SakashoPayment.getProducts(currencyId, label, page, perPage, new SakashoSystem.OnSuccess() {
	 *     public void onSuccess(String jsonString) {
	 *       resultText.setText("got items, the result is below.\n" + jsonString);
	 *  	 },
	 *  	 generalFailureCallback);
	 * </pre>
	 */
	public static SakashoAPICallContext getProducts(int currencyId, Integer label, int page, int perPage, OnSuccess callback, OnError onError) {
		// Unlike the int-label overloads, the currency comes from the caller and the label is an
		// Integer set exactly as given.
		final SakashoProductCriteria criteria = new SakashoProductCriteria(currencyId);
		criteria.setLabel(label);
		criteria.setProductType(ProductType.GENERIC);
		return getProducts(criteria, page, perPage, callback, onError);
	}

	public static SakashoAPICallContext getLotProducts(int currencyId, Integer label, int page, int perPage, OnSuccess callback, OnError onError) {
		final SakashoProductCriteria criteria = new SakashoProductCriteria(currencyId);
		criteria.setLabel(label);
		criteria.setProductType(ProductType.BOX_LOT);
		return getProducts(criteria, page, perPage, callback, onError);
	}

	/**
	 * Buy the specified product.
	 *
	 * This callback is passed a string like below.
	 * <pre>
	 * {"inventory_ids":[1,2,3]}
	 * </pre>
	 *
	 * e.g.
	 * <pre>
	 *  SakashoPayment.purchase(product.id, 1, currencyId, new SakashoSystem.OnSuccess() {
	 *  	 public void onSuccess(String jsonString) {
	 *  		 resultText.setText("Bought this item. The purchased inventory id is written below.\n" + jsonString);
	 *  	 },
	 *  	 generalFailureCallback);
	 * </pre>
	 */
	public static SakashoAPICallContext purchase(int productId, int quantity, int currencyId, OnSuccess onSuccess, OnError onError) {
		// Base purchase path: the typed purchase above routes its wrapped callbacks through here,
		// while direct callers receive the raw response JSON in onSuccess.
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		PaymentManager.purchaseProduct(productId, quantity, currencyId, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	/**
	 * One request covers every currency id in the array.
	 */
	public static SakashoAPICallContext getRemainingForCurrencyIds(int[] currencyIds, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		PaymentManager.fetchVirtualCurrencyBalances(currencyIds, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	public static SakashoAPICallContext runRecoveryProcess(
			OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		// Delegates to PaymentManager.init with a fresh adapter; the outcome comes back through
		// onSuccess or onError like the other calls.
		PaymentManager.init(new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	public static SakashoAPICallContext purchaseAndSave(int productId, int quantity, int currencyId, String[] keys, String json, boolean isReplace, OnSuccess onSuccess, OnError onError) {
		final int seqnum = SakashoSystem.nextSequence();
		final SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		// isReplace, the keys and the JSON save data are all forwarded to purchaseWithCurrencies
		// together with the purchase arguments.
		PaymentManager.purchaseWithCurrencies(productId, quantity, currencyId, keys, json, isReplace, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	public static SakashoAPICallContext getGroupedProductBoughtCount(int[] ids, OnSuccess onSuccess, OnError onError) {
		final int seqnum = SakashoSystem.nextSequence();
		final SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		PaymentManager.fetchProductsBoughtQuantityByGroup(ids, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	/**
	 * Buy the specified product and store a specified client data atomically.
	 * The client data must be a json.
	 */
	public static SakashoAPICallContext purchaseAndSave(int productId, int quantity, int currencyId, String[] keys, String json, OnSuccess onSuccess, OnError OnError) {
		// Defaults isReplace to true.
		return purchaseAndSave(productId, quantity, currencyId, keys, json, true, onSuccess, OnError);
	}

	public static SakashoAPICallContext getPurchasingStatus(OnSuccess onSuccess, OnError onError) {
		final int seqnum = SakashoSystem.nextSequence();
		final SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		// Delegates to PaymentManager.reinitialize; the reply arrives through onSuccess or
		// onError.
		PaymentManager.reinitialize(new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

}
