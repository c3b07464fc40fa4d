package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定情報取得に関するAPI実装
 *
 */
public class SettingsApi {
    /**
     * The tag is not used by the methods here.
     */
    private static final String TAG = SettingsApi.class.getSimpleName();

    private SettingsApi() {
    }

    /**
     * Callback to return settings values.
     */
    public interface SettingsCallback {
        /**
         * Executes with settings values.
         *
         * @param json settings values.
         */
        void handle(JSONObject json) throws JSONException;
    }

    /**
     * 設定情報を取得する
     *
     * @param responseCallback コールバック関数
     */
    public static void getSettings(final ResponseCallback responseCallback) {
        // This call's result is not used.
        SakashoSystem.getLogger();
        // Takes no parameters, so nothing can fail validation before the request is sent.
        new SakashoHttpRequest().withPath("/v1/settings").send(new CookedResponseDelegate(responseCallback));
    }
}
