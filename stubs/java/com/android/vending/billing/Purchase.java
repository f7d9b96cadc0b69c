/* Stand-in for the app store's in-app billing helper library: an order the store account owns. */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order, read from the store's JSON receipt: productId, orderId, purchaseTime,
 * developerPayload and purchaseToken (a missing text field reads as "").
 */
public class Purchase {

    private final String itemType;
    private final String json;
    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        orderId = o.optString("orderId");
        purchaseTime = o.optLong("purchaseTime");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + ", " + json + ")";
    }
}
