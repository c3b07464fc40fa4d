/*
 * Handles player inquiries: listing them a page at a time, reading one by uid, setting a flag on
 * one, resolving one, and posting a new one or a reply. Each method draws a sequence number and
 * builds the returned SakashoAPICallContext from it. It then passes the same number, with both
 * callbacks, to a ResultCallbackAdapter before calling one InquiryApi method. Results therefore
 * come back only through the callbacks.
 */
package jp.obtarel.sakasho.api;

import unnamed.InquiryApi;
import unnamed.ResultCallbackAdapter;

public class SakashoInquiry {

    private SakashoInquiry() {
        // インスタンス化禁止
    }

    /**
     * Two int values, 0 and 1, for the inquiry state. Nothing in this class checks that a state
     * argument is one of them.
     */
    public static class State {
        public static final int UNREAD = 0;
        public static final int ALREADY_READ = 1;
    }

    public static SakashoAPICallContext getInquiryResponses(int page, int itemsPerPage,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // page and itemsPerPage are forwarded to InquiryApi.getInquiries unchanged.
        InquiryApi.getInquiries(page, itemsPerPage, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    public static SakashoAPICallContext getInquiryResponse(int uid,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        InquiryApi.getInquiry(uid, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Forwards state to InquiryApi.setFlag unchanged, so a value outside State is sent as given.
     */
    public static SakashoAPICallContext setInquiryResponseStatus(int uid,
            int state, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        InquiryApi.setFlag(uid, state, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * Calls InquiryApi.resolveInquiry with uid; this class has no other call that removes an
     * inquiry.
     */
    public static SakashoAPICallContext deleteInquiryResponse(int uid,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        InquiryApi.resolveInquiry(uid, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

    /**
     * inReplyToUid is a boxed Integer, so a caller may pass null. It is forwarded as is to
     * InquiryApi.postInquiry along with subject and body.
     */
    public static SakashoAPICallContext sendInquiry(String subject, String body,
            Integer inReplyToUid, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        InquiryApi.postInquiry(subject, body, inReplyToUid, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));

        return context;
    }

}
