/*
 * Holds product filter values: a label that may be null, a product type and a currency ID, each
 * changed by setters that return this same object so calls can be chained.
 */
package jp.obtarel.sakasho.api;

public class SakashoProductCriteria {

    public Integer label;
    public int productType;
    public int currencyId;

    public SakashoProductCriteria() {}

    /**
     * The other fields keep their defaults: label null, productType 0.
     */
    public SakashoProductCriteria(int currencyId) {
        this.currencyId = currencyId;
    }

    public int getCurrencyId() {
        return currencyId;
    }

    public SakashoProductCriteria setCurrencyId(int cur) {
        this.currencyId = cur;
        return this;
    }

    public Integer getLabel() {
        return label;
    }

    public SakashoProductCriteria setLabel(Integer label) {
        this.label = label;
        return this;
    }

    public int getProductType() {
        return productType;
    }

    public SakashoProductCriteria setProductType(int productType) {
        this.productType = productType;
        return this;
    }

}
