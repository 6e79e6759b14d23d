// Stand-in for Play services auth (GoogleAuthUtil), which no registry serves: issues random OAuth tokens for Google accounts on the device; the People stand-in server checks them with accountForToken.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleAuthUtil {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> accountByToken = new ConcurrentHashMap<>();
    private static final Map<String, String> tokenByGrant = new ConcurrentHashMap<>(); // account + scope -> token

    private GoogleAuthUtil() {
    }

    // The cached token for this account and scope, or a new random one; the account must be on the device.
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        // No main-thread check here, unlike Play services, whose getToken throws on the main
        // thread; tokens are random bytes kept only in this process's maps.
        boolean onDevice = false;
        for (Account a : AccountManager.get(context).getAccountsByType("com.google")) onDevice |= a.name.equals(accountName);
        if (!onDevice) throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on the device");
        return tokenByGrant.computeIfAbsent(accountName + "\n" + scope, k -> {
            byte[] bytes = new byte[32];
            RANDOM.nextBytes(bytes);
            String token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            accountByToken.put(token, accountName);
            return token;
        });
    }

    // Forgets the token: the next getToken issues a new one.
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        accountByToken.remove(token);
        tokenByGrant.values().remove(token);
    }

    // The account a live token was issued for, or null.
    public static String accountForToken(String token) {
        return token == null ? null : accountByToken.get(token);
    }
}
