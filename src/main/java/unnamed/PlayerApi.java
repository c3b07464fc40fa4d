/*
 * Builds and sends requests for player records: fetching, deleting and searching players, and
 * reading or writing their storage. Player names are validated and put into the path through
 * UrlEncoder with a comma separator, and ID arrays are joined with commas. searchPlayers builds a
 * query string and sends it only when the arguments describe exactly one search form plus a key.
 * Each request wraps the caller's callback in a CookedResponseDelegate, and invalid input is
 * reported as ILLEGAL_ARGUMENT without sending.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

/**
 * /v1/player系のAPIラッパー
 */
public final class PlayerApi {

    /**
     * プレイヤー情報の取得<br>
     * @param playerNames プレイヤーの名前
     * @param requireToken trueの場合はwith_token=1を付与する
     * @param delegate 処理の完了またはエラーの発生を通知するコールバック
     */
    public static void getPlayers(final String[] playerNames, final boolean requireToken, final ResponseCallback delegate) {
        try {
            Validator.validateStrings(playerNames);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append("/v1/player/").append(UrlEncoder.encode(playerNames, ","));
        // with_token is the only query parameter here, which is why it starts with a question
        // mark.
        if (requireToken) {
            path.append("?with_token=1");
        }
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * 複数プレイヤーの独自ストレージの書き込み<br>
     * @param playerNames プレイヤーの名前
     * @param jsonBody リクエストボディとなるJSON文字列
     * @param isPartialWrite 部分更新を行うか
     * @param inventoryIds 独自ストレージデータ項目のID。nullまたは空の場合はパスに含めない
     * @param cdrfToken リクエストに付与するトークン
     * @param delegate 処理の完了またはエラーの発生を通知するコールバック
     */
    public static void updatePlayerInventories(final String[] playerNames, final String jsonBody, final boolean isPartialWrite, final int[] inventoryIds, final String cdrfToken,
                                               final ResponseCallback delegate) {
        try {
            Validator.validateStrings(playerNames);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // jsonBody is not parsed here and is sent exactly as given.
        StringBuilder path = new StringBuilder();
        path.append("/v1/player/").append(UrlEncoder.encode(playerNames, ","));
        // Example: ids {1, 2} add /inventories/1,2 after the names; a null or empty array leaves
        // the path ending at the names.
        if ((inventoryIds != null) && (inventoryIds.length > 0)) {
            path.append('/').append("inventories/");
            for (int i = 0; i < inventoryIds.length; i++) {
                if (i > 0) {
                    path.append(',');
                }
                path.append(inventoryIds[i]);
            }
        }
        // A partial write uses method 2 and a full write uses method 4.
        int method = isPartialWrite ? 2 : 4;
        SakashoHttpRequest request = new SakashoHttpRequest()
            .withPath(path.toString()).withMethod(method).withCdrfToken(cdrfToken).withBody(new CookedRequestBody(jsonBody));
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * 複数プレイヤーの独自ストレージを取得<br>
     * @param playerIds プレイヤーのID。カンマで連結してパスに含める
     * @param playerNames プレイヤーの名前
     * @param delegate 処理の完了またはエラーの発生を通知するコールバック
     */
    public static void getPlayerInventories(final int[] playerIds, final String[] playerNames, final ResponseCallback delegate) {
        StringBuilder path = new StringBuilder();
        try {
            Validator.validateIntegers(playerIds);
            Validator.validateStrings(playerNames);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // IDs come before names: ids {1, 2} give /v1/player/1,2/ followed by the encoded names.
        path.append("/v1/player/");
        for (int i = 0; i< playerIds.length; i++) {
            if (i > 0) {
                path.append(',');
            }
            path.append(playerIds[i]);
        }
        path.append('/').append(UrlEncoder.encode(playerNames, ","));
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * プレイヤーを検索し、その結果のリストを返す<br>
     * query、from/to、startsWithのうちちょうど1つとkeyを指定しない場合はエラーとなる<br>
     * @param key 検索キー
     * @param query 検索クエリ
     * @param from 検索範囲の開始
     * @param to 検索範囲の終了
     * @param startsWith 前方一致検索の文字列
     * @param friendOnly trueの場合はfriend_only=1を付与する
     * @param namespaces 独自ストレージ取得名前空間
     * @param order ソート指定のビットフラグ。1,2はorder_by_key、4,8はorder_by_updated_at
     * @param page リクエストするページ数
     * @param itemPerPage 1ページあたりの件数
     * @param delegate リクエストの完了またはエラーを通知するコールバック
     */
    public static void searchPlayers(final String key, final String query, final Integer from, final Integer to,
            final String startsWith, final boolean friendOnly, final String[] namespaces, final int order, final int page, final int itemPerPage,
            final ResponseCallback delegate) {
        StringBuilder path = new StringBuilder();
        path.append("/v2/player_search");
        path.append("?page="); path.append(page);
        path.append("&ipp="); path.append(itemPerPage);
        // Counts the search forms given. A query, a range with either bound, and startsWith each
        // count once, so from and to together still count as one.
        int arg = 0;
        if (query != null) {
            path.append("&query="); path.append(UrlEncoder.encode(query));
            ++arg;
        }
        if ((from != null) || (to != null)) {
            ++arg;
            if (from != null) {
                path.append("&from="); path.append(from);
            }
            if (to != null) {
                path.append("&to="); path.append(to);
            }
        }
        if (startsWith != null) {
            ++arg;
            path.append("&starts_with="); path.append(UrlEncoder.encode(startsWith));
        }
        // Sending needs a key and exactly one search form. For example, a query plus from gives
        // arg 2 and ends in ILLEGAL_ARGUMENT, and the path built so far is discarded.
        if ((key != null) && (arg == 1)) {
            if (friendOnly) {
                path.append("&friend_only=1");
            }
            path.append("&key="); path.append(UrlEncoder.encode(key));
            // namespaces is added only when the array is non-empty.
            if (namespaces != null && namespaces.length > 0) {
                path.append("&namespaces="); path.append(UrlEncoder.encode(namespaces, ","));
            }
            // Bit 1 takes precedence over bit 2, and bit 4 over bit 8. Order 5 gives
            // order_by_key=1&order_by_updated_at=1, and order 10 gives
            // order_by_key=2&order_by_updated_at=2.
            if ((order & 1) != 0) {
                path.append("&order_by_key=1");
            } else if ((order & 2) != 0) {
                path.append("&order_by_key=2");
            }
            if ((order & 4) != 0) {
                path.append("&order_by_updated_at=1");
            } else if ((order & 8) != 0) {
                path.append("&order_by_updated_at=2");
            }
            SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
            request.send(new CookedResponseDelegate(delegate));
        } else {
            ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
        }
    }

    /**
     * プレイヤー情報の削除<br>
     * @param playerNames プレイヤーの名前
     * @param delegate 処理の完了またはエラーの発生を通知するコールバック
     */
    public static void deletePlayers(final String[] playerNames, final ResponseCallback delegate) {
        try {
            Validator.validateStrings(playerNames);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append("/v1/player/").append(UrlEncoder.encode(playerNames, ","));
        // Uses the same path as getPlayers without the token option, sent with method 3.
        SakashoHttpRequest request = new SakashoHttpRequest()
            .withPath(path.toString()).withMethod(3);
        request.send(new CookedResponseDelegate(delegate));
    }
}
