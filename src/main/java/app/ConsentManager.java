/*
 * Runs the User Messaging Platform consent flow for the launcher. requestConsent() builds the
 * request parameters and asks for updated consent info. On success, the form is loaded and shown
 * if it is required. On failure, the error is logged. Ads start whenever the consent info allows
 * ad requests, checked both right after the request and again when the form is dismissed.
 * launcher.consentFinished is set on both the success and error paths. reset() drops the launcher,
 * so the other methods must not be called after it.
 */
package app;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixdebex.bookworm.pro.AndroidLauncher;

import java.util.concurrent.atomic.AtomicBoolean;

import app.menu.MainMenu;

public class ConsentManager {
    private ConsentInformation consentInfo;
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private AndroidLauncher launcher;
    private boolean active;

    public ConsentManager(AndroidLauncher launcher) {
        this.launcher = launcher;
        this.active = false;
    }

    private void onConsentFormDismissed(FormError error) {
        if (error != null) {
            Log.w("ContentValues", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }

        // Checked again here because the choice the user just made may now allow ads, even if the
        // earlier check in requestConsent() did not.
        if (consentInfo.canRequestAds()) {
            launcher.startAds();
        }
    }

    private void showConsentForm() {
        // The SDK shows the form only if consent is required. The callback runs when the form
        // closes or fails, and its error is null on success.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                launcher, formError -> onConsentFormDismissed(formError)
        );

        // Checked right after the form load starts, and consentFinished is set without waiting for
        // the form to be dismissed.
        if (consentInfo.isConsentFormAvailable()) {
            MainMenu.setShowExtra(true);
        }

        launcher.consentFinished = true;
    }

    private void onConsentInfoError(FormError error) {
        Log.w("ContentValues", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        // Consent is marked finished even on failure. This path does not start ads itself.
        launcher.consentFinished = true;
    }

    private void onPrivacyFormDismissed(FormError error) {
        if (error != null) {
            showToast(error.getMessage(), launcher);
        }
    }

    public void reset() {
        this.active = false;
        this.launcher = null;
    }

    public void requestConsent() {
        // Forces the EEA debug geography for the listed test device, so the consent form can be
        // exercised outside that region.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(launcher)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("YOUR_TEST_DEVICE_HASHED_ID")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(launcher);
        // Asynchronous: success calls showConsentForm() and failure calls onConsentInfoError().
        consentInfo.requestConsentInfoUpdate(
                launcher, params, () -> showConsentForm(), formError -> onConsentInfoError(formError)
        );

        // Runs before either callback, so it uses the consent state stored from an earlier
        // session.
        if (consentInfo.canRequestAds()) {
            launcher.startAds();
        }
    }

    public void showPrivacyOptions() {
        // Any error from the privacy options form is shown to the user as a toast and not logged.
        UserMessagingPlatform.showPrivacyOptionsForm(launcher, formError -> onPrivacyFormDismissed(formError));
    }

    public void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
