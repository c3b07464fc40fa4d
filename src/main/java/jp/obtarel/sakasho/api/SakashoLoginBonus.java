/*
 * Queries login bonuses and claims them. Each public method either forwards to one LoginBonusApi
 * call or fills in a default and delegates. Methods that call LoginBonusApi directly draw a
 * sequence from the core SakashoSystem, build the returned context from it and hand the same
 * number, with both callbacks, to a ResultCallbackAdapter. The result therefore comes back only
 * through onSuccess or onError. The two incrementLoginCount overloads reach different
 * LoginBonusApi methods: without ids it calls getLatestLoginBonus, and with ids it calls
 * claimLoginBonuses.
 */
package jp.obtarel.sakasho.api;

import unnamed.ResultCallbackAdapter;
import unnamed.LoginBonusApi;

public class SakashoLoginBonus {

    private SakashoLoginBonus() {
        // インスタンス化禁止
    }

    /**
     * ログインボーナスのリストを取得するAPI
     * 
     * @return SakashoAPICallContext
     */
    public static SakashoAPICallContext getLoginBonuses(int page, int itemsPerPage,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // page and itemsPerPage are forwarded unchanged to LoginBonusApi.getLoginBonuses.
        LoginBonusApi.getLoginBonuses(page, itemsPerPage, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Shorter overload that delegates with allPrizes set to false, so the sequence and context
     * come from the full overload.
     */
    public static SakashoAPICallContext getLoginBonusRecord(int id, int displaySituationPage,
            int displaySituationItemsPerPage, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        return getLoginBonusRecord(id, false, displaySituationPage, displaySituationItemsPerPage,
                onSuccess, onError);
    }

    /**
     * Reads statuses for several bonuses in one LoginBonusApi.getLoginBonusStatus call; the ids
     * array is not checked here.
     */
    public static SakashoAPICallContext getLoginBonusStatuses(int[] ids, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        LoginBonusApi.getLoginBonusStatus(ids, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Takes no ids and calls LoginBonusApi.getLatestLoginBonus; the outcome arrives through the
     * callbacks.
     */
    public static SakashoAPICallContext incrementLoginCount(SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        LoginBonusApi.getLatestLoginBonus(new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Sends all ids to LoginBonusApi.claimLoginBonuses in a single call with one result callback.
     */
    public static SakashoAPICallContext incrementLoginCount(int[] ids, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        LoginBonusApi.claimLoginBonuses(ids, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * The display-situation paging pair is separate from the bonus id. It is passed, together with
     * allPrizes, to LoginBonusApi.getLoginBonusDetail unchanged.
     */
    public static SakashoAPICallContext getLoginBonusRecord(int id, boolean allPrizes,
            int displaySituationPage, int displaySituationItemsPerPage, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        LoginBonusApi.getLoginBonusDetail(id, allPrizes, displaySituationPage, displaySituationItemsPerPage,
                new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

}
