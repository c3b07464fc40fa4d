/*
 * Checks that setBirthday sends year and month to /v1/birthday, and that a bad month or a build
 * with sakasho.dependsOnRalnevan set is refused before any request.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SakashoBirthdayTest extends SignedInTest {
    @Test
    public void birthdayIsSet() throws Exception {
        call((ok, err) -> SakashoBirthday.setBirthday(2001, 4, ok, err)).data();
        // The body stored under /v1/birthday is parsed back to check the year and month that were
        // sent.
        JSONObject sent = new JSONObject(server.store().get("/v1/birthday"));
        assertEquals(2001, sent.getInt("year"));
        assertEquals(4, sent.getInt("month"));
    }

    @Test
    public void aMonthOutOfRangeOrAPlatformBuildIsRefused() {
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoBirthday.setBirthday(2001, 13, ok, err)).error().getErrorId());
        // With this property set to true even a valid date gives UNSUPPORTED_API_CALLED; the null
        // store entry below shows that neither refused call sent anything.
        System.setProperty("sakasho.dependsOnRalnevan", "true");
        assertEquals(SakashoErrorId.UNSUPPORTED_API_CALLED, call((ok, err) -> SakashoBirthday.setBirthday(2001, 4, ok, err)).error().getErrorId());
        assertNull(server.store().get("/v1/birthday"));
    }
}
