/*
 * Builds paths under /v1/regular_ranking/categories for the category list, per-category rankings,
 * a user's entries and the ranks around a user. Each path is sent through SakashoHttpRequest, with
 * CookedResponseDelegate wrapping the callback. String ids are checked with
 * Validator.validateString, and a failure there becomes ILLEGAL_ARGUMENT with no request made. Ids
 * that pass go through UrlEncoder.encode before joining the path, while numeric paging and range
 * values are appended as given.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public class RegularRankingApi {

    private static final String logTag = RegularRankingApi.class.getSimpleName();

    private RegularRankingApi() {}

    /**
     * 定期ランキングのカテゴリ一覧を取得します。
     * @param page ページ数
     * @param perPage 1 ページあたりのデータ件数
     * @param callback 処理結果などの通知先
     */
    public static void getCategories(int page, int perPage, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/regular_ranking/categories");
        path.append("?page=").append(page);
        path.append("&ipp=").append(perPage);

        new SakashoHttpRequest()
                .withPath(path.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * 定期ランキングのカテゴリ内のデータ一覧を取得します。
     * @param categoryId カテゴリID
     * @param sortType ソートタイプ (0 : デフォルト, 1 : 昇順, 2 : 降順)
     * @param page ページ数
     * @param perPage 1 ページあたりのデータ件数
     * @param callback 処理結果などの通知先
     */
    public static void getCategoryRanking(String categoryId, int sortType, int page, int perPage, ResponseCallback callback) {
        // validateString signals a bad id by throwing IllegalArgumentException, which is turned
        // into an ILLEGAL_ARGUMENT callback error.
        try {
            Validator.validateString(categoryId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/regular_ranking/categories/").append(UrlEncoder.encode(categoryId));

        String sortParam;
        // sortType maps 0, 1 and 2 to default, asc and desc, and any other value gives
        // ILLEGAL_ARGUMENT. This check runs after the id check, so a bad id is reported first, and
        // either failure ends the call before any request.
        if (sortType == 0) {
            sortParam = "default";
        } else if (sortType == 1) {
            sortParam = "asc";
        } else if (sortType == 2) {
            sortParam = "desc";
        } else {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        path.append("?page=").append(page);
        path.append("&ipp=").append(perPage);
        // For sortType 2, page 1 and perPage 50, the query is
        // ?page=1&ipp=50&sort_by_target_id=desc.
        path.append("&sort_by_target_id=").append(sortParam);

        new SakashoHttpRequest()
                .withPath(path.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * 定期ランキングのカテゴリ内のユーザーデータ一覧を取得します。
     * @param categoryId カテゴリID
     * @param userId ユーザID
     * @param page ページ数
     * @param perPage 1 ページあたりのデータ件数
     * @param callback 処理結果などの通知先
     */
    public static void getCategoryUserRanking(String categoryId, String userId, int page, int perPage, ResponseCallback callback) {
        try {
            Validator.validateString(categoryId);
            // Both ids must pass. Either one failing gives the same ILLEGAL_ARGUMENT, with nothing
            // saying which id failed.
            Validator.validateString(userId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/regular_ranking/categories/").append(UrlEncoder.encode(categoryId))
                .append("/").append(UrlEncoder.encode(userId));

        path.append("?page=").append(page);
        path.append("&ipp=").append(perPage);

        new SakashoHttpRequest()
                .withPath(path.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * カテゴリ内の周辺の順位リストを取得します。
     * @param categoryId カテゴリID
     * @param userId ユーザID
     * @param from 取得範囲の from
     * @param to 取得範囲の to
     * @param aroundUserId プレイヤーID (null の場合は指定しません)
     * @param callback 処理結果などの通知先
     */
    public static void getCategoryAroundRanking(String categoryId, String userId, int from, int to, Integer aroundUserId, ResponseCallback callback) {
        try {
            Validator.validateString(categoryId);
            Validator.validateString(userId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/regular_ranking/categories/").append(UrlEncoder.encode(categoryId))
                .append("/").append(UrlEncoder.encode(userId))
                .append("/around");

        path.append("?from=").append(from);
        path.append("&to=").append(to);

        // aroundUserId is an Integer so that it can be omitted. Null leaves player_id out, while 5
        // appends &player_id=5 after from and to.
        if (aroundUserId != null) {
            path.append("&player_id=").append(aroundUserId);
        }

        new SakashoHttpRequest()
                .withPath(path.toString())
                .send(new CookedResponseDelegate(callback));
    }

}
