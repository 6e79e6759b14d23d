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
}
