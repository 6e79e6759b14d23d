// Stand-in for Google's User Messaging Platform (consent) SDK, which no registry serves: consent and privacy options forms as plain AlertDialogs.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.of(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = ConsentInformation.of(activity);
        if (info.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        show(activity, info, "Consent", "May this app and its partners use your data to show personalised ads?", listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = ConsentInformation.of(activity);
        if (!info.isConsentFormAvailable()) {
            listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                    "No privacy options form: consent information was not updated or is not required."));
            return;
        }
        String now = info.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED ? "have not answered yet"
                : info.consented() ? "consent" : "do not consent";
        show(activity, info, "Privacy options", "You " + now + " to personalised ads. Change your answer?", listener);
    }

    // Either button records the answer (status OBTAINED), closes the dialog and reports no error.
    private static void show(Activity activity, ConsentInformation info, String title, String message,
            ConsentForm.OnConsentFormDismissedListener listener) {
        // A fixed two-button dialog that cannot be cancelled, while the UMP SDK loads the form
        // configured for the app.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> {
                    info.answer(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (d, w) -> {
                    info.answer(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
