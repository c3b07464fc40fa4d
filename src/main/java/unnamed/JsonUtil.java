/*
 * Null-aware readers for org.json objects.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    public static String optStringOr(JSONObject obj, String name, String defaultValue) {
        // Returns the default when the name is missing or JSON null.
        if (!obj.isNull(name)) {
            return obj.optString(name);
        }
        return defaultValue;
    }

    public static String getStringOrNull(JSONObject obj, String name) throws JSONException {
        // Returns null only for an explicit JSON null; a missing name reaches getString, which
        // throws.
        if (obj.has(name) && obj.isNull(name)) {
            return null;
        } else {
            return obj.getString(name);
        }
    }

    public static Integer getIntegerOrNull(JSONObject obj, String name) {
        // Returns null when missing or JSON null; a non-numeric value becomes 0 through optInt.
        if (obj.isNull(name)) {
            return null;
        } else {
            return Integer.valueOf(obj.optInt(name));
        }
    }
}
