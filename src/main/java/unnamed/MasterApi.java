/*
 * Builds read-only requests for master data under /v2/master and /v3/master and for schedules
 * under /v1/schedules. File names and lists are checked with Validator first, and a failure is
 * reported through ErrorSender as ILLEGAL_ARGUMENT with no request sent. Names are URL-encoded
 * before being put in the path, while version numbers and the schedule label are appended as plain
 * ints.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

/**
 * マスタ情報関連のAPIの実装
 */
public class MasterApi {
    private static final String TAG = MasterApi.class.getSimpleName();

    private MasterApi() {
        // private constructor
    }

    /**
     * Rejects a null or empty array and any null or empty element, then sends all names as one
     * comma-separated path segment.
     */
    public static void getMasters(String[] names, final ResponseCallback responseCallback) {
        SakashoSystem.getLogger();
        try {
            Validator.validateStrings(names);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append("/v2/master").append('/').append(UrlEncoder.encode(names, ","));
        new SakashoHttpRequest().withPath(buf.toString()).send(new CookedResponseDelegate(responseCallback));
    }

    public static void getMaster(String fileName, int version, final ResponseCallback responseCallback) {
        try {
            // Rejects a null or empty file name; the version is appended unchecked, giving
            // /v2/master/{encoded name}/3 for version 3.
            Validator.validateString(fileName);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append("/v2/master");
        buf.append('/').append(UrlEncoder.encode(fileName));
        buf.append('/').append(version);
        new SakashoHttpRequest().withPath(buf.toString()).send(new CookedResponseDelegate(responseCallback));
    }

    public static void getMasterVersions(final String fileName, final int[] versions,
                                         final ResponseCallback responseCallback) {
        try {
            Validator.validateString(fileName);
            // Only the array itself is checked, null or empty; negative version numbers pass.
            Validator.validateIntegers(versions);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append("/v3/master");
        buf.append('/').append(UrlEncoder.encode(fileName)).append('/');

        // A comma goes before every element except the first, so [1, 2, 5] ends the path with
        // /1,2,5.
        for (int i = 0; i < versions.length; ++i) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append(versions[i]);
        }

        final SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * スケジュール情報を取得する
     */
    public static void getSchedules(final Integer flag, final ResponseCallback responseCallback) {
        StringBuilder buf = new StringBuilder();
        buf.append("/v1/schedules");
        // A null flag sends no query; flag 4 adds ?label=4.
        if (flag != null) {
            buf.append("?label=").append(flag.intValue());
        }
        final SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }
}
