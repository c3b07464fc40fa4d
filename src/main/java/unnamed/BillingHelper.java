package unnamed;

import java.util.Map;

/**
 * The store (in-app billing) side of BillingService: the listeners through which the store answers.
 */
public class BillingHelper {
    public interface BillingListener {
        void onSetupFinished(BillingResult result);
    }

    public interface SkuDetailsListener {
        void onSkuDetailsQueried(BillingResult result, Map<String, SkuDetails> skus);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }
}
