/*
 * Sends a labelled JSON log only when the server's log settings allow it. logIfVerbose first
 * requests /v1/log/settings with caching enabled in cache group "log". An anonymous
 * ResponseCallback then compares the player's verbosity with the label's verbosity from that
 * response. If the player's level is high enough, it validates and parses the log data and sends
 * it to /v1/log; otherwise it reports success with an empty body and sends nothing. Every outcome
 * reaches the caller's delegate, either directly or through a CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /v1/log系のAPIラッパー
 */
public class LogApi {

    private static final String TAG = LogApi.class.getSimpleName();

    /**
     * Private so the class is used only through its static method.
     */
    private LogApi() {
    }

    /**
     * 指定したラベルにおけるログ出力を行う.<br>
     * 出力可否はこのメソッドの中で自動的に判別される.<br>
     * @param label 出力するログのラベル
     * @param jsonLogData JSON形式のログデータ
     * @param delegate ログ出力処理完了後またはエラー発生時に呼び出すコールバック
     */
    public static void logIfVerbose(final String label, final String jsonLogData, final ResponseCallback delegate) {
        // Wraps the caller's callback. It first reads the log settings, then decides from them
        // whether to post the log. Errors and the call id pass straight through to the caller's
        // delegate.
        ResponseCallback settingsCallback = new ResponseCallback() {
            private static final String LOG_LEVEL = "verbosity";
            private static final String LOG_LABEL_MAP = "verbosity_map";

            @Override
            public final void onSuccess(byte[] body) {
                // The settings body must be an object with an integer "verbosity" and an object
                // "verbosity_map" keyed by label. A missing key or a non-integer value raises
                // JSONException, which is reported together with the raw body.
                String strBody = ByteUtil.bytesToString(body);
                SakashoSystem.getLogger();
                final int playerVerbosity;
                final int labelVerbosity;

                try {
                    JSONObject json = new JSONObject(strBody);
                    playerVerbosity = json.getInt(LOG_LEVEL);
                    JSONObject labelMap = json.getJSONObject(LOG_LABEL_MAP);
                    // A label that is absent from the map is reported as LABEL_NOT_FOUND instead
                    // of being treated as filtered, so the caller can tell unknown labels from
                    // skipped ones.
                    if (!labelMap.has(label)) {
                        ErrorSender.sendError(delegate, ErrorCode.LABEL_NOT_FOUND, null);
                        return;
                    }
                    labelVerbosity = labelMap.getInt(label);
                } catch (JSONException e) {
                    ErrorSender.sendError(delegate, "Can't parse response JSON or Label value not integer: " + strBody);
                    return;
                }
                // プレイヤーのverbosityがラベルのverbosity以上の場合のみ送信する
                if (playerVerbosity >= labelVerbosity) {
                    // Arguments are checked only on the sending path, so when the label is
                    // filtered out even invalid arguments end in onSuccess.
                    try {
                        Validator.validateString(label);
                        Validator.validateString(jsonLogData);
                    } catch (IllegalArgumentException e) {
                        ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
                        return;
                    }
                    JSONObject logJson;
                    try {
                        logJson = new JSONObject(jsonLogData);
                    } catch (JSONException e) {
                        ErrorSender.sendError(delegate, ErrorCode.LOG_JSON_PARSE_ERROR, null);
                        return;
                    }
                    // The parsed log is nested as an object, not a string: label "battle" with
                    // data {"hp":3} becomes {"label":"battle","json_data":{"hp":3}}.
                    JSONObject rootObj = new JSONObject();
                    try {
                        rootObj.put("label", label);
                        rootObj.put("json_data", logJson);
                    } catch (JSONException e) {
                        ErrorSender.sendError(delegate, "System error");
                        return;
                    }
                    SakashoHttpRequest request = new SakashoHttpRequest()
                            .withPath("/v1/log")
                            .withMethod(1)
                            .withBody(new CookedRequestBody(rootObj.toString()));
                    request.send(new CookedResponseDelegate(delegate));
                } else {
                    SakashoSystem.getLogger();
                    // Example: a player verbosity of 2 with a label level of 3 skips the send, and
                    // the caller still gets onSuccess with an empty body.
                    delegate.onSuccess(ByteUtil.EMPTY);
                }
            }

            @Override
            public final void onError(int errorCode, String domain, byte[] detail) {
                delegate.onError(errorCode, domain, detail);
            }

            @Override
            public final int getCallId() {
                return delegate.getCallId();
            }
        };
        StringBuilder path = new StringBuilder().append("/v1/log/settings");
        SakashoHttpRequest request = new SakashoHttpRequest()
                .withPath(path.toString()).withCache(true).withCacheGroup("log");
        request.send(new CookedResponseDelegate(settingsCallback));
    }
};
