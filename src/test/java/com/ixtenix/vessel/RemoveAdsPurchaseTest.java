/*
 * Covers the remove-ads purchase, first with no purchase flow installed and then with one that
 * returns a fixed order. A completed purchase marks the user as paying, empties the banner
 * container, persists the flag and records the order. The engine is told to hide the purchase
 * button only after the initial views report done. The second test checks that the store price
 * reaches the engine as sku:price. The purchase flow and store account are static, so the first
 * test resets both in finally.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.widget.FrameLayout;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.StoreAccount;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The remove-ads purchase and its price. */
@RunWith(AppRunner.class)
public class RemoveAdsPurchaseTest {

    @Test
    public void cancelledPurchaseKeepsAdsPaidOneTurnsThemOffAndHidesTheButtonOnceViewsComplete() throws Exception {
        App app = App.start().gameLoaded();
        try {
            FrameLayout banner = app.activity.findViewById(R.id.main_banner_view);
            assertEquals(1, banner.getChildCount());

            // With no flow installed the purchase does not complete: the user stays non-paying and
            // the banner stays.
            app.activity.performRemoveAdsIAP();
            app.idleFor(100);
            assertFalse(O7Vessel.getIsPayingUserLocal());
            assertEquals(1, banner.getChildCount());

            // Each purchase request now returns an order for the requested sku.
            IabHelper.setPurchaseFlow((activity, sku, type, payload) -> order(sku));
            app.activity.performRemoveAdsIAP();
            app.idleFor(100);
            // A completed purchase turns off ads at once, persists the paying flag and records the
            // order as the first one.
            assertTrue(O7Vessel.getIsPayingUserLocal());
            assertEquals(0, banner.getChildCount());
            assertTrue(app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    .getBoolean("vessel_is_paying_user", false));
            assertEquals("order-1", O7SDK.getIapManager().readAllOrders().get(0).getOrderId());
            // the age gate still shows: the button waits for the initial views
            assertFalse(App.engineGot("_HideRemoveAdsIAPButton"));

            // Once the initial views report done, the held hide message goes out.
            O7Vessel.allInitialViewsCompletedWork();
            assertTrue(App.engineGot("_HideRemoveAdsIAPButton"));
        } finally {
            // Static purchase state is reset so later tests start with no flow and no stored
            // purchases.
            IabHelper.setPurchaseFlow(null);
            StoreAccount.get().clear();
            app.stop();
        }
    }

    @Test
    public void removeAdsPriceFromTheStoreCatalogReachesTheEngine() throws Exception {
        App app = App.start().gameLoaded();
        try {
            app.activity.retrieveIapPrices();
            app.idleFor(100);
            // The price arrives as sku:price inside one message.
            assertTrue(App.engineMessages().contains("_OnIapPricesRetrieved(com.ixtenix.removeads:$2.99)"));
        } finally {
            app.stop();
        }
    }

    /**
     * Builds an in-app purchase whose JSON holds the sku, a fixed order id and a fixed token. A
     * JSONException becomes an AssertionError because the purchase-flow lambda cannot throw a
     * checked exception.
     */
    private static Purchase order(String sku) {
        try {
            return new Purchase(IabHelper.ITEM_TYPE_INAPP, "{\"productId\":\"" + sku
                    + "\",\"orderId\":\"order-1\",\"purchaseToken\":\"token-1\"}", null);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
