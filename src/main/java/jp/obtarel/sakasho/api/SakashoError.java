/*
 * Turns a failed response into an immutable error value. The first build parses the body as a JSON
 * object and picks an error code from the argument, the body's "error_code", or a default chosen
 * by HTTP status. It then normalises "error_detail" and rewrites the body to match. The second
 * build wraps a code and detail into a JSON body and reuses the first, so both paths give the same
 * shape.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.ErrorJsonBuilder;
import unnamed.JsonUtil;

/** エラー情報を格納するオブジェクトです。
 *
 */
public class SakashoError {
    private static final String TAG = SakashoError.class.getSimpleName();
    private final int responseCode;
    private final String errorCode;
    private final String errorDetailJSON;
    private final String responseBodyJSON;

    /**
     * レスポンスコードとレスポンスボディ等をもとに SakashoError のオブジェクトを作成します。
     *
     * @param responseCode
     * @param errorCode errorCode が null の場合は、responseBody 内の “error_code” の有無で判別されます。
     * @param responseBody
     * @return
     */
    public static SakashoError build(final int responseCode, final String errorCode,
            final byte[] responseBody) {
        JSONObject responseObj = null;
        String errorDetailJSON = null;
        String optionsJSON = null;
        boolean parseFail = false;

        // A null or zero-length body skips parsing and is treated as an empty object. parseFail
        // stays false, so no message wrapper is made.
        if (responseBody != null && responseBody.length > 0) {
            optionsJSON = ByteUtil.bytesToString(responseBody);
            try {
                // This org.json constructor throws unless the text is a single JSON object, so
                // plain text, HTML or a top-level array all take the catch path.
                responseObj = new JSONObject(optionsJSON);
            } catch (JSONException e) {
                parseFail = true;

                // パースできなかったレスポンスの警告メッセージ
                jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild();
                String tag = TAG;
                new StringBuilder("Can't parse response json: ").append(optionsJSON);
            }
        }

        if (responseObj == null) {
            responseObj = new JSONObject();
        }

        // レスポンスコードから既定のエラーコードを決める
        ErrorCode internalCode = ErrorCode.INTERNAL_SERVER_ERROR;
        // Only two statuses get their own default; any other code, including 0, falls back to
        // INTERNAL_SERVER_ERROR.
        if (responseCode == ErrorCode.INTERNAL_CLIENT_ERROR.getHttpStatus()) {
            internalCode = ErrorCode.INTERNAL_CLIENT_ERROR;
        } else if (responseCode == ErrorCode.SESSION_NOT_FOUND.getHttpStatus()) {
            internalCode = ErrorCode.SESSION_NOT_FOUND;
        }

        // An explicit errorCode wins even over one in the body. Otherwise "error_code" is looked
        // up in the body, with the status-based code given as the fallback.
        String ec = (errorCode != null)
                ? errorCode
                : JsonUtil.optStringOr(responseObj, "error_code", internalCode.getCode());

        // 不正な JSON レスポンスの場合は、レスポンス内容をメッセージとして包む
        JSONObject rawResponseObj = null;
        // optJSONObject yields null when "error_detail" is missing or not an object. A string or
        // number detail is therefore treated as absent, and unless parsing failed, errorDetailJSON
        // stays null.
        JSONObject detailObj = responseObj.optJSONObject("error_detail");
        if (detailObj != null) {
            errorDetailJSON = detailObj.toString();
        } else if (parseFail) {
            // For unparseable text such as oops, the detail becomes {"message":"oops"}, as
            // getErrorDetailJSON documents for non-JSON responses.
            JSONObject jo = new JSONObject();
            try {
                jo.put("message", optionsJSON);
            } catch (JSONException je) {
                // ignore
            }
            rawResponseObj = jo;
            errorDetailJSON = rawResponseObj.toString();
        }

        // The returned body is made to agree with the chosen values. error_code becomes ec, and
        // error_detail becomes the wrapper or the parsed object. Either key is dropped when it has
        // no value, so a non-object error_detail does not survive.
        try {
            if (ec != null) {
                responseObj.put("error_code", ec);
            } else {
                responseObj.remove("error_code");
            }

            if (rawResponseObj != null) {
                responseObj.put("error_detail", rawResponseObj);
            } else if (detailObj != null) {
                responseObj.put("error_detail", detailObj);
            } else {
                responseObj.remove("error_detail");
            }
        } catch (JSONException e) {
            // ignore
        }

        return new SakashoError(responseCode, ec, errorDetailJSON, responseObj.toString());
    }

    /**
     * レスポンスを持たないエラーから SakashoError のオブジェクトを作成します。
     *
     * @param responseCode
     * @param errorCode
     * @param errorDetail
     * @return
     */
    public static SakashoError build(final int responseCode, final String errorCode,
            final String errorDetail) {
        // Passing null as the code makes the first build read it back from the "error_code" of the
        // built JSON, using the status-based default when that lookup has none.
        return build(responseCode, null, ByteUtil.stringToBytes(ErrorJsonBuilder.build(errorCode, errorDetail)));
    }

    private SakashoError(final int responseCode,
            final String errorCode,
            final String errorDetailJSON,
            final String responseBodyJSON) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.errorDetailJSON = errorDetailJSON;
        this.responseBodyJSON = responseBodyJSON;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return "SakashoError [responseCode=" + responseCode
                + ", errorCode=" + errorCode
                + ", errorDetailJSON=" + errorDetailJSON
                + ", responseBodyJSON=" + responseBodyJSON + "]";
    }

    /** レスポンスの HTTP ステータスコードを表す数値を返します。
     */
    public int getResponseCode() {
        return responseCode;
    }

    /** エラーコードを表す文字列を返します。
     */
    public String getErrorCode() {
        return errorCode;
    }

    /** エラーの詳細情報を JSON 形式の文字列で返します。
     *
     * JSON 形式のレスポンスを受け取れなかった場合は、レスポンス内容を "message" に包んだ JSON を返します。
     */
    public String getErrorDetailJSON() {
        return errorDetailJSON;
    }

    /** レスポンスを JSON 形式の文字列で返します。
     */
    public String getResponseBodyJSON() {
        return responseBodyJSON;
    }

    /** エラーコードを解析して、エラーの内容を ErrorId を使って返します。
     *
     * @return 内容を表す ErrorId の値
     */
    public SakashoErrorId getErrorId() {
        return SakashoErrorId.enumOf(errorCode);
    }
}
