/*
 * Static entry points for fetching an asset list or its changes. Each call draws a new sequence
 * number and hands it to a ResultCallbackAdapter wrapping the caller's callbacks. It then passes
 * that adapter to AssetApi and returns a context holding the same number.
 */
package jp.obtarel.sakasho.api;

import unnamed.AssetApi;
import unnamed.ResultCallbackAdapter;

public class SakashoAsset {
  /**
   * The constructor is private, so the class cannot be instantiated from outside.
   */
  private SakashoAsset() {}

  /** アセットリストを取得します。
   *
   * @param name アセットリスト名
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext getAssetList(String name, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    AssetApi.getAsset(name, new ResultCallbackAdapter(onSuccess, onError, uniqueId));
    return ctx;
  }

  /** アセットリストの変更点を取得します。
   *
   * @param name アセットリスト名
   * @param currentAssetList 現在保持しているアセットリスト
   * @param onSuccess リクエストが成功したときに呼び出される、処理が成功した場合に通知されるコールバック用インスタンス
   * @param onError リクエストが失敗したときに呼び出される、処理が失敗した場合に通知されるコールバック用インスタンス
   *
   * @return リクエストの識別子を保持する構造体
   */
  public static SakashoAPICallContext getAssetListDifference(String name, String currentAssetList, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
    // Same flow as getAssetList, with currentAssetList forwarded to AssetApi alongside the name.
    final int uniqueId = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
    final SakashoAPICallContext ctx = new SakashoAPICallContext(uniqueId);
    AssetApi.getAssetUpdates(name, currentAssetList, new ResultCallbackAdapter(onSuccess, onError, uniqueId));
    return ctx;
  }

}
