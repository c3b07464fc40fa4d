/*
 * Builds the request paths, query strings and JSON bodies for the bulletin-board endpoints under
 * /v1/bbs. Each one is sent as a SakashoHttpRequest, and the response reaches the caller's
 * ResponseCallback through a CookedResponseDelegate. Public methods check ids and int option codes
 * first, using threadPath and commentPath for the shared path prefixes. Bad input is reported
 * through ErrorSender as ILLEGAL_ARGUMENT instead of being thrown, and no request is sent in that
 * case. Thread writes share buildThreadBody and comment writes share buildCommentBody, so posting
 * and updating produce the same body layout.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掲示板関連のAPIの実装
 */
public class BbsApi {
    private static final String TAG = BbsApi.class.getSimpleName();

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private BbsApi() {
        // private constructor
    }

    /**
     * Zero counts as a valid id; only negative values such as -1 are rejected.
     */
    private static boolean isValidId(int i) {
        return i >= 0;
    }

    /**
     * Same rule as isValidId, applied to mark type indexes: 0 and above pass.
     */
    private static boolean isValidIndex(int index) {
        return index >= 0;
    }

    /**
     * Creates base URL of thread.
     *
     * @param threadId Thread ID.
     */
    private static StringBuilder threadPath(int threadId) throws IllegalArgumentException {
        // A negative id throws here, and every caller catches it and turns it into an
        // ILLEGAL_ARGUMENT callback.
        if (!isValidId(threadId)) {
            throw new IllegalArgumentException();
        }

        StringBuilder buf = new StringBuilder();
        // Returns the builder, not a string, so callers can append sub-paths or a query; threadId
        // 12 gives /v1/bbs/threads/12.
        buf.append("/v1/bbs").append("/threads/").append(threadId);
        return buf;
    }

    /**
     * Creates base URL of comment.
     *
     * @param threadId  Thread ID.
     * @param commentId Comment ID.
     */
    private static StringBuilder commentPath(int threadId, int commentId) throws IllegalArgumentException {
        // If either id is negative, the whole path is rejected.
        if (!(isValidId(threadId) && isValidId(commentId))) {
            throw new IllegalArgumentException();
        }

        StringBuilder buf = new StringBuilder();
        // threadId 12 and commentId 5 give /v1/bbs/threads/12/comments/5.
        buf.append("/v1/bbs").append("/threads/").append(threadId).append("/comments/").append(commentId);
        return buf;
    }

    /**
     * コメントの情報を取得する
     *
     * @param threadId  コメントが所属する掲示板ID
     * @param commentId 取得対象になるコメントのID
     */
    public static void getComment(int threadId, int commentId, final ResponseCallback responseCallback) {
        StringBuilder buf;

        try {
            // Invalid ids end the call here with an error callback, before any request object
            // exists.
            buf = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // Only the path is set, as in the other read calls in this class; the write calls also add
        // withMethod and a body.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * コメントの一覧を取得する
     *
     * @param threadId             コメント取得対象となる掲示板ID
     * @param filterByWriterId     投稿者IDで絞り込み条件。0の場合は絞り込まない。
     * @param sortByCreatedAtOrder 作成日時でのソート順 0:降順, 1:昇順
     * @param page                 一覧取得開始位置
     * @param ipp                  一覧取得件数
     */
    public static void getComments(int threadId, int filterByWriterId, int sortByCreatedAtOrder,
                                   int page, int ipp, final ResponseCallback responseCallback) {
        StringBuilder buf;

        try {
            // The list query is appended to the thread's own path, not to a comments sub-path.
            buf = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // page and ipp are appended unchecked, so zero or negative values go out as given.
        // Example: thread 12, page 2, ipp 20, order 1, writer 7 gives
        // /v1/bbs/threads/12?page=2&ipp=20&sort_order=asc&writer_id=7.
        buf.append("?page=").append(page)
            .append("&ipp=").append(ipp)
            .append("&sort_order=");

        // Any order other than 0 or 1 aborts here, after the path is built, with an error callback
        // and no request.
        switch (sortByCreatedAtOrder) {
        case 0:
            buf.append("desc");
            break;
        case 1:
            buf.append("asc");
            break;
        default:
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // 0 means no writer filter; any other value, negative ones included, is sent.
        if (filterByWriterId != 0) {
            buf.append("&writer_id=").append(filterByWriterId);
        }

        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * コメントのマーク一覧を取得する
     *
     * @param threadId    コメントが所属する掲示板ID
     * @param commentId   取得対象になるコメントのID
     * @param markType    取得対象になるマークの種類番号
     * @param page        一覧取得開始位置
     * @param ipp         一覧取得件数
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void getCommentMarks(int threadId, int commentId, int markType, int page, int ipp,
                                       final ResponseCallback responseCallback) {
        // Checked before the path is built, so a negative mark type fails without doing any other
        // work.
        if (!isValidIndex(markType)) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder buf;

        try {
            buf = commentPath(threadId, commentId);
            // The mark type becomes a path segment, for example
            // /v1/bbs/threads/12/comments/5/marks/3. Only commentPath inside this try can throw.
            buf.append("/marks").append('/').append(markType);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // The paging query follows the mark segment, as in ...marks/3?page=0&ipp=10; neither value
        // is checked.
        buf.append("?page=").append(page).append("&ipp=").append(ipp);
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * 条件に一致する掲示板の一覧を取得する
     *
     * @param filterOperator   フィルタ演算子 0:and, 1:or
     * @param filterByOwnerId  オーナーIDでフィルタする。0の場合はフィルタしない。
     * @param filterByGroup    掲示板グループでフィルタする。nullの場合はフィルタしない。
     * @param sortBy           ソート対象 0:掲示板の最終コメント投稿日時, 1:掲示板の最終コメント更新日時, 2:掲示板作成日時, 3:掲示板のスコア
     * @param sortOrder        ソート順序 0:降順, 1:昇順
     * @param page             一覧取得開始点
     * @param ipp              一覧取得件数
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void getThreads(int filterOperator, int filterByOwnerId, String filterByGroup,
                                  int sortBy, int sortOrder, int page, int ipp, final ResponseCallback responseCallback) {
        StringBuilder buf = new StringBuilder();
        // Paging and the filter operator always come first; the optional filters, sort_by and
        // sort_order follow in that order.
        buf.append("/v1/bbs/threads").append("?page=").append(page).append("&ipp=").append(ipp)
            .append("&filter_op=");

        // Each of the three switches rejects unknown codes and returns before sending. A bad
        // sortOrder therefore fails even when everything before it was valid.
        switch (filterOperator) {
        case 0:
            buf.append("and");
            break;
        case 1:
            buf.append("or");
            break;
        default:
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // 0 means no owner filter; any other value is sent as is.
        if (filterByOwnerId != 0) {
            buf.append("&filter_by_thread_owner_id=").append(filterByOwnerId);
        }
        // The group is free text, so it is URL-encoded; every other value in this query is an int
        // or a fixed word.
        if (filterByGroup != null) {
            buf.append("&filter_by_thread_group=").append(UrlEncoder.encode(filterByGroup));
        }

        buf.append("&sort_by=");
        // Example: filterOperator 1, owner 0, group null, sortBy 3, sortOrder 0, page 1 and ipp 10
        // give /v1/bbs/threads?page=1&ipp=10&filter_op=or&sort_by=thread_score&sort_order=desc.
        switch (sortBy) {
        case 0:
            buf.append("last_comment_written_at");
            break;
        case 1:
            buf.append("last_comment_updated_at");
            break;
        case 2:
            buf.append("thread_created_at");
            break;
        case 3:
            buf.append("thread_score");
            break;
        default:
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // 0 maps to desc and 1 to asc, the same mapping getComments uses.
        buf.append("&sort_order=");
        switch (sortOrder) {
        case 0:
            buf.append("desc");
            break;
        case 1:
            buf.append("asc");
            break;
        default:
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * 掲示板を投稿する
     *
     * @param title            掲示板のタイトル
     * @param detail           掲示板の概要
     * @param group            掲示板のグルーピング情報（自由入力）
     * @param extra            クライアント側で自由に読み書きできる文字列
     * @param minCommentBytes  書き込まれるコメント文字数の最小サイズ。マイナス指定の場合は有効化しない。
     * @param maxCommentBytes  書き込まれるコメント文字数の最大サイズ。マイナス指定の場合は有効化しない。
     * @param maxComments      コメントの最大書き込み数。マイナス指定の場合は有効化しない。
     * @param expireDays       投稿日時から有効と見做す日数。マイナス指定の場合は有効化しない。
     * @param threadScore      掲示板スコア
     * @param readPlayerIds    読み込みを許可するユーザIDの一覧。nullまたは空の場合は送信しない。
     * @param writePlayerIds   書き込みを許可するユーザIDの一覧。nullまたは空の場合は送信しない。
     * @param updatePlayerIds  更新を許可するユーザIDの一覧。nullまたは空の場合は送信しない。
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void postThread(String title, String detail, String group, String extra,
                                  int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays,
                                  int threadScore, int[] readPlayerIds, int[] writePlayerIds, int[] updatePlayerIds,
                                  final ResponseCallback responseCallback) {
        // titleは入力必須なのでnullはエラー
        if (title == null) {
            // Other null fields are not errors; buildThreadBody simply leaves them out of the
            // body.
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // A new thread has no id yet, so the path is the thread collection and threadPath is not
        // used.
        StringBuilder buf = new StringBuilder().append("/v1/bbs/threads");
        JSONObject json;

        try {
            // Uses the same builder as updateThread; a null title cannot reach it here because of
            // the check above.
            json = buildThreadBody(title, detail, group, extra, minCommentBytes,
                    maxCommentBytes, maxComments, expireDays, threadScore, readPlayerIds, writePlayerIds, updatePlayerIds);
        } catch (JSONException e) {
            // ここに到達することはない
            ErrorSender.sendError(responseCallback, "System error");
            return;
        }

        // Sent with method code 1 and the JSON text as the body; updateThread uses code 2 on the
        // thread's own path instead.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString())
            .withMethod(1)
            .withBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Builds thread-related JSON object.
     */
    private static JSONObject buildThreadBody(String title, String detail, String group, String extra,
                                              int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays,
                                              int threadScore, int[] readPlayerIds, int[] writePlayerIds, int[] updatePlayerIds)
        throws JSONException {
        // A key is added only for a value the caller set, which lets updateThread send a partial
        // change. Null strings, negative limits and null or empty id arrays are all omitted.
        JSONObject o = new JSONObject();

        if (title != null) {
            o.put("title", title);
        }
        if (detail != null) {
            o.put("detail", detail);
        }
        if (group != null) {
            o.put("thread_group", group);
        }
        if (extra != null) {
            o.put("extra", extra);
        }
        // Negative means disabled and is left out, while 0 is a real value and is sent.
        // minCommentBytes -1 omits min_comment_bytes; 0 sends it as 0.
        if (minCommentBytes >= 0) {
            o.put("min_comment_bytes", minCommentBytes);
        }
        if (maxCommentBytes >= 0) {
            o.put("max_comment_bytes", maxCommentBytes);
        }
        if (maxComments >= 0) {
            o.put("max_comments", maxComments);
        }
        if (expireDays >= 0) {
            o.put("expire_days", expireDays);
        }
        // The score has no unset value, so it is always included, and every updateThread body
        // carries one as well.
        o.put("thread_score", threadScore);

        // Ids are copied in array order with duplicates kept; an empty array is treated the same
        // as null.
        if (readPlayerIds != null && readPlayerIds.length > 0) {
            JSONArray a = new JSONArray();
            for (int id : readPlayerIds) {
                a.put(id);
            }
            o.put("read_player_ids", a);
        }
        if (writePlayerIds != null && writePlayerIds.length > 0) {
            JSONArray a = new JSONArray();
            for (int id : writePlayerIds) {
                a.put(id);
            }
            o.put("write_player_ids", a);
        }
        if (updatePlayerIds != null && updatePlayerIds.length > 0) {
            JSONArray a = new JSONArray();
            for (int id : updatePlayerIds) {
                a.put(id);
            }
            o.put("update_player_ids", a);
        }

        return o;
    }

    /**
     * コメントを投稿する
     *
     * @param threadId         コメントを投稿する掲示板ID
     * @param content          投稿するコメントの内容
     * @param nickname         コメントに付加するニックネーム
     * @param extra            オプションで付加するextra
     * @param replyToCommentId 返信するコメントID
     * @param sageChecked      sage
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void postComment(int threadId, String content, String nickname, String extra
        , int replyToCommentId, boolean sageChecked, final ResponseCallback responseCallback) {
        // Checked before the thread id; both failures produce the same ILLEGAL_ARGUMENT error.
        if (content == null) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder buf;

        try {
            // Comments are posted to the thread path itself, for example /v1/bbs/threads/12.
            buf = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject json;

        try {
            // content is non-null at this point, so the body always contains a content key.
            json = buildCommentBody(content, nickname, extra, replyToCommentId, sageChecked);
        } catch (JSONException e) {
            // ここに到達することはない
            ErrorSender.sendError(responseCallback, "System error");
            return;
        }

        // Method code 1, the same as postThread.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString())
            .withMethod(1)
            .withBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Builds comment-related JSON object.
     */
    private static JSONObject buildCommentBody(String content, String nickname, String extra,
                                               int replyToCommentId, boolean sageChecked) throws JSONException {
        // Shared by postComment and updateComment; of the three strings, only non-null ones are
        // added.
        JSONObject o = new JSONObject();

        if (content != null) {
            o.put("content", content);
        }
        if (nickname != null) {
            o.put("nickname", nickname);
        }
        if (extra != null) {
            o.put("extra", extra);
        }
        // 0 means not a reply and is omitted, so replyToCommentId 5 sends reply_to 5. Negative
        // values are sent as given.
        if (replyToCommentId != 0) {
            o.put("reply_to", replyToCommentId);
        }

        // sage is a primitive boolean, so it is always present, and an update that passes false
        // sends false.
        o.put("sage", sageChecked);
        return o;
    }

    /**
     * 既に存在する掲示板の情報を更新する
     *
     * @param threadId         更新対象の掲示板ID
     * @param newTitle         更新後の掲示板のタイトル。nullの場合は更新しない。
     * @param newDetail        更新後の掲示板の概要。nullの場合は更新しない。
     * @param newGroup         更新後の掲示板のグルーピング情報（自由入力）
     * @param extra            更新先のクライアント側で自由に読み書きできる文字列。nullの場合は更新しない。
     * @param minCommentBytes  更新後の書き込まれるコメント文字数の最小サイズ。マイナス指定の場合は有効化しない。
     * @param maxCommentBytes  更新後の書き込まれるコメント文字数の最大サイズ。マイナス指定の場合は有効化しない。
     * @param maxComments      更新後のコメントの最大書き込み数。マイナス指定の場合は有効化しない。
     * @param expireDays       更新後の投稿日時から有効と見做す日数。マイナス指定の場合は有効化しない。
     * @param threadScore      更新後の掲示板スコア
     * @param readPlayerIds    読み込みを許可するユーザIDの一覧。nullまたは空の場合は送信しない。
     * @param writePlayerIds   書き込みを許可するユーザIDの一覧。nullまたは空の場合は送信しない。
     * @param updatePlayerIds  更新を許可するユーザIDの一覧。nullまたは空の場合は送信しない。
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void updateThread(int threadId, String newTitle, String newDetail, String newGroup, String extra,
                                    int minCommentBytes, int maxCommentBytes, int maxComments, int expireDays, int threadScore,
                                    int[] readPlayerIds, int[] writePlayerIds, int[] updatePlayerIds,
                                    final ResponseCallback responseCallback) {
        // Unlike postThread, no field is required here, so a null title is just left out of the
        // body.
        StringBuilder buf;

        try {
            buf = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject json;

        try {
            json = buildThreadBody(newTitle, newDetail, newGroup, extra, minCommentBytes,
                    maxCommentBytes, maxComments, expireDays, threadScore, readPlayerIds, writePlayerIds, updatePlayerIds);
        } catch (JSONException e) {
            // ここに到達することはない
            ErrorSender.sendError(responseCallback, "System error");
            return;
        }

        // Method code 2 on the thread's own path, where postThread used code 1 on the collection.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString())
            .withMethod(2)
            .withBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * 既に存在するコメントの情報を更新する
     *
     * @param threadId         更新対象のコメントが所属する掲示板ID
     * @param commentId        更新対象になるコメントのID
     * @param newContent       更新後のコメントの内容。nullの場合は更新しない。
     * @param newNickname      更新後のニックネーム。nullの場合は更新しない。
     * @param newExtra         更新後のオプションで付加するextra。nullの場合は更新しない。
     * @param replyToCommentId 更新後の返信するコメントID。0の場合は更新しない。
     * @param sageChecked      更新後のsage
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void updateComment(int threadId, int commentId, String newContent, String newNickname, String newExtra
        , int replyToCommentId, boolean sageChecked, final ResponseCallback responseCallback) {
        StringBuilder buf;

        try {
            // Both ids are checked; a negative commentId fails the same way as a negative
            // threadId.
            buf = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject json;

        try {
            json = buildCommentBody(newContent, newNickname, newExtra, replyToCommentId, sageChecked);
        } catch (JSONException e) {
            // ここに到達することはない
            ErrorSender.sendError(responseCallback, "System error");
            return;
        }

        // Same method code 2 as the other update calls, sent to the comment path.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString())
            .withMethod(2)
            .withBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * コメントにマークをつける
     *
     * @param threadId         コメントが所属する掲示板ID
     * @param commentId        マーク対象になるコメントID
     * @param markTypeIndex    つけるマークの種類
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void addMark(int threadId, int commentId, int markTypeIndex, final ResponseCallback responseCallback) {
        // Adding and removing a mark differ only in the JSON key passed to changeMark.
        changeMark(threadId, commentId, markTypeIndex, "mark_type", responseCallback);
    }

    /**
     * コメントにマークを外す
     *
     * @param threadId         コメントが所属する掲示板ID
     * @param commentId        マークを外す対象になるコメントID
     * @param markTypeIndex    外すマークの種類
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void removeMark(int threadId, int commentId, int markTypeIndex, final ResponseCallback responseCallback) {
        // Uses the "unmark_type" key, with the same path and method as addMark.
        changeMark(threadId, commentId, markTypeIndex, "unmark_type", responseCallback);
    }

    private static void changeMark(int threadId, int commentId, int markTypeIndex, String cmd, final ResponseCallback responseCallback) {
        // Checked before the path is built, so a negative mark type fails immediately.
        if (!isValidIndex(markTypeIndex)) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder buf;

        try {
            buf = commentPath(threadId, commentId);
            // The mark type goes in the body rather than the path, unlike getCommentMarks, which
            // puts it in the path.
            buf.append("/marks");
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject json = new JSONObject();

        try {
            // The body holds a single pair, for example {"mark_type":3} for addMark with index 3
            // or {"unmark_type":3} for removeMark.
            json.put(cmd, markTypeIndex);
        } catch (JSONException e) {
            // ここに到達することは無い
            ErrorSender.sendError(responseCallback, "System error");
            return;
        }

        // Method code 2 on /v1/bbs/threads/{threadId}/comments/{commentId}/marks.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString())
            .withMethod(2)
            .withBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * 既に存在する掲示板を削除する
     *
     * @param threadId         削除対象の掲示板ID
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void deleteThread(int threadId, final ResponseCallback responseCallback) {
        StringBuilder buf;

        try {
            buf = threadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // Method code 3 with no body; the path alone identifies the thread.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString())
            .withMethod(3);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * コメントを削除する
     *
     * @param threadId         コメントが所属する掲示板ID
     * @param commentId        削除対象になるコメントID
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void deleteComment(int threadId, int commentId, final ResponseCallback responseCallback) {
        StringBuilder buf;

        try {
            buf = commentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // Same as deleteThread but on the comment path; a negative id in either position fails
        // before sending.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString())
            .withMethod(3);
        request.send(new CookedResponseDelegate(responseCallback));
    }
}
