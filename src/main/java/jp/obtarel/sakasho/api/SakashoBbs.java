/*
 * Static facade for bulletin-board requests that read, create, update, mark and delete threads and
 * comments. Every method follows one pattern: draw a sequence number, wrap the caller's callbacks
 * in a ResultCallbackAdapter tagged with it, forward the arguments to the matching BbsApi call and
 * return a SakashoAPICallContext carrying the same number. Methods that take a criteria or info
 * object check it for null first. On null they report ILLEGAL_ARGUMENT through ErrorSender to the
 * same adapter and return the context without calling BbsApi. ThreadOrder and CommentOrder hold
 * the int codes used for sort keys and directions.
 */
package jp.obtarel.sakasho.api;

import unnamed.ResponseCallback;
import unnamed.BbsApi;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.ResultCallbackAdapter;

public class SakashoBbs {
  /**
   * Private constructor; only static members are used.
   */
  private SakashoBbs() {}

  /**
   * Sort key and direction are independent ints: KEY_THREAD_SCORE with ORDER_DESC passes 3 and 0
   * to getThreads. Descending is 0 and ascending is 1, so a direction left at 0 means descending.
   */
  public static class ThreadOrder {
    /** 昇順 */
    public static final int ORDER_ASC = 1;
    /** 降順 */
    public static final int ORDER_DESC = 0;

    /** 最終コメント書き込み日時順 */
    public static final int KEY_LAST_COMMENT_WRITTEN_AT = 0;
    /** 最終コメント更新日時順 */
    public static final int KEY_LAST_COMMENT_UPDATED_AT = 1;
    /** スレッド作成日時順 */
    public static final int KEY_THREAD_CREATED_AT = 2;
    /** スレッドスコア順 */
    public static final int KEY_THREAD_SCORE = 3;
  }

  /**
   * Same direction codes as ThreadOrder, used for the sortOrder argument of getThreadComments.
   */
  public static class CommentOrder {
    /** 昇順 */
    public static final int ORDER_ASC = 1;
    /** 降順 */
    public static final int ORDER_DESC = 0;
  }

  /** コメント番号を指定してコメントを取得します。
   *
   * @param threadId スレッドID
   * @param commentIndex コメント番号
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext getThreadCommentRecord(int threadId, int commentIndex, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    // Nothing is checked here; threadId and commentIndex go straight to BbsApi.getComment.
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    BbsApi.getComment(
            threadId,
            commentIndex,
            new ResultCallbackAdapter(onSuccess, onError, uniqueId)
    );
    return ctx;
  }

  /** スレッドのコメントを取得します。
   *
   * criteriaがnullの場合はエラーとして通知します。
   *
   * @param threadId スレッドID
   * @param criteria コメントの検索条件
   * @param sortOrder ソート順 ({@link CommentOrder})
   * @param page ページ番号
   * @param ipp 1ページあたりの件数
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext getThreadComments(int threadId, SakashoBbsCommentCriteria criteria, int sortOrder, int page, int ipp, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    // The adapter is built before the null check so that even the argument error reaches it under
    // this call's sequence number.
    ResultCallbackAdapter cb = new ResultCallbackAdapter(onSuccess, onError, uniqueId);

    // Instead of throwing, this reports ILLEGAL_ARGUMENT through ErrorSender with null as the last
    // argument and returns the context without contacting BbsApi.
    if (criteria == null) {
      ErrorSender.sendError((ResponseCallback) cb, ErrorCode.ILLEGAL_ARGUMENT, null);
      return ctx;
    }

    // Only the writer id is taken from the criteria. sortOrder expects a CommentOrder code, and
    // page and ipp are passed on unchanged.
    BbsApi.getComments(
            threadId,
            criteria.getWriterId(),
            sortOrder,
            page,
            ipp,
            cb
    );
    return ctx;
  }

  /** コメントのマークを取得します。
   *
   * @param threadId スレッドID
   * @param commentIndex コメント番号
   * @param markType マークの種類
   * @param page ページ番号
   * @param ipp 1ページあたりの件数
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext getThreadCommentMarks(int threadId, int commentIndex, int markType, int page, int ipp, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    // Same identifying arguments as markThreadComment plus paging, all forwarded without range
    // checks.
    BbsApi.getCommentMarks(
            threadId,
            commentIndex,
            markType,
            page,
            ipp,
            new ResultCallbackAdapter(onSuccess, onError, uniqueId)
    );
    return ctx;
  }

  /** 掲示板のスレッドを取得します。
   *
   * criteriaがnullの場合はエラーとして通知します。
   *
   * @param criteria スレッドの検索条件
   * @param sortKey ソートキー ({@link ThreadOrder})
   * @param sortOrder ソート順 ({@link ThreadOrder})
   * @param page ページ番号
   * @param ipp 1ページあたりの件数
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext getThreads(SakashoBbsThreadCriteria criteria, int sortKey, int sortOrder, int page, int ipp, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    ResultCallbackAdapter cb = new ResultCallbackAdapter(onSuccess, onError, uniqueId);

    // A null criteria ends here on the same ILLEGAL_ARGUMENT path as getThreadComments, so getOp
    // and the other getters are never called on null.
    if (criteria == null) {
      ErrorSender.sendError((ResponseCallback) cb, ErrorCode.ILLEGAL_ARGUMENT, null);
      return ctx;
    }

    // The criteria supplies three values: op as a CriteriaOp code (AND 0, OR 1), the owner id and
    // the group. sortKey and sortOrder take ThreadOrder codes.
    BbsApi.getThreads(
            criteria.getOp(),
            criteria.getThreadOwnerId(),
            criteria.getThreadGroup(),
            sortKey,
            sortOrder,
            page,
            ipp,
            cb
    );
    return ctx;
  }

  /** スレッドを作成します。
   *
   * infoがnullの場合はエラーとして通知します。
   *
   * @param info スレッド作成に必要なデータ群
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext createThread(SakashoBbsThreadInfo info, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    // Created ahead of the info check, as in the other null-checked methods, so the error carries
    // this call's id.
    ResultCallbackAdapter cb = new ResultCallbackAdapter(onSuccess, onError, uniqueId);

    if (info == null) {
      ErrorSender.sendError((ResponseCallback) cb, ErrorCode.ILLEGAL_ARGUMENT, null);
      return ctx;
    }

    // postThread takes these values by position, so the getter order here has to match its
    // parameter order. If two neighbouring values of the same type were swapped, the compiler
    // would not catch it.
    BbsApi.postThread(
            info.getTitle(),
            info.getDetail(),
            info.getThreadGroup(),
            info.getExtra(),
            info.getMinCommentBytes(),
            info.getMaxCommentBytes(),
            info.getMaxComments(),
            info.getExpireDays(),
            info.getThreadScore(),
            info.getReadPlayerIds(),
            info.getWritePlayerIds(),
            info.getUpdatePlayerIds(),
            cb
    );
    return ctx;
  }

  /** スレッドにコメントを投稿します。
   *
   * infoがnullの場合はエラーとして通知します。
   *
   * @param threadId スレッドID
   * @param info コメント情報
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext createThreadComment(int threadId, SakashoBbsCommentInfo info, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    ResultCallbackAdapter cb = new ResultCallbackAdapter(onSuccess, onError, uniqueId);

    // Null info is reported as ILLEGAL_ARGUMENT; threadId itself is not validated.
    if (info == null) {
      ErrorSender.sendError((ResponseCallback) cb, ErrorCode.ILLEGAL_ARGUMENT, null);
      return ctx;
    }

    // Content, nickname, extra, reply target and the getSage value all come from info; threadId is
    // the only value taken directly from the parameters.
    BbsApi.postComment(
            threadId,
            info.getContent(),
            info.getNickname(),
            info.getExtra(),
            info.getReplyTo(),
            info.getSage(),
            cb
    );
    return ctx;
  }

  /** スレッドの情報を更新します。
   *
   * infoがnullの場合はエラーとして通知します。
   *
   * @param threadId スレッドID
   * @param info スレッド情報
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext updateThread(int threadId, SakashoBbsThreadInfo info, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    ResultCallbackAdapter cb = new ResultCallbackAdapter(onSuccess, onError, uniqueId);

    if (info == null) {
      ErrorSender.sendError((ResponseCallback) cb, ErrorCode.ILLEGAL_ARGUMENT, null);
      return ctx;
    }

    // Same field list and order as createThread, with threadId in front, so a change to the thread
    // fields sent here has to be made in both calls.
    BbsApi.updateThread(
            threadId,
            info.getTitle(),
            info.getDetail(),
            info.getThreadGroup(),
            info.getExtra(),
            info.getMinCommentBytes(),
            info.getMaxCommentBytes(),
            info.getMaxComments(),
            info.getExpireDays(),
            info.getThreadScore(),
            info.getReadPlayerIds(),
            info.getWritePlayerIds(),
            info.getUpdatePlayerIds(),
            cb
    );
    return ctx;
  }

  /** スレッド内のコメントを更新します。
   *
   * infoがnullの場合はエラーとして通知します。
   *
   * @param threadId スレッドID
   * @param commentIndex コメント番号
   * @param info スレッドコメントのデータ群
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext updateThreadComment(int threadId, int commentIndex, SakashoBbsCommentInfo info, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    ResultCallbackAdapter cb = new ResultCallbackAdapter(onSuccess, onError, uniqueId);

    if (info == null) {
      ErrorSender.sendError((ResponseCallback) cb, ErrorCode.ILLEGAL_ARGUMENT, null);
      return ctx;
    }

    // Mirrors createThreadComment's argument list, with commentIndex inserted after threadId to
    // name the comment being replaced.
    BbsApi.updateComment(
            threadId,
            commentIndex,
            info.getContent(),
            info.getNickname(),
            info.getExtra(),
            info.getReplyTo(),
            info.getSage(),
            cb
    );
    return ctx;
  }

  /** コメントにマークします。
   *
   * @param threadId スレッドID
   * @param commentIndex コメント番号
   * @param markType マークの種類
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext markThreadComment(int threadId, int commentIndex, int markType, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    // With no object to null-check, the request always goes to BbsApi.addMark, and markType is
    // passed through unchanged.
    BbsApi.addMark(
            threadId,
            commentIndex,
            markType,
            new ResultCallbackAdapter(onSuccess, onError, uniqueId)
    );
    return ctx;
  }

  /** コメントのマークを外します。
   *
   * @param threadId スレッドID
   * @param commentIndex コメント番号
   * @param markType マークの種類
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext unmarkThreadComment(int threadId, int commentIndex, int markType, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    // Counterpart of markThreadComment with identical arguments, routed to BbsApi.removeMark.
    BbsApi.removeMark(
            threadId,
            commentIndex,
            markType,
            new ResultCallbackAdapter(onSuccess, onError, uniqueId)
    );
    return ctx;
  }

  /** スレッドを削除します。
   *
   * @param threadId スレッドID
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext deleteThread(int threadId, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    // As in the other methods without an info or criteria argument, nothing is validated locally
    // before the request.
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    BbsApi.deleteThread(
            threadId,
            new ResultCallbackAdapter(onSuccess, onError, uniqueId)
    );
    return ctx;
  }

  /** スレッド内のコメントを削除します。
   *
   * @param threadId スレッドID
   * @param commentIndex コメント番号
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext deleteThreadComment(int threadId, int commentIndex, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    // threadId and commentIndex together identify the comment, as in getThreadCommentRecord.
    BbsApi.deleteComment(
            threadId,
            commentIndex,
            new ResultCallbackAdapter(onSuccess, onError, uniqueId)
    );
    return ctx;
  }

}
