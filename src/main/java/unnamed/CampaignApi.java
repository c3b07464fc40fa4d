/*
 * Builds campaign request paths and sends them through SakashoHttpRequest, with a
 * CookedResponseDelegate around the callback. Listing pages through the collection with page and
 * ipp query parameters. Fetching and redeeming both address /v1/campaign/<id>, and redeeming adds
 * a JSON body and method code 2.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignApi {
    public static void getCampaignList(int page, int itemsPerPage, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/campaign");

        // page and itemsPerPage are appended as given, with no range check: page 2 and
        // itemsPerPage 20 give /v1/campaign?page=2&ipp=20.
        pathBuilder.append("?page=").append(page);
        pathBuilder.append("&ipp=").append(itemsPerPage);

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }


    public static void getCampaign(int id, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/campaign");

        pathBuilder.append('/').append(id);

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void redeemSerialCode(int id, String serialCode, int serialCodeGroupId, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/campaign");

        pathBuilder.append('/').append(id);

        JSONObject obj = new JSONObject();
        // A JSONException here is thrown to the caller as a RuntimeException, instead of being
        // reported through the callback as the other API classes do.
        try {
            obj.put("serial_code", serialCode);
            obj.put("serial_code_group_id", serialCodeGroupId);
        } catch (JSONException e) {
            throw new RuntimeException("System error", e);
        }
        new SakashoHttpRequest().withPath(pathBuilder.toString()).withMethod(2)
                .withBody(new CookedRequestBody(obj.toString()))
                .send(new CookedResponseDelegate(responseCallback));
    }
}
