/*
 * Parses one product-details JSON string into public and package fields, and keeps the raw text
 * for toString.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    public String description;
    public String price;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    String json;
    String productId;
    String sourceId;
    public String title;
    String type;

    /**
     * Invalid JSON throws JSONException from here. Missing keys do not, since optString gives an
     * empty string and optLong gives 0. itemType is stored as sourceId; type is read from the JSON
     * instead.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.sourceId = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.priceCurrencyCode = o.optString("price_currency_code");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + this.json;
    }
}
