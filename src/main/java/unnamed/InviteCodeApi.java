/*
 * Reads the player's invite code with a plain request, and registers a code by sending
 * {"invite_code": ...} with method code 1. Both use /v1/invite_code and are answered through a
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class InviteCodeApi {
    public static void getInviteCode(ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/invite_code");
        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * inviteCode is not checked for null or emptiness here. A JSONException is reported as the
     * fixed text "System error".
     */
    public static void registerInviteCode(String inviteCode, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/invite_code");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("invite_code", inviteCode);

        } catch (JSONException error) {
            ErrorSender.sendError(responseCallback, "System error");
            return;
        }
        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(1)
                .withBody(new CookedRequestBody(jsonObject.toString()))
                .send(new CookedResponseDelegate(responseCallback));

    }
}
