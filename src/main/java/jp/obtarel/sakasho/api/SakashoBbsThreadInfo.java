/*
 * Holds the settings for one discussion thread as public fields, each paired with a getter and a
 * setter that stores its argument unchanged and returns the same object so calls can be chained.
 * No method reads another field, so the fields are independent and may be set in any order. The
 * class does no checking or copying of its own.
 */
package jp.obtarel.sakasho.api;

public class SakashoBbsThreadInfo {
    /**
     * The three ID arrays stay null until set. A setter keeps the caller's array itself, so later
     * changes the caller makes to that array show through the getter.
     */
    public int[] readPlayerIds;
    public int[] writePlayerIds;
    public int[] updatePlayerIds;
    /**
     * Unlike the limit fields below, the score starts at Java's default of 0, not -1.
     */
    public int threadScore;
    /**
     * The four string fields start as null and accept null or any text unchanged.
     */
    public String detail;
    public String title;
    public String extra;
    public String threadGroup;

    public String getTitle() {
        return title;
    }

    /**
     * Returning this lets setup be one chain. For example, new
     * SakashoBbsThreadInfo().setTitle(t).setMaxComments(100) leaves maxComments at 100 and every
     * other limit at -1.
     */
    public SakashoBbsThreadInfo setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getDetail() {
        return detail;
    }

    public SakashoBbsThreadInfo setDetail(String detail) {
        this.detail = detail;

        return this;
    }

    public String getThreadGroup() {
        return threadGroup;
    }

    public SakashoBbsThreadInfo setThreadGroup(String threadGroup) {
        this.threadGroup = threadGroup;

        return this;
    }

    public String getExtra() {
        return extra;
    }

    public SakashoBbsThreadInfo setExtra(String extra) {
        this.extra = extra;

        return this;
    }

    /**
     * The three comment limits and expireDays start at -1 before any constructor body runs.
     * Nothing here checks ranges, so a negative value, a zero, or a minimum above the maximum is
     * stored as given.
     */
    public int minCommentBytes = -1;
    public int maxCommentBytes = -1;
    public int maxComments = -1;

    public int expireDays = -1;

    public int getMinCommentBytes() {
        return minCommentBytes;
    }

    public SakashoBbsThreadInfo setMinCommentBytes(int minCommentBytes) {
        this.minCommentBytes = minCommentBytes;

        return this;
    }

    public int getMaxCommentBytes() {
        return maxCommentBytes;
    }

    public SakashoBbsThreadInfo setMaxCommentBytes(int maxCommentBytes) {
        this.maxCommentBytes = maxCommentBytes;

        return this;
    }

    /**
     * 最大返信数を取得します。
     * 
     * @return 最大返信数を表す数値
     */
    public int getMaxComments() {
        return maxComments;
    }

    /**
     * 最大返信数を設定します。
     * 
     * @param maxComments 最大返信数を表す数値
     * 
     * @return このオブジェクト自身
     */
    public SakashoBbsThreadInfo setMaxComments(int maxComments) {
        this.maxComments = maxComments;

        return this;
    }

    /**
     * スレッドの有効期間を取得します。
     * 
     * @return 有効期間の日数
     */
    public int getExpireDays() {
        return expireDays;
    }

    /**
     * スレッドの有効期間を設定します。
     * 
     * @param expireDays 有効期間の日数
     * 
     * @return このオブジェクト自身
     */
    public SakashoBbsThreadInfo setExpireDays(int expireDays) {
        this.expireDays = expireDays;

        return this;
    }

    /**
     * スレッドスコアを取得します。
     * 
     * @return スレッドスコア
     */
    public int getThreadScore() {
        return threadScore;
    }

    /**
     * スレッドスコアを設定します。
     * 
     * @param threadScore スレッドスコア
     * 
     * @return このオブジェクト自身
     */
    public SakashoBbsThreadInfo setThreadScore(int threadScore) {
        this.threadScore = threadScore;

        return this;
    }

    /**
     * このスレッドを閲覧できるプレイヤーを制限する場合に閲覧を許可しているプレイヤーIDのリストを取得します。
     * 
     * @return 閲覧プレイヤーID
     */
    public int[] getReadPlayerIds() {
        return readPlayerIds;
    }

    /**
     * このスレッドを閲覧できるプレイヤーを制限する場合に閲覧を許可するプレイヤーIDのリストを設定します。
     * 
     * @param readPlayerIds プレイヤーID
     * 
     * @return このオブジェクト自身
     */
    public SakashoBbsThreadInfo setReadPlayerIds(int[] readPlayerIds) {
        // Stores the reference, not a copy; passing null returns the field to its initial state.
        this.readPlayerIds = readPlayerIds;

        return this;
    }

    /**
     * このスレッドの書き込みを制限する場合に書込を許可しているプレイヤーIDのリストを取得します。
     * 
     * @return 書込プレイヤーID
     */
    public int[] getWritePlayerIds() {
        return writePlayerIds;
    }

    /**
     * このスレッドの書き込みを制限する場合に書込を許可するプレイヤーIDのリストを設定します。
     * 
     * @param writePlayerIds プレイヤーID
     * 
     * @return このオブジェクト自身
     */
    public SakashoBbsThreadInfo setWritePlayerIds(int[] writePlayerIds) {
        this.writePlayerIds = writePlayerIds;

        return this;
    }

    /**
     * このスレッドを修正できるプレイヤーを制限する場合に修正を許可しているプレイヤーIDのリストを取得します。
     * 
     * @return 修正プレイヤーID
     */
    public int[] getUpdatePlayerIds() {
        return updatePlayerIds;
    }

    /**
     * このスレッドを修正できるプレイヤーを制限する場合に修正を許可するプレイヤーIDのリストを設定します。
     * 
     * @param updatePlayerIds プレイヤーID
     * 
     * @return このオブジェクト自身
     */
    public SakashoBbsThreadInfo setUpdatePlayerIds(int[] updatePlayerIds) {
        this.updatePlayerIds = updatePlayerIds;

        return this;
    }

}
