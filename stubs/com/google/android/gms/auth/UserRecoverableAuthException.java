// Stand-in for Google Play services sign-in (not served by any registry): an auth error the
// user can resolve by starting the carried intent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The intent that lets the user resolve the error, or null. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
