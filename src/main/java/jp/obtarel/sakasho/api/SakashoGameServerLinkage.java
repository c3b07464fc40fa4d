/*
 * Asks GameServerLinkageApi.requestPlayerToken for a player token and returns a context whose
 * sequence value matches the ResultCallbackAdapter that reports the outcome.
 */
package jp.obtarel.sakasho.api;

import unnamed.GameServerLinkageApi;
import unnamed.ResultCallbackAdapter;

public class SakashoGameServerLinkage {

    private SakashoGameServerLinkage() {
        // インスタンス化禁止
    }

    /**
     * ゲームサーバにリンクするためのトークンを取得する。
     * 
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック
     */
    public static SakashoAPICallContext getLinkagePlayerToken(SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // The token is not returned here; on success it arrives through onSuccess via the adapter.
        GameServerLinkageApi.requestPlayerToken(new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));
        return context;
    }

}
