// Stand-in for Google Sign-In (Play services auth), which no registry serves: the remembered sign-in and the client.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignIn {
    static final String TYPE = "com.google";

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    // The remembered account, or null when none was signed in or it left the device.
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String name = prefs.getString("account", null);
        if (name == null) return null;
        for (Account a : AccountManager.get(context).getAccountsByType(TYPE)) {
            if (a.name.equals(name)) return new GoogleSignInAccount(a, prefs.getBoolean("email", false));
        }
        return null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }
}
