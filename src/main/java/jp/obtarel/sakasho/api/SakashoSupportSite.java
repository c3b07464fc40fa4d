package jp.obtarel.sakasho.api;

import unnamed.ResultCallbackAdapter;
import unnamed.WebUrlApi;

/**
 * Support Page calls.
 */
public class SakashoSupportSite {

    /** No instance. */
    private SakashoSupportSite() {}

    /**
     * Requests a Support Page Service Token.
     *
     * @param onSuccess Called with the token.
     * @param onError Called if an error occurs.
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getToken(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        // Every method in this class follows one pattern: take a fresh sequence number, build the
        // context and the adapter with it, issue the request, and return the context. The token or
        // URL arrives only through onSuccess.
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        WebUrlApi.requestSssToken(callback);
        return context;
    }

    /**
     * Gets the URL of the information page.
     *
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getInformationURL(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // There are no arguments besides the callbacks, so any failure comes back through onError
        // under seq.
        WebUrlApi.getInformation(callback);
        return context;
    }

    /**
     * Gets the inquiry page URL.
     *
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs.
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getInquiryURL(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        WebUrlApi.getInquiries(callback);
        return context;
    }

    /**
     * Gets the opinion page URL.
     *
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs.
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getOpinionURL(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        WebUrlApi.createOpinion(callback);
        return context;
    }

    /**
     * Gets the URL of the Campaign page.
     *
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getCampaignURL(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        WebUrlApi.getCampaigns(callback);
        return context;
    }

    /**
     * Gets the URL of the Invite Code invitation page.
     *
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getInviteCodeURL(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        WebUrlApi.createInviteCode(callback);
        return context;
    }

    /**
     * Gets the URL of the Invite Code confirmation page.
     *
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs.
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getMyInviteCodeURL(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        WebUrlApi.getInviteCodes(callback);
        return context;
    }

    /**
     * Gets the URL of the page of a template.
     *
     * @param template_id template name
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getCommonTemplateURL(String template_id, final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // template_id is forwarded without a null or empty check.
        WebUrlApi.getTemplate(template_id, callback);
        return context;
    }

    /**
     * Gets the URL of the page showing the remaining balance of the given currencies.
     *
     * @param currency_ids ID list of the currencies.
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs.
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getRemainingForCurrencyIdsURL(int[] currency_ids, final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // currency_ids is forwarded as given. Null or empty arrays are not rejected here.
        WebUrlApi.getVirtualCurrencyBalances(currency_ids, callback);
        return context;
    }

    /**
     * Gets the URL of the Player Data configuration page.
     *
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getConstrainedPlayerDataURL(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // This takes no key. The key-specific page is getConstrainedPlayerDataEditURL.
        WebUrlApi.getPlayerSavedData(callback);
        return context;
    }

    /**
     * Gets the URL of the Player Data edit page for a key.
     *
     * @param inventory_key Player Data key
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getConstrainedPlayerDataEditURL(String inventory_key, final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // inventory_key is not checked here. It names a Player Data key in the same way as the
        // keys used by SakashoPlayerData.
        WebUrlApi.editPlayerSavedData(inventory_key, callback);
        return context;
    }

    /**
     * Gets the URL of the customized information page.
     *
     * @param onSuccess Called with the URL.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getCustomizedInformationURL(final SakashoSystem.OnSuccess onSuccess, final SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // Uses the same pattern as getInformationURL, but calls a separate WebUrlApi request.
        WebUrlApi.getCustomizedInformation(callback);
        return context;
    }

}
