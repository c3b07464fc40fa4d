package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides APIs related to the device token.
 */
public final class DeviceTokenApi {

    /**
     * Registers the specified device token to SakashoServer.
     *
     * @param deviceToken the device token.
     * @param callback    a callback to receive a response.
     */
    public static void registerDeviceToken(String deviceToken, ResponseCallback callback) {
        // Whatever validateString rejects is reported as DEVICE_TOKEN_NOT_READY, and no request is
        // sent.
        try {
            Validator.validateString(deviceToken);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.DEVICE_TOKEN_NOT_READY, null);
            return;
        }

        // For registration the token travels in the JSON body. Unregistration puts it in the path
        // instead.
        StringBuilder apiPath = new StringBuilder("/v1/push_notification/device_token");
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("device_token", deviceToken);
        } catch (JSONException e) {
            ErrorSender.sendError(callback, "Can't make JSON.");
            return;
        }

        new SakashoHttpRequest()
            .withPath(apiPath.toString())
            .withMethod(1)
            .withBody(new CookedRequestBody(bodyObject.toString()))
            .send(new CookedResponseDelegate(callback));
    }

    /**
     * Removes the specified device token from SakashoServer.
     *
     * @param deviceToken the device token.
     * @param callback    a callback to receive a response.
     */
    public static void unregisterDeviceToken(String deviceToken, ResponseCallback callback) {
        try {
            Validator.validateString(deviceToken);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.DEVICE_TOKEN_NOT_READY, null);
            return;
        }

        // The token is passed through UrlEncoder before it becomes part of the path.
        StringBuilder apiPath = new StringBuilder();
        apiPath
            .append("/v1/push_notification/device_token")
            .append("/")
            .append(UrlEncoder.encode(deviceToken));

        new SakashoHttpRequest()
            .withPath(apiPath.toString())
            .withMethod(3)
            .send(new CookedResponseDelegate(callback));
    }
}
