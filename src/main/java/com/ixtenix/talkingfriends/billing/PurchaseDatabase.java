package com.ixtenix.talkingfriends.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local record of the store's orders. Table history holds every order by order id; table
 * purchased holds, per product id, how many PURCHASED orders there are. Callers lock on
 * PurchaseDatabase.class and close each instance after use.
 */
public class PurchaseDatabase {

    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;

    private static final String HISTORY_TABLE = "history";
    private static final String PURCHASED_TABLE = "purchased";

    private static final String HISTORY_ORDER_ID_COL = "_id";
    private static final String HISTORY_PRODUCT_ID_COL = "productId";
    private static final String HISTORY_STATE_COL = "state";
    private static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    private static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";
    private static final String[] HISTORY_COLUMNS = {
            HISTORY_ORDER_ID_COL, HISTORY_PRODUCT_ID_COL, HISTORY_STATE_COL,
            HISTORY_PURCHASE_TIME_COL, HISTORY_DEVELOPER_PAYLOAD_COL
    };

    private static final String PURCHASED_PRODUCT_ID_COL = "_id";
    private static final String PURCHASED_QUANTITY_COL = "quantity";
    private static final String[] PURCHASED_COLUMNS = {
            PURCHASED_PRODUCT_ID_COL, PURCHASED_QUANTITY_COL
    };

    private final DatabaseHelper databaseHelper;
    private final SQLiteDatabase db;

    public PurchaseDatabase(Context context) {
        databaseHelper = new DatabaseHelper(context);
        db = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    /**
     * Records the order (replacing an earlier record of the same order id) and stores the
     * product's quantity, the number of its PURCHASED orders.
     *
     * @return the product's new quantity
     */
    public int updatePurchase(String orderId, String productId,
            PurchaseManager.PurchaseState state, long purchaseTime, String developerPayload) {
        ContentValues values = new ContentValues();
        values.put(HISTORY_ORDER_ID_COL, orderId);
        values.put(HISTORY_PRODUCT_ID_COL, productId);
        values.put(HISTORY_STATE_COL, state.ordinal());
        values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
        values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
        db.replace(HISTORY_TABLE, null, values);

        int quantity = (int) DatabaseUtils.queryNumEntries(db, HISTORY_TABLE,
                HISTORY_PRODUCT_ID_COL + "=? AND " + HISTORY_STATE_COL + "=?",
                new String[]{productId,
                        String.valueOf(PurchaseManager.PurchaseState.PURCHASED.ordinal())});
        updatePurchasedItem(productId, quantity);
        return quantity;
    }

    /**
     * Sets the product's quantity; 0 removes the product.
     */
    public void updatePurchasedItem(String productId, int quantity) {
        if (quantity == 0) {
            db.delete(PURCHASED_TABLE, PURCHASED_PRODUCT_ID_COL + "=?", new String[]{productId});
            return;
        }
        ContentValues values = new ContentValues();
        values.put(PURCHASED_PRODUCT_ID_COL, productId);
        values.put(PURCHASED_QUANTITY_COL, quantity);
        db.replace(PURCHASED_TABLE, null, values);
    }

    /**
     * @return the products with a quantity above 0: columns _id (product id) and quantity
     */
    public Cursor queryAllPurchasedItems() {
        return db.query(PURCHASED_TABLE, PURCHASED_COLUMNS, PURCHASED_QUANTITY_COL + ">0",
                null, null, null, null);
    }

    /**
     * @return every recorded order: columns _id (order id), productId, state
     * (PurchaseState ordinal), purchaseTime and developerPayload
     */
    public Cursor queryAllHistoryItems() {
        return db.query(HISTORY_TABLE, HISTORY_COLUMNS, null, null, null, null, null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + HISTORY_TABLE + " ("
                    + HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, "
                    + HISTORY_PRODUCT_ID_COL + " TEXT, "
                    + HISTORY_STATE_COL + " INTEGER, "
                    + HISTORY_PURCHASE_TIME_COL + " INTEGER, "
                    + HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT)");
            db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " ("
                    + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
                    + PURCHASED_QUANTITY_COL + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // version 1 is the only version
        }
    }
}
