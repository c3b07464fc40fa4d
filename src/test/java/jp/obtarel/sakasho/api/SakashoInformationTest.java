/*
 * Checks that information entries stored under /v1/information/ plus their id are listed by page
 * and read one at a time by id.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SakashoInformationTest extends SignedInTest {
    @Test
    public void informationIsListedByPageAndReadById() throws Exception {
        server.store().put("/v1/information/1", "{\"id\":1,\"title\":\"Maintenance\"}");
        server.store().put("/v1/information/2", "{\"id\":2,\"title\":\"New event\"}");
        // Page 2 with one entry per page holds only the second stored entry, New event.
        JSONArray secondPage = call((ok, err) -> SakashoInformation.getInformation(2, 1, ok, err)).data().getJSONArray("information");
        assertEquals(1, secondPage.length());
        assertEquals("New event", secondPage.getJSONObject(0).getString("title"));
        // Reading id 1 by itself gives Maintenance.
        assertEquals("Maintenance", call((ok, err) -> SakashoInformation.getInformationRecord(1, ok, err)).data().getString("title"));
    }
}
