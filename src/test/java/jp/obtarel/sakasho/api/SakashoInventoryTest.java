/*
 * Tests reading and receiving inventory items using one item that claimAPrize puts in the player's
 * inventory before each test, as the prize of an achievement worth 100 virtual currency. The field
 * item holds its id, which the tests list, read, receive, or offset by one to name an item that
 * does not exist.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SakashoInventoryTest extends PlayerSessionTest {
    /**
     * Inventory id of the prize claimed before the current test.
     */
    private int item;

    /** An achievement's prize puts an item in this player's inventory. */
    @Before
    public void claimAPrize() throws Exception {
        operatorSets("/v1/achievements", "[{\"key\":\"first_win\",\"virtual_currency\":100}]");
        Answer claimed = new Answer();
        SakashoAchievement.claimAchievementPrizes(new String[] {"first_win"}, claimed, claimed);
        // The claim answer has one entry per achievement, each carrying the inventory record it
        // created.
        item = list(claimed).getJSONObject(0).getJSONObject("inventory").getInt("id");
    }

    /**
     * Lists the first page of up to ten items of one type; with the true argument the list is
     * treated as unreceived items, which the receive test relies on when it finds the list empty
     * after receipt.
     */
    private static JSONArray unreceived(int type) throws Exception {
        Answer items = new Answer();
        SakashoInventory.getInventories(1, 10, true, type, items, items);
        return list(items);
    }

    @Test
    public void getInventoriesListsTheItemsOfTheTypesAsked() throws Exception {
        Answer items = new Answer();
        // The criteria ask for two types, one of them GIVEN_AS_ACHIEVEMENT, so the prize is
        // listed; the GIVEN_IN_CAMPAIGN list is empty because no campaign gave anything.
        SakashoInventory.getInventories(1, 10, new SakashoInventoryCriteria()
                .setTypes(new int[] {SakashoInventory.InventoryType.GIVEN_AS_ACHIEVEMENT, SakashoInventory.InventoryType.PURCHASED}), items, items);
        assertEquals(item, list(items).getJSONObject(0).getInt("id"));
        assertEquals(0, unreceived(SakashoInventory.InventoryType.GIVEN_IN_CAMPAIGN).length());
    }

    @Test
    public void getInventoryRecordsGivesTheItemsAsked() throws Exception {
        Answer records = new Answer();
        SakashoInventory.getInventoryRecords(new int[] {item}, records, records);
        // The record carries the prize under item, with virtual_currency 100.
        assertEquals(100, list(records).getJSONObject(0).getJSONObject("item").getInt("virtual_currency"));
    }

    @Test
    public void receiveVirtualCurrencyFromInventoryReceivesTheItems() throws Exception {
        Answer received = new Answer();
        SakashoInventory.receiveVirtualCurrencyFromInventory(new int[] {item}, received, received);
        // The item is marked received, so no item of any type stays unreceived.
        assertTrue(list(received).getJSONObject(0).getBoolean("received"));
        assertEquals(0, unreceived(SakashoInventory.InventoryType.ALL).length());
    }

    @Test
    public void aNullCriteriaOrAnUnknownItemIsAnError() {
        Answer items = new Answer();
        // Null criteria give ILLEGAL_ARGUMENT; item + 1 is not in the inventory, so reading it
        // gives INVENTORY_NOT_FOUND.
        SakashoInventory.getInventories(1, 10, null, items, items);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, errorOf(items));

        Answer records = new Answer();
        SakashoInventory.getInventoryRecords(new int[] {item + 1}, records, records);
        assertEquals(SakashoErrorId.INVENTORY_NOT_FOUND, errorOf(records));
    }
}
