/*
 * Follows one inquiry from sending, through support's answer being listed, read, marked read and
 * deleted, and checks that a bad status or a missing subject never sends a request.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SakashoInquiryTest extends SignedInTest {
    @Test
    public void inquiryIsSentAndItsAnswerListedReadMarkedReadAndDeleted() throws Exception {
        // The third argument may be null; the answer echoes the body and has no uid, which only an
        // answer from support carries.
        JSONObject sent = call((ok, err) -> SakashoInquiry.sendInquiry("Lost item", "My sword is gone", null, ok, err)).data();
        assertEquals("My sword is gone", sent.getString("body"));
        assertFalse(sent.has("uid"));
        // Support answers it.
        server.store().put("/v1/inquiry/7", "{\"uid\":7,\"subject\":\"Re: Lost item\",\"flag\":0}");

        // The answer stored as uid 7 appears in the first page of responses.
        assertEquals(7, call((ok, err) -> SakashoInquiry.getInquiryResponses(1, 10, ok, err)).data().getJSONArray("inquiries").getJSONObject(0).getInt("uid"));
        call((ok, err) -> SakashoInquiry.setInquiryResponseStatus(7, SakashoInquiry.State.ALREADY_READ, ok, err)).data();
        JSONObject answer = call((ok, err) -> SakashoInquiry.getInquiryResponse(7, ok, err)).data();
        // The answer starts with flag 0; setting ALREADY_READ makes it 1, and deleting answers
        // with flag 2.
        assertEquals(1, answer.getInt("flag"));
        assertEquals("Re: Lost item", answer.getString("subject"));
        assertEquals(2, call((ok, err) -> SakashoInquiry.deleteInquiryResponse(7, ok, err)).data().getInt("flag"));
    }

    @Test
    public void aStatusOtherThanReadOrUnreadAndAnInquiryWithoutSubjectAreRefused() {
        // Status 2 is neither read nor unread, and a null subject is refused; the server log shows
        // neither call sent a request.
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoInquiry.setInquiryResponseStatus(7, 2, ok, err)).error().getErrorId());
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoInquiry.sendInquiry(null, "text", null, ok, err)).error().getErrorId());
        assertFalse(server.served().stream().anyMatch(request -> request.contains("/v1/inquiry")));
    }
}
