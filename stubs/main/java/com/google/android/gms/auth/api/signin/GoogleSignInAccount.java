// Stand-in for Google Sign-In (Play services auth), which no registry serves: a signed-in device account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;
    private final boolean email;

    GoogleSignInAccount(Account account, boolean email) {
        this.account = account;
        this.email = email;
    }

    // Null unless the sign-in options asked for the email.
    public String getEmail() {
        return email ? account.name : null;
    }

    public String getDisplayName() {
        // The account name here; Google Sign-In gives the profile's display name instead.
        return account.name;
    }

    public Account getAccount() {
        return account;
    }
}
