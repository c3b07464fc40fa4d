/*
 * Builds request paths under /v1/rankings and sends them through SakashoHttpRequest. Each response
 * passes through CookedResponseDelegate, so the callback receives the converted body. The read
 * calls never set a method. postScore sends a converted JSON body with method code 1, and
 * getRankingRewards uses method code 2. Only the type argument is checked; ids, ranges and page
 * values go into the path as given.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingApi {

    private static final String logTag = RankingApi.class.getSimpleName();

    private RankingApi() {}

    /**
     * ランキング一覧を取得します。
     * @param callback 処理結果などの通知先
     */
    public static void getRankings(ResponseCallback callback) {
        new SakashoHttpRequest()
                .withPath("/v1/rankings")
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * 指定した ID のランキングを取得します。
     * @param id ランキング ID
     * @param callback 処理結果などの通知先
     */
    public static void getRanking(int id, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        // The id is appended as a decimal int, so id 42 gives /v1/rankings/42.
        path.append("/v1/rankings/").append(id);
        new SakashoHttpRequest()
                .withPath(path.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * 周辺の順位リストを取得します。
     * @param id ランキング ID
     * @param type ランキング種類 (0: 全ユーザ, 1: 友達のみ。それ以外はエラー)
     * @param from 取得範囲の from
     * @param to 取得範囲の to
     * @param callback 処理結果などの通知先
     */
    public static void getRankingAround(int id, int type, int from, int to, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/rankings/").append(id).append("/rank");
        // Type 0 selects all users and type 1 friends only. For id 7, type 1, from 1 and to 10,
        // the path is /v1/rankings/7/rank/friend_around?from=1&to=10. Any other type is reported
        // through sendError and no request is made.
        if (type == 0) {
            path.append("/around");
        } else if (type == 1) {
            path.append("/friend_around");
        } else {
            ErrorSender.sendError(callback, "Type is not allowed: " + type);
            return;
        }
        path.append("?from=").append(from);
        path.append("&to=").append(to);
        new SakashoHttpRequest()
                .withPath(path.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * 上位の順位リストをページ単位で取得します。
     * @param id ランキング ID
     * @param type ランキング種類 (0: 全ユーザ, 1: 友達のみ。それ以外はエラー)
     * @param page ページ数
     * @param perPage 1 ページあたりのデータ件数
     * @param callback 処理結果などの通知先
     */
    public static void getRankingTop(int id, int type, int page, int perPage, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/rankings/").append(id).append("/rank");
        if (type == 0) {
            path.append("/top");
        } else if (type == 1) {
            path.append("/friend_top");
        } else {
            ErrorSender.sendError(callback, "Type is not allowed: " + type);
            return;
        }
        // The page size is sent as ipp. Id 3, type 0, page 2 and perPage 20 give
        // /v1/rankings/3/rank/top?page=2&ipp=20.
        path.append("?page=").append(page);
        path.append("&ipp=").append(perPage);
        new SakashoHttpRequest()
                .withPath(path.toString())
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * スコアを送信します。
     * @param id ランキング ID
     * @param score スコア
     * @param extra 追加情報 (null の場合は送信しません)
     * @param callback 処理結果などの通知先
     */
    public static void postScore(int id, double score, String extra, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        // The score is posted to the same path that getRanking reads.
        path.append("/v1/rankings/").append(id);

        JSONObject json = new JSONObject();
        try {
            // The score is sent as a double. When extra is null it is left out of the JSON
            // entirely rather than sent as null.
            json.put("score", score);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            // A JSON failure is reported with a fixed message rather than the exception text.
            ErrorSender.sendError(callback, "System error");
            return;
        }

        new SakashoHttpRequest()
                .withPath(path.toString())
                .withMethod(1)
                .withBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    public static void getRankingRewards(int id, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/rankings/").append(id).append("/rewards");

        new SakashoHttpRequest()
                .withPath(path.toString())
                .withMethod(2)
                .send(new CookedResponseDelegate(callback));
    }

}
