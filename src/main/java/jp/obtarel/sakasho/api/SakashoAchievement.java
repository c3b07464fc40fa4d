package jp.obtarel.sakasho.api;

import unnamed.AchievementApi;
import unnamed.ResultCallbackAdapter;

/**
 * Static-only facade; the private constructor prevents instances.
 */
public class SakashoAchievement {
  private SakashoAchievement() {}

  /** 実績の情報を取得します。
   *
   * @param onSuccess リクエストが成功した際に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   *
   * */
  public static SakashoAPICallContext getAchievements(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    // Every call draws a new request id. The same id goes into the returned context and the
    // callback adapter, so the result can be matched to this call. The context is returned without
    // waiting for the result.
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    AchievementApi.getAchievements(new ResultCallbackAdapter(onSuccess, onError, uniqueId));
    return ctx;
  }

  /** 指定したキーの実績を取得します。
   *
   * @param keys 実績キー
   * @param onSuccess リクエストが成功した際に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   *
   * */
  public static SakashoAPICallContext getAchievementRecords(String[] keys, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    AchievementApi.getAchievementsByKeys(keys, new ResultCallbackAdapter(onSuccess, onError, uniqueId));
    return ctx;
  }

  /** プレイヤーが実績報酬を受け取ります。
   *
   * @param keys 実績キー
   * @param onSuccess リクエストが成功した際に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   *
   * */
  public static SakashoAPICallContext claimAchievementPrizes(String[] keys, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    // Claiming prizes is sent as AchievementApi.unlockAchievements with the given keys.
    AchievementApi.unlockAchievements(keys, new ResultCallbackAdapter(onSuccess, onError, uniqueId));
    return ctx;
  }

  /** プレイヤーが実績報酬を受け取り、同時にプレイヤーデータを保存します。
   *
   * @param keys 実績キー
   * @param names 保存するデータの名前
   * @param playerData 保存するプレイヤーデータ
   * @param onSuccess リクエストが成功した際に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   *
   * */
  public static SakashoAPICallContext claimAchievementPrizesAndSave(String[] keys, String[] names, String playerData, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    // Delegates with asReceived set to false.
    return claimAchievementPrizesAndSave(keys, names, playerData, false, onSuccess, onError);
  }

  /** プレイヤーが実績報酬を受け取り、同時にプレイヤーデータを保存します。
   *
   * @param keys 実績キー
   * @param names 保存するデータの名前
   * @param playerData 保存するプレイヤーデータ
   * @param asReceived 受け取り済みとして扱うかどうか
   * @param onSuccess リクエストが成功した際に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   *
   * */
  public static SakashoAPICallContext claimAchievementPrizesAndSave(String[] keys, String[] names, String playerData, boolean asReceived, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    // Claim and save go out as one updatePlayerAchievements call, sharing one request id and one
    // pair of callbacks.
    AchievementApi.updatePlayerAchievements(keys, names, playerData, asReceived, new ResultCallbackAdapter(onSuccess, onError, uniqueId));
    return ctx;
  }

}
