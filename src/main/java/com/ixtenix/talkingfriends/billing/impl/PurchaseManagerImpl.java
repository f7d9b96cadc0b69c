/*
 * Connects the app's purchase interface to an IabHelper billing client and reports outcomes over
 * the shared EventBus. The constructor loads already bought item ids from PurchaseDatabase and
 * registers for four event ids. checkBillingSupported starts helper setup once and queries
 * inventory; that query's listener fills the price maps, replays owned purchases and consumes
 * consumables. buy launches the purchase flow, and the purchase and consume callbacks report
 * through purchaseStateChange, which can verify on a background thread, records the purchase and
 * fires event -202. onEvent receives that -202 for analytics and receipts, and it also handles
 * helper disposal and forwarded activity results.
 */
package com.ixtenix.talkingfriends.billing.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Pair;
import android.widget.Toast;

import com.android.vending.billing.IabException;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.ixtenix.funnetworks.Analytics;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Log;
import com.google.gson.JsonObject;
import com.ixtenix.talkingfriends.billing.BillingConfigurator;
import com.ixtenix.talkingfriends.billing.PurchaseDatabase;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Each instance is tied to one Activity, which supplies the context for the database, shared
 * preferences, toasts and runOnUiThread hops.
 */
public class PurchaseManagerImpl implements PurchaseManager, EventListener {

    /**
     * Used both as the parameter key of every analytics event logged here and as the value
     * getStoreName returns.
     */
    private static final String ANALYTICS_BILLING_PARAM_KEY = "google";

    // Debug tag, for logging
    private static final String TAG = PurchaseManagerImpl.class.getName();

    private final Activity activity;
    private final EventBus eventBus;

    /**
     * Loaded once in the constructor; its publicKey, mustVerify and autoConsume values drive
     * helper creation, server verification and automatic consumption.
     */
    private BillingPreferences preferences;

    /**
     * Becomes true only after an inventory query succeeds in mGotInventoryListener, and nothing
     * here resets it, not even disposal.
     */
    private boolean billingAvailable = false;
    /**
     * Keeps startSetup to a single run; it is set as soon as startSetup is called, not when setup
     * finishes.
     */
    private boolean init = false;
    /**
     * Keys are seeded with null values when setup succeeds, and the inventory listener only
     * refreshes keys already present, so a sku never passed to checkBillingSupported gets a price
     * only through updatePrices.
     */
    private Map<String, String> prices = new HashMap<>();
    /**
     * Shares its keys with prices and holds the amount in currency units plus the currency code,
     * e.g. 990000 micros becomes 0.99f.
     */
    private Map<String, Pair<Float, String>> pricePairs = new HashMap<>();

    // The helper object
    private IabHelper mHelper;

    /**
     * Lets the setup callback body run at most once, even if the helper invokes the callback
     * again.
     */
    private boolean iabSetupFinished = false;
    /**
     * Set when an inventory query fails, so that a later checkBillingSupported call re-queries
     * instead of doing nothing.
     */
    private boolean shouldRetryInventory = false;

    /**
     * Last purchase token seen per sku, stored when a purchase reaches purchaseStateChange as
     * PURCHASED; it feeds verification, the verification failure cache key and consume by id.
     */
    private Map<String, String> tokens = new HashMap<>();

    /**
     * Kept in step with the database: loaded at construction, added to when a purchase is stored,
     * and removed from by the debug consume path; getBoughtIapIds hands out this same set.
     */
    private final Set<String> boughtIapIds;

    /**
     * Stands in for the sku when a callback arrives without a Purchase object, such as an error
     * before any purchase exists.
     */
    private String currentIapId;

    /**
     * Reads the purchase database synchronously on the calling thread before registering for
     * events.
     */
    public PurchaseManagerImpl(Activity activity, EventBus eventBus) {
        this.activity = activity;
        this.eventBus = eventBus;

        preferences = BillingConfigurator.setUpBillingPreferences(activity,
                BillingPreferences.class);
        mHelper = new IabHelper(activity, preferences.publicKey);
        mHelper.enableDebugLogging(true);

        boughtIapIds = readPurchasedItems();

        // These four ids are exactly the cases onEvent handles; any other id reaching onEvent
        // throws.
        eventBus.addListener(-6, this);
        eventBus.addListener(-9, this);
        eventBus.addListener(-202, this);
        eventBus.addListener(-200, this);
    }

    /**
     * Splits skus into in-app and subscription lists with Util.isSubscription, so a null list
     * gives two empty lists. The first call starts setup, and the setup callback queries
     * inventory; later calls query again only when the previous query failed, using the lists from
     * that later call. Does nothing once the helper has been disposed.
     */
    @Override
    public void checkBillingSupported(final List<String> skus) {
        if (mHelper == null) {
            return;
        }

        final List<String> iaps = new ArrayList<>();
        final List<String> subs = new ArrayList<>();
        if (skus != null) {
            for (String sku : skus) {
                if (!PurchaseManager.Util.isSubscription(sku)) {
                    iaps.add(sku);
                } else {
                    subs.add(sku);
                }
            }
        }

        if (init) {
            // Retry the inventory query if the previous one failed
            if (shouldRetryInventory) {
                shouldRetryInventory = false;
                mHelper.queryInventoryAsync(true, iaps, subs, mGotInventoryListener);
            }
        } else {
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!iabSetupFinished) {
                        iabSetupFinished = true;

                        Log.d(TAG, "Setup finished.");

                        // Setup failed or we have been disposed of in the meantime
                        if (!result.isSuccess() || mHelper == null) {
                            // On failure, init stays true and shouldRetryInventory stays false, so
                            // later checkBillingSupported calls neither repeat setup nor query.
                            return;
                        }

                        Log.d(TAG, "Setup successful. Querying inventory.");

                        if (skus != null) {
                            for (String sku : skus) {
                                // Seeding the keys tells mGotInventoryListener which skus to fill
                                // in; only this first call's skus are seeded.
                                prices.put(sku, null);
                                pricePairs.put(sku, null);
                            }
                        }

                        mHelper.queryInventoryAsync(true, iaps, subs, mGotInventoryListener);
                    }
                }
            });

            // Set synchronously, before the setup callback runs, so a second call made while setup
            // is pending does not start setup again.
            init = true;
        }
    }

    /**
     * This class both fires and receives -202, so every purchase state change it reports also
     * passes through the -202 case here.
     */
    @Override
    public void onEvent(int eventId, final Object eventData) {
        switch (eventId) {
            // Disposes the helper and nulls it; every helper listener here checks mHelper for null
            // first and returns, so callbacks that arrive later are dropped.
            case -6: {
                if (mHelper != null) {
                    try {
                        mHelper.dispose();
                    } catch (Exception e) {
                        // Ignore
                    }
                    mHelper = null;
                }
                break;
            }
            // Passes the activity result to the helper, and when the helper claims it, ends the
            // helper's async operation so another one can start.
            case -9: {
                ActivityResult activityResult = (ActivityResult) eventData;

                if (mHelper != null) {
                    try {
                        if (mHelper.handleActivityResult(activityResult.getRequestCode(),
                                activityResult.getResultCode(), activityResult.getData())) {
                            mHelper.flagEndAsync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Restores (justRestore true) produce neither analytics nor a receipt; only fresh
            // purchases do, while CANCELED is logged either way.
            case -202: {
                final PurchaseStateChangeData data = (PurchaseStateChangeData) eventData;
                final String itemid = data.getItemId();
                switch (data.getPurchaseState()) {
                    case PURCHASED:
                        if (!data.getJustRestore()) {
                            Analytics.logEvent("InAppPurchaseCompleted",
                                    ANALYTICS_BILLING_PARAM_KEY, itemid);
                            // Receipt JSON holding orderId, packageName, productId and, when
                            // present, token; it is fired on the UI thread as event -205 paired
                            // with the item id.
                            final JsonObject receiptData = new JsonObject();
                            receiptData.addProperty("orderId", data.getOrderId());
                            receiptData.addProperty("packageName", activity.getPackageName());
                            receiptData.addProperty("productId", itemid);
                            if (data.getPurchaseToken() != null) {
                                receiptData.addProperty("token", data.getPurchaseToken());
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eventBus.fireEvent(-205,
                                            new Pair<>(itemid, receiptData.toString()));
                                }
                            });

                            // With mustVerify on, purchaseStateChange has already verified before
                            // -202 was fired; with it off, verification is still sent here on a
                            // background thread using the device UDID, and its result is not used.
                            if (!preferences.mustVerify) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        PurchaseManager.Util.verifyIap(activity, eventBus,
                                                FunNetworks.getUDID(), itemid,
                                                data.getPurchaseToken(), getPricePair(itemid));
                                    }
                                }.start();
                            }
                        }
                        break;
                    case CANCELED:
                        Analytics.logEvent("InAppPurchaseCanceled",
                                ANALYTICS_BILLING_PARAM_KEY, itemid);
                        break;
                    default:
                        break;
                }
                break;
            }
            // Fired by the inventory listener with the owned subscription skus; the data is
            // ignored and a boolean in the "prefs" file is written only if not already set.
            case -200: {
                SharedPreferences settings = activity.getSharedPreferences("prefs", 0);
                if (!settings.getBoolean("iape", false)) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("iape", true);
                    editor.commit();
                }
                break;
            }
            // Only the four registered ids can legitimately arrive, so any other id is treated as
            // a wiring error.
            default: {
                throw new IllegalStateException("Unknown eventId=" + eventId);
            }
        }
    }

    /**
     * Locks PurchaseDatabase.class, the lock every database access in this class takes, so these
     * reads never interleave with writes from purchaseStateChange or the debug consume. Returns an
     * empty set when no cursor comes back; cursor and database are closed in finally blocks even
     * if a column lookup throws.
     */
    private Set<String> readPurchasedItems() {
        synchronized (PurchaseDatabase.class) {
            PurchaseDatabase purchaseDatabase = new PurchaseDatabase(activity);
            try {
                Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
                Set<String> boughtItems = new HashSet<>();
                if (cursor == null) {
                    return boughtItems;
                }
                try {
                    int itemIdCol = cursor.getColumnIndexOrThrow("_id");
                    while (cursor.moveToNext()) {
                        String itemId = cursor.getString(itemIdCol);
                        boughtItems.add(itemId);
                    }
                } finally {
                    cursor.close();
                }
                return boughtItems;
            } finally {
                purchaseDatabase.close();
            }
        }
    }

    /**
     * Builds one PurchaseStateChangeData per history row, in cursor order and with justRestore
     * false; PurchaseState.valueOf turns the stored int back into the enum. Returns an empty list
     * when the query gives no cursor.
     */
    @Override
    public List<PurchaseStateChangeData> readAllOrders() {
        synchronized (PurchaseDatabase.class) {
            PurchaseDatabase purchaseDatabase = new PurchaseDatabase(activity);
            try {
                Cursor cursor = purchaseDatabase.queryAllHistoryItems();
                List<PurchaseStateChangeData> items = new LinkedList<>();
                if (cursor == null) {
                    return items;
                }
                try {
                    int orderIdCol = cursor.getColumnIndexOrThrow("_id");
                    int productIdCol = cursor.getColumnIndexOrThrow("productId");
                    int stateCol = cursor.getColumnIndexOrThrow("state");
                    int purchaseTimeCol = cursor.getColumnIndexOrThrow("purchaseTime");
                    int developeyPayloadCol = cursor.getColumnIndexOrThrow("developerPayload");
                    while (cursor.moveToNext()) {
                        String orderId = cursor.getString(orderIdCol);
                        String productId = cursor.getString(productIdCol);
                        PurchaseState state = PurchaseState.valueOf(cursor.getInt(stateCol));
                        long purchaseTime = cursor.getLong(purchaseTimeCol);
                        String developerPayload = cursor.getString(developeyPayloadCol);
                        PurchaseStateChangeData data = new PurchaseStateChangeData(orderId, state,
                                productId, developeyPayloadCol, purchaseTime, developerPayload,
                                false);
                        items.add(data);
                    }
                } finally {
                    cursor.close();
                }
                return items;
            } finally {
                purchaseDatabase.close();
            }
        }
    }

    /**
     * Same as the two-argument buy with no developer payload.
     */
    @Override
    public boolean buy(final String iapId) {
        return buy(iapId, null);
    }

    /**
     * Returns false only when launching the flow throws, for instance when mHelper is null after
     * disposal; an ERROR state change for currentIapId is then reported on the UI thread. True
     * means only that the flow started; the outcome arrives in mPurchaseFinishedListener.
     */
    @Override
    public boolean buy(final String iapId, String developerData) {
        boolean rv = true;

        try {
            // Set before launching so that callbacks without a Purchase still know which sku was
            // requested.
            currentIapId = iapId;
            // 10001 is the request code passed to the helper, which later matches it when the
            // result comes back through handleActivityResult.
            mHelper.launchPurchaseFlow(activity, iapId,
                    PurchaseManager.Util.isSubscription(iapId) ? IabHelper.ITEM_TYPE_SUBS
                            : IabHelper.ITEM_TYPE_INAPP, 10001, mPurchaseFinishedListener,
                    developerData);
            Analytics.logEvent("InAppPurchaseStarted", ANALYTICS_BILLING_PARAM_KEY, iapId);
        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    purchaseStateChange(PurchaseState.ERROR, null, false);
                }
            });

            rv = false;
        }
        return rv;
    }

    /**
     * Short form with verified and force both false.
     */
    private void purchaseStateChange(PurchaseState state, Purchase purchase, boolean justRestore) {
        purchaseStateChange(state, purchase, justRestore, false, false);
    }

    /**
     * Every call in this class reaches this method from the UI thread via runOnUiThread. States
     * other than PURCHASED skip storage and are fired with quantity 0; PURCHASED may be dropped,
     * deferred for verification, or stored before firing.
     */
    private void purchaseStateChange(final PurchaseState state, final Purchase purchase,
            final boolean justRestore, final boolean verified, final boolean force) {
        int quantity = 0;

        // With no Purchase, for example after buy threw, the last requested sku is used.
        String sku = purchase != null ? purchase.getSku() : currentIapId;

        long purchaseTime = purchase != null ? purchase.getPurchaseTime() : System
                .currentTimeMillis();

        // Falls back to sku, underscore and time when the order id is null or empty, e.g. sku
        // "coins" at time 1700 gives "coins_1700".
        String orderID = purchase != null && purchase.getOrderId() != null
                && !purchase.getOrderId().equals("") ? purchase.getOrderId() : sku + "_"
                + purchaseTime;
        String developerPayload = purchase != null ? purchase.getDeveloperPayload() : null;
        if (state == PurchaseState.PURCHASED) {
            if (purchase != null) {
                tokens.put(sku, purchase.getToken());
            }

            // Stores only consumables, skus not yet in boughtIapIds, or forced calls; a replayed
            // non-consumable that is already bought returns silently without firing -202. Forced
            // calls come from a successful purchase flow and from response 7 on a non-consumable.
            if (PurchaseManager.Util.isConsumable(sku) || !getBoughtIapIds().contains(sku) || force) {
                // With mustVerify on, the first pass only starts verification and returns. A
                // response code of 200 re-enters on the UI thread with verified true, which skips
                // this block and stores; 400 caches a failure in verifyIapCache keyed by sku plus
                // token so that pair is not sent again; any other code caches and reports nothing.
                if (preferences.mustVerify && !verified) {
                    final String skuCopy = sku;
                    final String payloadCopy = developerPayload;
                    new Thread() {
                        @Override
                        public void run() {
                            SharedPreferences settings = activity.getSharedPreferences(
                                    "verifyIapCache", 0);
                            // The key is the sku joined with its token, so a null token makes the
                            // key end in "null".
                            if (settings.getBoolean(skuCopy + tokens.get(skuCopy), false)) {
                                Log.d(TAG,
                                        "purchase already failed verification - no need to check again");
                            } else {
                                // The developer payload is sent as the identity when it is
                                // non-empty, otherwise the device UDID.
                                int responseCode = PurchaseManager.Util.verifyIap(activity,
                                        eventBus,
                                        payloadCopy != null && !payloadCopy.equals("") ? payloadCopy
                                                : FunNetworks.getUDID(), skuCopy,
                                        tokens.get(skuCopy), getPricePair(skuCopy));
                                if (responseCode == 200) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            purchaseStateChange(state, purchase, justRestore, true,
                                                    force);
                                        }
                                    });
                                } else if (responseCode == 400) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean(skuCopy + tokens.get(skuCopy), true);
                                    editor.commit();
                                }
                            }
                        }
                    }.start();
                    return;
                }

                // updatePurchase's return becomes the quantity in the fired event, and the sku
                // joins boughtIapIds under the same lock as the write.
                synchronized (PurchaseDatabase.class) {
                    PurchaseDatabase db = new PurchaseDatabase(activity);
                    quantity = db.updatePurchase(orderID, sku, state, purchaseTime,
                            developerPayload);
                    boughtIapIds.add(sku);
                    db.close();
                }
            } else {
                // Non-consumable item already owned
                return;
            }
        }

        final String sku2 = sku;
        final String orderID2 = orderID;
        final long purchaseTime2 = purchaseTime;
        final String developerPayload2 = developerPayload;
        final int quantity2 = quantity;

        // The token comes from the Purchase, not the tokens map, so it is null whenever no
        // Purchase was given.
        PurchaseStateChangeData data = new PurchaseStateChangeData(orderID2, state, sku2,
                quantity2, purchaseTime2, developerPayload2, justRestore,
                purchase != null ? purchase.getToken() : null);
        // Fired on the calling thread, which for every caller here is the UI thread.
        eventBus.fireEvent(-202, data);
    }

    /**
     * False until the first successful inventory query.
     */
    @Override
    public boolean isBillingAvailable() {
        return billingAvailable;
    }

    /**
     * Returns the live set, not a copy, so callers see later additions and removals.
     */
    @Override
    public Set<String> getBoughtIapIds() {
        return boughtIapIds;
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Maps failures to state changes on the UI thread: responses 6 and -1002 become ERROR,
        // -1005 becomes CANCELED, and 7 becomes ERROR for consumables but a forced PURCHASED
        // restore for others; any other failure code reports nothing. On success, consumables
        // under autoConsume are consumed first and reported from the consume callback, and
        // everything else is reported as a forced PURCHASED.
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }
            // Ends the helper's async operation before consumeAsync below may start a new one.
            mHelper.flagEndAsync();

            if (result.isFailure()) {
                if (result.getResponse() == 6 || result.getResponse() == -1002) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            purchaseStateChange(PurchaseState.ERROR, purchase, false);
                        }
                    });
                } else if (result.getResponse() == -1005) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            purchaseStateChange(PurchaseState.CANCELED, purchase, false);
                        }
                    });
                } else if (result.getResponse() == 7) {

                    if (PurchaseManager.Util.isConsumable(purchase != null ? purchase.getSku()
                            : currentIapId)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseStateChange(PurchaseState.ERROR, purchase, false);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseStateChange(PurchaseState.PURCHASED, purchase, true, false,
                                        true);
                            }
                        });
                    }
                }

                return;
            }

            Log.d(TAG, "Purchase successful.");
            if (preferences.autoConsume
                    && PurchaseManager.Util.isConsumable(purchase.getSku())) {
                // Consume the item; the purchase is reported in the
                // onConsumeFinished callback.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        purchaseStateChange(PurchaseState.PURCHASED, purchase, false, false, true);
                    }
                });
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, consumables are reported as a fresh PURCHASED; a non-consumable, which only
        // the debug consume path sends here, just gets a toast. Failed consumption reports
        // nothing.
        public void onConsumeFinished(final Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }

            mHelper.flagEndAsync();

            if (result.isSuccess() && !PurchaseManager.Util.isConsumable(purchase.getSku())) {
                // consumed -> remove
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Removed " + purchase.getSku(), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            } else if (result.isSuccess()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        purchaseStateChange(PurchaseState.PURCHASED, purchase, false);
                    }
                });
            }
        }
    };

    /**
     * Relays each result to the single-item listener, pairing the two lists by index so purchase i
     * goes with result i; mConsumeFinishedListener therefore runs its flagEndAsync once per item.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        public void onConsumeMultiFinished(List<Purchase> purchases,
                List<IabResult> results) {

            for (int i = 0; i < purchases.size(); i++) {
                mConsumeFinishedListener.onConsumeFinished(purchases.get(i), results.get(i));
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions
    // we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Serves both the setup query and later retries; a failure sets shouldRetryInventory and
        // leaves billingAvailable and the prices as they were.
        public void onQueryInventoryFinished(final IabResult result,
                final Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                return;
            }
            mHelper.flagEndAsync();

            // Is it a failure?
            if (result.isFailure()) {
                shouldRetryInventory = true;
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Only skus seeded during setup are refreshed, and a missing SkuDetails keeps the old
            // value, null if never loaded; micros are divided by 1000000, e.g. 1990000 gives
            // 1.99f.
            for (String sku : prices.keySet()) {
                final SkuDetails skuDetails = inventory.getSkuDetails(sku);
                if (skuDetails != null) {
                    prices.put(sku, skuDetails.getPrice());
                    pricePairs.put(sku, new Pair<>(skuDetails.getPriceAmount() / 1000000f,
                            skuDetails.getPriceCurrency()));
                }
            }

            billingAvailable = true;

            // update services with available subscriptions
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Fires -200 with the owned subscription skus, which this class's own -200
                    // handler receives.
                    eventBus.fireEvent(-200, inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_SUBS));
                }
            });

            // Consumables are consumed right away when auto-consume is on,
            // other owned purchases are restored
            List<Purchase> toConsume = new ArrayList<>();
            // Each purchase not auto-consumed is replayed as a restore; purchaseStateChange drops
            // non-consumables already in boughtIapIds, so only new ones are stored and reported.
            for (final Purchase purchase : inventory.getAllPurchases()) {
                if (preferences.autoConsume && PurchaseManager.Util.isConsumable(purchase.getSku())) {
                    toConsume.add(purchase);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            purchaseStateChange(PurchaseState.PURCHASED, purchase, true);
                        }
                    });
                }
            }
            if (toConsume.size() > 0) {
                // One batched consume whose results are reported through
                // mConsumeMultiFinishedListener.
                mHelper.consumeAsync(toConsume, mConsumeMultiFinishedListener);
            }
        }
    };

    /**
     * Passing null selects the inventory-based debug path of consume.
     */
    @Override
    public void consumeDebug() {
        consume(null);
    }

    /**
     * With an id, consumes only consumables, synchronously on a new thread, using a Purchase
     * rebuilt from the sku and its last stored token; nothing is stored or reported, and
     * non-consumable ids are ignored. With null, queries inventory to strip owned non-consumables.
     */
    @Override
    public void consume(final String iapId) {
        if (iapId != null) {
            if (PurchaseManager.Util.isConsumable(iapId)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject o = new JSONObject();
                            o.put("productId", iapId);
                            o.put("purchaseToken", tokens.get(iapId));
                            // The rebuilt Purchase carries only productId and purchaseToken; any
                            // exception is printed and dropped.
                            mHelper.consume(new Purchase(IabHelper.ITEM_TYPE_INAPP, o.toString(), null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Please wait...", Toast.LENGTH_SHORT).show();
            }
        });

        // The debug listener touches neither the price maps nor billingAvailable.
        mHelper.queryInventoryAsync(mGotInventoryListenerDebug);
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListenerDebug = new IabHelper.QueryInventoryFinishedListener() {
        // Consumes every owned item that is neither consumable nor a subscription, and clears each
        // one from the database and boughtIapIds right away, without waiting for the consume
        // results; when there is nothing to consume it shows a toast instead.
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (mHelper == null) {
                return;
            }
            mHelper.flagEndAsync();

            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            List<Purchase> toConsume = new ArrayList<>();
            for (final Purchase purchase : inventory.getAllPurchases()) {
                if (!PurchaseManager.Util.isConsumable(purchase.getSku())
                        && !PurchaseManager.Util.isSubscription(purchase.getSku())) {
                    toConsume.add(purchase);
                }
            }

            if (toConsume.size() > 0) {
                mHelper.consumeAsync(toConsume, mConsumeMultiFinishedListener);
                synchronized (PurchaseDatabase.class) {
                    PurchaseDatabase db = new PurchaseDatabase(activity);
                    for (Purchase p : toConsume) {
                        String sku = p.getSku();
                        db.updatePurchasedItem(sku, 0);
                        boughtIapIds.remove(sku);
                    }
                    db.close();
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Nothing to remove",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    /**
     * This implementation never handles quitting with a custom ad.
     */
    @Override
    public boolean quitWithCustomAd() {
        return false;
    }

    /**
     * Null until a price is loaded, including for seeded skus before the inventory query returns.
     */
    @Override
    public String getPrice(String iapId) {
        return prices.get(iapId);
    }

    /**
     * Null under the same conditions as getPrice, since both maps are written together.
     */
    @Override
    public Pair<Float, String> getPricePair(String iapId) {
        return pricePairs.get(iapId);
    }

    /**
     * Queries in-app SKU details synchronously on a new thread and writes prices for every sku
     * found, adding keys that setup never seeded; subscriptions are not queried. A response other
     * than OK, or any exception, is printed and leaves both maps unchanged.
     */
    @Override
    public void updatePrices(final List<String> skus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                try {
                    int r = mHelper.querySkuDetails(IabHelper.ITEM_TYPE_INAPP, inventory, skus);
                    if (r != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(r, "Error querying prices of items.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                for (String sku : skus) {
                    SkuDetails skuDetails = inventory.getSkuDetails(sku);
                    if (skuDetails != null) {
                        prices.put(sku, skuDetails.getPrice());
                        pricePairs.put(sku, new Pair<>(skuDetails.getPriceAmount() / 1000000f,
                                skuDetails.getPriceCurrency()));
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the same value used as the analytics key.
     */
    @Override
    public String getStoreName() {
        return ANALYTICS_BILLING_PARAM_KEY;
    }
}
