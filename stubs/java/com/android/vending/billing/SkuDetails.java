/* Stand-in for the app store's in-app billing helper library: a catalog item's price. */
package com.android.vending.billing;

import org.json.JSONObject;

/**
 * One item of the store catalog (stubs/resources/billing-catalog.json).
 */
public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrency;

    SkuDetails(String itemType, JSONObject catalogItem) {
        this.itemType = itemType;
        this.sku = catalogItem.optString("productId");
        this.price = catalogItem.optString("price");
        this.priceAmountMicros = catalogItem.optLong("priceAmountMicros");
        this.priceCurrency = catalogItem.optString("currency");
    }

    String getSku() {
        return sku;
    }

    /**
     * @return the price as shown to the user, e.g. "$2.99"
     */
    public String getPrice() {
        return price;
    }

    /**
     * @return the price in millionths of the currency unit
     */
    public long getPriceAmount() {
        return priceAmountMicros;
    }

    /**
     * @return the ISO 4217 currency code
     */
    public String getPriceCurrency() {
        return priceCurrency;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + itemType + ", " + sku + ", " + price + ")";
    }
}
