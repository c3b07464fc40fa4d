package unnamed;

import android.app.Activity;
import android.os.Build;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides APIs related to WebUrl such as announcement.
 */
public class WebUrlApi {

    private static final String LOG_TAG = WebUrlApi.class.getSimpleName();

    /**
     * Must be set by updateQueryParameters before any URL is built. Each part starts with "&"
     * because it is appended after "?key=token".
     */
    private static String queryParameters;

    private WebUrlApi() {

    }

    /**
     * Updates the query parameters appended to the URLs with a token.
     *
     * @return true
     */
    public static boolean updateQueryParameters(Activity activity) {
        // create query parameters
        final String appVersion = SakashoSystem.getVersionName(activity);
        final String myOs = "android";
        final String mySysVer = Build.VERSION.RELEASE;
        final String myModel = android.os.Build.MODEL;

        // Example: version "1.2.0", release "9" and model "X1" give
        // "&_app_version=1.2.0&_os=android&_os_version=9&_model_name=X1". The OS value is a
        // constant, so it is not encoded.
        queryParameters = "&_app_version=" + UrlEncoder.encode(appVersion)
            + "&_os=" + myOs
            + "&_os_version=" + UrlEncoder.encode(mySysVer)
            + "&_model_name=" + UrlEncoder.encode(myModel);
        return true;
    }

    /**
     * Gets a Sss token.
     *
     * @param callback a callback to receive a response.
     */
    public static void requestSssToken(ResponseCallback callback) {
        // This public entry never asks for a game token.
        requestSssTokenInternal(false, callback);
    }

    private static void requestSssTokenInternal(final boolean requiresGameToken,
                                                final ResponseCallback callback) {
        // When dependsOnRalnevan() is true, every token request fails with UNSUPPORTED_API_CALLED
        // before any network call.
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
        } else if (requiresGameToken) {
            // login and request a game temporary token.
            SakashoPlayerAuth.loginDeviceAccount(new ResponseCallback() {
                @Override
                public void onSuccess(byte[] result) {
                    final String jsonVal = ByteUtil.bytesToString(result);
                    final JSONObject json;
                    try {
                        json = new JSONObject(jsonVal);
                    } catch (JSONException e) {
                        ErrorSender.sendError(callback,
                            "Invalid JSON: " + jsonVal);
                        return;
                    }

                    // A missing "is_created" reads as 0, so such an account takes the game
                    // temporary token path. Only that path uses sendDirect.
                    if (json.optInt("is_created") == 1) {
                        // the account has just been created
                        new SakashoHttpRequest()
                            .withPath("/v1/sss_token/temporary_token")
                            .withMethod(1)
                            .send(new CookedResponseDelegate(callback));
                    } else {
                        // an existing account gets a game temporary token
                        new SakashoHttpRequest()
                            .withPath("/v1/sss_token/game_temporary_token")
                            .withMethod(1)
                            .sendDirect(new CookedResponseDelegate(callback));
                    }
                }

                @Override
                public void onError(int httpStatusCode, String apiErrorCode,
                                     byte[] responseBody) {
                    // The callback may be null here, so each use is guarded.
                    if (callback != null) {
                        callback.onError(httpStatusCode, apiErrorCode, responseBody);
                    }
                }

                @Override
                public int getCallId() {
                    return callback != null ? callback.getCallId() : 0;
                }
            });
        } else {
            new SakashoHttpRequest()
                .withPath("/v1/sss_token/temporary_token")
                .withMethod(1)
                .send(new CookedResponseDelegate(callback));
        }
    }

    private static void buildUrlWithToken(final String path, final boolean requiresGameToken,
                                          final ResponseCallback callback) {
        // Wraps the caller's callback so that the token response is turned into a URL before it is
        // delivered.
        requestSssTokenInternal(requiresGameToken, new ResponseCallback() {
            @Override
            public void onSuccess(byte[] result) {
                final String jsonVal = ByteUtil.bytesToString(result);
                try {
                    JSONObject json = new JSONObject(jsonVal);
                    String key = "sss_temporary_token";
                    // When a game token was required and the response has no Sss token, the game
                    // token goes into the query instead. Example: base +
                    // "/templates/top?game_temporary_token=abc" + queryParameters.
                    if (requiresGameToken && !json.has("sss_temporary_token")) {
                        // without a sss token the game token is used
                        key = "game_temporary_token";
                    }

                    final String urlWithToken = SakashoSystem.getSSSBaseUrl()
                        + path + "?" + key + "="
                        + UrlEncoder.encode(JsonUtil.getStringOrNull(json, key))
                        + queryParameters;
                    // The URL is added to the token response itself, so the callback receives
                    // every token field plus "url_with_token".
                    json.put("url_with_token", urlWithToken);

                    if (callback != null) {
                        callback.onSuccess(ByteUtil.stringToBytes(json.toString()));
                    }
                } catch (JSONException e) {
                    SakashoSystem.getLogger();
                    ErrorSender.sendError(callback, ErrorCode.INTERNAL_CLIENT_ERROR, null);
                }
            }

            @Override
            public void onError(int httpStatusCode, String apiErrorCode,
                                 byte[] responseBody) {
                if (callback != null) {
                    callback.onError(httpStatusCode, apiErrorCode, responseBody);
                }
            }

            @Override
            public int getCallId() {
                return callback != null ? callback.getCallId() : 0;
            }
        });
    }

    /**
     * Gets the announcement URL with a Sss token.
     *
     * @param callback a callback to receive a response.
     */
    public static void getInformation(ResponseCallback callback) {
        buildUrlWithToken("/information", false, callback);
    }

    /**
     * Gets the customized announcement URL with a Sss token.
     *
     * @param callback a callback to receive a response.
     */
    public static void getCustomizedInformation(ResponseCallback callback) {
        buildUrlWithToken("/customized_information", false, callback);
    }

    /**
     * Gets the inquiry page URL with a Sss token.
     *
     * @param callback a callback to receive a response.
     */
    public static void getInquiries(ResponseCallback callback) {
        buildUrlWithToken("/inquiries", false, callback);
    }

    /**
     * Gets the opinion page URL with a Sss token.
     *
     * @param callback a callback to receive a response.
     */
    public static void createOpinion(ResponseCallback callback) {
        buildUrlWithToken("/opinions/new", false, callback);
    }

    /**
     * Gets the campaign page URL with a Sss token.
     *
     * @param callback a callback to receive a response.
     */
    public static void getCampaigns(ResponseCallback callback) {
        buildUrlWithToken("/campaigns", false, callback);
    }

    public static void createInviteCode(ResponseCallback callback) {
        buildUrlWithToken("/invite_codes/new", false, callback);
    }

    public static void getInviteCodes(ResponseCallback callback) {
        buildUrlWithToken("/invite_codes", false, callback);
    }

    /**
     * Gets the URL of a game-specific template page with a token.
     *
     * @param pageName the page name
     * @param callback a callback to receive a response.
     */
    public static void getTemplate(String pageName, ResponseCallback callback) {
        try {
            Validator.validateString(pageName);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/templates/")
            .append(UrlEncoder.encode(pageName));

        // The only page built with requiresGameToken set to true.
        buildUrlWithToken(apiPath.toString(), true, callback);
    }

    /**
     * Gets the URL for displaying virtual currency balances with a Sss token.
     *
     * @param paymentIds paymentIds to display balances.
     * @param callback   a callback to receive a response.
     */
    public static void getVirtualCurrencyBalances(int[] paymentIds, ResponseCallback callback) {
        try {
            Validator.validateIntegers(paymentIds);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // The ids are joined with "," into one path segment between "virtual_currencies/" and
        // "/balances".
        final StringBuilder pathBuilder = new StringBuilder()
            .append("/payment/virtual_currencies/")
            .append(ByteUtil.join(paymentIds, ","))
            .append("/balances");
        buildUrlWithToken(pathBuilder.toString(), false, callback);
    }

    public static void getPlayerSavedData(ResponseCallback callback) {
        buildUrlWithToken("/player_saved_data", false, callback);
    }

    public static void editPlayerSavedData(String key, ResponseCallback callback) {
        try {
            Validator.validateString(key);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("/player_saved_data/");
        pathBuilder.append(UrlEncoder.encode(key)).append("/edit");
        buildUrlWithToken(pathBuilder.toString(), false, callback);
    }
}
