/*
 * Sends the user's birthday year and month to /v1/birthday as a converted JSON body with method
 * code 1. The result goes through CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayApi {

    private static final String logTag = BirthdayApi.class.getSimpleName();

    private BirthdayApi() {}

    /**
     * 誕生日を設定します。
     * @param year 誕生日の年
     * @param month 誕生日の月（1〜12）
     * @param callback 処理結果などの通知先
     */
    public static void postBirthday(int year, int month, ResponseCallback callback) {
        // The reverse of the login APIs: this call is available only when Ralnevan is not a
        // dependency.
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }
        else if (year <= 0 || month <= 0 || month > 12) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("year", year);
            json.put("month", month);
        } catch (JSONException e) {
            // A JSON failure is reported through the sendError overload that takes only a message.
            ErrorSender.sendError(callback, e.getMessage());
            return;
        }

        new SakashoHttpRequest()
                .withPath("/v1/birthday")
                .withMethod(1)
                .withBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(callback));
    }
}
