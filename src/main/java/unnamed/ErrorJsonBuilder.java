/*
 * Static helpers for the error JSON in both directions: build assembles it from a code, an
 * optional detail and a message, while extractErrorCode and findErrorCode go from a response body
 * to an ErrorCode constant found by reflection. buildErrorJson hands the whole job to
 * SakashoError.build.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jp.obtarel.sakasho.api.SakashoError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reads the error JSON {"error_code":"CODE","error_detail":{...}} that SakashoError parses.
 */
public final class ErrorJsonBuilder {
    private ErrorJsonBuilder() {
    }

    /**
     * The message goes under error_detail; without one there is no error_detail.
     */
    public static String build(String code, String message) {
        // E.g. ("E1", "m") gives {"error_code":"E1","error_detail":{"message":"m"}}, while ("E1",
        // null) gives {"error_code":"E1"}.
        return build(code, message == null ? null : new JSONObject(), message);
    }

    /**
     * The detail is kept as given, with the message added to it when there is one.
     */
    public static String build(String code, JSONObject detail, String message) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null code leaves error_code
            // out.
            json.put("error_code", code);
            if (detail != null) {
                if (message != null) {
                    // Writes into the caller's object, so the passed detail gains the message key
                    // too.
                    detail.put("message", message);
                }
                json.put("error_detail", detail);
            }
        } catch (JSONException e) {
            throw new RuntimeException("Can't happen!", e);
        }
        return json.toString();
    }

    public static ErrorJsonData build(String code, byte[] body) {
        // The returned data holds only the code; the body is read only when the code is null.
        return new ErrorJsonData(extractErrorCode(code, body));
    }

    public static ErrorCode toErrorCode(ErrorJsonData data) {
        return findErrorCode(data.code);
    }

    /**
     * The code if it is given, else the body's "error_code", else null (also for a body that is not
     * a JSON object).
     */
    public static String extractErrorCode(String code, byte[] body) {
        if (code != null) {
            return code;
        }
        try {
            // A null body becomes an empty string, which fails to parse, so the result is null.
            return JsonUtil.optStringOr(new JSONObject(ByteUtil.bytesToString(body)), "error_code", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The ErrorCode constant whose code equals the given one, or null.
     */
    public static ErrorCode findErrorCode(String code) {
        if (code == null) {
            return null;
        }
        // Scans ErrorCode's public fields on every call; only static fields of type ErrorCode
        // count, and the first match in reflection order wins if two share a code.
        for (Field field : ErrorCode.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == ErrorCode.class) {
                try {
                    // get(null) works because only static fields reach this line.
                    ErrorCode errorCode = (ErrorCode) field.get(null);
                    if (code.equals(errorCode.getCode())) {
                        return errorCode;
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Can't happen!", e);
                }
            }
        }
        return null;
    }

    /**
     * The error JSON handed to the native platform layer: the same body a Java caller reads from
     * SakashoError.getResponseBodyJSON(). The only caller passes no message.
     */
    public static String buildErrorJson(int status, String code, String message, byte[] body) {
        return SakashoError.build(status, code, body).getResponseBodyJSON();
    }
}
