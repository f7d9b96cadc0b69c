package com.ixtenix.talkingfriends.billing.impl;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.StoreAccount;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.billing.PurchaseDatabase;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.ixtenix.talkingfriends.billing.PurchaseManager.PurchaseState.PURCHASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The billing library, and PurchaseManagerImpl's consumable / non-consumable / already-owned branches. */
@RunWith(AppRunner.class)
public class PurchaseManagerImplTest {

    private static final String REMOVE_ADS = "com.ixtenix.removeads";
    private static final String COINS = "com.ixtenix.coins";

    /** What -202 reported, as "id:state:justRestore". */
    private final List<String> reported = new ArrayList<>();
    /**
     * Set by start; it is still null when a test fails before starting, which stop checks.
     */
    private App app;

    @Test
    public void setupRestoresOwnedItemsAndGetsPricesPurchaseIsConsumedConsumeRemovesOrdersAreKept() throws Exception {
        // Owned before the app starts, so setup finds it and reports it with justRestore true.
        StoreAccount.get().addOwned(order(REMOVE_ADS, "order-1"));
        start();
        PurchaseManager iap = O7SDK.getIapManager();
        assertTrue(iap.isBillingAvailable());
        assertEquals("$2.99", iap.getPrice(REMOVE_ADS));
        assertEquals(List.of(REMOVE_ADS + ":PURCHASED:true"), reported);
        assertTrue(iap.getBoughtIapIds().contains(REMOVE_ADS));

        iap.updatePrices(List.of(COINS));
        // The price arrives asynchronously, so waitFor polls for up to about 5 s.
        assertTrue(app.waitFor(() -> "$0.99".equals(iap.getPrice(COINS))));

        // Each purchase returns a new order for the requested sku, with order id order-2.
        IabHelper.setPurchaseFlow((activity, sku, type, payload) -> order(sku, "order-2"));
        iap.buy(COINS);
        app.idleFor(100);
        // a consumable is reported once the store has consumed it
        assertEquals(COINS + ":PURCHASED:false", reported.get(1));

        // consumeDebug drops the owned item from the bought ids, yet readAllOrders still returns
        // both orders.
        iap.consumeDebug();
        app.idleFor(100);
        assertFalse(iap.getBoughtIapIds().contains(REMOVE_ADS));
        // Sorted, so the comparison does not depend on the order readAllOrders returns.
        assertEquals(List.of("order-1", "order-2"), iap.readAllOrders().stream()
                .map(PurchaseStateChangeData::getOrderId).sorted().collect(Collectors.toList()));
    }

    @Test
    public void consumableSellsAgainAndAgainOwnedNonConsumableIsReportedAgainOnlyWhenForced() throws Exception {
        // Written before the start, so the restored order is already known and nothing is
        // reported.
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        db.updatePurchase("order-1", REMOVE_ADS, PURCHASED, 1, null);
        db.close();
        StoreAccount.get().addOwned(order(REMOVE_ADS, "order-1"));
        start();
        // restored, but already owned: no second report
        assertEquals(List.of(), reported);

        // A one-element array lets the lambda raise the counter, so the three flows return
        // order-2, order-3 and order-4.
        int[] orders = {1};
        IabHelper.setPurchaseFlow((activity, sku, type, payload) -> order(sku, "order-" + ++orders[0]));
        PurchaseManager iap = O7SDK.getIapManager();
        iap.buy(COINS);
        app.idleFor(100);
        iap.buy(COINS);
        app.idleFor(100);
        // a finished purchase flow forces the report
        iap.buy(REMOVE_ADS);
        app.idleFor(100);
        // Coins is reported on both purchases because it can be bought again. Remove-ads is
        // reported although already owned, with justRestore false.
        assertEquals(List.of(COINS + ":PURCHASED:false", COINS + ":PURCHASED:false",
                REMOVE_ADS + ":PURCHASED:false"), reported);
    }

    private void start() throws Exception {
        // Each report's data is cast to PurchaseStateChangeData and kept as item id, state and
        // restore flag.
        EventBus.getInstance().addListener(-202, (id, data) -> {
            PurchaseStateChangeData change = (PurchaseStateChangeData) data;
            reported.add(change.getItemId() + ":" + change.getPurchaseState() + ":" + change.getJustRestore());
        });
        app = App.start();
    }

    @After
    public void stop() {
        IabHelper.setPurchaseFlow(null);
        StoreAccount.get().clear();
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Builds a store purchase whose token derives from the order id, so order-1 gives
     * token-order-1. A JSON error becomes an AssertionError, so callers need no throws clause.
     */
    private static Purchase order(String sku, String orderId) {
        try {
            return new Purchase(IabHelper.ITEM_TYPE_INAPP, "{\"productId\":\"" + sku + "\",\"orderId\":\""
                    + orderId + "\",\"purchaseToken\":\"token-" + orderId + "\"}", null);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
