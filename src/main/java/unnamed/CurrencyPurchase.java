/*
 * Builds and sends virtual-currency purchase requests for one product, quantity and client
 * currency id, all kept in final fields. execute posts those three ids as a JSON body to a fixed
 * path. executeWithItems first checks the item strings and parses the saved-data text, then adds
 * it to the body as a nested object and puts the items in the request path. Any failure before
 * sending is reported to the listener through ErrorSender, and no request goes out. Server replies
 * reach the listener through CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action for purchase 
 *
 */
public class CurrencyPurchase {
	private static String logTag = CurrencyPurchase.class.getSimpleName();

	private final int productId;

	private final int quantity;

	/**
	 * Receives both the early errors raised here and the wrapped server reply.
	 */
	private final ResponseCallback listener;

	private final int currencyId;

	/**
	 * Initialize the new object with the parameters
	 */
	public CurrencyPurchase(int productId, int quantity, int currencyId,
			ResponseCallback listener) {
		this.productId = productId;
		this.quantity = quantity;
		this.listener = listener;
		this.currencyId = currencyId;
	}

	/**
	 * Purchase the items
	 */
	public final void execute() {
		SakashoSystem.getLogger();
		JSONObject requestBodyJson = new JSONObject();
		// A JSON failure is reported with its own message and ends the call before any request is
		// built.
		try {
			requestBodyJson.put("product_id", productId);
			requestBodyJson.put("quantity", quantity);
			requestBodyJson.put("client_virtual_currency_id", currencyId);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, e.getMessage());
			return;
		}
		String requestBody = requestBodyJson.toString();

		// Sent with method code 1 and the JSON text wrapped as a cooked body.
		SakashoHttpRequest request = new SakashoHttpRequest().withPath(
				"/v2/virtual_currency").withMethod(1)
				.withBody(new CookedRequestBody(requestBody));
		request.send(new CookedResponseDelegate(listener));
	}

	/**
	 * Purchase the items, with the player's saved data.
	 * 
	 * @param withItems items joined into the request path
	 * @param playerSavedData player's saved data as JSON
	 * @param alwaysSend selects the request method
	 */
	public final void executeWithItems(String[] withItems,
			String playerSavedData, boolean alwaysSend) {
		// Items are checked before the saved data is parsed, so bad items are reported as
		// ILLEGAL_ARGUMENT even when the saved data is also invalid.
		try {
			Validator.validateStrings(withItems);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendError(listener, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}
		SakashoSystem.getLogger();
		JSONObject playerSavedDataJson = null;
		try {
			// The text must parse as a JSON object; anything else is reported as INVALID_JSON_DATA
			// and nothing is sent.
			playerSavedDataJson = new JSONObject(playerSavedData);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, ErrorCode.INVALID_JSON_DATA, null);
			return;
		}
		JSONObject requestBodyJson = new JSONObject();
		try {
			requestBodyJson.put("product_id", productId);
			requestBodyJson.put("quantity", quantity);
			requestBodyJson.put("client_virtual_currency_id", currencyId);
			// Stored as a nested object, not as a string, so the saved data is sent as structured
			// JSON inside the body.
			requestBodyJson.put("player_saved_data", playerSavedDataJson);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, e.getMessage());
			return;
		}
		String requestBody = requestBodyJson.toString();

		StringBuilder path = new StringBuilder();
		// The items are joined with "," by UrlEncoder.encode and appended after the trailing slash
		// of the base path.
		path.append("/v2/virtual_currency/").append(
				UrlEncoder.encode(withItems, ","));

		// alwaysSend true uses method code 1, the same code as execute; false uses code 4.
		SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString())
				.withMethod(alwaysSend ? 1 : 4)
				.withBody(new CookedRequestBody(requestBody));
		request.send(new CookedResponseDelegate(listener));
	}
}
