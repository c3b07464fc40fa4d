package jp.obtarel.sakasho.api;

import java.util.EnumSet;

import unnamed.ResponseCallback;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.PlayerApi;
import unnamed.ResultCallbackAdapter;

/**
 * Facade to call Player Data service.
 */
public class SakashoPlayerData {

    /** Player Data key used when no key names are given. */
    public static final String DEFAULT_PLAYER_DATA_NAME = "base";

    /** Array containing {@code "base"}, used when no key names are given. */
    public static final String[] DEFAULT_PLAYER_DATA_NAMES = new String[] {"base"};

    /** No instance. */
    private SakashoPlayerData() {}

    /**
     * Loads Player Data from the server.
     *
     * @param inventoryKeys Key names of Player Data
     * @param includeSigned Whether the signed form of the data is requested
     * @param onSuccess Called with the result
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext loadPlayerData(
            String[] inventoryKeys,
            boolean includeSigned,
            final SakashoSystem.OnSuccess onSuccess,
            final SakashoSystem.OnError onError) {

        // Each call takes a fresh sequence number first. The returned context and the callback
        // carry the same number, which is how a caller matches a result to the request that
        // produced it.
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        // The adapter is built before the request is issued, so any result, even an immediate one,
        // already has somewhere to go under this seq.
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);

        // includeSigned and the key array are forwarded unchanged. This facade does not reject
        // null or empty key arrays; they reach PlayerApi as given.
        PlayerApi.getPlayers(inventoryKeys, includeSigned, callback);

        // The context is returned right away. The data itself arrives only through onSuccess or
        // onError.
        return context;
    }

    /**
     * Same as {@link #loadPlayerData(String[], boolean, SakashoSystem.OnSuccess, SakashoSystem.OnError)},
     * without the signed form.
     *
     * @param inventoryKeys Key names of Player Data
     * @param onSuccess Called with the result
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext loadPlayerData(
            String[] inventoryKeys,
            final SakashoSystem.OnSuccess onSuccess,
            final SakashoSystem.OnError onError) {
        // The signed form is off by default.
        return loadPlayerData(inventoryKeys, false, onSuccess, onError);
    }

    /**
     * Same as {@link #loadPlayerData(String[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}, but with {@link #DEFAULT_PLAYER_DATA_NAMES}
     * @param onSuccess same as {@link #loadPlayerData(String[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError same as {@link #loadPlayerData(String[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return same as {@link #loadPlayerData(String[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext loadPlayerData(
            final SakashoSystem.OnSuccess onSuccess,
            final SakashoSystem.OnError onError) {
        // Loads only the "base" key, unsigned.
        return loadPlayerData(DEFAULT_PLAYER_DATA_NAMES, false, onSuccess, onError);
    }

    /**
     * Saves Player Data to the server.
     *
     * @param inventoryKeys Key names of Player Data
     * @param data Data to save
     * @param createKey Whether the keys are replaced
     * @param inventorySlotVersions Version of each key
     * @param identifier Token sent with the request
     * @param onSuccess Called with the result
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext savePlayerData(
            String[] inventoryKeys,
            String data,
            boolean createKey,
            int[] inventorySlotVersions,
            String identifier,
            final SakashoSystem.OnSuccess onSuccess,
            final SakashoSystem.OnError onError) {
        // Uses the same sequence pattern as loadPlayerData: one number per call, shared by the
        // context and the callback.
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);

        // Every save overload ends here. inventorySlotVersions and identifier are null when the
        // caller came through an overload that omits them, and they are forwarded as null.
        PlayerApi.updatePlayerInventories(inventoryKeys, data, createKey, inventorySlotVersions, identifier, callback);

        return context;
    }

    /**
     * Same as {@link #savePlayerData(String[], String, boolean, int[], String, SakashoSystem.OnSuccess, SakashoSystem.OnError)},
     * without a token.
     *
     * @param inventoryKeys Key names of Player Data
     * @param data Data to save
     * @param createKey Whether the keys are replaced
     * @param inventorySlotVersions Version of each key
     * @param onSuccess Called with the result
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext savePlayerData(
            String[] inventoryKeys,
            String data,
            boolean createKey,
            int[] inventorySlotVersions,
            final SakashoSystem.OnSuccess onSuccess,
            final SakashoSystem.OnError onError)
    {
        // This form always sends a null identifier.
        return savePlayerData(inventoryKeys, data, createKey, inventorySlotVersions, null, onSuccess, onError);
    }

    /**
     * Saves Player Data with {@link #DEFAULT_PLAYER_DATA_NAMES}
     * @param data Data to save
     * @param onSuccess see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext savePlayerData(
            String data,
            final SakashoSystem.OnSuccess onSuccess,
            final SakashoSystem.OnError onError) {
        // Resolution chain: keys become {"base"}, then createKey becomes true, then versions are
        // null, then identifier is null.
        return savePlayerData(DEFAULT_PLAYER_DATA_NAMES, data, onSuccess, onError);
    }

    /**
     * Saves with {@code createKey = true}.
     *
     * @param inventoryKeys see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param data see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext savePlayerData(
            String[] inventoryKeys,
            String data,
            final SakashoSystem.OnSuccess onSuccess,
            final SakashoSystem.OnError onError) {
        // createKey defaults to true. Callers of the shorter overloads therefore get the replacing
        // behaviour unless they use a form that takes the boolean.
        return savePlayerData(inventoryKeys, data, true, onSuccess, onError);
    }

    /**
     * Same as {@link #savePlayerData(String[], String, boolean, SakashoSystem.OnSuccess, SakashoSystem.OnError)}, with {@link #DEFAULT_PLAYER_DATA_NAMES}
     * @param data see {@link #savePlayerData(String[], String, boolean, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param createKey see {@link #savePlayerData(String[], String, boolean, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess see {@link #savePlayerData(String[], String, boolean, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError see {@link #savePlayerData(String[], String, boolean, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return see {@link #savePlayerData(String[], String, boolean, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext savePlayerData(
            String data,
            boolean createKey,
            final SakashoSystem.OnSuccess onSuccess,
            final SakashoSystem.OnError onError) {
        // Only the key list is defaulted here; the caller's createKey is kept.
        return savePlayerData(DEFAULT_PLAYER_DATA_NAMES, data, createKey, onSuccess, onError);
    }

    /**
     * Same as {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}, without key versions.
     * @param inventoryKeys see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param data see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param createKey see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext savePlayerData(
            String[] inventoryKeys, String data, boolean createKey,
            final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        // Versions become null here, and the identifier becomes null one level down.
        return savePlayerData(inventoryKeys, data, createKey, null, onSuccess, onError);
    }

    /**
     * Same as {@link #savePlayerData(String[], String, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}, but with {@link #DEFAULT_PLAYER_DATA_NAMES}.
     *
     * @param data see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param inventorySlotVersions see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext savePlayerData(
            String data, int[] inventorySlotVersions,
            final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        // Goes through the (keys, data, versions) overload, so createKey ends up true.
        return savePlayerData(DEFAULT_PLAYER_DATA_NAMES, data, inventorySlotVersions, onSuccess, onError);
    }

    /**
     * Same as {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}, with {@code createKey = true}.
     *
     * @param inventoryKeys see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param data see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param inventorySlotVersions see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return see {@link #savePlayerData(String[], String, boolean, int[], SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext savePlayerData(
            String[] inventoryKeys, String data, int[] inventorySlotVersions,
            final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        // This form keeps the caller's versions and always sends createKey true with a null
        // identifier.
        return savePlayerData(inventoryKeys, data, true, inventorySlotVersions, onSuccess, onError);
    }

    /**
     * Searches for Players with the criteria.
     *
     * @param criteria Search conditions; null reports an error through onError
     * @param playerIdList Key names of Player Data
     * @param order Order of items in the list. If null or empty, {@link SearchOrder#NONE} is used.
     * @param startIndex Page to fetch
     * @param limit Number of items per page
     * @param onSuccess Called with the result
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext searchForPlayer(
            SakashoPlayerCriteria criteria,
            String[] playerIdList, EnumSet<SearchOrder> order, int startIndex, int limit,
            final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);

        // A null criteria is reported through onError with ILLEGAL_ARGUMENT instead of throwing.
        // The context is still returned, and the error arrives under its sequence number.
        if (criteria == null) {
            ErrorSender.sendError((ResponseCallback) callback, ErrorCode.ILLEGAL_ARGUMENT, null);
        } else {
            // The order set is collapsed to one int, with null or empty becoming 0 (NONE).
            // startIndex and limit are both int, so swapping them would still compile.
            PlayerApi.searchPlayers(criteria.getKey(),
                    criteria.getEqualTo(),
                    criteria.getNumberFrom(),
                    criteria.getNumberTo(),
                    criteria.getStringStartsWith(),
                    criteria.getOnlyFriends(),
                    playerIdList,
                    SearchOrder.asInt(order),
                    startIndex,
                    limit,
                    callback);
        }

        return context;
    }

    /**
     * Same as {@link #searchForPlayer(SakashoPlayerCriteria, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)},
     * but with {@code key} and {@code value}, for equal-to criteria.
     *
     * @param key Key to search
     * @param stringValue Value the key must equal
     * @param playerIdList See {@link #searchForPlayer(SakashoPlayerCriteria, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param order See {@link #searchForPlayer(SakashoPlayerCriteria, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param startIndex See {@link #searchForPlayer(SakashoPlayerCriteria, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param limit See {@link #searchForPlayer(SakashoPlayerCriteria, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess See {@link #searchForPlayer(SakashoPlayerCriteria, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError See {@link #searchForPlayer(SakashoPlayerCriteria, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return See {@link #searchForPlayer(SakashoPlayerCriteria, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext searchForPlayer(
            String key, String stringValue, String[] playerIdList,
            EnumSet<SearchOrder> order, int startIndex, int limit,
            final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        // The equal-to, range and prefix overloads differ only in which criteria factory they
        // call. The search itself always runs through the criteria form, including its null check.
        return searchForPlayer(SakashoPlayerCriteria.newCriteriaEqualTo(key, stringValue), playerIdList, order, startIndex, limit, onSuccess, onError);
    }

    /**
     * Overload version of {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * with an int value.
     *
     * @param key Key to search
     * @param intValue Value the key must equal
     * @param playerIdList See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param order See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param startIndex See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param limit See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext searchForPlayer(
            String key, int intValue, String[] playerIdList,
            EnumSet<SearchOrder> order, int startIndex, int limit,
            final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        // Overload resolution picks the int form of newCriteriaEqualTo here. The String overload
        // above picks the String form.
        return searchForPlayer(SakashoPlayerCriteria.newCriteriaEqualTo(key, intValue), playerIdList, order, startIndex, limit, onSuccess, onError);
    }

    /**
     * Overload version of {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * for a range of values.
     * @param key Key to search
     * @param valueFrom Lower bound of the value
     * @param valueTo Upper bound of the value
     * @param playerIdList See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param order See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param startIndex See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param limit See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext searchForPlayerFromTo(
            String key, Integer valueFrom, Integer valueTo, String[] playerIdList,
            EnumSet<SearchOrder> order, int startIndex, int limit,
            final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        // valueFrom and valueTo are Integer, so either may be null. They are handed to the factory
        // unchanged.
        return searchForPlayer(SakashoPlayerCriteria.newCriteriaFromTo(key, valueFrom, valueTo), playerIdList, order, startIndex, limit, onSuccess, onError);
    }

    /**
     * Overload version of {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * for a prefix of the value.
     * @param key Key to search
     * @param valueStartsWith Prefix of the value
     * @param playerIdList See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param order See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param startIndex See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param limit See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onSuccess See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @param onError See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     * @return See {@link #searchForPlayer(String, String, String[], EnumSet, int, int, SakashoSystem.OnSuccess, SakashoSystem.OnError)}
     */
    public static SakashoAPICallContext searchForPlayerStartsWith(
            String key, String valueStartsWith, String[] playerIdList,
            EnumSet<SearchOrder> order, int startIndex, int limit,
            final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError)
    {
        // The prefix is handed to the factory unchanged, and an empty prefix is not rejected here.
        return searchForPlayer(SakashoPlayerCriteria.newCriteriaStartsWith(key, valueStartsWith), playerIdList, order, startIndex, limit, onSuccess, onError);
    }

    /**
     * Gets Player Data of the given players from the server.
     *
     * @param playerIdList Player IDs.
     * @param inventoryKeyList Key names of Player Data.
     * @param onSuccess Called with the result
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getPlayerData(int[] playerIdList, String[] inventoryKeyList,
                                      final SakashoSystem.OnSuccess onSuccess,
                                      final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // Player IDs are ints here, unlike the String[] playerIdList taken by the search methods.
        // Neither array is checked before forwarding.
        PlayerApi.getPlayerInventories(playerIdList, inventoryKeyList, callback);
        return context;
    }

    /**
     * Deletes Player Data from the server.
     *
     * @param inventoryKeyList Key names of the Player Data to be deleted.
     * @param onSuccess Called with the result
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext deletePlayerData(String[] inventoryKeyList,
                                                         final SakashoSystem.OnSuccess onSuccess,
                                                         final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // Only key names are sent. No versions or createKey flag take part in deletion.
        PlayerApi.deletePlayers(inventoryKeyList, callback);
        return context;
    }

    /** Search Order */
    public enum SearchOrder {
        /**
         * Each constant is a distinct power of two, so any set of them fits in one int without
         * losing members. NONE is 0 and so can never be seen inside a mask.
         */
        NONE          (0x0),  // no sort
        KEY_ASC       (0x1),  // sort by key name in ascending order
        KEY_DESC      (0x2),  // sort by key name in descending order
        UPDATED_AT_ASC(0x4),  // sort by updated date in ascending order
        UPDATED_AT_DESC(0x8); // sort by updated date in descending order

        /** bit masked integer*/
        private int bitMask;

        /** Constructor */
        private SearchOrder(int mask) {
            this.bitMask = mask;
        }

        /**
         * Returns int representation.
         *
         * @return Bit masked int value.
         */
        public final int asInt() {
            return bitMask;
        }

        /**
         * Returns EnumSet from bit flag int value.
         *
         * @param bitMask bits of the wanted orders
         * @return EnumSet
         */
        public static EnumSet<SearchOrder> enumSetOf(int bitMask) {
            EnumSet<SearchOrder> enumSet = EnumSet.noneOf(SearchOrder.class);
            for (SearchOrder order : SearchOrder.values()) {
                // The test is "> 0", so NONE is never added, and enumSetOf(0) returns an empty
                // set. Bits above 0x8 match no constant and are dropped. For example, 0x5 gives
                // {KEY_ASC, UPDATED_AT_ASC}.
                if ((order.asInt() & bitMask) > 0) {
                    enumSet.add(order);
                }
            }
            return enumSet;
        }

        /**
         * Returns the bit flag integer value of the set.
         *
         * @param order EnumSet
         * @return bit mask int representation
         */
        public static int asInt(EnumSet<SearchOrder> order) {
            // Null and empty both mean no sort and give 0. A set holding only NONE also gives 0
            // through the loop, so enumSetOf(asInt(s)) returns s without NONE.
            if (order == null || order.isEmpty()) {
                return NONE.asInt();
            } else {
                int bitMasked = 0;
                for (SearchOrder elem : order) {
                    // For example, {KEY_DESC, UPDATED_AT_DESC} gives 0x2 | 0x8 = 0xA. Both
                    // directions of one field are not rejected here; {KEY_ASC, KEY_DESC} gives
                    // 0x3.
                    bitMasked |= elem.asInt();
                }
                return bitMasked;
            }
        }
    }

}
