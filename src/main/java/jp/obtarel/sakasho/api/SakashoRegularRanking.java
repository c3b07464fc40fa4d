package jp.obtarel.sakasho.api;

import unnamed.RegularRankingApi;
import unnamed.ResultCallbackAdapter;

/**
 * collection of regular ranking
 */
public class SakashoRegularRanking {

    /**
     * no instance
     */
    private SakashoRegularRanking() {}

    /**
     * Get list of categories.
     *
     * @param page page to fetch
     * @param itemPerPage number of items per page
     * @param onSuccess Called with the category list.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRegularRankingCategories(int page, int itemPerPage, final SakashoSystem.OnSuccess onSuccess,
                                                                    final SakashoSystem.OnError onError ) {
        // Each method here takes a fresh sequence number, shares it between the context and the
        // callback, and returns the context at once.
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        RegularRankingApi.getCategories(page, itemPerPage, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Gets the ranking data for a category.
     *
     * @param categoryId target category ID
     * @param targetIdOrder sort order by target ID, see {@link RankingOrder}
     * @param page page to fetch
     * @param itemPerPage number of items per page
     * @param onSuccess Called with the rankings.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRegularRankings(String categoryId, int targetIdOrder, int page, int itemPerPage, final SakashoSystem.OnSuccess onSuccess,
                                                           final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        // targetIdOrder is a single RankingOrder value passed as an int. Unlike
        // SakashoPlayerData.SearchOrder, these values are single choices, not bit flags.
        RegularRankingApi.getCategoryRanking(categoryId, targetIdOrder, page, itemPerPage, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Same as {@link #getRegularRankings(String, int, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}, without target ID order
     *
     * @param categoryId target category ID
     * @param page page to fetch
     * @param itemPerPage number of items per page
     * @param onSuccess Called with the rankings.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRegularRankings(String categoryId, int page, int itemPerPage, final SakashoSystem.OnSuccess onSuccess,
                                                           final SakashoSystem.OnError onError) {
        // The order defaults to RankingOrder.NONE, which is 0.
        return getRegularRankings(categoryId, SakashoRegularRanking.RankingOrder.NONE, page, itemPerPage, onSuccess, onError);
    }

    /**
     * Gets the top ranks of a target in a category.
     *
     * @param categoryId target category ID
     * @param targetId target ID
     * @param page page to fetch
     * @param itemPerPage number of items per page
     * @param onSuccess Called with the ranks.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRegularRankingTopRanks(String categoryId, String targetId, int page, int itemPerPage,
                                                                  final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        // categoryId and targetId are forwarded without null checks.
        RegularRankingApi.getCategoryUserRanking(categoryId, targetId, page, itemPerPage, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Gets the ranks around a target in a category.
     *
     * @param categoryId target category ID
     * @param targetId target ID
     * @param from start of the range
     * @param to end of the range
     * @param selfId player ID, may be null
     * @param onSuccess Called with the ranks.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRegularRankingRanksAroundTarget(String categoryId, String targetId, int from, int to, Integer selfId,
                                                                           final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        // selfId is an Integer, so it can be null, and it is forwarded unchanged. from and to are
        // not checked against each other.
        RegularRankingApi.getCategoryAroundRanking(categoryId, targetId, from, to, selfId, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /** sort order constants */
    public static class RankingOrder {
        /** No sort */
        public static final int NONE = 0;

        /** ID ascending order */
        public static final int TARGET_ID_ASC = 1;

        /** ID descending order */
        public static final int TARGET_ID_DESC = 2;
    }

}
