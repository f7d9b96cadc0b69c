/* Stand-in for the app store's in-app billing helper library: a failed store operation. */
package com.android.vending.billing;

public class IabException extends Exception {

    public IabException(int response, String message) {
        super(new IabResult(response, message).toString());
    }
}
