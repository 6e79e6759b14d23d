package app.core;

/**
 * Platform calls for ads, consent, rating, sharing, sign-in and the store. Each platform supplies
 * its own implementation.
 */
public interface PlatformServices 
{
	void setAdsEnabled(boolean adsEnabled);
	void requestConsent();
	void showBanner();
	void hideBanner();
	void loadAd();
	void pauseAds();
	void resumeAds();
	void dispose();
	void showInterstitial();
	void showRewardAd();
	boolean isInterstitialReady();
	boolean isRewardReady();
	void rateApp();
	void shareScore(String score, String inviteMessage);
	void logEvent(String someEvent);
	void signIn();
	boolean isConnected();
	void openStore();
	void trackPurchase(String productId);
	boolean isAdsEnabled();
	void removeAds();
	boolean isNoAdsAvailable();
	void openWeb();
	void openTa();
	void useHammer(String tileType);
	void showMessage(String message);
	void showError(String title, String message);
	void onGameStart();
	void onNewGame();
	void setSpeakerOn(boolean speakerOn);
	// Called only by the older screen (com.ixdebex.bookworm.screens, .inputs):
	/** Submits the best score to the leaderboard. */
	void updateHighScore(long highScore);
	/** Opens the leaderboard. */
	void showLeaderboard();
	/** False while an activity opened from the menu (leaderboard, store) is in front; the menu's buttons wait for true. */
	boolean isActivityDone();
	void setIsActivityDone(boolean activityDone);
	/** Hands over the video-ad count saved in GamePrefs, at start-up. */
	void setVideoAdCount(int videoAdCount);
}
