/*
 * Sits between a server product-list response and the caller, replacing each product's name,
 * description and price with details queried from the store through PaymentManager's helper.
 * onSuccess parses the body, collects the platform_product_id values and starts an asynchronous
 * query. When the query answers, the products array is rebuilt from the same parsed objects and
 * the rewritten JSON is passed on. Errors pass straight through. Parse failures become
 * INTERNAL_CLIENT_ERROR, and query failures become STORE_SERVER_ERROR, on the wrapped callback.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsFilter implements ResponseCallback {

    private static final String logTag = SkuDetailsFilter.class.getSimpleName();

    private ResponseCallback delegate;

    public SkuDetailsFilter(ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(byte[] body) {
        final String jsonSrc = ByteUtil.bytesToString(body);
        SakashoSystem.getLogger();
        new StringBuilder("Raw JSON: ").append(jsonSrc);

        try {
            final JSONObject root = new JSONObject(jsonSrc);
            final JSONArray products = root.getJSONArray("products");
            int length = products.length();
            // An empty products array is passed on as the original bytes, without any store query.
            if (length == 0 && delegate != null) {
                delegate.onSuccess(body);
                return;
            }

            final ArrayList<String> skus = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject product = products.getJSONObject(i);
                String sku = JsonUtil.getStringOrNull(product, "platform_product_id");
                // A product lacking platform_product_id is left out of the query list here, and
                // the second pass below also leaves it out of the result.
                if (sku == null) {
                    SakashoSystem.getLogger();
                    new StringBuilder("platform_product_id is null: json=").append(product);
                    continue;
                }
                skus.add(sku);
            }
            // A false return means the query never started, so STORE_SERVER_ERROR is sent at once.
            // On true, the listener delivers the outcome later.
            if (!PaymentManager.getHelper().querySkuDetails(skus, new BillingHelper.SkuDetailsListener() {
                @Override
                public final void onSkuDetailsQueried(BillingResult result, Map<String, SkuDetails> sdMap) {
                    if (result.isFailure()) {
                        SakashoSystem.getLogger();
                        ErrorSender.sendError(delegate, ErrorCode.STORE_SERVER_ERROR, "Failed to query sku details: " + result);
                    } else {
                        try {
                            JSONArray replacedProducts = new JSONArray();
                            // This walks the products array captured from the first parse, so the
                            // edits below change those same objects before they are added to the
                            // new array.
                            int length = products.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject product = products.getJSONObject(i);
                                String sku = JsonUtil.getStringOrNull(product, "platform_product_id");
                                if (sku != null) {
                                    SkuDetails sd = sdMap.get(sku);
                                    // A SKU the store did not return is dropped from the output,
                                    // so the filtered list can be shorter than the server's list.
                                    if (sd == null) {
                                        SakashoSystem.getLogger();
                                        new StringBuilder("[SKIP] Can't query product info from Google: ").append(sku);
                                        continue;
                                    }
                                    SakashoSystem.getLogger();
                                    new StringBuilder("SkuDetails: ").append(sd);
                                    product.put("name", sd.title);
                                    product.put("description", sd.description);
                                    PaymentManager.getHelper();
                                    int price = BillingService.extractPrice(sd);
                                    // Only a positive extracted price replaces the server price.
                                    // Zero or less keeps the server's value.
                                    if (price > 0) {
                                        product.put("price", price);
                                    } else {
                                        SakashoSystem.getLogger();
                                        new StringBuilder("Can't replace price: ").append(sd);
                                    }
                                    replacedProducts.put(product);
                                }
                            }
                            // The products array is replaced as a whole by the filtered one, and
                            // the other root fields are kept.
                            root.put("products", replacedProducts);
                            // With a null delegate, the filtered result is built but not
                            // delivered.
                            if (delegate != null) {
                                SakashoSystem.getLogger();
                                new StringBuilder("Filtered JSON: ").append(root);
                                delegate.onSuccess(ByteUtil.stringToBytes(root.toString()));
                            }
                        } catch (JSONException e) {
                            ErrorSender.sendError(delegate, ErrorCode.INTERNAL_CLIENT_ERROR, null);
                        }
                    }
                }
            })) {
                SakashoSystem.getLogger();
                ErrorSender.sendError(delegate, ErrorCode.STORE_SERVER_ERROR, "Failed to begin querying sku details");
            }
        } catch (JSONException e) {
            ErrorSender.sendError(delegate, ErrorCode.INTERNAL_CLIENT_ERROR, null);
        }
    }

    @Override
    public final void onError(int errorCode, String message, byte[] body) {
        if (delegate != null) {
            delegate.onError(errorCode, message, body);
        }
    }

    @Override
    public final int getCallId() {
        return delegate.getCallId();
    }

}
