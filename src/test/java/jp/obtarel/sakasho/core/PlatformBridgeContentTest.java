/*
 * Checks PlatformBridge's content entries end to end. Each test signs in, may seed the server's
 * store under a request path, and calls entries with JSON arguments named as the native game names
 * them. It then compares the delivered "success JSON" or "error CODE JSON" text, or what the
 * server stored. Arguments go in as camelCase and reach the server as snake_case, as the opinion,
 * hadoop log and bbs checks show. The signed-in player is player 1, which the token and invite
 * checks rely on.
 */
package jp.obtarel.sakasho.core;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlatformBridgeContentTest extends BridgeTestBase {
    @Test
    public void informationEntriesListAndReadIt() throws Exception {
        signIn();
        // The record is stored under its own path, and the list entry wraps it in an information
        // array.
        server.store().put("/v1/information/3", "{\"id\":3,\"title\":\"Maintenance\"}");
        assertEquals("success {\"information\":[{\"id\":3,\"title\":\"Maintenance\"}]}", call(PlatformBridge::sakashoInformationGetInformation, "{\"page\":1,\"ipp\":10}"));
        assertEquals("success {\"id\":3,\"title\":\"Maintenance\"}", call(PlatformBridge::sakashoInformationGetInformationRecord, "{\"id\":3}"));
    }

    @Test
    public void inquiryEntriesSendListReadMarkAndDelete() throws Exception {
        signIn();
        // The subject sent comes back in the success answer.
        assertEquals("Lost item", success(PlatformBridge::sakashoInquirySendInquiry, "{\"subject\":\"Lost item\",\"body\":\"My sword\"}").getString("subject"));
        server.store().put("/v1/inquiry/7", "{\"uid\":7,\"flag\":0}");
        assertEquals(7, success(PlatformBridge::sakashoInquiryGetInquiryResponses, "{\"page\":1,\"ipp\":10}").getJSONArray("inquiries").getJSONObject(0).getInt("uid"));
        // State 1 is sent for uid 7, and the following read shows flag 1.
        call(PlatformBridge::sakashoInquirySetInquiryResponseStatus, "{\"uid\":7,\"state\":1}");
        assertEquals(1, success(PlatformBridge::sakashoInquiryGetInquiryResponse, "{\"uid\":7}").getInt("flag"));
        // Deleting answers with the record's flag set to 2.
        assertEquals(2, success(PlatformBridge::sakashoInquiryDeleteInquiryResponse, "{\"uid\":7}").getInt("flag"));
    }

    @Test
    public void opinionEntriesListCategoriesAndPost() throws Exception {
        signIn();
        server.store().put("/v1/opinion/categories", "{\"categories\":[{\"id\":1,\"name\":\"Bugs\"}]}");
        assertEquals("success {\"categories\":[{\"id\":1,\"name\":\"Bugs\"}]}", call(PlatformBridge::sakashoOpinionGetOpinionCategories, "{}"));
        // categoryId is sent to the server as category_id alongside the message.
        call(PlatformBridge::sakashoOpinionPostOpinion, "{\"categoryId\":1,\"message\":\"Too hard\"}");
        assertEquals("{\"message\":\"Too hard\",\"category_id\":1}", server.store().get("/v1/opinion/messages"));
    }

    @Test
    public void ngWordEntriesListAndValidate() throws Exception {
        signIn();
        server.store().put("/v1/ng_words", "{\"ng_words\":[\"darn\"]}");
        assertEquals("success {\"ng_words\":[\"darn\"]}", call(PlatformBridge::sakashoNgWordsGetNgWords, "{}"));
        // The validate answer lists, per target field, the NG words found in it; "darn it" matches
        // "darn".
        assertEquals("[\"darn\"]", success(PlatformBridge::sakashoNgWordsValidate, "{\"targets\":{\"name\":\"darn it\"}}")
                .getJSONObject("targets").getJSONArray("name").toString());
    }

    @Test
    public void inviteCodeEntriesGiveACodeThatAnotherPlayerUses() throws Exception {
        signIn();
        String code = success(PlatformBridge::sakashoInviteCodeGetInviteCode, "{}").getString("invite_code");
        // Clearing the login data lets the next creation make a second player on this device, who
        // then uses the first player's code.
        PlatformBridge.sakashoUserTokenClearDeviceLoginData(0, "{}");
        success(PlatformBridge::sakashoUserTokenCreatePlayer, "{}");
        // The inviter is player 1, the one that asked for the code.
        assertEquals(1, success(PlatformBridge::sakashoInviteCodeUseInviteCode, "{\"inviteCode\":\"" + code + "\"}").getInt("inviter_id"));
    }

    @Test
    public void birthdayEntrySendsYearAndMonth() throws Exception {
        signIn();
        call(PlatformBridge::sakashoBirthdaySetBirthday, "{\"year\":2001,\"month\":4}");
        JSONObject sent = new JSONObject(server.store().get("/v1/birthday"));
        assertEquals(2001, sent.getInt("year"));
        assertEquals(4, sent.getInt("month"));
    }

    @Test
    public void logEntriesSendALogAndHadoopLogs() throws Exception {
        signIn();
        // The seeded settings carry a verbosity entry for the battle label used below.
        server.store().put("/v1/log/settings", "{\"verbosity\":2,\"verbosity_map\":{\"battle\":2}}");
        // jsonData is a JSON string nested inside the argument, hence the doubly escaped quotes.
        call(PlatformBridge::sakashoLogSendLog, "{\"label\":\"battle\",\"jsonData\":\"{\\\"boss\\\":1}\"}");
        assertEquals("battle", new JSONObject(server.store().get("/v1/log")).getString("label"));

        // Two events are sent in one request and stored as a logs array in the order given, with
        // eventId renamed event_id.
        call(PlatformBridge::sakashoHadoopLogSendLogToHadoop, "{\"logData\":[{\"eventId\":\"quest_start\",\"jsonData\":\"{}\"},{\"eventId\":\"quest_clear\",\"jsonData\":\"{}\"}]}");
        JSONArray logs = new JSONObject(server.store().get("/v1/hadoop_log/multi")).getJSONArray("logs");
        assertEquals("quest_clear", logs.getJSONObject(1).getString("event_id"));
    }

    @Test
    public void linkageEntriesLinkFacebookAndGiveAGameServerToken() throws Exception {
        signIn();
        call(PlatformBridge::sakashoFacebookLinkWithFacebook, "{\"accessToken\":\"fb-token\"}");
        assertEquals("fb-token", success(PlatformBridge::sakashoFacebookGetFacebookLinkageStatus, "{}").getString("access_token"));
        call(PlatformBridge::sakashoFacebookUnlinkFacebook, "{}");
        // After unlinking, the status entry answers 404 with PLAYER_FACEBOOK_DATA_NOT_FOUND.
        assertTrue(call(PlatformBridge::sakashoFacebookGetFacebookLinkageStatus, "{}").startsWith("error 404 {\"error_code\":\"PLAYER_FACEBOOK_DATA_NOT_FOUND\""));

        String token = success(PlatformBridge::sakashoGameServerLinkageGetLinkagePlayerToken, "{}").getString("player_token");
        // The linkage token maps to the signed-in player's id, 1.
        assertEquals("1", server.store().get("content:token:" + token));
    }

    @Test
    public void templateAndAssetEntriesReadWhatTheServerHolds() throws Exception {
        signIn();
        // The template named help is read from the help path's rendered entry.
        server.store().put("/v1/template/help/rendered", "{\"html\":\"<p>Help</p>\"}");
        assertEquals("success {\"html\":\"<p>Help</p>\"}", call(PlatformBridge::sakashoCommonTemplateGetCommonTemplate, "{\"name\":\"help\"}"));

        server.store().put("/v1/assets/main", "{\"files\":[{\"file\":\"a.png\",\"hash_value\":\"1\"},{\"file\":\"b.png\",\"hash_value\":\"2\"}]}");
        assertEquals(2, success(PlatformBridge::sakashoAssetGetAssetList, "{\"name\":\"main\"}").getJSONArray("files").length());
        // The current list holds a.png with the same hash as the server's, so the difference holds
        // only b.png.
        JSONObject difference = success(PlatformBridge::sakashoAssetGetAssetListDifference,
                "{\"name\":\"main\",\"currentAssetList\":\"{\\\"files\\\":[{\\\"file\\\":\\\"a.png\\\",\\\"hash_value\\\":\\\"1\\\"}]}\"}");
        assertEquals("b.png", difference.getJSONArray("files").getJSONObject(0).getString("file"));
    }

    @Test
    public void supportSiteEntriesGiveATokenAndPageUrls() throws Exception {
        signIn();
        String token = success(PlatformBridge::sakashoSupportSiteGetToken, "{}").getString("sss_temporary_token");
        assertEquals("1", server.store().get("content:token:" + token));
        Map<String, Entry> pages = new LinkedHashMap<>();
        pages.put("/information", PlatformBridge::sakashoSupportSiteGetInformationURL);
        pages.put("/templates/help", PlatformBridge::sakashoSupportSiteGetCommonTemplateURL);
        pages.put("/payment/virtual_currencies/1,2/balances", PlatformBridge::sakashoSupportSiteGetRemainingForCurrencyIdsURL);
        pages.put("/player_saved_data/deck/edit", PlatformBridge::sakashoSupportSiteGetConstrainedPlayerDataEditURL);
        for (Map.Entry<String, Entry> page : pages.entrySet()) {
            // One argument object carries every field these entries read: the template name, the
            // currency ids and the label.
            JSONObject answer = success(page.getValue(), "{\"name\":\"help\",\"ids\":[1,2],\"label\":\"deck\"}");
            String url = answer.getString("url_with_token");
            // Each URL begins with the base URL, the page path and the token that answer gave.
            assertTrue(url, url.startsWith(System.getProperty("sakasho.sssBaseUrl") + page.getKey() + "?sss_temporary_token=" + answer.getString("sss_temporary_token")));
        }
    }

    @Test
    public void bbsEntriesMakeListUpdateMarkAndDeleteThreadsAndComments() throws Exception {
        signIn();
        // Shared thread limits for create and update, passed as they stand.
        String limits = "\"minCommentBytes\":-1,\"maxCommentBytes\":-1,\"maxComments\":50,\"expireDays\":-1,\"threadScore\":0";
        // The created thread's id keys every later thread and comment call.
        int thread = success(PlatformBridge::sakashoBbsCreateThread, "{\"title\":\"Raid\",\"threadGroup\":\"guild\"," + limits + "}").getInt("thread_id");
        String threads = "{\"op\":0,\"threadOwnerId\":0,\"threadGroup\":\"guild\",\"sortKey\":2,\"sortOrder\":0,\"page\":1,\"ipp\":10}";
        assertEquals("Raid", success(PlatformBridge::sakashoBbsGetThreads, threads).getJSONArray("threads").getJSONObject(0).getString("title"));
        assertEquals("Raid night", success(PlatformBridge::sakashoBbsUpdateThread, "{\"threadId\":" + thread + ",\"title\":\"Raid night\"," + limits + "}").getString("title"));

        String at = "{\"threadId\":" + thread + ",\"commentIndex\":1";
        // The first comment on a new thread gets index 1, the index that at addresses.
        int index = success(PlatformBridge::sakashoBbsCreateThreadComment, "{\"threadId\":" + thread + ",\"content\":\"who joins?\",\"replyTo\":0,\"sage\":false}").getInt("comment_index");
        assertEquals(1, index);
        // The update rewrites the content and sets sage, and the record read below shows the new
        // content.
        call(PlatformBridge::sakashoBbsUpdateThreadComment, at + ",\"content\":\"who joins at 9?\",\"replyTo\":0,\"sage\":true}");
        assertEquals("who joins at 9?", success(PlatformBridge::sakashoBbsGetThreadCommentRecord, at + "}").getString("content"));
        assertEquals(1, success(PlatformBridge::sakashoBbsGetThreadComments, "{\"threadId\":" + thread + ",\"writerId\":1,\"sortOrder\":0,\"page\":1,\"ipp\":10}")
                .getJSONArray("comments").length());

        call(PlatformBridge::sakashoBbsMarkThreadComment, at + ",\"markType\":2}");
        // After marking, the mark list for the same type holds player 1; after unmarking, it is
        // empty.
        assertEquals("success {\"marks\":[{\"player_id\":1}]}", call(PlatformBridge::sakashoBbsGetThreadCommentMarks, at + ",\"markType\":2,\"page\":1,\"ipp\":10}"));
        call(PlatformBridge::sakashoBbsUnmarkThreadComment, at + ",\"markType\":2}");
        assertEquals("success {\"marks\":[]}", call(PlatformBridge::sakashoBbsGetThreadCommentMarks, at + ",\"markType\":2,\"page\":1,\"ipp\":10}"));

        call(PlatformBridge::sakashoBbsDeleteThreadComment, at + "}");
        // A deleted comment answers 404.
        assertTrue(call(PlatformBridge::sakashoBbsGetThreadCommentRecord, at + "}").startsWith("error 404 "));
        call(PlatformBridge::sakashoBbsDeleteThread, "{\"threadId\":" + thread + "}");
        // Deleting the thread leaves the group's list empty.
        assertEquals("success {\"threads\":[]}", call(PlatformBridge::sakashoBbsGetThreads, threads));
    }
}
