/*
 * Builds request paths for the /v1/login_bonuses endpoints and sends each one through a
 * CookedResponseDelegate that wraps the caller's callback. Paging values go in the query string as
 * page and ipp. Bonus IDs are joined with commas into a single path segment. The two methods that
 * take ID arrays validate them first; on failure they report ILLEGAL_ARGUMENT to the callback and
 * send nothing.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

/**
 * /v1/login_bonuses系のAPIラッパー
 */
public final class LoginBonusApi {

    /**
     * ログインボーナス一覧を取得する<br>
     * @param page 要求するページの位置
     * @param perPage 1ページあたりに含まれるアイテム数
     * @param handler リクエストの完了またはエラーを通知するコールバック
     */
    public static void getLoginBonuses(int page, int perPage, final ResponseCallback handler) {
        StringBuilder pathStr = new StringBuilder();
        pathStr.append("/v1/login_bonuses");
        // Example: page 2 and perPage 20 give /v1/login_bonuses?page=2&ipp=20.
        pathStr.append("?page="); pathStr.append(page);
        pathStr.append("&ipp="); pathStr.append(perPage);
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(pathStr.toString());
        request.send(new CookedResponseDelegate(handler));
    }

    /**
     * ログインボーナスの詳細情報を取得<br>
     * @param id ログインボーナスのID
     * @param unshift trueの場合はstart=headを付与する
     * @param page 要求するページの位置
     * @param perPage 1ページあたりに含まれるアイテム数
     * @param handler リクエストの完了またはエラーを通知するコールバック
     */
    public static void getLoginBonusDetail(int id, boolean unshift, int page, int perPage, final ResponseCallback handler) {
        StringBuilder pathStr = new StringBuilder();
        pathStr.append("/v1/login_bonuses");
        pathStr.append('/'); pathStr.append(id);
        pathStr.append("?page="); pathStr.append(page);
        pathStr.append("&ipp="); pathStr.append(perPage);
        // start=head is appended last: id 5, page 1 and perPage 10 with unshift give
        // /v1/login_bonuses/5?page=1&ipp=10&start=head.
        if (unshift) {
            pathStr.append('&');
            pathStr.append("start=head");
        }
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(pathStr.toString());
        request.send(new CookedResponseDelegate(handler));
    }

    /**
     * /v1/login_bonuses へリクエストを送る<br>
     * @param handler リクエストの完了またはエラーを通知するコールバック
     */
    public static void getLatestLoginBonus(final ResponseCallback handler) {
        // Uses the same base path as getLoginBonuses, but with method 1 and no query string or
        // body.
        SakashoHttpRequest request = new SakashoHttpRequest()
            .withPath("/v1/login_bonuses").withMethod(1);
        request.send(new CookedResponseDelegate(handler));
    }

    /**
     * ログインボーナスのステータスを取得<br>
     * @param ids ログインボーナスのID
     * @param handler リクエストの完了またはエラーを通知するコールバック
     */
    public static void getLoginBonusStatus(int[] ids, final ResponseCallback handler) {
        // Validation runs before any path is built, so a rejected array produces no request.
        try {
            Validator.validateIntegers(ids);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(handler, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder pathStr = new StringBuilder();
        pathStr.append("/v1/login_bonuses/");
        // IDs are joined without a trailing comma, so {3, 7} gives /v1/login_bonuses/3,7/status.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                pathStr.append(',');
            }
            pathStr.append(ids[i]);
        }
        pathStr.append("/status");
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(pathStr.toString());
        request.send(new CookedResponseDelegate(handler));
    }

    /**
     * ログインボーナスの配信<br>
     * @param ids ログインボーナスのID
     * @param handler リクエストの完了またはエラーを通知するコールバック
     */
    public static void claimLoginBonuses(int[] ids, final ResponseCallback handler) {
        try {
            Validator.validateIntegers(ids);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(handler, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder pathStr = new StringBuilder();
        pathStr.append("/v1/login_bonuses/");
        // Joins the IDs the same way as getLoginBonusStatus, but drops the /status suffix and uses
        // method 1, so {3, 7} gives /v1/login_bonuses/3,7.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                pathStr.append(',');
            }
            pathStr.append(ids[i]);
        }
        SakashoHttpRequest request = new SakashoHttpRequest()
            .withPath(pathStr.toString()).withMethod(1);
        request.send(new CookedResponseDelegate(handler));
    }
}
