/*
 * Checks PurchaseDatabase's running quantity per product. updatePurchase returns the product's
 * count of purchased orders after the write, and updatePurchasedItem with 0 deletes the product's
 * row. The database uses the Robolectric application context and is closed in finally, as the
 * cursor is.
 */
package com.ixtenix.talkingfriends.billing;

import android.database.Cursor;

import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static com.ixtenix.talkingfriends.billing.PurchaseManager.PurchaseState.CANCELED;
import static com.ixtenix.talkingfriends.billing.PurchaseManager.PurchaseState.PURCHASED;
import static org.junit.Assert.assertEquals;

/** PurchaseDatabase's quantities: the count of a product's purchased orders; 0 removes it. */
@RunWith(AppRunner.class)
public class PurchaseDatabaseTest {

    @Test
    public void quantityCountsPurchasedOrdersOfTheProductAndZeroRemovesIt() {
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        try {
            assertEquals(1, db.updatePurchase("o1", "coins", PURCHASED, 1, null));
            // o2 is a second purchased order of coins, so the count rises to 2.
            assertEquals(2, db.updatePurchase("o2", "coins", PURCHASED, 2, null));
            // the same order again replaces it; a cancelled order does not count
            assertEquals(1, db.updatePurchase("o2", "coins", CANCELED, 3, null));
            assertEquals(1, db.updatePurchase("o3", "removeads", PURCHASED, 4, "payload"));

            // Only coins is cleared; removeads keeps its quantity of 1, so exactly one row is
            // left.
            db.updatePurchasedItem("coins", 0);
            Cursor items = db.queryAllPurchasedItems();
            try {
                assertEquals(1, items.getCount());
                items.moveToFirst();
                // The purchased-items row uses the product id as its _id column.
                assertEquals("removeads", items.getString(items.getColumnIndexOrThrow("_id")));
                assertEquals(1, items.getInt(items.getColumnIndexOrThrow("quantity")));
            } finally {
                items.close();
            }
        } finally {
            db.close();
        }
    }
}
