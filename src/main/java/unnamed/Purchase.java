/*
 * Parses the purchase data once in the constructor. productId and purchaseToken must be present,
 * or JSONException is thrown and no Purchase is made. A missing developerPayload or orderId
 * becomes an empty string, and the data string itself is kept unparsed.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the purchase data exactly as signed (the receipt), its
 * signature, and the fields read from that data.
 */
public class Purchase {
	public final String receipt;
	public final String signature;
	final String sku;
	public final String developerPayload;
	public final String purchaseId;
	final String token;

	Purchase(String purchaseData, String signature) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		this.receipt = purchaseData;
		this.signature = signature;
		this.sku = json.getString("productId");
		this.developerPayload = json.optString("developerPayload");
		this.purchaseId = json.optString("orderId");
		this.token = json.getString("purchaseToken");
	}
}
