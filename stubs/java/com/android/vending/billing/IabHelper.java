/*
 * Stand-in for the app store's in-app billing helper library (IabHelper). There is no store
 * here: setup always succeeds; prices come from the catalog data file billing-catalog.json
 * (stubs/resources); the owned orders are those of the in-memory StoreAccount, which starts
 * empty; every purchase flow ends cancelled (-1005) with no purchase. Results are delivered to
 * the listeners on the main looper, as the store's answers would be.
 *
 * For tests only: setPurchaseFlow(..) (and StoreAccount.get().addOwned(..)) let code under
 * src/test/java make the store answer paid. Main code never calls them, and no setting or
 * property changes the answer.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    private static final String CATALOG = "/billing-catalog.json";

    /**
     * The store's purchase screen: what the user does once a purchase flow is launched.
     */
    public interface PurchaseFlow {
        /**
         * @return the order made, or null when the user leaves without paying
         */
        Purchase purchase(Activity activity, String sku, String itemType, String developerPayload);
    }

    /**
     * The stand-in's purchase screen: the user always leaves without paying.
     */
    private static final PurchaseFlow CANCELLING_FLOW = new PurchaseFlow() {
        @Override
        public Purchase purchase(Activity activity, String sku, String itemType,
                String developerPayload) {
            return null;
        }
    };

    private static volatile PurchaseFlow purchaseFlow = CANCELLING_FLOW;

    /**
     * For tests only (see the top of this file); null puts back the flow that always cancels.
     */
    public static void setPurchaseFlow(PurchaseFlow flow) {
        purchaseFlow = flow != null ? flow : CANCELLING_FLOW;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    private boolean disposed = false;
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    /**
     * The public key would check the store's signatures; the stand-in's orders carry none.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Setup.");
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Setup successful."));
            }
        });
    }

    /**
     * After this no listener is called any more.
     */
    public void dispose() {
        logDebug("Disposing.");
        disposed = true;
    }

    /**
     * The stand-in's purchase flow starts no activity, so no activity result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    public void launchPurchaseFlow(final Activity activity, final String sku,
            final String itemType, int requestCode, final OnIabPurchaseFinishedListener listener,
            final String extraData) {
        flagStartAsync("launchPurchaseFlow");
        logDebug("Purchase flow for " + sku + " (" + itemType + ").");
        final PurchaseFlow flow = purchaseFlow;
        deliver(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = flow.purchase(activity, sku, itemType, extraData);
                IabResult result;
                if (purchase == null) {
                    result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled.");
                } else {
                    StoreAccount.get().addOwned(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                }
                flagEndAsync();
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, null, listener);
    }

    /**
     * Lists the store account's orders and, when querySkuDetails is set, the catalog details of
     * the owned items and of the given item and subscription ids.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        flagStartAsync("queryInventory");
        final Inventory inventory = new Inventory();
        List<String> itemSkus = new ArrayList<>();
        List<String> subsSkus = new ArrayList<>();
        for (Purchase purchase : StoreAccount.get().getOwned()) {
            inventory.addPurchase(purchase);
            (ITEM_TYPE_SUBS.equals(purchase.getItemType()) ? subsSkus : itemSkus)
                    .add(purchase.getSku());
        }
        if (querySkuDetails) {
            if (moreItemSkus != null) {
                itemSkus.addAll(moreItemSkus);
            }
            if (moreSubsSkus != null) {
                subsSkus.addAll(moreSubsSkus);
            }
            querySkuDetails(ITEM_TYPE_INAPP, inventory, itemSkus);
            querySkuDetails(ITEM_TYPE_SUBS, inventory, subsSkus);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Adds to the inventory the catalog details of those of the ids that the catalog lists.
     *
     * @return the store's response code
     */
    public int querySkuDetails(String itemType, Inventory inventory, List<String> skus) {
        JSONArray catalog = readCatalog();
        for (int i = 0; i < catalog.length(); i++) {
            JSONObject item = catalog.optJSONObject(i);
            if (skus.contains(item.optString("productId"))) {
                inventory.addSkuDetails(new SkuDetails(itemType, item));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Removes the order from the store account.
     *
     * @throws IabException when the account does not own it
     */
    public void consume(Purchase purchase) throws IabException {
        IabResult result = consumeOne(purchase);
        if (result.isFailure()) {
            throw new IabException(result.getResponse(), "Error consuming " + purchase.getSku());
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        final IabResult result = consumeOne(purchase);
        deliver(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases,
            final OnConsumeMultiFinishedListener listener) {
        flagStartAsync("consume");
        final List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(consumeOne(purchase));
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private IabResult consumeOne(Purchase purchase) {
        if (StoreAccount.get().consume(purchase)) {
            logDebug("Consumed " + purchase.getSku() + ".");
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                    + purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: "
                + purchase.getSku());
    }

    private void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Cannot start " + operation + " while "
                    + asyncOperation + " is running.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    /**
     * Runs the answer on the main looper, unless the helper has been disposed of by then.
     */
    private void deliver(final Runnable answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    answer.run();
                }
            }
        });
    }

    private JSONArray readCatalog() {
        try (InputStream in = IabHelper.class.getResourceAsStream(CATALOG)) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the store catalog " + CATALOG, e);
        }
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
