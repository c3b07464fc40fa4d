package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store says the user owns, keyed by product (SKU).
 */
public class Inventory {
    public final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
