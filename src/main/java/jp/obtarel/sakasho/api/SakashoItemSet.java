/*
 * Looks up one item set by name through ItemSetFetcher.fetchItemSet. It returns a context whose
 * sequence matches the adapter that delivers the result to onSuccess or onError.
 */
package jp.obtarel.sakasho.api;

import unnamed.ItemSetFetcher;
import unnamed.ResultCallbackAdapter;

/**
 * SakashoAPIのアイテムセットのAPIをメソッドとして提供するクラス。
 */
public class SakashoItemSet {

    private SakashoItemSet() {
        // インスタンス化禁止
    }

    /**
     * アイテムセットの情報を取得するAPI
     * 
     * @param itemSetName
     *            アイテムセット名を指定
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック
     */
    public static SakashoAPICallContext getItemSetRecord(String itemSetName,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // itemSetName is forwarded without a null or empty check.
        ItemSetFetcher.fetchItemSet(itemSetName, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

}
