/*
 * Exposes the friend operations as static calls that each end in one FriendApi method and report
 * the outcome only through the caller's onSuccess and onError callbacks. Each method that talks to
 * FriendApi directly follows the same order. It draws a number from the core
 * SakashoSystem.nextSequence and builds a SakashoAPICallContext from it. It wraps both callbacks,
 * with that same number, in a ResultCallbackAdapter, starts the FriendApi call and returns the
 * context. The returned context and the adapter that reports the result therefore carry one shared
 * sequence value. No argument is checked in this class: ids, page values and arrays go to
 * FriendApi as given.
 */
package jp.obtarel.sakasho.api;

import unnamed.FriendApi;
import unnamed.ResultCallbackAdapter;

public class SakashoFriend {

    private SakashoFriend() {
        // インスタンス化禁止
    }

    /**
     * Requests one page of the friend list. page and itemsPerPage are passed straight through, so
     * their valid range and numbering base are whatever FriendApi.getFriends accepts.
     */
    public static SakashoAPICallContext getFriends(int page, int itemsPerPage,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        // One local feeds both the context below and the adapter, which keeps the returned context
        // and the result callback on the same sequence value.
        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // The response reaches the caller through onSuccess or onError via this adapter, never
        // through the return value.
        FriendApi.getFriends(page, itemsPerPage, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Sends a friend request to playerId. autoAcception is forwarded unchanged to
     * FriendApi.sendFriendRequest.
     */
    public static SakashoAPICallContext sendFriendRequest(int playerId, boolean autoAcception,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.sendFriendRequest(playerId, autoAcception, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Convenience overload that delegates with autoAcception set to false. The sequence is drawn
     * and the context built in the four-argument version, and that context is returned here.
     */
    public static SakashoAPICallContext sendFriendRequest(int playerId, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        return sendFriendRequest(playerId, false, onSuccess, onError);
    }

    /**
     * Fetches a page of requests received by this player through
     * FriendApi.getReceivedFriendRequests, with the same paging pass-through as getFriends.
     */
    public static SakashoAPICallContext getReceivedRequests(int page, int itemsPerPage,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.getReceivedFriendRequests(page, itemsPerPage, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Fetches a page of requests this player has sent through FriendApi.getSentFriendRequests,
     * with paging passed through unchanged.
     */
    public static SakashoAPICallContext getSentRequests(int page, int itemsPerPage,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.getSentFriendRequests(page, itemsPerPage, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Forwards playerId to FriendApi.acceptFriendRequest. The id names a player, not a separate
     * request record.
     */
    public static SakashoAPICallContext acceptFriendRequest(int playerId, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.acceptFriendRequest(playerId, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Refuses the request tied to one playerId. The array form is refuseFriendsRequest further
     * down.
     */
    public static SakashoAPICallContext refuseFriendRequest(int playerId, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.refuseFriendRequest(playerId, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Forwards playerId to FriendApi.blockPlayer, so the target is a player rather than a request
     * record.
     */
    public static SakashoAPICallContext blockFriendRequest(int playerId, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.blockPlayer(playerId, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Forwards playerId to FriendApi.unblockPlayer, the reverse of blockFriendRequest.
     */
    public static SakashoAPICallContext unblockFriendRequest(int playerId, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.unblockPlayer(playerId, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Maps to FriendApi.cancelFriendRequest with playerId. Removing an existing friend goes
     * through deleteFriend instead, which calls FriendApi.removeFriend.
     */
    public static SakashoAPICallContext deleteFriendRequest(int playerId, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.cancelFriendRequest(playerId, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    public static SakashoAPICallContext deleteFriend(int playerId, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.removeFriend(playerId, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Forwards friendLimit to FriendApi.setFriendLimit unchecked, so zero or negative values are
     * not filtered here.
     */
    public static SakashoAPICallContext setFriendsLimit(int friendLimit, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.setFriendLimit(friendLimit, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Reads the limit through FriendApi.getFriendLimit. It takes no arguments besides the
     * callbacks, so the value arrives only in onSuccess.
     */
    public static SakashoAPICallContext getFriendsLimit(SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.getFriendLimit(new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Pages through blocked entries via FriendApi.getBlockedRequests, with page and itemsPerPage
     * passed as given.
     */
    public static SakashoAPICallContext getBlockedRequests(int page, int itemsPerPage,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.getBlockedRequests(page, itemsPerPage, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Applies one toFavoriteValue to every id in targetFriendIds in a single
     * FriendApi.setFavoriteFriends call. The array is handed over with no null or length check
     * here.
     */
    public static SakashoAPICallContext setFriendsFavoriteValue(int[] targetFriendIds,
            int toFavoriteValue, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.setFavoriteFriends(targetFriendIds, toFavoriteValue, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Batch counterpart of refuseFriendRequest. The array of request ids goes to
     * FriendApi.refuseFriendRequests in one call with one result callback.
     */
    public static SakashoAPICallContext refuseFriendsRequest(int[] targetFriendRequestIds,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.refuseFriendRequests(targetFriendRequestIds, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Sends names, playerData, replace and limit together in one FriendApi.updatePlayerFriendLimit
     * call. The limit change and the player data therefore share a single call and a single result
     * callback.
     */
    public static SakashoAPICallContext setFriendsLimitAndSave(String[] names,
            String playerData, boolean replace, int limit, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        FriendApi.updatePlayerFriendLimit(names, playerData, replace, limit, new ResultCallbackAdapter(
                onSuccess, onError, longLifeSequence));

        return context;
    }

}
