package com.ixtenix.talkingfriends.billing;

/**
 * One change of an order's state, as fired with event -202 and as read back from the order
 * history.
 */
public class PurchaseStateChangeData {

    private final String orderId;
    private final PurchaseManager.PurchaseState purchaseState;
    private final String productId;
    private final int quantity;
    private final long purchaseTime;
    private final String developerPayload;
    private final boolean justRestore;
    private final String purchaseToken;

    public PurchaseStateChangeData(String orderId, PurchaseManager.PurchaseState purchaseState,
            String productId, int quantity, long purchaseTime, String developerPayload,
            boolean justRestore) {
        this(orderId, purchaseState, productId, quantity, purchaseTime, developerPayload,
                justRestore, null);
    }

    public PurchaseStateChangeData(String orderId, PurchaseManager.PurchaseState purchaseState,
            String productId, int quantity, long purchaseTime, String developerPayload,
            boolean justRestore, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.productId = productId;
        this.quantity = quantity;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.justRestore = justRestore;
        this.purchaseToken = purchaseToken;
    }

    public String getItemId() {
        return productId;
    }

    public PurchaseManager.PurchaseState getPurchaseState() {
        return purchaseState;
    }

    /**
     * True when the order was restored from the store's inventory rather than just bought.
     */
    public boolean getJustRestore() {
        return justRestore;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Null when the order came from the history or had no store purchase.
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }
}
