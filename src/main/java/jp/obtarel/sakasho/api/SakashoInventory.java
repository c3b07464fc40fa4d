/*
 * Lists and reads a player's inventory records and claims virtual currency from them, each through
 * one InventoryApi call. Every method that starts a request draws a sequence from the core
 * SakashoSystem, creates the returned context with it and gives the same number to the
 * ResultCallbackAdapter. The overload of getInventories that takes a boolean and a type only
 * builds a SakashoInventoryCriteria and delegates to the criteria overload. That criteria overload
 * is the only place in this class where a null argument is caught and reported as ILLEGAL_ARGUMENT
 * through the callback.
 */
package jp.obtarel.sakasho.api;

import unnamed.ErrorSender;
import unnamed.ResultCallbackAdapter;
import unnamed.ErrorCode;
import unnamed.InventoryApi;
import unnamed.ResponseCallback;

public class SakashoInventory {

    private SakashoInventory() {
        // インスタンス化禁止
    }

    /**
     * Sakashoが内部的にユーザーに付与したアイテムの種類を現す定数
     * 
     */
    public static class InventoryType {
        /**
         * The values are plain ints and not contiguous: 100, 101, then 105 through 111, plus -1
         * for ALL. Any int can still be passed as inventoryType.
         */
        public static final int GIVEN_IN_CAMPAIGN = 101;
        public static final int PURCHASED = 100;
        public static final int GIVEN_AS_LOGIN_BONUS = 105;
        public static final int REWARD_FOR_INVITATION = 106;
        public static final int GIVEN_IN_EXCHANGE_FOR_INVITE_CODE = 107;
        public static final int PURCHASED_WITH_VC = 108;
        public static final int GIVEN_AS_ACHIEVEMENT = 109;
        public static final int GIVEN_AS_CBT_INCENTIVE = 110;
        public static final int GIVEN_AS_RANKING_REWARD = 111;
        public static final int ALL = -1;
    }

    /**
     * Builds a criteria from the flag and a single type, then delegates. The sequence is therefore
     * drawn once, in the criteria overload, and the criteria passed there is never null.
     */
    public static SakashoAPICallContext getInventories(int page, int itemsPerPage,
            boolean isStateUnreceivedOnly, int inventoryType, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        SakashoInventoryCriteria criteria = new SakashoInventoryCriteria();
        // The chained setters are called for their effect on criteria; the return value of the
        // chain is not used.
        criteria.setOnlyUnreceived(isStateUnreceivedOnly).setType(inventoryType);

        return getInventories(page, itemsPerPage, criteria, onSuccess, onError);
    }

    /**
     * Fetches specific records through InventoryApi.getInventoriesByIds, with the id array passed
     * unchecked.
     */
    public static SakashoAPICallContext getInventoryRecords(int[] inventoryIds,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        InventoryApi.getInventoriesByIds(inventoryIds, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Sends the ids to InventoryApi.receiveInventories; the outcome comes back only through
     * onSuccess or onError.
     */
    public static SakashoAPICallContext receiveVirtualCurrencyFromInventory(int[] inventoryIds,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        InventoryApi.receiveInventories(inventoryIds, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    public static SakashoAPICallContext getInventories(int page, int itemsPerPage,
            SakashoInventoryCriteria criteria, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // The adapter is built before the null check so that the error path also reports through a
        // callback tagged with the same sequence as the returned context.
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence);

        // Null criteria yields ILLEGAL_ARGUMENT and a context, with no request sent.
        if (criteria == null) {
            ErrorSender.sendError((ResponseCallback) callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return context;
        }

        // Both criteria.getType() and criteria.getTypes() are sent, so how a single type and a
        // type list combine is decided by InventoryApi.
        InventoryApi.getInventories(page, itemsPerPage, criteria.getOnlyUnreceived(), criteria.getType(),
                criteria.getTypes(), callback);

        return context;

    }

}
