/*
 * Reads the installation id from the private preferences file, creating and saving one on first
 * use, then returns a fresh JSON object holding it with the OS name, release and model.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device data sent with requests: "uiid" (an id made once per installation and kept in the
 * preferences) and the OS and model.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static JSONObject toJson(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sakasho_device_info", Context.MODE_PRIVATE);
        String uiid = prefs.getString("uiid", null);
        if (uiid == null) {
            uiid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before the JSON is returned and
            // later calls read it back instead of making a new one.
            prefs.edit().putString("uiid", uiid).commit();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uiid", uiid);
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("model_name", Build.MODEL);
        } catch (JSONException e) {
            // Only string values go in, and put with a non-null name fails only on non-finite
            // numbers, so this is not reached.
            throw new RuntimeException("Can't happen!", e);
        }
        return json;
    }
}
