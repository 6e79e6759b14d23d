// Stand-in for Google's User Messaging Platform (consent) SDK, which no registry serves: consent status of a device in the EEA, kept in SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static ConsentInformation instance;
    private final Context app;
    private final SharedPreferences prefs;
    private boolean updated; // requestConsentInfoUpdate has succeeded in this process

    private ConsentInformation(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    static synchronized ConsentInformation of(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new ConsentInformation(app);
        return instance;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // underAgeOfConsent is ignored and nothing goes over the network here, while the UMP SDK
        // fetches the status from Google's servers.
        ConsentDebugSettings debug = params.debugSettings;
        // The device stands in the EEA unless debug settings place it outside.
        boolean eea = debug == null || debug.geography != ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
        // onFailure is never called here; the UMP SDK calls it when the update fails.
        new Handler(Looper.getMainLooper()).post(() -> {
            int status = getConsentStatus();
            if (!eea) status = ConsentStatus.NOT_REQUIRED;
            else if (status != ConsentStatus.OBTAINED) status = ConsentStatus.REQUIRED;
            prefs.edit().putInt("status", status).apply();
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return prefs.getInt("status", ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    // A form exists once the info was updated for a device that needs consent (answered or not).
    public boolean isConsentFormAvailable() {
        return updated && getConsentStatus() != ConsentStatus.NOT_REQUIRED;
    }

    public void reset() {
        prefs.edit().clear().apply();
        updated = false;
    }

    boolean consented() {
        return prefs.getBoolean("consented", false);
    }

    void answer(boolean consent) {
        prefs.edit().putInt("status", ConsentStatus.OBTAINED).putBoolean("consented", consent).apply();
    }
}
