// Stand-in for Google Sign-In (Play services auth), which no registry serves: signs in the device's first Google account at once (no sign-in screen).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    // Signs in and remembers the first "com.google" account on the device; null when there is none.
    public GoogleSignInAccount signIn() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleSignIn.TYPE);
        if (accounts.length == 0) return null;
        GoogleSignIn.prefs(context).edit().putString("account", accounts[0].name).putBoolean("email", options.email).apply();
        return new GoogleSignInAccount(accounts[0], options.email);
    }

    public void signOut() {
        GoogleSignIn.prefs(context).edit().clear().apply();
    }
}
