package jp.obtarel.sakasho.api;

import unnamed.RankingApi;
import unnamed.ResultCallbackAdapter;

/**
 * Ranking calls.
 */
public class SakashoRanking {

    /** No instance. */
    private SakashoRanking() {}

    /**
     * Gets the list of Rankings.
     *
     * @param onSuccess Called with the Ranking list.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRankings(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        // Every method in this class takes the sequence number first, so the returned context and
        // the inline adapter share it.
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        RankingApi.getRankings(new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Gets the specified Ranking.
     *
     * @param rankingId Ranking ID
     * @param onSuccess Called with the Ranking.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRankingRecord(int rankingId, final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        // rankingId is forwarded unchanged and is not checked here.
        RankingApi.getRanking(rankingId, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Gets the current User and the surrounding Users in the ranking.
     *
     * @param rankingId ID of the Ranking.
     * @param type type, see {@link RankType}.
     * @param from Start of the range around the User.
     * @param to End of the range around the User.
     * @param onSuccess Called with the ranks.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRanksAroundSelf(int rankingId, int type, int from, int to,
                                                    final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        // type should be a RankType value, ALL (0) or FRIEND (1), but it is a plain int and is not
        // checked here. from and to are also forwarded without checking their order.
        RankingApi.getRankingAround(rankingId, type, from, to, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Gets the top ranks of the ranking.
     *
     * @param rankingId ID of the Ranking.
     * @param type type, see {@link RankType}.
     * @param page Page to fetch.
     * @param itemPerPage Number of items per page.
     * @param onSuccess Called with the ranks.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getTopRanks(int rankingId, int type, int page, int itemPerPage,
                                             final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        // page and itemPerPage are forwarded as given, with no range check in this class.
        RankingApi.getRankingTop(rankingId, type, page, itemPerPage, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Registers the score of the current User in the specified ranking.
     *
     * @param rankingId ID of the Ranking.
     * @param score Score number.
     * @param extraInfo Extra text sent with the score.
     * @param onSuccess Called with the registered rank.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext updateRankingScore(int rankingId, double score, String extraInfo,
                                              final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        // The double score is forwarded unchanged. extraInfo may be null, which is what the
        // shorter overload sends.
        RankingApi.postScore(rankingId, score, extraInfo, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Claims the ranking rewards of the current User.
     *
     * @param rankingId ID of the Ranking.
     * @param onSuccess Called with the rewards.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext claimRankingRewards(int rankingId,
                                               final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        RankingApi.getRankingRewards(rankingId, new ResultCallbackAdapter(onSuccess, onError, seq));
        return context;
    }

    /**
     * Same as {@link #updateRankingScore(int, double, String, SakashoSystem.OnSuccess, SakashoSystem.OnError)}, but without extra info.
     *
     * @param rankingId ID of the Ranking.
     * @param score Score number.
     * @param onSuccess see {@link #updateRankingScore(int, double, String, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError see {@link #updateRankingScore(int, double, String, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return sequence number and request of the call.
     */
    public static SakashoAPICallContext updateRankingScore(int rankingId, double score, final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        // This form always sends a null extraInfo.
        return updateRankingScore(rankingId, score, null, onSuccess, onError);
    }

    /** Rank types */
    public static class RankType {

        /** All players in the ranking. */
        public static final int ALL = 0;

        /** Friends only. */
        public static final int FRIEND = 1;

    }

}
