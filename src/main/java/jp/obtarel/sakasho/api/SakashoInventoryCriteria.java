/*
 * Chainable criteria object with three public fields, each setter writing one and returning this;
 * onlyUnreceived defaults to false.
 */
package jp.obtarel.sakasho.api;

/**
 * Filter for inventory lists. Setters return this so calls can be chained. type stays
 * InventoryType.ALL (no type filter) and types stays null unless set; a non-empty types list is
 * sent instead of type.
 */
public class SakashoInventoryCriteria {

    public boolean onlyUnreceived;
    public int type = SakashoInventory.InventoryType.ALL;
    /**
     * setTypes keeps the caller's array reference, so later changes to that array show up here.
     */
    public int[] types;

    public boolean getOnlyUnreceived() {
        return onlyUnreceived;
    }

    public SakashoInventoryCriteria setOnlyUnreceived(boolean onlyUnreceived) {
        this.onlyUnreceived = onlyUnreceived;
        return this;
    }

    public int getType() {
        return type;
    }

    public SakashoInventoryCriteria setType(int type) {
        this.type = type;
        return this;
    }

    public int[] getTypes() {
        return types;
    }

    public SakashoInventoryCriteria setTypes(int[] types) {
        this.types = types;
        return this;
    }

}
