/*
 * Fetches the player's own invite code and registers a given code, each through one InviteCodeApi
 * call. Both methods link the returned context and the ResultCallbackAdapter through one sequence
 * number from the core SakashoSystem. Results reach the caller only via onSuccess or onError,
 * never through the return value.
 */
package jp.obtarel.sakasho.api;

import unnamed.ResultCallbackAdapter;
import unnamed.InviteCodeApi;

/**
 * SakashoAPIの招待コードのAPIをメソッドとして提供するクラス。
 */
public class SakashoInviteCode {

    private SakashoInviteCode() {
        // インスタンス化禁止
    }

    /**
     * 招待コードを取得する。
     * 
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック
     * @return APIコール情報
     */
    public static SakashoAPICallContext getInviteCode(SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // Nothing but the callbacks is sent; the code itself arrives in onSuccess.
        InviteCodeApi.getInviteCode(new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * 招待コードを使用する。
     *
     * @param invitedCode
     *            招待コード
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック
     * @return APIコール情報
     */
    public static SakashoAPICallContext useInviteCode(String invitedCode, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // The code string goes to InviteCodeApi.registerInviteCode unchecked, so a null or empty
        // code is left to that call.
        InviteCodeApi.registerInviteCode(invitedCode, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

}
