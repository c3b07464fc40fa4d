/*
 * Static entry points that take a numeric callback id plus a JSON string of arguments, unpack the
 * named fields into Java values, and forward them to one SDK service call. Each forwarded call
 * carries a PlatformDelegate built from the callback id and a request id. The request id comes
 * from SakashoSystem.nextSequence only when the callback id is positive; otherwise it is 0, and it
 * is returned so the caller can match the later result. For most methods that read JSON, parsing
 * and the service call share one try block, so any exception there becomes an ErrorSender report
 * through a delegate with the same ids instead of propagating. A few methods act on SakashoSystem,
 * SakashoLogin or SakashoPlayerAuth directly and return 0 or nothing. The token and device-name
 * methods act only when SakashoSystem.isDebugBuild is true.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.BirthdayApi;
import unnamed.ItemSetFetcher;
import unnamed.PaymentManager;
import unnamed.Information;
import unnamed.PushNotifications;
import unnamed.AssetApi;
import unnamed.GameServerLinkageApi;
import unnamed.WebUrlApi;
import unnamed.SakashoPlayerAuth;
import unnamed.SakashoHttpRequest;
import unnamed.TemplateApi;
import unnamed.MasterApi;
import unnamed.NgWordApi;
import unnamed.InquiryApi;
import unnamed.OpinionApi;
import unnamed.BbsApi;
import unnamed.JsonUtil;
import unnamed.ErrorSender;
import unnamed.AchievementApi;
import unnamed.CampaignApi;
import unnamed.FacebookLinkageApi;
import unnamed.FriendApi;
import unnamed.HadoopLogApi;
import unnamed.HadoopLogEntry;
import unnamed.InventoryApi;
import unnamed.InviteCodeApi;
import unnamed.LogApi;
import unnamed.LoginBonusApi;
import unnamed.MessageQueueApi;
import unnamed.PassphraseApi;
import unnamed.PlayerApi;

/**
 * Holds only static methods, so every entry is reached through the class name; the class itself
 * has package access, so only code in jp.obtarel.sakasho.core can call it by name.
 */
class PlatformBridge {
    private final static String logTag = PlatformBridge.class.getSimpleName();
    /**
     * Private and empty, so no instance can be made; all state these methods rely on lives in
     * SakashoSystem and the service classes they call.
     */
    private PlatformBridge() {
    }
    
    /**
     * Returns whatever cookie store SakashoHttpRequest reports, typed as Object, so callers of
     * this bridge need no compile-time link to the store's concrete type.
     */
    public static Object getCookieStore() {
    	return SakashoHttpRequest.getCookieStore();
    }
    
    /**
     * This call is synchronous, with no callback id and no request id. The boolean comes straight
     * from initialize.
     */
    public static boolean sakashoSystemInitialize(Activity activity, String sdkType, String sdkVersionNumber, int serverMode, String gameId, String commonKey) {
    	// The arguments are passed through in the same order they arrive; four of them are
    	// Strings, so swapping two while editing either signature would still compile and silently
    	// send the wrong value.
    	return SakashoSystem.initialize(activity, sdkType, sdkVersionNumber, serverMode, gameId, commonKey);
    }

    /**
     * The second initialisation path, taking consumer key, consumer secret and app id before the
     * activity; unlike sakashoSystemInitialize it returns nothing, so the caller gets no success
     * flag from here.
     */
    public static void sakashoSystemInitializeRalnevan(int serverMode, String consumerKey, String consumerSecret, String appId, Activity activity) {
    	SakashoSystem.initializeRalnevan(serverMode, consumerKey, consumerSecret, appId, activity);
    }
    
    /**
     * Finishing is mapped straight onto SakashoSystem.reset; no callback id is taken, so nothing
     * reports back through a PlatformDelegate.
     */
    public static void sakashoSystemFinish() {
    	SakashoSystem.reset();
    }
    
    /**
     * Pausing here means only switching push notifications off through SakashoSystem;
     * sakashoSystemResume is the matching call that switches them back on.
     */
    public static void sakashoSystemPause() {
    	SakashoSystem.disablePushNotifications();
    }
    
    /**
     * Counterpart of sakashoSystemPause: re-enables push notifications and does nothing else.
     */
    public static void sakashoSystemResume() {
    	SakashoSystem.enablePushNotifications();
    }
    
    /**
     * Hands the id to SakashoSystem as an override for the game id;
     * sakashoSystemGetConnectingGameId shows which id SakashoSystem reports afterwards.
     */
    public static void sakashoSystemSetActiveGameId(String activeGameId) {
    	SakashoSystem.setGameIdOverride(activeGameId);
    }
    
    /**
     * Reads the current game id from SakashoSystem without touching any request state.
     */
    public static String sakashoSystemGetConnectingGameId() {
    	return SakashoSystem.getGameId();
    }
    
    /**
     * Cancellation only records callId as pending in SakashoSystem; the PlatformDelegate created
     * for that call is not touched here. 0 is the id every method here returns when no request id
     * was drawn.
     */
    public static void sakashoSystemCancelAPICall(int callId) {
    	SakashoSystem.addPendingId(callId);
    }
    
    /**
     * Opens the login dialog through SakashoLogin.showDialog and reads neither callbackId nor
     * json. The fixed return of 0 means there is no request id to track.
     */
    public static int sakashoLoginSetRalnevanPlatformListener(int callbackId, String json) {
    	SakashoLogin.showDialog();
    	return 0;
    }
    
    /**
     * The login methods build their delegate with request id 0 and return 0 instead of drawing a
     * sequence number, so any result can be matched only by callbackId; json is not read.
     */
    public static int sakashoLoginMakeSureLogin(int callbackId, String json) {
    	SakashoLogin.login(new PlatformDelegate(callbackId, 0));
    	return 0;
    }
    
    /**
     * Starts a login through SakashoLogin.startLogin, with the same fixed request id 0 as the
     * other login entries.
     */
    public static int sakashoLoginCreateSession(int callbackId, String json) {
    	SakashoLogin.startLogin(new PlatformDelegate(callbackId, 0));
    	return 0;
    }
    
    /**
     * Calls SakashoLogin.loginSilently with the delegate; json is ignored and no sequence number
     * is drawn.
     */
    public static int sakashoLoginSetLoginHandlers(int callbackId, String json) {
    	SakashoLogin.loginSilently(new PlatformDelegate(callbackId, 0));
    	return 0;
    }
    
    /**
     * Starts a logout through SakashoLogin.startLogout; the return value is 0 whatever callbackId
     * is.
     */
    public static int sakashoLoginTryToLogout(int callbackId, String json) {
    	SakashoLogin.startLogout(new PlatformDelegate(callbackId, 0));
    	return 0;
    }
    
    /**
     * Calls SakashoLogin.logout with a delegate whose request id is 0; json is not parsed, so this
     * entry has no error path of its own.
     */
    public static int sakashoLoginInvalidateSession(int callbackId, String json) {
    	SakashoLogin.logout(new PlatformDelegate(callbackId, 0));
    	return 0;
    }
    
    /**
     * Expects json such as {"names":["a","b"]}. With callbackId 3 and nextSequence yielding 12,
     * getMasters receives {"a","b"} and PlatformDelegate(3, 12), and 12 is returned; with
     * callbackId 0 no sequence number is used and 0 is returned.
     */
    public static int sakashoMasterGetMasters(int callbackId, String json) {
        // Only a positive callbackId draws a fresh sequence number; 0 or a negative value yields
        // request id 0. Every asynchronous method below repeats this line.
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("names");
            // optJSONArray gives null both when "names" is absent and when it holds a non-array
            // value, so either case produces a zero-length array; getMasters receives a non-null
            // array in every path that reaches it.
            String[] masterNames = new String[(jsonArray != null) ? jsonArray.length() : 0];
            for (int k = 0; k < masterNames.length; k++) {
                masterNames[k] = jsonArray.getString(k);
            }

            MasterApi.getMasters(masterNames, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            // The report goes through a delegate built from the same callbackId and requestId, so
            // the caller receives the failure under the id this method returns. The message says
            // Invalid JSON even when the exception came from getMasters, since both share this try
            // block.
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads a master name and a required record id. A missing or non-numeric "id" makes getInt
     * throw, so getMaster is not called and the failure is reported through the callback instead.
     */
    public static int sakashoMasterGetMasterRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Null is given as the fallback value, so an absent name can reach getMaster as null
            // while the id is still mandatory.
            String name = JsonUtil.optStringOr(jsonObject, "name", null);
            int id = jsonObject.getInt("id");
            MasterApi.getMaster(name, id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Fetches distribution schedules filtered by an optional label; the boxed Integer lets an
     * absent label travel as null rather than as a sentinel int.
     */
    public static int sakashoMasterGetDistributionSchedulesInternal(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Integer label = JsonUtil.getIntegerOrNull(jsonObject, "label");
            MasterApi.getSchedules(label, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Example: {"name":"items","ids":[4,9]} sends "items" and {4,9} to getMasterVersions. An
     * element such as "x" makes getInt throw partway through the loop, and the request is not
     * sent.
     */
    public static int sakashoMasterGetMasterRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String masterName = JsonUtil.optStringOr(jsonObject, "name", null);
            JSONArray jsonArray = jsonObject.optJSONArray("ids");
            int[] ids = new int[(jsonArray != null) ? jsonArray.length() : 0];
            for (int k = 0; k < ids.length; k++) {
                ids[k] = jsonArray.getInt(k);
            }
            MasterApi.getMasterVersions(masterName, ids, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Both "page" and "ipp" are required ints. If either is missing, fetchInformationList is not
     * called and the error callback fires instead.
     */
    public static int sakashoInformationGetInformation(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            Information.fetchInformationList(page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Single-record fetch by a required int "id", forwarded to Information.fetchInformation.
     */
    public static int sakashoInformationGetInformationRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
           Information.fetchInformation(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Needs both "id" and "round". The two ints are passed in that order to fetchLotBoxMaster, so
     * swapping the keys would compile and send the wrong values.
     */
    public static int sakashoPaymentGetLotBoxMaster(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            int round = jsonObject.getInt("round");
            PaymentManager.fetchLotBoxMaster(id, round, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Fetches the player's box for a required "id"; the JSON carries nothing else.
     */
    public static int sakashoPaymentGetLotBoxForPlayer(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            PaymentManager.fetchPlayerBox(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same shape as the player-box fetch above, but calls PaymentManager.upgradePlayerBox with the
     * id.
     */
    public static int sakashoPaymentUpgradeLotBoxForPlayer(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            PaymentManager.upgradePlayerBox(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * JSON keys map onto differently named arguments: "currencyId" becomes the first argument and
     * "productType" becomes subtype. The argument order must match fetchProducts exactly, because
     * four of the five are plain ints and a swap would compile silently.
     */
    public static int sakashoPaymentGetProducts(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("currencyId");
            // "label" is the only optional field here; the other four use getInt and abort the
            // request when absent.
            Integer label = JsonUtil.getIntegerOrNull(jsonObject, "label");
            int subtype = jsonObject.getInt("productType");
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            PaymentManager.fetchProducts(id, label, subtype, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * productId, quantity and currencyId are all required ints and are forwarded in that order; a
     * quantity of 0 or below is passed on unchecked by this method.
     */
    public static int sakashoPaymentPurchase(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int productId = jsonObject.getInt("productId");
            int quantity = jsonObject.getInt("quantity");
            int currencyId = jsonObject.getInt("currencyId");
            PaymentManager.purchaseProduct(productId, quantity, currencyId, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Example: {"ids":[1,2,3]} asks PaymentManager for the balances of currencies 1, 2 and 3. An
     * absent "ids" sends an empty array rather than null.
     */
    public static int sakashoPaymentGetRemainingForCurrencyIds(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("ids");
            int[] currencies = new int[(jsonArray != null) ? (jsonArray.length()) : 0];
            for (int k = 0; k < currencies.length; k++) {
                currencies[k] = jsonArray.getInt(k);
            }
            PaymentManager.fetchVirtualCurrencyBalances(currencies, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and has no try block, so an exception thrown by PaymentManager.init propagates
     * to the caller instead of being reported through ErrorSender.
     */
    public static int sakashoPaymentRunRecoveryProcess(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        PaymentManager.init(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Combines a purchase with a player-data save. Besides the three purchase ints, it reads the
     * "names" list, an optional "playerData" string and a required boolean "replace". A missing
     * "replace" aborts the purchase as well, because all fields are read before
     * purchaseWithCurrencies is called.
     */
    public static int sakashoPaymentPurchaseAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int productId = jsonObject.getInt("productId");
            int quantity = jsonObject.getInt("quantity");
            int currencyId = jsonObject.getInt("currencyId");
            JSONArray jsonArray = jsonObject.optJSONArray("names");
            String[] playerNames = new String[(jsonArray != null) ? jsonArray.length() : 0];
            for (int index = 0; index < playerNames.length; index++) {
                playerNames[index] = jsonArray.getString(index);
            }
            String playerData = JsonUtil.optStringOr(jsonObject, "playerData", null);
            boolean replaceData = jsonObject.getBoolean("replace");
            PaymentManager.purchaseWithCurrencies(productId, quantity, currencyId, playerNames, playerData, replaceData, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Group keys are read as ints from "groupKeys"; an absent array sends an empty int array to
     * fetchProductsBoughtQuantityByGroup.
     */
    public static int sakashoPaymentGetGroupedProductBoughtCount(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("groupKeys");
            int[] groupKeys = new int[(jsonArray != null) ? jsonArray.length() : 0];
            for (int index = 0; index < groupKeys.length; index++) {
                groupKeys[index] = jsonArray.getInt(index);
            }
            PaymentManager.fetchProductsBoughtQuantityByGroup(groupKeys, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Despite the status name, this calls PaymentManager.reinitialize. As in the recovery entry
     * above, there is no try block, so its exceptions reach the caller directly.
     */
    public static int sakashoPaymentGetPurchasingStatus(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        PaymentManager.reinitialize(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Paged campaign listing; "page" and "ipp" are both required and passed straight through.
     */
    public static int sakashoCampaignGetCampaigns(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            CampaignApi.getCampaignList(page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Fetches one campaign by the required int "id".
     */
    public static int sakashoCampaignGetCampaignRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            CampaignApi.getCampaign(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Redeems a serial code. "id" and "serialCodeGroupId" are required ints, and "serialCode"
     * falls back to null. The code string sits between the two ints in the redeemSerialCode call.
     */
    public static int sakashoCampaignUseCampaignSerialCode(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            String serialCode = JsonUtil.optStringOr(jsonObject, "serialCode", null);
            int groupId = jsonObject.getInt("serialCodeGroupId");
            CampaignApi.redeemSerialCode(id, serialCode, groupId, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Loads player data for the keys listed in "names"; "withToken" is a required boolean, so
     * omitting it aborts the load rather than defaulting to false.
     */
    public static int sakashoPlayerDataLoadPlayerData(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("names");
            String[] playerNames = new String[(jsonArray != null) ? jsonArray.length() : 0];
            for (int index = 0; index < playerNames.length; index++) {
                playerNames[index] = jsonArray.getString(index);
            }
            boolean withToken = jsonObject.getBoolean("withToken");
            PlayerApi.getPlayers(playerNames, withToken, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Builds two arrays from the JSON, names as Strings and "inventoryIds" as ints, either of
     * which may come out empty. It then adds optional "playerData" and "token" strings and the
     * required "replace" flag before calling updatePlayerInventories.
     */
    public static int sakashoPlayerDataSavePlayerData(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("names");
            String[] playerNames = new String[(jsonArray != null) ? jsonArray.length() : 0];
            for (int index = 0; index < playerNames.length; index++) {
                playerNames[index] = jsonArray.getString(index);
            }
            String playerData = JsonUtil.optStringOr(jsonObject, "playerData", null);
            boolean replace = jsonObject.getBoolean("replace");
            JSONArray inventoryIdArray = jsonObject.optJSONArray("inventoryIds");
            int[] inventoryIds = new int[(inventoryIdArray != null) ? inventoryIdArray.length() : 0];
            for (int index = 0; index < inventoryIds.length; index++) {
                inventoryIds[index] = inventoryIdArray.getInt(index);
            }
            String token = JsonUtil.optStringOr(jsonObject, "token", null);
            PlayerApi.updatePlayerInventories(playerNames, playerData, replace, inventoryIds, token, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Search parameters split into optional ones (key, equalTo, numberFrom, numberTo,
     * stringStartsWith, which fall back to null) and required ones (onlyFriends, order, page,
     * ipp). Only the required ones abort the search when absent.
     */
    public static int sakashoPlayerDataSearchForPlayer(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String key = JsonUtil.optStringOr(jsonObject, "key", null);
            String equalTo = JsonUtil.optStringOr(jsonObject, "equalTo", null);
            // numberFrom and numberTo are boxed, so either end of the numeric range can be left
            // open as null.
            Integer numberFrom = JsonUtil.getIntegerOrNull(jsonObject, "numberFrom");
            Integer numberTo = JsonUtil.getIntegerOrNull(jsonObject, "numberTo");
            String stringStartsWith = JsonUtil.optStringOr(jsonObject, "stringStartsWith", null);
            boolean onlyFriends = jsonObject.getBoolean("onlyFriends");
            JSONArray jsonArray = jsonObject.optJSONArray("names");
            String[] names = new String[(jsonArray != null) ? jsonArray.length() : 0];
            for (int index = 0; index < names.length; index++) {
                names[index] = jsonArray.getString(index);
            }
            int order = jsonObject.getInt("order");
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            PlayerApi.searchPlayers(key, equalTo, numberFrom, numberTo, stringStartsWith, onlyFriends, names, order, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads inventory ids from "ids" and names from "names" independently; either can be absent
     * and yield an empty array while the other is still used.
     */
    public static int sakashoPlayerDataGetPlayerData(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray inventoryIds = jsonObject.optJSONArray("ids");
            int[] ids = new int[(inventoryIds != null) ? inventoryIds.length() : 0];
            for (int index = 0; index < ids.length; index++) {
                
                ids[index] = inventoryIds.getInt(index);
            }
            JSONArray names = jsonObject.optJSONArray("names");
            String[] namesArray = new String[(names != null) ? names.length() : 0];
            for (int index = 0; index < namesArray.length; index++) {
                namesArray[index] = names.getString(index);
            }
            PlayerApi.getPlayerInventories(ids, namesArray, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Deletes the player-data entries named in "names"; an absent list sends an empty array, and
     * what deletePlayers does with an empty array is up to PlayerApi.
     */
    public static int sakashoPlayerDataDeletePlayerData(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("names");
            String[] playerNames = new String[(jsonArray != null) ? jsonArray.length() : 0];
            for (int index = 0; index < playerNames.length; index++) {
                playerNames[index] = jsonArray.getString(index);
            }
            PlayerApi.deletePlayers(playerNames, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Fetches inventory records by id; non-numeric elements in "ids" abort the whole request
     * through the catch.
     */
    public static int sakashoInventoryGetInventoryRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ids = jsonObject.optJSONArray("ids");
            int[] inventoryIds = new int[(ids != null) ? ids.length() : 0];
            for (int index = 0; index < inventoryIds.length; index++) {
                inventoryIds[index] = ids.getInt(index);
            }
            InventoryApi.getInventoriesByIds(inventoryIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same id unpacking as the record fetch above, but the ids go to
     * InventoryApi.receiveInventories.
     */
    public static int sakashoInventoryReceiveVirtualCurrencyFromInventory(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ids = jsonObject.optJSONArray("ids");
            int[] inventoryIds = new int[(ids != null) ? ids.length() : 0];
            for (int index = 0; index < inventoryIds.length; index++) {
                inventoryIds[index] = ids.getInt(index);
            }
            InventoryApi.receiveInventories(inventoryIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads both a single required "type" and an optional "types" array and passes both on. An
     * absent "types" yields an empty array, while "type" must still be present.
     */
    public static int sakashoInventoryGetInventories(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            boolean unreceivedOnly = jsonObject.getBoolean("onlyUnreceived");
            int type = jsonObject.getInt("type");
            JSONArray types = jsonObject.optJSONArray("types");
            int[] typesArray = new int[(types != null) ? types.length() : 0];
            for (int index = 0; index < typesArray.length; index++) {
                typesArray[index] = types.getInt(index);
            }
            InventoryApi.getInventories(page, ipp, unreceivedOnly, type, typesArray, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Requests the asset list for an optional "name"; an absent name is passed as the null
     * fallback.
     */
    public static int sakashoAssetGetAssetList(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = JsonUtil.optStringOr(jsonObject, "name", null);
            AssetApi.getAsset(name, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Sends the caller's "currentAssetList" string along with the name, so AssetApi can compute
     * updates against it. Both strings fall back to null.
     */
    public static int sakashoAssetGetAssetListDifference(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = JsonUtil.optStringOr(jsonObject, "name", null);
            String currentList = JsonUtil.optStringOr(jsonObject, "currentAssetList", null);
            AssetApi.getAssetUpdates(name, currentList                    , new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Paged login-bonus listing with required "page" and "ipp".
     */
    public static int sakashoLoginBonusGetLoginBonuses(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            LoginBonusApi.getLoginBonuses(page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and calls LoginBonusApi.getLatestLoginBonus; with no parsing there is no try
     * block, so exceptions from that call are not turned into an error callback.
     */
    public static int sakashoLoginBonusIncrementLoginCount(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        LoginBonusApi.getLatestLoginBonus(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Status lookup for the bonus ids in "ids". Example: {"ids":[7]} gives {7}, and {} gives an
     * empty array.
     */
    public static int sakashoLoginBonusGetLoginBonusStatuses(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray bonusIds = jsonObject.optJSONArray("ids");
            int[] loginBonusIds = new int[(bonusIds != null) ? bonusIds.length() : 0];
            for (int index = 0; index < loginBonusIds.length; index++) {
                loginBonusIds[index] = bonusIds.getInt(index);
            }
            LoginBonusApi.getLoginBonusStatus(loginBonusIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same id unpacking as the status lookup, but the ids go to LoginBonusApi.claimLoginBonuses.
     */
    public static int sakashoLoginBonusIncrementLoginCountIntArray(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ids = jsonObject.optJSONArray("ids");
            int[] loginBonusIds = new int[(ids != null) ? ids.length() : 0];
            for (int index = 0; index < loginBonusIds.length; index++) {
                loginBonusIds[index] = ids.getInt(index);
            }
            LoginBonusApi.claimLoginBonuses(loginBonusIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Requires all four fields (id, allPrizes, page, ipp); a missing boolean "allPrizes" fails
     * getBoolean and no detail request is made.
     */
    public static int sakashoLoginBonusGetLoginBonusRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jobj = new JSONObject(json);
            int id = jobj.getInt("id");
            boolean allPrizes = jobj.getBoolean("allPrizes");
            int page = jobj.getInt("page");
            int ipp = jobj.getInt("ipp");
            LoginBonusApi.getLoginBonusDetail(id, allPrizes, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Paged friend list with required "page" and "ipp".
     */
    public static int sakashoFriendGetFriends(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            FriendApi.getFriends(page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * The JSON key "autoAcception" supplies the boolean passed as sendFriendRequest's second
     * argument, and it is required.
     */
    public static int sakashoFriendSendFriendRequest(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            boolean auto = jsonObject.getBoolean("autoAcception");
            FriendApi.sendFriendRequest(id, auto, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Paged received friend requests; both paging ints are required.
     */
    public static int sakashoFriendGetReceivedRequests(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            FriendApi.getReceivedFriendRequests(page                    , ipp                    , new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Paged list of friend requests the player has sent.
     */
    public static int sakashoFriendGetSentRequests(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jobj = new JSONObject(json);
            int page = jobj.getInt("page");
            int ipp = jobj.getInt("ipp");
            FriendApi.getSentFriendRequests(page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Accepts the friend request identified by the required int "id".
     */
    public static int sakashoFriendAcceptFriendRequest(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            FriendApi.acceptFriendRequest(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Refuses the single request identified by "id"; the batch version further down reads
     * "player_ids" instead.
     */
    public static int sakashoFriendRefuseFriendRequest(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            FriendApi.refuseFriendRequest(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads the same "id" as the other single-friend calls and hands it to FriendApi.blockPlayer.
     */
    public static int sakashoFriendBlockFriendRequest(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            FriendApi.blockPlayer(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reverses a block with FriendApi.unblockPlayer for the given "id".
     */
    public static int sakashoFriendUnblockFriendRequest(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            FriendApi.unblockPlayer(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Calls FriendApi.cancelFriendRequest with the "id".
     */
    public static int sakashoFriendDeleteFriendRequest(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            FriendApi.cancelFriendRequest(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Calls FriendApi.removeFriend with the "id".
     */
    public static int sakashoFriendDeleteFriend(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("id");
            FriendApi.removeFriend(id, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * The JSON key is "friendLimit" here, whereas the save variant below reads "limit"; callers
     * must send the key each method expects.
     */
    public static int sakashoFriendSetFriendsLimit(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int limit = jsonObject.getInt("friendLimit");
            FriendApi.setFriendLimit(limit, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON; the delegate alone carries the request to FriendApi.getFriendLimit.
     */
    public static int sakashoFriendGetFriendsLimit(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        FriendApi.getFriendLimit(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Paged listing of blocked requests, using the same "page"/"ipp" pair as the other friend
     * lists.
     */
    public static int sakashoFriendGetBlockedRequests(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            FriendApi.getBlockedRequests(page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Note the snake_case key "player_ids", while the message-queue methods read "playerIds".
     * Every listed id gets the same required "favorite" int.
     */
    public static int sakashoFriendSetFriendsFavoriteValue(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ids = jsonObject.optJSONArray("player_ids");
            int[] playerIds = new int[(ids != null) ? ids.length() : 0];
            for (int index = 0; index < playerIds.length; index++) {
                playerIds[index] = ids.getInt(index);
            }
            int favoriteValue = jsonObject.getInt("favorite");
            FriendApi.setFavoriteFriends(playerIds, favoriteValue, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Batch refusal over "player_ids". An absent array sends an empty int array to
     * refuseFriendRequests.
     */
    public static int sakashoFriendRefuseFriendsRequest(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ids = jsonObject.optJSONArray("player_ids");
            int[] playerIds = new int[(ids != null) ? ids.length() : 0];
            for (int index = 0; index < playerIds.length; index++) {
                playerIds[index] = ids.getInt(index);
            }
            FriendApi.refuseFriendRequests(playerIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;

    }

    /**
     * Pairs a friend-limit change with a player-data save: it reads "names", optional
     * "playerData", required "replace", and the limit from the key "limit".
     */
    public static int sakashoFriendSetFriendsLimitAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray names = jsonObject.optJSONArray("names");
            String[] playerNames = new String[(names != null) ? names.length() : 0];
            for (int index = 0; index < playerNames.length; index++) {
                playerNames[index] = names.getString(index);
            }
            String playerData = JsonUtil.optStringOr(jsonObject, "playerData", null);
            boolean replace = jsonObject.getBoolean("replace");
            int limit = jsonObject.getInt("limit");
            FriendApi.updatePlayerFriendLimit(playerNames, playerData    , replace, limit, new PlatformDelegate(callbackId, requestId));

        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;

    }

    /**
     * Reads no JSON and asks InviteCodeApi for the player's own invite code.
     */
    public static int sakashoInviteCodeGetInviteCode(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        InviteCodeApi.getInviteCode(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Registers someone else's code from "inviteCode"; an absent key is passed as the null
     * fallback.
     */
    public static int sakashoInviteCodeUseInviteCode(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String inviteCode = JsonUtil.optStringOr(jsonObject, "inviteCode", null);
            InviteCodeApi.registerInviteCode(inviteCode    , new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Deletes the message queues whose ids are listed in "ids".
     */
    public static int sakashoMessageQueueDeleteMessageQueues(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ids = jsonObject.optJSONArray("ids");
            int[] queueIds = new int[(ids != null) ? ids.length() : 0];
            for (int index = 0; index < queueIds.length; index++) {
                queueIds[index] = ids.getInt(index);
            }
            MessageQueueApi.deleteMessageQueues(queueIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Deletes queued messages and saves player data in one call. It reads queue ids, names,
     * "playerSaveData" and "token", and only the arrays' element types can make the parse fail.
     */
    public static int sakashoMessageQueueDeleteMessageQueuesAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ids = jsonObject.optJSONArray("ids");
            int[] messageQueueIds = new int[(ids != null) ? ids.length() : 0];
            for (int index = 0; index < messageQueueIds.length; index++) {
                messageQueueIds[index] = ids.getInt(index);
            }
            JSONArray names = jsonObject.optJSONArray("names");
            String[] playerNames = new String[(names != null) ? names.length() : 0];
            for (int index = 0; index < playerNames.length; index++) {
                playerNames[index] = names.getString(index);
            }
            String playerSaveData = JsonUtil.optStringOr(jsonObject, "playerSaveData", null);
            String token = JsonUtil.optStringOr(jsonObject, "token", null);
            MessageQueueApi.sendQueuedMessages(messageQueueIds, playerNames, playerSaveData, token, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * "label" is optional but "ipp" is required; there is no "page" field for this listing.
     */
    public static int sakashoMessageQueueGetMessageQueues(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Integer label = JsonUtil.getIntegerOrNull(jsonObject, "label");
            int ipp = jsonObject.getInt("ipp");
            MessageQueueApi.getMessageQueues(label, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Recipients come from "playerIds" as ints. "message", "label" and "expiredAt" are optional,
     * and the required "serverDeleteFlag" boolean decides the value passed as serverDelete.
     */
    public static int sakashoMessageQueueSendMessageQueues(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray playerIds = jsonObject.optJSONArray("playerIds");
            int[] recipientIds = new int[(playerIds != null) ? playerIds.length() : 0];
            for (int index = 0; index < recipientIds.length; index++) {
                recipientIds[index] = playerIds.getInt(index);
            }
            String message = JsonUtil.optStringOr(jsonObject, "message", null);
            Integer label = JsonUtil.getIntegerOrNull(jsonObject, "label");
            String expiredAt = JsonUtil.optStringOr(jsonObject, "expiredAt", null);
            boolean serverDelete = jsonObject.getBoolean("serverDeleteFlag");
            MessageQueueApi.createMessageQueue(recipientIds, message, label, expiredAt, serverDelete, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * The send-message fields of sakashoMessageQueueSendMessageQueues, plus the save fields
     * "names", "playerSaveData" and "token". All are read before sendMessageToPlayers is called,
     * so a bad save field also blocks the message.
     */
    public static int sakashoMessageQueueSendMessageQueuesAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray playerIds = jsonObject.optJSONArray("playerIds");
            int[] recipientIds = new int[(playerIds != null) ? playerIds.length() : 0];
            for (int index = 0; index < recipientIds.length; index++) {
                recipientIds[index] = playerIds.getInt(index);
            }
            String message = JsonUtil.optStringOr(jsonObject, "message", null);
            Integer label = JsonUtil.getIntegerOrNull(jsonObject, "label");
            String expiredAt = JsonUtil.optStringOr(jsonObject, "expiredAt", null);
            boolean serverDelete = jsonObject.getBoolean("serverDeleteFlag");
            JSONArray names = jsonObject.optJSONArray("names");
            String[] playerNames = new String[(names != null) ? names.length() : 0];
            for (int index = 0; index < playerNames.length; index++) {
                playerNames[index] = names.getString(index);
            }
            String playerSaveData = JsonUtil.optStringOr(jsonObject, "playerSaveData", null);
            String token = JsonUtil.optStringOr(jsonObject, "token", null);
            MessageQueueApi.sendMessageToPlayers(recipientIds, message, label, expiredAt
                    , serverDelete, playerNames, playerSaveData, token, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Links with Facebook using the "accessToken" string; an absent token falls back to null and
     * is still forwarded.
     */
    public static int sakashoFacebookLinkWithFacebook(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String accessToken = JsonUtil.optStringOr(jsonObject, "accessToken", null);
            FacebookLinkageApi.linkFacebook(accessToken, new PlatformDelegate(callbackId, requestId));
            
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Takes no JSON and has no try block, so an exception from unlinkFacebook propagates to the
     * caller.
     */
    public static int sakashoFacebookUnlinkFacebook(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        FacebookLinkageApi.unlinkFacebook(new PlatformDelegate(callbackId, requestId));
        
        return requestId;
    }

    /**
     * Queries the Facebook link state through FacebookLinkageApi.getFacebookLinkage without
     * reading json.
     */
    public static int sakashoFacebookGetFacebookLinkageStatus(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        FacebookLinkageApi.getFacebookLinkage(new PlatformDelegate(callbackId, requestId));
        
        return requestId;
    }

    /**
     * Lists rankings without reading json; only the delegate is passed.
     */
    public static int sakashoRankingGetRankings(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        RankingApi.getRankings(new PlatformDelegate(callbackId, requestId));
        
        return requestId;
    }

    /**
     * Fetches one ranking by the required "id".
     */
    public static int sakashoRankingGetRankingRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rankId = jsonObject.getInt("id");
            RankingApi.getRanking(rankId, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * The JSON key "type" supplies the period argument. "from" and "to" bound the ranks around the
     * player and are passed as given, with no check that from is not greater than to.
     */
    public static int sakashoRankingGetRanksAroundSelf(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rankId = jsonObject.getInt("id");
            int period = jsonObject.getInt("type");
            int from = jsonObject.getInt("from");
            int to = jsonObject.getInt("to");
            RankingApi.getRankingAround(rankId, period, from, to, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same id and "type"-as-period mapping as the around-self query, but paged with "page" and
     * "ipp".
     */
    public static int sakashoRankingGetTopRanks(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rankId = jsonObject.getInt("id");
            int period = jsonObject.getInt("type");
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            RankingApi.getRankingTop(rankId, period, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * The score is read with getDouble, so {"id":2,"score":150} posts 150.0. "extra" is optional
     * and falls back to null.
     */
    public static int sakashoRankingUpdateRankingScore(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rankId = jsonObject.getInt("id");
            double score = jsonObject.getDouble("score");
            String extra = JsonUtil.optStringOr(jsonObject, "extra", null    );
            RankingApi.postScore(rankId, score, extra, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Despite the claim name, this calls RankingApi.getRankingRewards with the "id".
     */
    public static int sakashoRankingClaimRankingRewards(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rankId = jsonObject.getInt("id");
            RankingApi.getRankingRewards(rankId, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Paged category listing for regular rankings.
     */
    public static int sakashoRegularRankingGetRegularRankingCategories(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            RegularRankingApi.getCategories(page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * "categoryId" is read as a string, not an int; "sortOrderByTargetId", "page" and "ipp" are
     * required ints.
     */
    public static int sakashoRegularRankingGetRegularRankings(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String categoryId = JsonUtil.optStringOr(jsonObject, "categoryId", null);
            int sortOrderByTargetId = jsonObject.getInt("sortOrderByTargetId");
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            RegularRankingApi.getCategoryRanking(categoryId, sortOrderByTargetId, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Both "categoryId" and "targetId" are optional strings, while paging stays required.
     */
    public static int sakashoRegularRankingGetRegularRankingTopRanks(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String categoryId = JsonUtil.optStringOr(jsonObject, "categoryId", null);
            String targetId = JsonUtil.optStringOr(jsonObject, "targetId", null);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            RegularRankingApi.getCategoryUserRanking(categoryId, targetId, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * The only optional int is "playerId", read as a boxed Integer so it can be null. "from" and
     * "to" are required, and the six arguments are passed in that order.
     */
    public static int sakashoRegularRankingGetRegularRankingRanksAroundTarget(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            String categoryId = JsonUtil.optStringOr(jsonObject, "categoryId", null);
            String targetId = JsonUtil.optStringOr(jsonObject, "targetId", null);
            
            int from = jsonObject.getInt("from");
            int to = jsonObject.getInt("to");
            Integer playerId = JsonUtil.getIntegerOrNull(jsonObject, "playerId");
            RegularRankingApi.getCategoryAroundRanking(categoryId, targetId, from, to, playerId, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and asks SakashoPlayerAuth to create a player account; exceptions from that
     * call are not caught here.
     */
    public static int sakashoUserTokenCreatePlayer(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        SakashoPlayerAuth.createPlayerAccount(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Starts a player session through SakashoPlayerAuth.startSession with the delegate only.
     */
    public static int sakashoUserTokenCreatePlayerSession(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        SakashoPlayerAuth.startSession(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Creates a player from the "passphrase" string; an absent passphrase is forwarded as the null
     * fallback.
     */
    public static int sakashoUserTokenCreatePlayerFromPassphrase(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String passphrase = JsonUtil.optStringOr(jsonObject, "passphrase", null);
            SakashoPlayerAuth.createPlayerFromPassphrase(passphrase, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Despite the status name, this calls SakashoPlayerAuth.loginDeviceAccount, with no JSON
     * involved.
     */
    public static int sakashoUserTokenGetPlayerStatus(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        SakashoPlayerAuth.loginDeviceAccount(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Synchronous: clears the stored player data and returns 0, taking no request id and never
     * touching callbackId.
     */
    public static int sakashoUserTokenClearDeviceLoginData(int callbackId, String json) {
        SakashoPlayerAuth.clearPlayerData();
        return 0;
    }

    /**
     * requestId stays 0 throughout, so even a parse failure reaches the caller keyed only by
     * callbackId.
     */
    public static int sakashoUserTokenSetDeviceName(int callbackId, String json) {
        int requestId = 0;
        // Outside a debug build the JSON is not parsed and nothing is called or reported; the
        // method just returns 0.
        if (SakashoSystem.isDebugBuild()) {
            try {

                JSONObject jsonObject = new JSONObject(json);
                String deviceName = JsonUtil.optStringOr(jsonObject, "deviceName", null);
                String gameId = JsonUtil.optStringOr(jsonObject, "gameId", null);
                SakashoPlayerAuth.setDeviceName(deviceName, gameId);
            } catch (Exception exception) {
                SakashoSystem.getLogger();
                new StringBuilder("System error. Invalid JSON: ").append(json);
                ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            }
        }
        return requestId;
    }

    /**
     * Same debug-only gate and fixed request id 0 as the device-name setter above, but it stores
     * "userToken" for the optional "gameId".
     */
    public static int sakashoUserTokenSetUserToken(int callbackId, String json) {
        int requestId = 0;
        if (SakashoSystem.isDebugBuild()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String userToken = JsonUtil.optStringOr(jsonObject, "userToken", null);
                String gameId = JsonUtil.optStringOr(jsonObject, "gameId", null);
                SakashoPlayerAuth.setUserToken(userToken, gameId);
            } catch (Exception exception) {
                SakashoSystem.getLogger();
                new StringBuilder("System error. Invalid JSON: ").append(json);
                ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            }
        }
        return requestId;
    }

    /**
     * Reads a device name for the optional "gameId" through a delegate, so the result arrives
     * asynchronously.
     */
    public static int sakashoUserTokenGetDeviceName(int callbackId, String json) {
        // The sequence number is drawn before the debug check. In a non-debug build a positive
        // callbackId therefore still gets a nonzero id back, even though getDeviceName is not
        // called.
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        if (SakashoSystem.isDebugBuild()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String gameId = JsonUtil.optStringOr(jsonObject, "gameId", null);
                SakashoPlayerAuth.getDeviceName(gameId, new PlatformDelegate(callbackId, requestId));
            } catch (Exception exception) {
                SakashoSystem.getLogger();
                new StringBuilder("System error. Invalid JSON: ").append(json);
                ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            }
        }
        return requestId;
    }

    /**
     * Mirrors the device-name getter, including drawing the request id before the isDebugBuild
     * check.
     */
    public static int sakashoUserTokenGetUserToken(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        if (SakashoSystem.isDebugBuild()) {
            
            try {
                JSONObject jsonObject = new JSONObject(json);
                String gameId = JsonUtil.optStringOr(jsonObject, "gameId", null);
                SakashoPlayerAuth.getUserToken(gameId, new PlatformDelegate(callbackId, requestId));
            } catch (Exception exception) {
                SakashoSystem.getLogger();
                new StringBuilder("System error. Invalid JSON: ").append(json);
                ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            }
        }
        return requestId;
    }

    /**
     * Reads no JSON and requests the passphrase through PassphraseApi.
     */
    public static int sakashoPassphraseGetPassphrase(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        PassphraseApi.getPassphrase(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Passes a "label" string and a "jsonData" string to LogApi.logIfVerbose; "jsonData" is
     * forwarded as a string and is not parsed here.
     */
    public static int sakashoLogSendLog(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String label = JsonUtil.optStringOr(jsonObject, "label", null);
            String jsonData = JsonUtil.optStringOr(jsonObject, "jsonData", null);
            LogApi.logIfVerbose(label, jsonData, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Requests the rendered template for the optional "name".
     */
    public static int sakashoCommonTemplateGetCommonTemplate(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = JsonUtil.optStringOr(jsonObject, "name", null);
            TemplateApi.getRenderedTemplate(name, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Turns push off through PushNotifications.disablePush; a sequence number is drawn for a
     * positive callbackId as usual.
     */
    public static int sakashoPushNotificationBlockPushNotifications(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        PushNotifications.disablePush(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Enabling push builds its delegate with request id 0 and returns 0, unlike the block and
     * status calls beside it, which draw a sequence number.
     */
    public static int sakashoPushNotificationAcceptPushNotifications(int callbackId, String json) {
        PushNotifications.enablePush(new PlatformDelegate(callbackId, 0));
        return 0;
    }

    /**
     * Queries push status through PushNotifications.checkPushStatus with the usual request id.
     */
    public static int sakashoPushNotificationGetPushNotificationStatus(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        PushNotifications.checkPushStatus(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * The request id is fixed at 0, so this method draws no sequence number and returns 0 whether
     * or not the JSON parses.
     */
    public static int sakashoPushNotificationSetPushNotificationDeviceTokenInternal(int callbackId, String json) {
        int requestId = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JsonUtil.optStringOr(jsonObject, "deviceToken", null);
            // Reached only after json parses; a malformed string goes to the catch, and onPause
            // does not run.
            PushNotifications.onPause();
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads twelve push fields: a recipient id array, optional strings and two optional boxed
     * ints, "timeToLive" and "iOSBadgeNumber". None of them is required, so only a malformed JSON
     * string or a non-numeric recipient id reaches the catch.
     */
    public static int sakashoPushNotificationSendPushNotification(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray recipientIds = jsonObject.optJSONArray("recipientIds");
            // An absent "recipientIds" yields an empty int array rather than null.
            int[] userIds = new int[(recipientIds  != null) ? recipientIds.length() : 0];
            for (int index = 0; index < userIds.length; index++) {
                userIds[index] = recipientIds.getInt(index);
            }
            
            String message = JsonUtil.optStringOr(jsonObject, "message", null);
            Integer timeToLive = JsonUtil.getIntegerOrNull(jsonObject, "timeToLive");
            
            String iOSCategory = JsonUtil.optStringOr(jsonObject, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonUtil.getIntegerOrNull(jsonObject, "iOSBadgeNumber");
            
            String iOSSoundPath = JsonUtil.optStringOr(jsonObject, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtil.optStringOr(jsonObject, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtil.optStringOr(jsonObject, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtil.optStringOr(jsonObject, "androidLargeIconName", null);
            
            String androidLargeIconUrl = JsonUtil.optStringOr(jsonObject, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtil.optStringOr(jsonObject, "androidSmallIconName", null);
            String extras = JsonUtil.optStringOr(jsonObject, "extras", null);
            
            // The eleven payload values after userIds must stay in this order. Most are Strings,
            // so a swap among them would compile and mislabel the notification.
            PushNotifications.sendPushToUsers(userIds, message, timeToLive, iOSCategory, iOSBadgeNumber,
            		iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl,
            		androidSmallIconName, extras, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same payload fields as the targeted send, minus the recipient list, forwarded to
     * PushNotifications.sendPushToFriends.
     */
    public static int sakashoPushNotificationSendPushNotificationToFriends(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String message = JsonUtil.optStringOr(jsonObject, "message", null);
            Integer timeToLive = JsonUtil.getIntegerOrNull(jsonObject, "timeToLive");
            String iOSCategory = JsonUtil.optStringOr(jsonObject, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonUtil.getIntegerOrNull(jsonObject, "iOSBadgeNumber");
            String iOSSoundPath = JsonUtil.optStringOr(jsonObject, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtil.optStringOr(jsonObject, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtil.optStringOr(jsonObject, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtil.optStringOr(jsonObject, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonUtil.optStringOr(jsonObject, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtil.optStringOr(jsonObject, "androidSmallIconName", null);
            String extras = JsonUtil.optStringOr(jsonObject, "extras", null);
            PushNotifications.sendPushToFriends(message, timeToLive, iOSCategory, iOSBadgeNumber,
            iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl,
        	androidSmallIconName, extras, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same payload again, forwarded to PushNotifications.sendPushToAll; no recipient list or
     * friend filter is read.
     */
    public static int sakashoPushNotificationSendPushNotificationToAllUsers(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String message = JsonUtil.optStringOr(jsonObject, "message", null);
            Integer timeToLive = JsonUtil.getIntegerOrNull(jsonObject, "timeToLive");
            String iOSCategory = JsonUtil.optStringOr(jsonObject, "iOSCategory", null);
            Integer iOSBadgeNumber = JsonUtil.getIntegerOrNull(jsonObject, "iOSBadgeNumber");
            String iOSSoundPath = JsonUtil.optStringOr(jsonObject, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtil.optStringOr(jsonObject, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtil.optStringOr(jsonObject, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtil.optStringOr(jsonObject, "androidLargeIconName", null);
            String androidLargeIconUrl = JsonUtil.optStringOr(jsonObject, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtil.optStringOr(jsonObject, "androidSmallIconName", null);
            String extras = JsonUtil.optStringOr(jsonObject, "extras", null);
            PushNotifications.sendPushToAll(message, timeToLive, iOSCategory, iOSBadgeNumber,
            iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl,
        	androidSmallIconName, extras, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Calls PushNotifications.onResume without reading callbackId or json and returns 0.
     */
    public static int sakashoPushNotificationRegisterPushNotificationSettings(int callbackId, String json) {
        PushNotifications.onResume();
        return 0;
    }

    /**
     * Paged inquiry listing with required "page" and "ipp".
     */
    public static int sakashoInquiryGetInquiryResponses(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            InquiryApi.getInquiries(page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Inquiries are keyed by "uid" rather than "id" in this group of methods.
     */
    public static int sakashoInquiryGetInquiryResponse(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int uid = jsonObject.getInt("uid");
            InquiryApi.getInquiry(uid, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Sets the inquiry "state" int for the given "uid" through InquiryApi.setFlag.
     */
    public static int sakashoInquirySetInquiryResponseStatus(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int uid = jsonObject.getInt("uid");
            int state = jsonObject.getInt("state");
            InquiryApi.setFlag(uid, state, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Despite the delete name, this calls InquiryApi.resolveInquiry with the "uid".
     */
    public static int sakashoInquiryDeleteInquiryResponse(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int uid = jsonObject.getInt("uid");
            InquiryApi.resolveInquiry(uid, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * "subject" and "body" fall back to null. "inReplyToUid" is a boxed Integer, so a fresh
     * inquiry can be sent with a null reply target.
     */
    public static int sakashoInquirySendInquiry(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String subject = JsonUtil.optStringOr(jsonObject, "subject", null);
            String body = JsonUtil.optStringOr(jsonObject, "body", null);
            Integer inReplyTo = JsonUtil.getIntegerOrNull(jsonObject, "inReplyToUid");
            InquiryApi.postInquiry(subject, body, inReplyTo, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and fetches the NG word list through NgWordApi.
     */
    public static int sakashoNgWordsGetNgWords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        NgWordApi.getNgWords(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    public static int sakashoNgWordsValidate(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optJSONObject gives null when "targets" is absent or not an object; that null is
            // passed on as is, rather than an empty map.
            JSONObject tempTargets = jsonObject.optJSONObject("targets");
            Map<String, String> targets;
            if (tempTargets != null) {
            	targets = new HashMap<String,String>();
                for (Iterator<String> iter = tempTargets.keys(); iter.hasNext();) {
                    String key = iter.next();
                    String value = JsonUtil.optStringOr(tempTargets, key, null);
                    // Entries whose value comes back null are left out. An empty targets object
                    // therefore gives an empty map, while no targets object gives null.
                    if (value != null) {
                    	targets.put(key, value);
                    }
                }
            } else {
                targets = null;
            }
            NgWordApi.validateNgWords(targets, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Example: {"logData":[{"eventId":"e1","jsonData":"{}"}]} produces one HadoopLogEntry with
     * eventId "e1" and jsonData "{}".
     */
    public static int sakashoHadoopLogSendLogToHadoop(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray allLogData = jsonObject.optJSONArray("logData");
            HadoopLogEntry[] logData= new HadoopLogEntry[(allLogData != null) ? allLogData.length() : 0];
            for (int index = 0; index < logData.length; index++) {
                HadoopLogEntry entry = new HadoopLogEntry();
                // getJSONObject throws if an element is not an object, which abandons the whole
                // batch, including entries already built.
                JSONObject sendData = allLogData.getJSONObject(index);
                entry.eventId = JsonUtil.optStringOr(sendData, "eventId", null);
                entry.jsonData = JsonUtil.optStringOr(sendData, "jsonData", null);
                logData[index] = entry;
            }
            HadoopLogApi.sendLogs(logData, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Only "year" and "month" are read, both required ints passed as given.
     */
    public static int sakashoBirthdaySetBirthday(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int year = jsonObject.getInt("year");
            int month = jsonObject.getInt("month");
            BirthdayApi.postBirthday(year, month, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and fetches the achievement list through AchievementApi.
     */
    public static int sakashoAchievementGetAchievements(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        AchievementApi.getAchievements(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Keys are strings here, unlike most id lists in this class; an absent "keys" array sends an
     * empty String array.
     */
    public static int sakashoAchievementGetAchievementRecords(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray allkeys = jsonObject.optJSONArray("keys");
            String[] keys = new String[(allkeys != null) ? allkeys.length() : 0];
            for (int index = 0; index < keys.length; index++) {
                keys[index] = allkeys.getString(index);
            }
            AchievementApi.getAchievementsByKeys(keys, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same key unpacking as the record fetch, but the keys go to
     * AchievementApi.unlockAchievements.
     */
    public static int sakashoAchievementClaimAchievementPrizes(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray allkeys = jsonObject.optJSONArray("keys");
            String[] achievementKeys = new String[(allkeys != null) ? allkeys.length() : 0];
            for (int index = 0; index < achievementKeys.length; index++) {
                achievementKeys[index] = allkeys.getString(index);
            }
            AchievementApi.unlockAchievements(achievementKeys, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Combines prize claims with a player-data save. It reads "keys", "names" and optional
     * "playerData", and the required "asReceived" boolean is passed after playerData.
     */
    public static int sakashoAchievementClaimAchievementPrizesAndSave(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray allkeys = jsonObject.optJSONArray("keys");
            String[] keys = new String[(allkeys != null) ? allkeys.length() : 0];
            for (int index = 0; index < keys.length; index++) {
                keys[index] = allkeys.getString(index);
            }
            JSONArray allnames = jsonObject.optJSONArray("names");
            String[] names = new String[(allnames != null) ? allnames.length() : 0];
            for (int index = 0; index < names.length; index++) {
                names[index] = allnames.getString(index);
            }
            String playerData = JsonUtil.optStringOr(jsonObject, "playerData", null);
            boolean asReceived = jsonObject.getBoolean("asReceived");
            AchievementApi.updatePlayerAchievements(keys, names, playerData            , asReceived, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Fetches the item set named by the optional "itemSetName".
     */
    public static int sakashoItemSetGetItemSetRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String itemSetName = JsonUtil.optStringOr(jsonObject, "itemSetName", null);
            ItemSetFetcher.fetchItemSet(itemSetName, new PlatformDelegate(callbackId, requestId));
            
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and asks WebUrlApi for a token through requestSssToken.
     */
    public static int sakashoSupportSiteGetToken(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.requestSssToken(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Reads no JSON; WebUrlApi.getInformation receives only the delegate.
     */
    public static int sakashoSupportSiteGetInformationURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.getInformation(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Reads no JSON; WebUrlApi.getInquiries receives only the delegate.
     */
    public static int sakashoSupportSiteGetInquiryURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.getInquiries(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Calls WebUrlApi.createOpinion with the delegate; no JSON fields are read.
     */
    public static int sakashoSupportSiteGetOpinionURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.createOpinion(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Calls WebUrlApi.getCampaigns with the delegate; json is ignored.
     */
    public static int sakashoSupportSiteGetCampaignURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.getCampaigns(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Calls WebUrlApi.createInviteCode with the delegate; json is ignored.
     */
    public static int sakashoSupportSiteGetInviteCodeURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.createInviteCode(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Calls WebUrlApi.getInviteCodes with the delegate; json is ignored.
     */
    public static int sakashoSupportSiteGetMyInviteCodeURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.getInviteCodes(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Forwards the optional template "name" to WebUrlApi.getTemplate.
     */
    public static int sakashoSupportSiteGetCommonTemplateURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = JsonUtil.optStringOr(jsonObject, "name", null);
            WebUrlApi.getTemplate(name         , new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Same "ids" unpacking as sakashoPaymentGetRemainingForCurrencyIds, but the int array goes to
     * WebUrlApi.getVirtualCurrencyBalances.
     */
    public static int sakashoSupportSiteGetRemainingForCurrencyIdsURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray allIds = jsonObject.optJSONArray("ids");
            int[] currencies = new int[(allIds != null) ? allIds.length() : 0];
            for (int index = 0; index < currencies.length; index++) {
                currencies[index] = allIds.getInt(index);
            }
            WebUrlApi.getVirtualCurrencyBalances(currencies       , new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and calls WebUrlApi.getPlayerSavedData.
     */
    public static int sakashoSupportSiteGetConstrainedPlayerDataURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.getPlayerSavedData(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Forwards the optional "label" string to WebUrlApi.editPlayerSavedData.
     */
    public static int sakashoSupportSiteGetConstrainedPlayerDataEditURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String label = JsonUtil.optStringOr(jsonObject, "label", null);
            WebUrlApi.editPlayerSavedData(label, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and calls WebUrlApi.getCustomizedInformation.
     */
    public static int sakashoSupportSiteGetCustomizedInformationURL(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        WebUrlApi.getCustomizedInformation(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * Reads no JSON and lists opinion categories through OpinionApi.
     */
    public static int sakashoOpinionGetOpinionCategories(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        OpinionApi.getOpinionCategories(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }

    /**
     * "categoryId" is a boxed Integer here, so an opinion can be posted without a category;
     * "message" falls back to null.
     */
    public static int sakashoOpinionPostOpinion(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Integer category = JsonUtil.getIntegerOrNull(jsonObject, "categoryId");
            String message = JsonUtil.optStringOr(jsonObject, "message", null);
            OpinionApi.postOpinion(category, message, new PlatformDelegate(callbackId, requestId));
            
        } catch (Exception exception) {
        	SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Fetches one comment addressed by the required "threadId" and "commentIndex".
     */
    public static int sakashoBbsGetThreadCommentRecord(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            int commentIndex = jsonObject.getInt("commentIndex");
            BbsApi.getComment(threadId, commentIndex, new PlatformDelegate(callbackId, requestId));
            
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * The JSON key "writerId" supplies the participant filter. All five ints are required, so
     * callers must send a value for the filter even when they want no filtering.
     */
    public static int sakashoBbsGetThreadComments(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            int filterParticipantId = jsonObject.getInt("writerId");
            int sortOrder = jsonObject.getInt("sortOrder");
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            BbsApi.getComments(threadId, filterParticipantId, sortOrder, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Addresses a comment by "threadId" and "commentIndex", then pages its marks of "markType";
     * all five fields are required ints.
     */
    public static int sakashoBbsGetThreadCommentMarks(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            int commentIndex = jsonObject.getInt("commentIndex");
            int markType = jsonObject.getInt("markType");
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            BbsApi.getCommentMarks(threadId, commentIndex, markType, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Key-to-argument mapping: "threadOwnerId" becomes the participant filter and "sortKey"
     * becomes sortBy. Only "threadGroup" is optional; the other six fields are required ints.
     */
    public static int sakashoBbsGetThreads(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int op = jsonObject.getInt("op");
            int filterParticipantId = jsonObject.getInt("threadOwnerId");
            String filterThreadGroup = JsonUtil.optStringOr(jsonObject, "threadGroup", null    );
            int sortBy = jsonObject.getInt("sortKey");
            int sortOrder = jsonObject.getInt("sortOrder");
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            BbsApi.getThreads(op, filterParticipantId, filterThreadGroup, sortBy, sortOrder, page, ipp, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Builds a thread from four optional strings, five required ints ("threadScore" becomes rank)
     * and three access lists of player ids. Any absent access list becomes an empty array.
     */
    public static int sakashoBbsCreateThread(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String title = JsonUtil.optStringOr(jsonObject, "title", null);
            String detail = JsonUtil.optStringOr(jsonObject, "detail", null);
            String threadGroup = JsonUtil.optStringOr(jsonObject, "threadGroup", null);
            String extra = JsonUtil.optStringOr(jsonObject, "extra", null);
            int commentMinBytes = jsonObject.getInt("minCommentBytes");
            int commentMaxBytes = jsonObject.getInt("maxCommentBytes");
            int maxNumComments = jsonObject.getInt("maxComments");
            int expiryDays = jsonObject.getInt("expireDays");
            int rank = jsonObject.getInt("threadScore");
            // Each access list is unpacked separately, so a bad element in the write or update
            // list aborts the post even after the read list succeeded.
            JSONArray readAccessOid = jsonObject.optJSONArray("readPlayerIds");
            int[] readParticipantIds = new int[(readAccessOid != null) ? readAccessOid.length() : 0];
            for (int index = 0; index < readParticipantIds.length; index++) {
                
                readParticipantIds[index] = readAccessOid.getInt(index);
            }
            JSONArray writeAccessOid = jsonObject.optJSONArray("writePlayerIds");
            int[] writeParticipantIds = new int[(writeAccessOid != null) ? writeAccessOid.length() : 0];
            for (int index = 0; index < writeParticipantIds.length; index++) {
                writeParticipantIds[index] = writeAccessOid.getInt(index);
            }
            JSONArray updateAccessOid = jsonObject.optJSONArray("updatePlayerIds");
            int[] updateParticipantIds = new int[(updateAccessOid != null) ? updateAccessOid.length() : 0];
            for (int index = 0; index < updateParticipantIds.length; index++) {
                updateParticipantIds[index] = updateAccessOid.getInt(index);
            }
            // The thirteen arguments must keep this order; several adjacent ints (min bytes, max
            // bytes, max comments, expiry days, rank) would compile in any order.
            BbsApi.postThread(title, detail, threadGroup, extra, commentMinBytes, commentMaxBytes
            , maxNumComments, expiryDays, rank, readParticipantIds, writeParticipantIds, updateParticipantIds, new PlatformDelegate(callbackId, requestId));
            
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * "replyTo" is a required int and "sage" a required boolean; content, nickname and extra fall
     * back to null.
     */
    public static int sakashoBbsCreateThreadComment(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            String content = JsonUtil.optStringOr(jsonObject, "content", null);
            String nickname = JsonUtil.optStringOr(jsonObject, "nickname", null);
            String extra = JsonUtil.optStringOr(jsonObject, "extra", null);
            int replyTo = jsonObject.getInt("replyTo");
            boolean sage = jsonObject.getBoolean("sage");
            BbsApi.postComment(threadId, content, nickname, extra, replyTo, sage, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Same field set and parsing as sakashoBbsCreateThread, prefixed by the required "threadId"
     * that selects the thread to change.
     */
    public static int sakashoBbsUpdateThread(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            String title = JsonUtil.optStringOr(jsonObject, "title", null);
            String detail = JsonUtil.optStringOr(jsonObject, "detail", null);
            String threadGroup = JsonUtil.optStringOr(jsonObject, "threadGroup", null);
            String extra = JsonUtil.optStringOr(jsonObject, "extra", null);
            int commentMinBytes = jsonObject.getInt("minCommentBytes");
            int commentMaxBytes = jsonObject.getInt("maxCommentBytes");
            int maxNumComments = jsonObject.getInt("maxComments");
            int expiryDays = jsonObject.getInt("expireDays");
            int rank = jsonObject.getInt("threadScore");
            JSONArray readAccessOid = jsonObject.optJSONArray("readPlayerIds");
            int[] readParticipantIds = new int[(readAccessOid != null) ? readAccessOid.length() : 0];
            for (int index = 0; index < readParticipantIds.length; index++) {
                
                readParticipantIds[index] = readAccessOid.getInt(index);
            }
            JSONArray writeAccessOid = jsonObject.optJSONArray("writePlayerIds");
            int[] writeParticipantIds = new int[(writeAccessOid != null) ? writeAccessOid.length() : 0];
            for (int index = 0; index < writeParticipantIds.length; index++) {
                writeParticipantIds[index] = writeAccessOid.getInt(index);
            }
            JSONArray updateAccessOid = jsonObject.optJSONArray("updatePlayerIds");
            int[] updateParticipantIds = new int[(updateAccessOid != null) ? updateAccessOid.length() : 0];
            for (int index = 0; index < updateParticipantIds.length; index++) {
                updateParticipantIds[index] = updateAccessOid.getInt(index);
            }
            // The argument order matches postThread with threadId in front, so any change to one
            // call should be mirrored in the other.
            BbsApi.updateThread(threadId, title, detail, threadGroup, extra, commentMinBytes,
                    commentMaxBytes, maxNumComments, expiryDays, rank, readParticipantIds, writeParticipantIds, updateParticipantIds, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Same fields as comment creation, with "commentIndex" added after "threadId" to address the
     * comment being edited.
     */
    public static int sakashoBbsUpdateThreadComment(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            int commentIndex = jsonObject.getInt("commentIndex");
            String content = JsonUtil.optStringOr(jsonObject, "content", null);
            String nickname = JsonUtil.optStringOr(jsonObject, "nickname", null);
            String extra = JsonUtil.optStringOr(jsonObject, "extra", null);
            int replyTo = jsonObject.getInt("replyTo");
            boolean isSaging = jsonObject.getBoolean("sage");
            BbsApi.updateComment(threadId, commentIndex, content, nickname, extra, replyTo, isSaging                    , new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Adds a mark of "markType" to the comment at "threadId"/"commentIndex".
     */
    public static int sakashoBbsMarkThreadComment(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            int commentIndex = jsonObject.getInt("commentIndex");
            int markType = jsonObject.getInt("markType");
            BbsApi.addMark(threadId, commentIndex, markType, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Same three ints as marking, forwarded to BbsApi.removeMark.
     */
    public static int sakashoBbsUnmarkThreadComment(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            int commentIndex = jsonObject.getInt("commentIndex");
            int markType = jsonObject.getInt("markType");
            BbsApi.removeMark(threadId, commentIndex, markType, new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Deletes the thread identified by the required "threadId".
     */
    public static int sakashoBbsDeleteThread(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            BbsApi.deleteThread(threadId, new PlatformDelegate(callbackId, requestId));
            
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
            
        }
        return requestId;
    }

    /**
     * Deletes a single comment addressed by "threadId" and "commentIndex".
     */
    public static int sakashoBbsDeleteThreadComment(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int threadId = jsonObject.getInt("threadId");
            int commentIndex = jsonObject.getInt("commentIndex");
            BbsApi.deleteComment(threadId, commentIndex                    , new PlatformDelegate(callbackId, requestId));
        } catch (Exception exception) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorSender.sendError(new PlatformDelegate(callbackId, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Reads no JSON and asks GameServerLinkageApi for a player token, using the usual request id
     * rule.
     */
    public static int sakashoGameServerLinkageGetLinkagePlayerToken(int callbackId, String json) {
        int requestId = (callbackId > 0) ? SakashoSystem.nextSequence() : 0;
        GameServerLinkageApi.requestPlayerToken(new PlatformDelegate(callbackId, requestId));
        return requestId;
    }
}
