/*
 * Stand-in for the app store's in-app billing helper library: the user's store account, i.e. the
 * orders it owns, kept in memory for the process. It starts empty and gains an order only when a
 * purchase flow completes with a purchase, which the stand-in's flow never does (it always
 * cancels).
 *
 * For tests only: main code never calls get().addOwned(..) or clear(); only code under
 * src/test/java does, to give the account an owned order or to empty it between tests.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoreAccount {

    private static final StoreAccount instance = new StoreAccount();

    private final List<Purchase> owned = new ArrayList<>();

    private StoreAccount() {
    }

    public static StoreAccount get() {
        return instance;
    }

    public synchronized void addOwned(Purchase purchase) {
        owned.add(purchase);
    }

    public synchronized void clear() {
        owned.clear();
    }

    synchronized List<Purchase> getOwned() {
        return new ArrayList<>(owned);
    }

    /**
     * Removes the owned order with the purchase's product id and token.
     *
     * @return false when the account does not own it
     */
    synchronized boolean consume(Purchase purchase) {
        Iterator<Purchase> it = owned.iterator();
        while (it.hasNext()) {
            Purchase p = it.next();
            if (p.getSku().equals(purchase.getSku()) && p.getToken().equals(purchase.getToken())) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
