/*
 * Tests SakashoPayment when purchases are paid through the platform SDK after PlatformTestBase's
 * logIn, with product 7 priced 100 under label 2 in currency 1. A purchase whose platform debit is
 * not paid reaches the cancel callback. It also leaves the server transaction in the canceled
 * state. The products list is filtered by both label and type.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import standin.Answer;
import standin.StandIn;

import static org.junit.Assert.assertEquals;

/** Payment with the platform SDK's currency (platform-SDK mode). */
public class SakashoPaymentPlatformTest extends PlatformTestBase {
    @Before
    public void logInWithAProduct() {
        logIn();
        server.store().put("/v2/payment/product/7", "{\"id\":7,\"currency_id\":1,\"type\":0,\"label\":2,\"price\":100}");
    }

    @Test
    public void purchaseEndsCancelledOnTheServerWhenThePlatformDebitIsNotPaid() throws Exception {
        AtomicReference<Object> heard = new AtomicReference<>();
        SakashoPayment.purchase(7, 2, heard::set, () -> heard.set("cancelled"), heard::set);
        assertEquals("cancelled", StandIn.await(heard::get));
        // The canceled transaction is found by its state among all stored values; it is awaited
        // because it may not be stored yet when the cancel callback fires.
        JSONObject transaction = new JSONObject(StandIn.await(() -> server.store().values().stream()
                .filter(value -> value.contains("\"state\":\"canceled\"")).findFirst().orElse(null)));
        assertEquals(7, transaction.getInt("product_id"));
        // The transaction keeps the product id and the quantity of 2 that purchase was given.
        assertEquals(2, transaction.getInt("quantity"));
        assertEquals(1, transaction.getInt("player_id"));
    }

    @Test
    public void getProductsListsThePlatformCurrencysProductsOfTheLabel() throws Exception {
        server.store().put("/v2/payment/product/8", "{\"id\":8,\"currency_id\":1,\"type\":0,\"label\":3}");
        server.store().put("/v2/payment/product/9", "{\"id\":9,\"currency_id\":1,\"type\":1,\"label\":2}");
        Answer answer = new Answer();
        // Product 8 is under label 3 and product 9 has type 1, so only product 7 is listed for
        // label 2.
        SakashoPayment.getProducts(2, 1, 10, answer, answer);
        JSONArray products = answer.data().getJSONArray("products");
        assertEquals(1, products.length());
        assertEquals(7, products.getJSONObject(0).getInt("id"));
    }
}
