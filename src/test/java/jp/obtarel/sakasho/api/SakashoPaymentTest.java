package jp.obtarel.sakasho.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import standin.Answer;
import standin.FacadeTestBase;
import standin.StandIn;
import unnamed.BillingService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SakashoPaymentTest extends FacadeTestBase {
    private InAppBillingService playStore;

    @Before
    public void setUpStoreAndProducts() throws Exception {
        // The device's Play store is the stand-in; it sells gems_120, and its key is the game's key in the settings.
        playStore = Robolectric.setupService(InAppBillingService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), playStore.onBind(null));
        playStore.addProduct("gems_120", "120 gems", "A pouch of gems", 120_000_000L, "JPY");
        server.store().put("game:settings", new JSONObject().put("android_game_base64_encoded_public_key", InAppBillingService.publicKey()).toString());
        // In-app currency is listed as 3 on the server; 101 is a virtual currency.
        server.store().put("/v2/payment/product/42", "{\"id\":42,\"currency_id\":3,\"type\":0,\"label\":1,\"price\":100,\"platform_product_id\":\"gems_120\",\"group_id\":5}");
        server.store().put("/v2/payment/product/43", "{\"id\":43,\"currency_id\":3,\"type\":0,\"label\":1,\"price\":900,\"platform_product_id\":\"gems_999\"}");
        server.store().put("/v2/payment/product/50", "{\"id\":50,\"currency_id\":101,\"type\":0,\"price\":30,\"group_id\":5}");
        server.store().put("/v2/payment/product/60", "{\"id\":60,\"currency_id\":101,\"type\":1,\"price\":50}");
        server.store().put("/v2/virtual_currency/balances/101", "{\"client_virtual_currency_id\":101,\"balance\":100}");
        initialize();
        createPlayer();
        // The settings answer (the key) is handled before the answer of a call made after it was served.
        StandIn.await(() -> server.served().contains("GET /v1/settings") ? true : null);
        Answer later = new Answer();
        SakashoPayment.getRemainingForCurrencyIds(new int[] {101}, later, later);
        later.data();
    }

    /**
     * Android's part of an in-app purchase: opens the purchasing screen the flow started, which opens the
     * store's purchase screen; with deliver, the store screen's result goes back to the purchasing screen.
     */
    private void openPurchaseScreens(boolean deliver) {
        Intent started = StandIn.await(() -> shadowOf(activity).getNextStartedActivity());
        SakashoIabPurchasingActivity purchasing = Robolectric.buildActivity(SakashoIabPurchasingActivity.class, started).create().get();
        ShadowActivity.IntentSenderRequest buy = shadowOf(purchasing).getLastIntentSenderRequest();
        Intent screenIntent = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent();
        Activity screen = Robolectric.buildActivity(InAppBillingService.PurchaseScreen.class, screenIntent).create().get();
        if (deliver) {
            purchasing.onActivityResult(buy.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    /** Buys product 42 (gems_120) in the store, whose purchase screen pays when paid is set; see openPurchaseScreens. */
    private Answer buyGems(boolean paid, boolean deliver) {
        if (paid) {
            playStore.payFor("gems_120");
        }
        Answer purchase = new Answer();
        SakashoPayment.purchase(42, 1, SakashoPayment.CurrencyId.IN_APP, purchase, purchase);
        openPurchaseScreens(deliver);
        return purchase;
    }

    @Test
    public void getProductsTakesStoreDetailsForInAppCurrencyAndListsVirtualCurrencyLots() throws Exception {
        Answer inApp = new Answer();
        SakashoPayment.getProducts(SakashoPayment.CurrencyId.IN_APP, 1, 1, 10, inApp, inApp);
        JSONArray products = inApp.data().getJSONArray("products");
        // gems_999 is unknown to the store, so it is left out
        assertEquals(1, products.length());
        assertEquals("120 gems", products.getJSONObject(0).getString("name"));
        assertEquals(120, products.getJSONObject(0).getInt("price"));

        Answer lots = new Answer();
        SakashoPayment.getLotProducts(101, null, 1, 10, lots, lots);
        assertEquals("[{\"id\":60,\"currency_id\":101,\"type\":1,\"price\":50}]", lots.data().getJSONArray("products").toString());
    }

    @Test
    public void inAppPurchaseLeftUnpaidEndsCancelledOnTheServer() throws Exception {
        assertEquals("PURCHASING_CANCELLED", buyGems(false, true).error().getErrorCode());
        assertEquals("cancelled", new JSONObject(server.store().get("/v2/payment/transaction/1")).getString("status"));
    }

    @Test
    public void inAppPurchasePaidSendsTheReceiptAndDeliversTheProduct() throws Exception {
        assertEquals("[1]", buyGems(true, true).data().getJSONArray("inventory_ids").toString());
        JSONObject transaction = new JSONObject(server.store().get("/v2/payment/transaction/1"));
        assertEquals("paid", transaction.getString("status"));
        assertEquals("gems_120", transaction.getJSONObject("receipt").getString("productId"));
    }

    @Test
    public void inAppPurchaseIsRefusedWhileAnotherRunsAndWithoutTheGamesKey() throws Exception {
        Answer first = new Answer();
        SakashoPayment.purchase(42, 1, SakashoPayment.CurrencyId.IN_APP, first, first);
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity());
        Answer second = new Answer();
        SakashoPayment.purchase(42, 1, SakashoPayment.CurrencyId.IN_APP, second, second);
        assertEquals("ANOTHER_PROCESS_IN_PROGRESS", second.error().getErrorCode());
        openPurchaseScreens(true);
        assertEquals("PURCHASING_CANCELLED", first.error().getErrorCode());

        // as in a process whose settings carried no key
        BillingService.setPublicKey(null);
        SakashoSystem.finish();
        initialize();
        Answer keyless = new Answer();
        SakashoPayment.purchase(42, 1, SakashoPayment.CurrencyId.IN_APP, keyless, keyless);
        assertEquals("IAB_APP_PUBLIC_KEY_NOT_FOUND", keyless.error().getErrorCode());
    }

    @Test
    public void virtualCurrencyPurchasesTakeTheBalanceAndSaveThePlayerData() throws Exception {
        Answer purchase = new Answer();
        SakashoPayment.purchase(50, 2, 101, purchase, purchase);
        JSONObject bought = purchase.data();
        assertEquals("[1,2]", bought.getJSONArray("inventory_ids").toString());
        assertEquals(40, bought.getInt("balance"));

        Answer saved = new Answer();
        SakashoPayment.purchaseAndSave(50, 1, 101, new String[] {"slot1"}, "{\"level\":3}", saved, saved);
        assertEquals(10, saved.data().getInt("balance"));
        assertEquals("{\"level\":3}", server.store().get("/v1/player/slot1"));

        Answer refused = new Answer();
        SakashoPayment.purchaseAndSave(50, 1, 99, new String[] {"slot1"}, "{}", refused, refused);
        assertEquals("ILLEGAL_ARGUMENT", refused.error().getErrorCode());
    }

    @Test
    public void lotBoxesGiveTheMasterAndThePlayersBoxAndUpgradeIt() throws Exception {
        server.store().put("/v1/payment/lot_products/7/box_master/1", "{\"items\":[{\"item_id\":1,\"count\":3}]}");
        server.store().put("/v1/payment/lot_products/7/box_master/2", "{\"items\":[{\"item_id\":2,\"count\":1}]}");
        Answer master = new Answer();
        SakashoPayment.getLotBoxMaster(7, 2, master, master);
        assertEquals(2, master.data().getJSONArray("items").getJSONObject(0).getInt("item_id"));

        Answer box = new Answer();
        SakashoPayment.getLotBoxForPlayer(7, box, box);
        assertEquals(1, box.data().getInt("round"));
        Answer upgraded = new Answer();
        SakashoPayment.upgradeLotBoxForPlayer(7, upgraded, upgraded);
        assertEquals(2, upgraded.data().getInt("round"));
    }

    @Test
    public void balancesAndGroupCountsFollowThePurchases() throws Exception {
        Answer purchase = new Answer();
        SakashoPayment.purchase(50, 3, 101, purchase, purchase);
        purchase.data();

        Answer balances = new Answer();
        SakashoPayment.getRemainingForCurrencyIds(new int[] {101, 102}, balances, balances);
        assertEquals("[{\"client_virtual_currency_id\":101,\"balance\":10},{\"client_virtual_currency_id\":102,\"balance\":0}]",
                balances.data().getJSONArray("balances").toString());
        Answer counts = new Answer();
        SakashoPayment.getGroupedProductBoughtCount(new int[] {5}, counts, counts);
        assertEquals(3, counts.data().getJSONArray("products_bought_quantity_by_group").getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void recoveryWithNothingPendingReportsNothing() throws Exception {
        Answer recovery = new Answer();
        SakashoPayment.runRecoveryProcess(recovery, recovery);
        assertEquals("{\"success\":[],\"error\":[]}", recovery.data().toString());
    }

    @Test
    public void recoveryFinishesAPurchasePaidBeforeTheAppWasClosed() throws Exception {
        // paid in the store, but the app closes before the result reaches it
        buyGems(true, false);
        SakashoSystem.finish();
        initialize();

        Answer status = new Answer();
        SakashoPayment.getPurchasingStatus(status, status);
        assertEquals("{\"aborted_transaction_exists\":true,\"recoverable_products\":[{\"product_id\":42}]}", status.data().toString());
        Answer recovery = new Answer();
        SakashoPayment.runRecoveryProcess(recovery, recovery);
        assertEquals("{\"success\":[{\"product_id\":42,\"response\":{\"inventory_ids\":[1]}}],\"error\":[]}", recovery.data().toString());
        assertEquals("paid", new JSONObject(server.store().get("/v2/payment/transaction/1")).getString("status"));
    }
}
