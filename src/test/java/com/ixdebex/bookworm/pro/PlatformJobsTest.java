/*
 * Checks the launcher's platform services under Robolectric: consent and ads, the no-ads purchase,
 * outgoing intents, event logging and sign-in. beforeStart registers a Google account on the
 * shadow AccountManager and starts a local PeopleServer whose root URL goes into the
 * people.root.url system property before the launcher starts; endGame finishes the game, then
 * stops the server and clears the property. Dialogs are answered through Robolectric's latest
 * AlertDialog and intents read from the activity's started-activity queue.
 */
package com.ixdebex.bookworm.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import app.BillingClientHolder;
import app.core.GamePrefs;
import app.menu.MainMenu;
import host.PeopleServer;

public class PlatformJobsTest extends GameRun {
    private static final String ACCOUNT = "ann@example.com";
    private PeopleServer people;

    @Override
    protected void beforeStart() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        people = new PeopleServer();
        try {
            System.setProperty("people.root.url", people.start());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void endGame() {
        super.endGame();
        people.stop();
        // System properties are shared by the whole JVM, so clearing this one keeps the server
        // address out of later tests.
        System.clearProperty("people.root.url");
    }

    private void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        device.frames(3);
    }

    @Test
    public void consentRunsOnStartAdsFollowItAndTaOpensPrivacyOptions() {
        // The consent dialog is already showing at start, and no interstitial is loaded until it
        // is answered.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(launcher.isInterstitialReady());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(launcher.consentFinished);
        assertTrue(launcher.isInterstitialReady() && launcher.isRewardReady());
        assertTrue(MainMenu.showExtra);

        tap(screen.getMainMenu().getTaSprite());
        assertEquals("Privacy options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void noAdsPurchaseStaysUnpaidUntilATestPays() {
        tap(screen.getMainMenu().getNoAdsSprite());
        device.frames(3);
        assertFalse(GamePrefs.isUpgrade());
        assertTrue(screen.getMainMenu().isAdsVisible());

        // The tap alone leaves the purchase unpaid; the billing client's test hook completes it
        // for the NO_ADS product, after which the upgrade flag is set and the ads go.
        BillingClientHolder.getClient(launcher, null).completePurchaseForTest(AndroidLauncher.NO_ADS);
        device.frames(3);
        assertTrue(GamePrefs.isUpgrade());
        assertFalse(screen.getMainMenu().isAdsVisible());
        assertFalse(launcher.isAdsEnabled());
    }

    @Test
    public void linksGoOutAsIntentsAndEventsAreLogged() {
        tap(screen.getMainMenu().getWebSprite());
        // getNextStartedActivity hands out intents in start order, so each check reads the intent
        // the call just before it started.
        Intent web = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(launcher.getString(R.string.website), web.getDataString());

        launcher.rateApp();
        device.frames(2);
        assertEquals("market://details?id=" + launcher.getPackageName(), shadowOf(launcher).getNextStartedActivity().getDataString());
        assertTrue(GamePrefs.isShowingRateApp());

        launcher.shareScore("1,000", "Beat my score:");
        // The share goes out wrapped in another intent that carries it as EXTRA_INTENT; its text
        // is the prompt, a space, then the score.
        Intent share = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beat my score: 1,000", share.getStringExtra(Intent.EXTRA_TEXT));

        launcher.logEvent("PLAY");
        assertTrue(ShadowLog.getLogsForTag("AndroidLauncher").stream().anyMatch(l -> l.msg.equals("Event: PLAY")));
    }

    @Test
    public void signInFetchesAndSavesTheProfileOrTakesTheErrorPath() throws Exception {
        // The first start signed in with no profile on the server: the fetch fails with an API error.
        waitFor(() -> ShadowLog.getLogsForTag("AndroidLauncher").stream().anyMatch(l -> l.msg.startsWith("Account: ")), 10);
        // The log line shows the account was picked even though the failed fetch left no profile.
        assertNull(launcher.profile);
        assertTrue(ShadowLog.getLogsForTag("AndroidLauncher").stream().anyMatch(l -> l.msg.equals("Account: " + ACCOUNT)));

        // Once the server holds a profile for the account, a second signIn fetches it; it appears
        // asynchronously, so the test waits up to 10 seconds.
        people.putProfile(ACCOUNT, "Ann Lee", "female", 1990, 4, 5);
        launcher.signIn();
        waitFor(() -> launcher.profile != null, 10);
        assertEquals("Ann Lee", launcher.profile.getNames().get(0).getDisplayName());
        assertEquals("female", launcher.profile.getGenders().get(0).getValue());
        assertNotNull(launcher.profile.getBirthdays());
    }
}
