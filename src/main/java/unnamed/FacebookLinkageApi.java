/*
 * Links, unlinks and reads the player's Facebook linkage at /v1/facebook_linkage. Linking is sent
 * with response caching under the group "facebook". Unlinking clears that same group from
 * ResponseCache before sending its own request, so the group name must stay equal in both places.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLinkageApi {
    private static final String logTag = FacebookLinkageApi.class.getSimpleName();

    private FacebookLinkageApi() {
    }

    public static void linkFacebook(String accessToken, ResponseCallback responseCallback) {
        JSONObject jsonObject = new JSONObject();
        // A null token is rejected as ILLEGAL_ARGUMENT before any request is made. An empty string
        // is not checked and is sent as is.
        if (accessToken == null) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        try {
            jsonObject.put("access_token", accessToken);
        } catch (JSONException e) {
            ErrorSender.sendError(responseCallback, "Can't create JSON");
            return;
        }
        new SakashoHttpRequest().withPath("/v1/facebook_linkage").withMethod(1).withBody(new CookedRequestBody(jsonObject.toString())).withCache(true).withCacheGroup("facebook").send(new CookedResponseDelegate(responseCallback));
    }

    public static void unlinkFacebook(ResponseCallback responseCallback) {
        ResponseCache.INSTANCE.clearGroup("facebook");
        new SakashoHttpRequest().withPath("/v1/facebook_linkage").withMethod(3).send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Reads the linkage without the cache options, so this response is not assigned to the
     * "facebook" group.
     */
    public static void getFacebookLinkage(ResponseCallback responseCallback) {
        new SakashoHttpRequest().withPath("/v1/facebook_linkage").send(new CookedResponseDelegate(responseCallback));
    }
}
