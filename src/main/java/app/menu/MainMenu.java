/*
 * Draws the main menu into the shared game batch, then draws the high-score overlay stage on top.
 * Coordinates are config pixels divided by 100, so the 7.2-unit splash spans the width. The menu
 * contains the splash, title, high-score heading and buttons. The speaker and music toggles swap
 * their icon texture, pass the state to SoundManager and persist it through GamePrefs; the
 * constructor reads those same prefs to set the starting state. startEntering slides the play
 * button in from the left, and startExiting slides it off to the right and starts the game once it
 * leaves the screen. A fading rectangle highlights whichever sprite is passed to highlightSprite.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

import app.BookwormGame;
import app.core.GamePrefs;
import app.core.HighScoreHud;
import app.core.SoundManager;
import app.game.GameScreen;

public class MainMenu {

    /**
     * This field is static so that setShowExtra can change it without an instance. It controls
     * whether render draws taSprite.
     */
    public static boolean showExtra;
    /**
     * This is the play-button slide offset, and it means different things in each slide. While
     * exiting it is added to the resting x of 1.85. While entering it is the sprite's x itself.
     */
    private float slideX;
    private boolean paused;
    private boolean highlighted;
    private boolean exiting;
    private boolean entering;
    private boolean adsVisible;

    private BookwormGame game;
    private GameScreen gameScreen;
    private SoundManager sounds;
    private Sprite playSprite;
    private Sprite speakerSprite;
    private Sprite musicSprite;
    private Sprite noAdsSprite;
    private HighScoreHud overlay;
    private Texture splashTexture;
    private Texture titleTexture;
    private Texture highScoreTexture;
    private Texture speakerTexture;
    private boolean speakerOn;
    private boolean musicOn = true;

    private Texture musicTexture;
    private Texture noAdsTexture;
    private Texture playTexture;
    private Texture webTexture;
    private Texture taTexture;
    private Texture homeTexture;
    private Texture fadeTexture;
    private Sprite fadeSprite;
    private Sprite webSprite;
    private Sprite taSprite;
    /**
     * Alpha of the highlight rectangle. render moves it between 0 and 1 at 6 per second.
     */
    private float fadeLevel;
    /**
     * Set from the platform in the constructor. Together with adsVisible, it is required before
     * the no-ads and TA sprites are drawn.
     */
    private boolean canShowNoAds;

    public MainMenu(BookwormGame game, GameScreen gameScreen, SoundManager soundManager) {
        this.game = game;
        this.gameScreen = gameScreen;
        sounds = soundManager;

        playSprite = new Sprite();
        speakerSprite = new Sprite();
        musicSprite = new Sprite();
        noAdsSprite = new Sprite();
        overlay = new HighScoreHud(game.getBatch());

        // The second argument true builds mipmaps, and every texture here uses the game-wide
        // filters.
        splashTexture = new Texture(Gdx.files.internal("images//WORD_BUST_SPLASH.png"), true);
        splashTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        titleTexture = new Texture(Gdx.files.internal("images//WORD_BUST_TITLE.png"), true);
        titleTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        highScoreTexture = new Texture(Gdx.files.internal("images//WORD_BUST_HIGH.png"), true);
        highScoreTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        if (GamePrefs.isSound()) { // sound was last on
            speakerTexture = new Texture(Gdx.files.internal("images//speaker-on.png"), true);
            speakerTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            speakerOn = true;
        } else {
            speakerTexture = new Texture(Gdx.files.internal("images//speaker-off.png"), true);
            speakerTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            speakerOn = false;
        }
        // SoundManager receives the stored sound setting during construction, before the menu can
        // trigger any effect.
        sounds.setSoundEnabled(speakerOn);
        if (GamePrefs.isMusic()) { // music was last on
            musicTexture = new Texture(Gdx.files.internal("images//music-on.png"), true);
            musicTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            musicOn = true;
        } else {
            musicTexture = new Texture(Gdx.files.internal("images//music-off.png"), true);
            musicTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            musicOn = false;
        }
        sounds.setMusicEnabled(musicOn);

        noAdsTexture = new Texture(Gdx.files.internal("images//noads.png"), true);
        noAdsTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        playTexture = new Texture(Gdx.files.internal("images//play.png"), true);
        playTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        webTexture = new Texture(Gdx.files.internal("images//web.png"), true);
        webTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        taTexture = new Texture(Gdx.files.internal("images//TA.png"), true);
        taTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        homeTexture = new Texture(Gdx.files.internal("images//return-home.png"), true);
        homeTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        fadeTexture = new Texture(Gdx.files.internal("images//rect_fade.png"), true);
        fadeTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        fadeSprite = new Sprite();
        // This size is a placeholder. highlightSprite moves and resizes the rectangle onto the
        // target sprite.
        fadeSprite.setBounds(0, 0, 0.91f, 0.55f);
        fadeSprite.setRegion(fadeTexture);

        // Each y is a pixel height truncated to an int and then divided by 100. For a height of
        // 1280: (int)(435.2) = 435, which gives 4.35 units.
        playSprite.setBounds(1.85f, (int) (BookwormGame.config.getHeight() * 0.34) / 100f, 3.5f, 0.98f);
        // The music button sits 55 pixels above the speaker button. With a height of 1280, the
        // speaker y is (832 + 70) / 100 = 9.02 and the music y is 9.57.
        speakerSprite.setBounds(0.06f, ((int) (BookwormGame.config.getHeight() * 0.65) + 70) / 100f, 0.71f, 0.55f);
        musicSprite.setBounds(0.06f, ((int) (BookwormGame.config.getHeight() * 0.65) + 55 + 70) / 100f, 0.71f, 0.55f);
        // noAdsSprite and taSprite share x 6.45. taSprite uses the same 0.64 ratio without the
        // 70-pixel offset, so it sits 0.7 units lower.
        noAdsSprite.setBounds(6.45f, ((int) (BookwormGame.config.getHeight() * 0.64) + 70) / 100f, 0.58f, 1.35f);
        playSprite.setRegion(playTexture);

        speakerSprite.setRegion(speakerTexture);
        musicSprite.setRegion(musicTexture);
        noAdsSprite.setRegion(noAdsTexture);

        webSprite = new Sprite();
        webSprite.setBounds(0.18f, 0.20f, 0.81f, 0.81f);
        webSprite.setRegion(webTexture);
        taSprite = new Sprite();

        taSprite.setBounds(6.45f, (int) (BookwormGame.config.getHeight() * 0.64) / 100f, 0.55f, 0.38f);
        taSprite.setRegion(taTexture);

        canShowNoAds = gameScreen.getGame().platform.isNoAdsAvailable();
        updateAdsVisible();

        // Restores the last stored value. setShowExtra later updates both the pref and this static
        // field.
        showExtra = GamePrefs.isEuropeDetected();
    }

    /**
     * Persists the value first, then updates the static field, so later renders and later menus
     * agree.
     */
    public static void setShowExtra(boolean europeDetected) {
        GamePrefs.setEuropeDetected(europeDetected);
        MainMenu.showExtra = europeDetected;
    }

    /**
     * Ads count as visible until GamePrefs reports the upgrade. Call this again after a purchase
     * so render stops drawing the no-ads button.
     */
    public void updateAdsVisible() {
        adsVisible = !GamePrefs.isUpgrade();
    }

    /**
     * Besides disposing the textures and the overlay, this nulls the sprites and resets the flags,
     * so render cannot run afterward. The shared game, screen and sound manager are only dropped,
     * not disposed.
     */
    public void release() {
        if (splashTexture != null) {
            splashTexture.dispose();
            splashTexture = null;
        }
        if (titleTexture != null) {
            titleTexture.dispose();
            titleTexture = null;
        }

        if (speakerTexture != null) {
            speakerTexture.dispose();
            speakerTexture = null;
        }

        if (musicTexture != null) {
            musicTexture.dispose();
            musicTexture = null;
        }

        if (noAdsTexture != null) {
            noAdsTexture.dispose();
            noAdsTexture = null;
        }

        if (playTexture != null) {
            playTexture.dispose();
            playTexture = null;
        }

        if (homeTexture != null) {
            homeTexture.dispose();
            homeTexture = null;
        }

        if (highScoreTexture != null) {
            highScoreTexture.dispose();
            highScoreTexture = null;
        }

        if (fadeTexture != null) {
            fadeTexture.dispose();
            fadeTexture = null;
        }

        if (webTexture != null) {
            webTexture.dispose();
            webTexture = null;
        }

        if (taTexture != null) {
            taTexture.dispose();
            taTexture = null;
        }

        if (playSprite != null) {
            playSprite = null;
        }

        if (speakerSprite != null) {
            speakerSprite = null;
        }

        if (musicSprite != null) {
            musicSprite = null;
        }

        if (noAdsSprite != null) {
            noAdsSprite = null;
        }

        if (fadeSprite != null) {
            fadeSprite = null;
        }

        if (paused) {
            paused = false;
        }
        if (speakerOn) {
            speakerOn = false;
        }
        if (musicOn) {
            musicOn = false;
        }
        if (highlighted) {
            highlighted = false;
        }
        if (exiting) {
            exiting = false;
        }
        if (entering) {
            entering = false;
        }
        if (canShowNoAds) {
            canShowNoAds = false;
        }

        fadeLevel = 0f;
        slideX = 0f;

        if (game != null) {
            game = null;
        }

        if (overlay != null) {
            overlay.dispose();
            overlay = null;
        }

        if (gameScreen != null) {
            gameScreen = null;
        }

        if (sounds != null) {
            sounds = null;
        }

        if (webSprite != null) {
            webSprite = null;
        }

        if (taSprite != null) {
            taSprite = null;
        }
    }

    public HighScoreHud getOverlay() {
        return overlay;
    }

    public Sprite getMusicSprite() {
        return musicSprite;
    }

    public Sprite getPlaySprite() {
        return playSprite;
    }

    public Sprite getNoAdsSprite() {
        return noAdsSprite;
    }

    public Sprite getSpeakerSprite() {
        return speakerSprite;
    }

    public Sprite getTaSprite() {
        return taSprite;
    }

    public Sprite getWebSprite() {
        return webSprite;
    }

    /** The older menu's leaderboard and store buttons (old PlayScreen/InputDetection); this menu never draws them. */
    private final Sprite leaderboardSprite = new Sprite(), googlePlaySprite = new Sprite();

    public Sprite getLeaderboardSprite() {
        return leaderboardSprite;
    }

    public Sprite getGooglePlaySprite() {
        return googlePlaySprite;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isAdsVisible() {
        return adsVisible;
    }

    public boolean isExiting() {
        return exiting;
    }

    /**
     * Ignored while exiting. The play sprite starts at x = -3.5, which is its own width, so it
     * begins fully off the left edge.
     */
    public void startEntering() {
        if (exiting) {
            return;
        }
        slideX = -3.5f;
        entering = true;
    }

    /**
     * Ignored while entering. The slide starts from the sprite's resting x of 1.85.
     */
    public void startExiting() {
        if (entering) {
            return;
        }
        slideX = 0f;
        exiting = true;
    }

    /**
     * Begins and ends the batch itself, so callers must not have the batch open.
     */
    public void render(float delta) {
        game.getBatch().begin();
        game.getBatch().draw(splashTexture, 0, 0, 7.2f, BookwormGame.config.getHeight() / 100.0f);
        game.getBatch().draw(titleTexture, 1.6f, (int) (BookwormGame.config.getHeight() * 0.65) / 100.0f, 4.04f, 2.21f);
        game.getBatch().draw(highScoreTexture, 3.21f, ((int) (BookwormGame.config.getHeight() * 0.54) - 30) / 100.0f, 0.79f, 0.24f);

        webSprite.draw(game.getBatch());
        // Fading in: alpha rises by 6 per second and is clamped to exactly 1. At 60 fps that is
        // 0.1 per frame, so the fade takes about 10 frames.
        if (highlighted) {
            if (fadeLevel >= 1) {
                if (fadeLevel != 1) {
                    fadeLevel = 1;
                    fadeSprite.setAlpha(fadeLevel);
                }
            } else {
                fadeSprite.setAlpha(fadeLevel);
                fadeLevel += delta * 6;
            }
            fadeSprite.draw(game.getBatch());
        } else {
            // Fading out: the rectangle is drawn only while alpha is above 0, and alpha is clamped
            // so it never goes negative.
            if (fadeLevel > 0) {
                fadeLevel -= delta * 6;
                if (fadeLevel <= 0) {
                    fadeLevel = 0;
                }
                fadeSprite.setAlpha(fadeLevel);
                fadeSprite.draw(game.getBatch());
            }
        }
        // Moves 0.3 units per frame whatever the delta. When the left edge, 1.85 + slideX, reaches
        // the 7.2 width, the input handler starts the game; from slideX 0 that takes about 18
        // frames.
        if (exiting) {
            slideX += 0.3f;
            if (1.85f + slideX >= 7.2f) {
                gameScreen.getInputHandler().playGame();
                exiting = false;
                slideX = 7.2f;
            }
            playSprite.setPosition(1.85f + slideX, (int) (BookwormGame.config.getHeight() * 0.34) / 100.0f);
        }
        // From -3.5, this reaches 1.85 after about 18 frames ((1.85 + 3.5) / 0.3 ≈ 17.8). It then
        // snaps to exactly 1.85.
        if (entering) {
            slideX += 0.3f;
            if (slideX >= 1.85f) {
                entering = false;
                slideX = 1.85f;
            }
            playSprite.setPosition(slideX, (int) (BookwormGame.config.getHeight() * 0.34) / 100.0f);
        }
        playSprite.draw(game.getBatch());
        speakerSprite.draw(game.getBatch());
        musicSprite.draw(game.getBatch());
        // The TA sprite is drawn only inside this condition, so it needs both flags as well as
        // showExtra.
        if (adsVisible && canShowNoAds) {
            noAdsSprite.draw(game.getBatch());
            if (showExtra)
                taSprite.draw(game.getBatch());
        }
        game.getBatch().end();

        // After this call the batch keeps the overlay camera's projection.
        game.getBatch().setProjectionMatrix(overlay.stage.getCamera().combined);
        overlay.stage.draw();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * A null argument turns the highlight off and lets it fade out. A sprite restarts the fade-in
     * from 0 over that sprite's bounds.
     */
    public void highlightSprite(Sprite sprite) {
        if (sprite != null) {
            highlighted = true;
            fadeSprite.setPosition(sprite.getX(), sprite.getY());
            fadeSprite.setSize(sprite.getWidth(), sprite.getHeight());
            fadeLevel = 0;
        } else {
            highlighted = false;
        }
    }

    /**
     * Disposes the old icon, loads the opposite one, then informs SoundManager and GamePrefs. A
     * track that is already playing is not stopped here.
     */
    public void toggleMusic() {
        musicTexture.dispose();
        if (musicOn) {
            musicTexture = new Texture(Gdx.files.internal("images//music-off.png"), true);
            musicTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            musicOn = false;
        } else {
            musicTexture = new Texture(Gdx.files.internal("images//music-on.png"), true);
            musicTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            musicOn = true;
        }
        sounds.setMusicEnabled(musicOn);
        GamePrefs.setMusic(musicOn);
        musicSprite.setRegion(musicTexture);
    }

    /**
     * Swaps the icon the same way as toggleMusic. applySpeakerSetting then passes the state to the
     * platform, SoundManager and prefs.
     */
    public void toggleSpeaker() {
        speakerTexture.dispose();
        if (speakerOn) {
            speakerTexture = new Texture(Gdx.files.internal("images//speaker-off.png"), true);
            speakerTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            speakerOn = false;
        } else {
            speakerTexture = new Texture(Gdx.files.internal("images//speaker-on.png"), true);
            speakerTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            speakerOn = true;
        }
        applySpeakerSetting();
    }

    /**
     * Can also be called without toggling, to reapply the current state and icon everywhere.
     */
    public void applySpeakerSetting() {
        game.platform.setSpeakerOn(speakerOn);
        sounds.setSoundEnabled(speakerOn);
        GamePrefs.setSpeaker(speakerOn);
        speakerSprite.setRegion(speakerTexture);
    }

}
