/*
 * Tests reads from SakashoMaster and SakashoItemSet against master data the operator defines
 * before each test. That data is items with ids 1 and 2, enemies with id 1, schedules whose label
 * points at a master, and a starter item set. Results come through Answer objects used as both
 * handlers, and list() and errorOf() read a returned array or the error id. Records come back in
 * the order the ids were asked. A missing id or a null master name is an error rather than a
 * partial result.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;

public class SakashoMasterTest extends PlayerSessionTest {

    @Before
    public void setUpMasters() {
        operatorSets("/v2/master/items", "[{\"id\":1,\"name\":\"sword\"},{\"id\":2,\"name\":\"shield\"}]");
        operatorSets("/v2/master/enemies", "[{\"id\":1,\"name\":\"slime\"}]");
        // Label 1 points at items and label 2 at enemies, so asking for label 2 must filter the
        // schedules down to one.
        operatorSets("/v1/schedules", "[{\"label\":1,\"master\":\"items\"},{\"label\":2,\"master\":\"enemies\"}]");
        operatorSets("/v1/item_set/starter/items", "[{\"master\":\"items\",\"id\":1,\"quantity\":1}]");
    }

    @Test
    public void getMastersGivesEachMasterAsked() throws Exception {
        Answer masters = new Answer();
        // The answer is keyed by master name, and each key holds that master's whole record array.
        SakashoMaster.getMasters(new String[] {"items", "enemies"}, masters, masters);
        JSONObject answer = masters.data();
        assertEquals(2, answer.getJSONArray("items").length());
        assertEquals("slime", answer.getJSONArray("enemies").getJSONObject(0).getString("name"));
    }

    @Test
    public void getMasterRecordGivesOneRecord() throws Exception {
        Answer record = new Answer();
        // Id 2 of items is shield, so a wrong lookup by position instead of id would return sword
        // here.
        SakashoMaster.getMasterRecord("items", 2, record, record);
        assertEquals("shield", record.data().getString("name"));
    }

    @Test
    public void getMasterRecordsGivesTheRecordsAsked() throws Exception {
        Answer records = new Answer();
        // Ids asked as 2 then 1 come back in that order, shield first, not sorted by id.
        SakashoMaster.getMasterRecords("items", new int[] {2, 1}, records, records);
        JSONArray found = list(records);
        assertEquals("shield", found.getJSONObject(0).getString("name"));
        assertEquals("sword", found.getJSONObject(1).getString("name"));
    }

    @Test
    public void getDistributionSchedulesGivesThoseOfALabel() throws Exception {
        Answer schedules = new Answer();
        SakashoMaster.getDistributionSchedules(2, schedules, schedules);
        JSONArray found = list(schedules);
        assertEquals(1, found.length());
        assertEquals("enemies", found.getJSONObject(0).getString("master"));
    }

    @Test
    public void getItemSetRecordGivesTheSetsItems() throws Exception {
        Answer items = new Answer();
        // Each entry of the starter set names the master its item id belongs to.
        SakashoItemSet.getItemSetRecord("starter", items, items);
        assertEquals("items", list(items).getJSONObject(0).getString("master"));
    }

    @Test
    public void noMasterNameOrAnUnknownRecordIsAnError() {
        Answer record = new Answer();
        // A null master name is refused as ILLEGAL_ARGUMENT.
        SakashoMaster.getMasterRecord(null, 1, record, record);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, errorOf(record));

        Answer records = new Answer();
        // Id 9 is not among the items, so the whole request fails with MASTER_DATA_IDS_NOT_FOUND
        // even though id 1 exists.
        SakashoMaster.getMasterRecords("items", new int[] {1, 9}, records, records);
        assertEquals(SakashoErrorId.MASTER_DATA_IDS_NOT_FOUND, errorOf(records));
    }
}
