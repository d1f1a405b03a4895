// Stand-in for Google Play services sign-in (not served by any registry): hands a token for an
// account that the device's AccountManager holds, and refuses any other.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    /** The account type of Google accounts in AccountManager. */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * A token for the named Google account and scope: "stand-in." followed by the account name.
     * An account the device's AccountManager does not hold (type "com.google") gives
     * GoogleAuthException.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.length() == 0) {
            throw new GoogleAuthException("No account chosen, or not one of this device");
        }
        // The scope is ignored and no consent is ever asked for, unlike Play services, whose token
        // depends on the scope and which can throw UserRecoverableAuthException.
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (accountName.equals(account.name)) {
                return "stand-in." + accountName;
            }
        }
        throw new GoogleAuthException("Unknown account: " + accountName);
    }

    /** Tokens are not cached here, so there is nothing to drop. */
    public static void invalidateToken(Context context, String token) {
    }
}
