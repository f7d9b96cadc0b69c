package com.ixtenix.talkingfriends.billing.impl;

/**
 * Billing settings read by PurchaseManagerImpl; BillingConfigurator creates and fills them.
 */
public class BillingPreferences {

    /**
     * The store's public key, from the string resource billing_public_key.
     */
    public String publicKey;

    public boolean mustVerify = false;

    /**
     * Consumable items are consumed as soon as they are bought or found in the inventory.
     */
    public boolean autoConsume = true;
}
