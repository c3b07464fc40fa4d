package jp.obtarel.sakasho.core;

import org.junit.Test;

import standin.PlayStore;

import static org.junit.Assert.assertEquals;

public class PlatformBridgePaymentTest extends BridgeTestBase {
    @Test
    public void paymentEntriesListBuyCountAndRecover() throws Exception {
        PlayStore.bind(server);
        server.store().put("/v2/payment/product/42", "{\"id\":42,\"currency_id\":3,\"type\":0,\"price\":100,\"platform_product_id\":\"gems_120\"}");
        server.store().put("/v2/payment/product/50", "{\"id\":50,\"currency_id\":101,\"type\":0,\"price\":30,\"group_id\":5}");
        server.store().put("/v2/virtual_currency/balances/101", "{\"client_virtual_currency_id\":101,\"balance\":100}");
        server.store().put("/v1/payment/lot_products/7/box_master/2", "{\"items\":[{\"item_id\":2,\"count\":1}]}");
        signIn();

        // in-app currency (2) is priced by the store
        assertEquals("120 gems", success(PlatformBridge::sakashoPaymentGetProducts, "{\"currencyId\":2,\"productType\":0,\"page\":1,\"ipp\":10}")
                .getJSONArray("products").getJSONObject(0).getString("name"));
        // Worked numbers: product 50 costs 30, so 2 units take 60 from the seeded 100, leaving 40
        // and creating two inventories.
        assertEquals("success {\"inventory_ids\":[1,2],\"balance\":40}",
                call(PlatformBridge::sakashoPaymentPurchase, "{\"productId\":50,\"quantity\":2,\"currencyId\":101}"));
        // One more unit at 30 leaves 10, and the same call writes the playerData string under
        // slot1.
        assertEquals(10, success(PlatformBridge::sakashoPaymentPurchaseAndSave, "{\"productId\":50,\"quantity\":1,\"currencyId\":101,"
                + "\"names\":[\"slot1\"],\"playerData\":\"{\\\"level\\\":3}\",\"replace\":true}").getInt("balance"));
        assertEquals("{\"level\":3}", server.store().get("/v1/player/slot1"));
        // Currency 102 was never seeded, yet it is reported with balance 0 rather than left out.
        assertEquals("success {\"balances\":[{\"client_virtual_currency_id\":101,\"balance\":10},{\"client_virtual_currency_id\":102,\"balance\":0}]}",
                call(PlatformBridge::sakashoPaymentGetRemainingForCurrencyIds, "{\"ids\":[101,102]}"));
        // Group 5 counts the 3 units of product 50 bought across both purchases.
        assertEquals("success {\"products_bought_quantity_by_group\":[{\"group_id\":5,\"quantity\":3}]}",
                call(PlatformBridge::sakashoPaymentGetGroupedProductBoughtCount, "{\"groupKeys\":[5]}"));

        assertEquals("success {\"items\":[{\"item_id\":2,\"count\":1}]}", call(PlatformBridge::sakashoPaymentGetLotBoxMaster, "{\"id\":7,\"round\":2}"));
        // The player's box starts at round 1, and upgrading moves it to round 2.
        assertEquals(1, success(PlatformBridge::sakashoPaymentGetLotBoxForPlayer, "{\"id\":7}").getInt("round"));
        assertEquals(2, success(PlatformBridge::sakashoPaymentUpgradeLotBoxForPlayer, "{\"id\":7}").getInt("round"));

        assertEquals("success {\"aborted_transaction_exists\":false,\"recoverable_products\":[]}",
                call(PlatformBridge::sakashoPaymentGetPurchasingStatus, "{}"));
        assertEquals("success {\"success\":[],\"error\":[]}", call(PlatformBridge::sakashoPaymentRunRecoveryProcess, "{}"));
    }
}
