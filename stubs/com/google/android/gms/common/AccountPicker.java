// Stand-in for Google Play services sign-in (not served by any registry): the account chooser.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    /** The action of the chooser intent. */
    private static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    private AccountPicker() {
    }

    /**
     * A plain intent with action {@value #ACTION_CHOOSE_ACCOUNT}. Whoever answers it returns a
     * result intent holding the chosen account under {@link AccountManager#KEY_ACCOUNT_NAME}.
     */
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // Every argument is ignored, so the intent carries no extras and names no package, unlike
        // Play services, which passes them to its chooser.
        return new Intent(ACTION_CHOOSE_ACCOUNT);
    }
}
