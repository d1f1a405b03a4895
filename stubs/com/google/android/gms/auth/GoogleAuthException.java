// Stand-in for Google Play services sign-in (not served by any registry): the auth error.
package com.google.android.gms.auth;

/** A token could not be had, e.g. for an account the device does not hold. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
