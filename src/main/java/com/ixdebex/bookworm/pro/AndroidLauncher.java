/*
 * Runs the game inside an Android activity and carries out every platform request the game makes
 * through PlatformServices. onCreate builds the game view and a hidden banner, connects billing
 * and asks for consent; no ad loads until startAds runs. View and ad work moves to the UI thread
 * through runOnUiThread, while anything that touches game objects or GamePrefs is posted to the
 * game's render thread with Gdx.app.postRunnable. The adsEnabled, adsStarted and rewardUsed flags
 * are shared by the banner, interstitial and reward paths and decide what each may show.
 */
package com.ixdebex.bookworm.pro;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.api.services.people.v1.model.Person;

import java.lang.ref.WeakReference;
import java.util.List;

import app.BillingClientHolder;
import app.BookwormGame;
import app.ConsentManager;
import app.LayoutIds;
import app.core.GamePrefs;
import app.core.PlatformServices;

/**
 * The Android start: hosts the game's view and gives it ads, consent, the no-ads purchase,
 * sign-in and the links it calls through PlatformServices.
 */
public class AndroidLauncher extends AndroidApplication implements PlatformServices {
    private static final String TAG = "AndroidLauncher";
    /** The billing client outlives an activity (BillingClientHolder), so purchases go to the current one. */
    private static AndroidLauncher current;
    /**
     * Product id for the one purchase handled here, used both to launch the purchase flow and to
     * recognise its result.
     */
    static final String NO_ADS = "no_ads";

    /** Set by ConsentManager once the consent flow has answered. */
    public boolean consentFinished;
    private BookwormGame game;
    private ConsentManager consentManager;
    private BillingClient billingClient;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Starts true; a purchase, setAdsEnabled(false) or a stored upgrade seen by startAds turns it
     * off.
     */
    private boolean adsEnabled = true;
    /**
     * Guards startAds against running twice and blocks banner and full-screen ad loads until the
     * ad SDK is initialised.
     */
    private boolean adsStarted;
    /**
     * Set when a rewarded ad is shown and cleared by onNewGame, so the reward tile is offered once
     * per game.
     */
    private boolean rewardUsed;
    private boolean activityDone = true;
    private int videoAdCount;
    Person profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Starting");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The portrait width over the height picks the game's layout.
        BookwormGame.aspectRatio = (double) Math.min(metrics.widthPixels, metrics.heightPixels)
                / Math.max(metrics.widthPixels, metrics.heightPixels);
        game = new BookwormGame(getString(R.string.app_name), this);
        // The game view is created first and placed in the layout's game container; the banner
        // goes into its own container, hidden until showBanner.
        View gameView = initializeForView(game, new AndroidApplicationConfiguration());
        setContentView(LayoutIds.layoutId);
        ((ViewGroup) findViewById(R.id.game)).addView(gameView);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_unit));
        adView.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.banner)).addView(adView);

        // The listener reads current when it fires, not when it is made, so setting current here
        // sends purchase results to this activity.
        current = this;
        billingClient = BillingClientHolder.getClient(this, (result, purchases) -> current.onPurchasesUpdated(result, purchases));
        // Connection results are only logged; isNoAdsAvailable asks the client for readiness
        // instead of keeping a flag.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.i(TAG, "Billing ready: " + result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing disconnected");
            }
        });
        consentManager = new ConsentManager(this);
        // Consent is requested last; startAds is not called here, so no ad loads yet.
        requestConsent();
    }

    /** Starts the ads once consent allows them; later calls do nothing. */
    public void startAds() {
        if (adsStarted) {
            return;
        }
        adsStarted = true;
        // A paid no-ads purchase keeps ads off after a restart too.
        adsEnabled = adsEnabled && !GamePrefs.isUpgrade();
        Log.i(TAG, "Ads started");
        MobileAds.initialize(this);
        // With sound off, ad audio is muted as well.
        setSpeakerOn(GamePrefs.isSound());
        // The banner is loaded even when ads are disabled; showBanner still keeps it hidden in
        // that case.
        adView.loadAd(new AdRequest.Builder().build());
        loadAd();
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A failed or cancelled result, or a null list, changes nothing. A pending purchase also
        // changes nothing, because only the PURCHASED state is acted on.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.i(TAG, "Purchase not completed: " + result.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(NO_ADS)) {
                trackPurchase(NO_ADS);
                setAdsEnabled(false);
                // Ads go off at once on this side; the stored upgrade and the menu refresh run on
                // the render thread, where GamePrefs and the menu are used.
                Gdx.app.postRunnable(() -> {
                    GamePrefs.setUpgrade(true);
                    game.getScreen().getMainMenu().updateAdsVisible();
                });
            }
        }
    }

    @Override
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
        // Turning ads off also hides the banner; turning them on shows nothing until showBanner is
        // called.
        if (!adsEnabled) {
            hideBanner();
        }
    }

    @Override
    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    @Override
    public void requestConsent() {
        Log.i(TAG, "Requesting consent");
        consentManager.requestConsent();
    }

    @Override
    public void showBanner() {
        // Visible only when ads are both enabled and started, so a call before consent keeps the
        // banner hidden.
        runOnUiThread(() -> adView.setVisibility(adsEnabled && adsStarted ? View.VISIBLE : View.GONE));
    }

    @Override
    public void hideBanner() {
        runOnUiThread(() -> adView.setVisibility(View.GONE));
    }

    @Override
    public void loadAd() {
        runOnUiThread(() -> {
            // Does nothing before startAds or while ads are off. Each kind of ad is requested only
            // when its slot is empty, so a call made with both ads already loaded sends no
            // request.
            if (!adsStarted || !adsEnabled) {
                return;
            }
            AdRequest request = new AdRequest.Builder().build();
            if (interstitialAd == null) {
                InterstitialAd.load(this, getString(R.string.interstitial_unit), request, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
            }
            if (rewardedAd == null) {
                RewardedAd.load(this, getString(R.string.rewarded_unit), request, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        // A newly loaded rewarded ad may switch the reward tile back on, unless
                        // this game has already used the reward.
                        offerReward();
                    }
                });
            }
        });
    }

    @Override
    public void pauseAds() {
        runOnUiThread(() -> adView.pause());
    }

    @Override
    public void resumeAds() {
        runOnUiThread(() -> adView.resume());
    }

    @Override
    public void dispose() {
        // Banner teardown goes to the UI thread, while the consent state is reset at once on the
        // calling thread.
        runOnUiThread(() -> adView.destroy());
        consentManager.reset();
    }

    @Override
    public void showInterstitial() {
        runOnUiThread(() -> {
            // An interstitial is shown only when one is loaded and ads are on. It can be shown
            // only once, so the slot is cleared afterwards and the next ad is requested straight
            // away.
            if (interstitialAd != null && adsEnabled) {
                interstitialAd.show(this);
                interstitialAd = null;
                loadAd();
            }
        });
    }

    /** The reward is one tile of each special kind, revealed on the board. */
    @Override
    public void showRewardAd() {
        runOnUiThread(() -> {
            if (rewardedAd == null) {
                return;
            }
            // The earned-reward callback hands the four tiles to the board on the game's render
            // thread, where board state is changed.
            rewardedAd.show(this, reward -> Gdx.app.postRunnable(() -> game.getScreen().getGameplay().getBoard()
                    .preparePendingTiles(new String[]{"tile_green", "tile_gold", "tile_sapphire", "tile_diamond"})));
            // The slot is cleared and the reward marked used before offerReward runs, so the tile
            // switches off; loadAd then fetches the next rewarded ad.
            rewardedAd = null;
            rewardUsed = true;
            offerReward();
            loadAd();
        });
    }

    /** The reward tile shows while a rewarded ad is ready and this game has not used its reward. */
    private void offerReward() {
        // The flag is computed on the calling thread before the post. The guard skips the update
        // when the game screen or its gameplay does not exist yet.
        boolean offered = rewardedAd != null && !rewardUsed;
        Gdx.app.postRunnable(() -> {
            if (game.getScreen() != null && game.getScreen().getGameplay() != null) {
                game.getScreen().getGameplay().setGreen(offered);
            }
        });
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    @Override
    public boolean isRewardReady() {
        return rewardedAd != null;
    }

    @Override
    public void rateApp() {
        // The flag is written on the render thread, while the store page opens from the calling
        // thread.
        Gdx.app.postRunnable(() -> GamePrefs.setShowingRateApp(true));
        openStore();
    }

    @Override
    public void shareScore(String score, String inviteMessage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the invite message, one space, then the score string.
        intent.putExtra(Intent.EXTRA_TEXT, inviteMessage + " " + score);
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    @Override
    public void logEvent(String someEvent) {
        Log.i(TAG, "Event: " + someEvent);
    }

    @Override
    public void signIn() {
        runOnUiThread(() -> {
            GoogleSignInAccount account = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()).signIn();
            // A null account means no sign-in happened, so no profile lookup starts.
            if (account == null) {
                Log.i(TAG, "Sign-in found no account");
                return;
            }
            Log.i(TAG, "Signed in: " + account.getEmail());
            // The task holds the activity only through a weak reference, so a pending lookup does
            // not keep a closed activity in memory.
            new GetProfileDetails(account, new WeakReference<>(this), TAG).execute();
        });
    }

    @Override
    public boolean isConnected() {
        // Any account remembered from an earlier sign-in counts as connected.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    @Override
    public void openStore() {
        // The market scheme opens this app's page in the store app, keyed by the package name.
        openLink("market://details?id=" + getPackageName());
    }

    @Override
    public void trackPurchase(String productId) {
        logEvent("purchase " + productId);
    }

    @Override
    public void removeAds() {
        // The purchase screen runs on the UI thread; its outcome arrives later in
        // onPurchasesUpdated.
        runOnUiThread(() -> billingClient.launchBillingFlow(this,
                BillingFlowParams.newBuilder().setProductId(NO_ADS).build()));
    }

    @Override
    public boolean isNoAdsAvailable() {
        // Follows the live billing connection, so it is false until setup has finished.
        return billingClient.isReady();
    }

    @Override
    public void openWeb() {
        openLink(getString(R.string.website));
    }

    private void openLink(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Override
    public void openTa() {
        runOnUiThread(() -> consentManager.showPrivacyOptions());
    }

    /** Asks before the hammer falls; yes hands it on to the game, no leaves the tile. */
    @Override
    public void useHammer(String tileType) {
        // Dialog buttons run on the UI thread, so each answer is posted to the render thread
        // before it touches input or gameplay. Yes releases the hover with no target; no puts the
        // hammer back and clears the hover.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(getString(R.string.hammer_question))
                .setPositiveButton(R.string.yes, (dialog, which) ->
                        Gdx.app.postRunnable(() -> game.getScreen().getInputHandler().releaseHover(null)))
                .setNegativeButton(R.string.no, (dialog, which) -> Gdx.app.postRunnable(() -> {
                    game.getScreen().getGameplay().updateHammerPosition();
                    game.getScreen().getInputHandler().clearHover();
                }))
                .show());
    }

    @Override
    public void showMessage(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showError(String title, String message) {
        runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    /** A game gets its ads ready and its reward tile when one is on offer. */
    @Override
    public void onGameStart() {
        Log.i(TAG, "Game started");
        offerReward();
        loadAd();
    }

    /** A new game may use the reward again. */
    @Override
    public void onNewGame() {
        // Clears the used flag without calling offerReward; onGameStart does that when the game
        // begins.
        rewardUsed = false;
        loadAd();
    }

    @Override
    public void setSpeakerOn(boolean speakerOn) {
        // Ad audio is muted exactly when the speaker is off.
        MobileAds.setAppMuted(!speakerOn);
    }

    @Override
    public void updateHighScore(long highScore) {
        logEvent("high score " + highScore);
    }

    /** No games service is joined: the leaderboard asks for sign-in when nobody is signed in. */
    @Override
    public void showLeaderboard() {
        // Starts sign-in only when nobody is signed in; the leaderboard request is logged either
        // way.
        if (!isConnected()) {
            signIn();
        }
        logEvent("leaderboard");
    }

    @Override
    public boolean isActivityDone() {
        return activityDone;
    }

    @Override
    public void setIsActivityDone(boolean activityDone) {
        this.activityDone = activityDone;
    }

    @Override
    public void setVideoAdCount(int videoAdCount) {
        this.videoAdCount = videoAdCount;
    }

    void printBasic() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        Log.i(TAG, "Account: " + (account == null ? "none" : account.getEmail()));
    }

    void saveAdvanced(Person person) {
        profile = person;
    }

    void printAdvanced() {
        // Needs saveAdvanced first, because profile stays null until then.
        Log.i(TAG, "Profile: " + profile.getNames() + " " + profile.getGenders() + " " + profile.getBirthdays());
    }
}
