/* Stand-in for the full-page ad network SDK: the error handed to its callbacks. */
package com.vungle.warren;

public class VungleException extends Exception {

    public VungleException(String message) {
        super(message);
    }
}
