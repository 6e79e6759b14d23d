/*
 * Loads every sound effect synchronously through an AssetManager at construction and streams two
 * looping background tracks. Effects play only while sound is enabled, each at a fixed fraction of
 * one shared base volume, and music calls act only while music is enabled. The normal track and
 * the speed-up track are swapped by muting the normal one and starting the fast one. A
 * dangerPending flag, set by startSpeedupMusic, lets playDanger sound its cue once after each such
 * call. release disposes everything and nulls each field, so the instance must not be used
 * afterward.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import app.tile.BoardScreen;

public class SoundManager {

    /**
     * This is the base volume; every effect and both tracks scale it. For example, the buzzer
     * plays at 0.25 * 0.4 = 0.1 and music at 0.25 * 0.6 = 0.15.
     */
    private float volume = 0.25f;
    private AssetManager assets;
    private Music music;
    private Music fastMusic;

    private Sound nextSelectSound;
    private Sound wordCompleteSound;

    private Sound tileBurnSound;
    private Sound buttonClickSound;

    private Sound pieceHitSound;
    private Sound redTileClearedSound;
    private Sound buzzerSound;
    private Sound levelUpSound;

    private Sound gameOverSound;
    private Sound glowTileSound;

    private Sound scrambleSound;
    private Sound superBonusSound;

    private Sound tileAppearedSound;
    private Sound hammerSound;
    private Sound dangerSound;
    private Sound introSound;
    private boolean soundEnabled;
    private boolean musicEnabled;
    /**
     * startSpeedupMusic sets this flag. playDanger clears it after playing, and clearSpeedup also
     * clears it, so the danger cue sounds at most once per set.
     */
    private boolean dangerPending;

    public SoundManager() {
        assets = new AssetManager();
        assets.load("sounds/nextselect.mp3", Sound.class);
        assets.load("sounds/wordcomplete.mp3", Sound.class);
        assets.load("sounds/tileburn.mp3", Sound.class);
        assets.load("sounds/buttonclick.mp3", Sound.class);
        assets.load("sounds/piecehit.mp3", Sound.class);
        assets.load("sounds/redtilecleared.mp3", Sound.class);
        assets.load("sounds/buzzer.mp3", Sound.class);
        assets.load("sounds/lex_levelup.mp3", Sound.class);
        assets.load("sounds/screenburngameover.mp3", Sound.class);
        assets.load("sounds/glowtile.mp3", Sound.class);
        assets.load("sounds/lex_scramble.mp3", Sound.class);
        assets.load("sounds/spinsuperbonus.mp3", Sound.class);
        assets.load("sounds/tileappeared.mp3", Sound.class);
        assets.load("sounds/hammer.mp3", Sound.class);
        assets.load("sounds/danger.mp3", Sound.class);
        assets.load("sounds/intro.mp3", Sound.class);
        // This call blocks until every queued sound has loaded, which is required before the
        // assets.get calls below.
        assets.finishLoading();

        // Music is streamed straight from file rather than through the asset manager, so release
        // disposes these two tracks on their own.
        music = Gdx.audio.newMusic(Gdx.files.internal("music/background.mp3"));
        fastMusic = Gdx.audio.newMusic(Gdx.files.internal("music/background_speedup.mp3"));

        nextSelectSound = assets.get("sounds/nextselect.mp3", Sound.class);
        wordCompleteSound = assets.get("sounds/wordcomplete.mp3", Sound.class);
        tileBurnSound = assets.get("sounds/tileburn.mp3", Sound.class);
        buttonClickSound = assets.get("sounds/buttonclick.mp3", Sound.class);
        pieceHitSound = assets.get("sounds/piecehit.mp3", Sound.class);
        redTileClearedSound = assets.get("sounds/redtilecleared.mp3", Sound.class);
        buzzerSound = assets.get("sounds/buzzer.mp3", Sound.class);
        levelUpSound = assets.get("sounds/lex_levelup.mp3", Sound.class);
        gameOverSound = assets.get("sounds/screenburngameover.mp3", Sound.class);
        glowTileSound = assets.get("sounds/glowtile.mp3", Sound.class);
        scrambleSound = assets.get("sounds/lex_scramble.mp3", Sound.class);
        superBonusSound = assets.get("sounds/spinsuperbonus.mp3", Sound.class);
        tileAppearedSound = assets.get("sounds/tileappeared.mp3", Sound.class);
        hammerSound = assets.get("sounds/hammer.mp3", Sound.class);
        dangerSound = assets.get("sounds/danger.mp3", Sound.class);
        introSound = assets.get("sounds/intro.mp3", Sound.class);
        // Both tracks loop at 0.6 of the base volume, which is 0.15 by default.
        music.setLooping(true);
        music.setVolume(volume * 0.6f);
        fastMusic.setLooping(true);
        fastMusic.setVolume(volume * 0.6f);
    }

    /**
     * Stops all playing instances of most effects. The game-over, danger, intro and button-click
     * sounds are not stopped here; game-over has its own stopGameOver.
     */
    public void stopEffects() {
        levelUpSound.stop();
        scrambleSound.stop();
        nextSelectSound.stop();
        wordCompleteSound.stop();
        tileBurnSound.stop();
        pieceHitSound.stop();
        redTileClearedSound.stop();
        buzzerSound.stop();
        superBonusSound.stop();
        glowTileSound.stop();
        tileAppearedSound.stop();
        hammerSound.stop();
    }

    public void stopGameOver() {
        gameOverSound.stop();
    }

    public void clearSpeedup() {
        dangerPending = false;
    }

    /**
     * Zeroes the volume and clears the flags first, then disposes each sound, both music tracks
     * and the asset manager. The null checks make a second call do nothing.
     */
    public void release() {
        volume = 0;
        if (soundEnabled) {
            soundEnabled = false;
        }
        if (musicEnabled) {
            musicEnabled = false;
        }
        if (dangerPending) {
            dangerPending = false;
        }
        if (nextSelectSound != null) {
            nextSelectSound.dispose();
            nextSelectSound = null;
        }
        if (wordCompleteSound != null) {
            wordCompleteSound.dispose();
            wordCompleteSound = null;
        }

        if (tileBurnSound != null) {
            tileBurnSound.dispose();
            tileBurnSound = null;
        }
        if (buttonClickSound != null) {
            buttonClickSound.dispose();
            buttonClickSound = null;
        }

        if (pieceHitSound != null) {
            pieceHitSound.dispose();
            pieceHitSound = null;
        }
        if (redTileClearedSound != null) {
            redTileClearedSound.dispose();
            redTileClearedSound = null;
        }
        if (buzzerSound != null) {
            buzzerSound.dispose();
            buzzerSound = null;
        }

        if (levelUpSound != null) {
            levelUpSound.dispose();
            levelUpSound = null;
        }
        if (gameOverSound != null) {
            gameOverSound.dispose();
            gameOverSound = null;
        }
        if (glowTileSound != null) {
            glowTileSound.dispose();
            glowTileSound = null;
        }
        if (scrambleSound != null) {
            scrambleSound.dispose();
            scrambleSound = null;
        }
        if (superBonusSound != null) {
            superBonusSound.dispose();
            superBonusSound = null;
        }
        if (tileAppearedSound != null) {
            tileAppearedSound.dispose();
            tileAppearedSound = null;
        }
        if (hammerSound != null) {
            hammerSound.dispose();
            hammerSound = null;
        }
        if (dangerSound != null) {
            dangerSound.dispose();
            dangerSound = null;
        }
        if (introSound != null) {
            introSound.dispose();
            introSound = null;
        }
        if (music != null) {
            music.dispose();
            music = null;
        }

        if (fastMusic != null) {
            fastMusic.dispose();
            fastMusic = null;
        }

        if (assets != null) {
            assets.dispose();
            assets = null;
        }
    }

    /**
     * Music pauses under its own flag inside pauseMusic. Effects and the game-over sound are
     * stopped only when sound is enabled.
     */
    public void pauseAll() {
        pauseMusic();
        if (soundEnabled) {
            stopEffects();
            stopGameOver();
        }
    }

    /**
     * Both tracks are paused whichever one is audible, so a later play continues each from where
     * it stopped.
     */
    public void pauseMusic() {
        if (musicEnabled) {
            music.pause();
            fastMusic.pause();
        }
    }

    public void playGlow() {
        if (soundEnabled) {
            glowTileSound.play(volume * 0.4f);
        }
    }

    /**
     * While BoardScreen.fireActive is set, the speed-up path runs instead and the normal track is
     * not resumed. startSpeedupMusic has just set dangerPending, so with isPaused true the danger
     * cue plays whenever sound is enabled.
     */
    public void resumeMusic(boolean isPaused) {
        if (BoardScreen.fireActive) {
            startSpeedupMusic();
            if(isPaused) {
                playDanger();
            }
            return;
        }
        if (musicEnabled) {
            // The volume is restored here because startSpeedupMusic mutes the normal track to 0
            // instead of pausing it.
            music.setLooping(true);
            music.setVolume(volume * 0.6f);
            music.play();
        }
    }

    /**
     * The isPlaying check skips muting and starting when the fast track is already running.
     * dangerPending is set even when music is disabled, so the danger cue can still play with
     * sound on.
     */
    public void startSpeedupMusic() {
        if (musicEnabled) {
            if (!fastMusic.isPlaying()) {
                music.setVolume(0);
                fastMusic.play();
            }
        }
        dangerPending = true;
    }

    public void playButtonClick(String input) {
        if (soundEnabled) {
            // Plays at the full base volume, 0.25 by default.
            buttonClickSound.play(volume);
        }
    }

    public void playBuzzer() {
        if (soundEnabled) {
            buzzerSound.play(volume * 0.4f);
        }
    }

    public void playGameOver() {
        if (soundEnabled) {
            gameOverSound.play(volume);
        }
    }

    public void playHammerSound() {
        if (soundEnabled) {
            hammerSound.play(volume);
        }
    }

    public void playLevelUp() {
        if (soundEnabled) {
            levelUpSound.play(volume * 0.7f);
        }
    }

    public void playNextSelect() {
        if (soundEnabled) {
            nextSelectSound.play(volume);
        }
    }

    public void playPieceHit() {
        if (soundEnabled) {
            pieceHitSound.play(volume * 0.3f);
        }
    }


    /**
     * This is the quietest effect: 0.25 * 0.1 = 0.025.
     */
    public void playTileAppeared() {
        if (soundEnabled) {
            tileAppearedSound.play(volume * 0.1f);
        }
    }

    public void playRedTileCleared() {
        if (soundEnabled) {
            redTileClearedSound.play(volume);
        }
    }

    public void playScramble() {
        if (soundEnabled) {
            scrambleSound.play(volume);
        }
    }

    public void playIntro() {
        if (soundEnabled) {
            introSound.play(volume);
        }
    }

    /**
     * Plays at twice the base volume: 0.25 * 2 = 0.5.
     */
    public void playSuperBonus() {
        if (soundEnabled) {
            superBonusSound.play(volume * 2);
        }
    }

    public void playTileBurn() {
        if (soundEnabled) {
            tileBurnSound.play(volume * 0.4f);
        }
    }

    /**
     * Both flags are required. The flag is cleared after playing, so repeated calls stay silent
     * until startSpeedupMusic sets it again.
     */
    public void playDanger() {
        if (soundEnabled && dangerPending) {
            dangerSound.play(volume * 0.4f);
            dangerPending = false;
        }
    }

    public void playWordComplete() {
        if (soundEnabled) {
            wordCompleteSound.play(volume);
        }
    }

    /**
     * Passes isPaused as true, so an active speed-up also replays the danger cue.
     */
    public void resumeAll() {
        resumeMusic(true);
    }

    /**
     * Only stores the flag. A track that is already playing is not stopped or started here.
     */
    public void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /**
     * Rebuilds both tracks from file so that the next play starts from the beginning.
     * restartSpeedupMusic runs first and already restores the normal track's volume. The new
     * tracks are loaded but not started.
     */
    public void restartMusic() {
        if (musicEnabled) {
            restartSpeedupMusic();
            music.stop();
            music.dispose();
            music = null;
            music = Gdx.audio.newMusic(Gdx.files.internal("music/background.mp3"));
            music.setVolume(volume * 0.6f);
            music.setLooping(true);
        }
    }

    /**
     * Replaces the fast track with a fresh, stopped instance. It also restores the normal track's
     * volume, which a speed-up had muted to 0.
     */
    public void restartSpeedupMusic() {
        if (musicEnabled) {
            music.setVolume(volume * 0.6f);
            fastMusic.stop();
            fastMusic.dispose();
            fastMusic = null;
            fastMusic = Gdx.audio.newMusic(Gdx.files.internal("music/background_speedup.mp3"));
            fastMusic.setVolume(volume * 0.6f);
            fastMusic.setLooping(true);
        }
    }
}
