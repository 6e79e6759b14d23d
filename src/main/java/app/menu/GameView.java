/*
 * Draws the game board screen and its overlays, using units where a pixel count is divided by 100,
 * so the screen is 7.2 wide and config height / 100 tall. The constructor loads the textures,
 * places the sprites from BookwormGame.config, and builds the loading and spark animations from
 * atlases held statically by BoardScreen. render, called with the frame delta, advances the timers
 * and draws the board in one batch pass. It then draws the board overlays, the score stage, the
 * level-up dialog and a white flash in later passes. State is shared through static fields of
 * BoardScreen and GameInputController, and after dispose the fields are nulled, so the view can't
 * be rendered again.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.BookwormGame;
import app.core.Bounds;
import app.core.HammerEffect;
import app.core.LevelUpLabel;
import app.core.LevelUpOverlay;
import app.core.SoundManager;
import app.game.GameScreen;
import app.game2.GameInputController;
import app.tile.BoardScreen;
import app.tile.LetterTile;

public class GameView {

    /**
     * levelUpTexture and levelUpContinueTexture are loaded by setLevelUpShown(true) and disposed
     * by setLevelUpShown(false); boardTexture can be replaced through setGuiTexture or
     * useAltBoard.
     */
    private Texture backgroundTexture;
    private Texture boardTexture;
    /**
     * Grayscale GUI texture from config; useAltBoard makes boardTexture refer to this same object.
     */
    private Texture altBoardTexture;
    private Texture frameTexture;
    private Texture returnTexture;
    private Texture pauseTexture;
    private Texture leftRectTexture;
    private Texture rightRectTexture;
    private Texture scrambleTexture;
    private Texture endTexture;
    private Texture goboardTexture;
    private Texture homeTexture;
    private Texture whiteTexture;
    private Texture hammerTexture;
    private Texture fadeTexture;
    private Texture greenTileTexture;
    private Texture levelUpTexture;
    private Texture levelUpContinueTexture;
    private BookwormGame game;
    private GameScreen screen;
    private BoardScreen board;
    private Sprite endSprite;
    /**
     * Non-null from startTransition until drawBoard sees the effect finish.
     */
    private HammerEffect transition;
    private Sprite scrambleSprite;
    private Sprite levelUpContinueSprite;
    private Sprite levelUpSprite;
    private Sprite hammerSprite;
    private Sprite returnSprite;
    private Sprite homeSprite;
    private Sprite frameSprite;
    private Sprite whiteSprite;
    private Sprite greenSprite;
    private Sprite fadeSprite;
    private Sprite loadingSprite;
    private Sprite pauseSprite;
    private Sprite leftRectSprite;
    private Sprite rightRectSprite;

    private Animation loadingAnimation;
    private Animation sparkAnimation;
    private Sprite sparkSprite;
    private LevelUpLabel levelUpLabel;
    private LevelUpOverlay levelUpOverlay;

    private boolean loadingVisible;
    private boolean levelUpShown;
    /**
     * Starts true so the continue button shows when the level-up dialog opens; only dispose clears
     * it.
     */
    private boolean continueVisible = true;
    private boolean scrambleVisible;
    private boolean tooltipShown;
    private boolean effectPlaying;
    private boolean greenActive;
    private boolean grayMode;
    private boolean ready;
    private boolean visible;
    /**
     * Public, but setOverlayActive keeps it in step with the screen's own overlay flag; writing it
     * directly lets the two differ.
     */
    public boolean overlayActive;
    /**
     * Phase of the white flash: true while idle or fading in, false while fading out; it returns
     * to true when the fade-out ends.
     */
    private boolean fadingIn = true;

    /**
     * Seconds into the loading and spark animations; fadeTimer gates the grayscale switch, while
     * fadeProgress and tooltipFade are alphas from 0 to 1.
     */
    private float loadingTime;
    private float effectTime;
    private float fadeTimer;
    private float fadeProgress;
    private float tooltipFade;


    /**
     * The BoardScreen is built first and owned by this view. The static BoardScreen atlases and
     * game.getBatch() must be ready, since initLoading, initSpark and the level-up widgets use
     * them.
     */
    public GameView(BookwormGame game, GameScreen screen, SoundManager soundManager) {
        this.game = game;
        this.screen = screen;
        board = new BoardScreen(game, screen, soundManager);

        // The true argument asks for mipmaps, and each loaded texture gets the shared filters from
        // BookwormGame.
        backgroundTexture = new Texture(Gdx.files.internal("images//Background.png"), true);
        backgroundTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        // Taken from config instead of loaded here, yet dispose releases it along with the loaded
        // textures.
        boardTexture = BookwormGame.config.getBoardTexture();

        altBoardTexture = new Texture(Gdx.files.internal(BookwormGame.config.getGrayGuiTexture()), true);
        altBoardTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        frameTexture = new Texture(Gdx.files.internal(BookwormGame.config.getFrameTexture()), true);
        frameTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        returnTexture = new Texture(Gdx.files.internal("images//return.png"), true);
        returnTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        pauseTexture = new Texture(Gdx.files.internal("images//pause.png"), true);
        pauseTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        // These rectangles exist only when config enables them; every later use repeats the config
        // check, because the fields stay null otherwise.
        if (BookwormGame.config.hasLeftRect()) {
            leftRectTexture = new Texture(Gdx.files.internal("images//rect1.png"), true);
            leftRectTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        }

        if (BookwormGame.config.hasRightRect()) {
            rightRectTexture = new Texture(Gdx.files.internal("images//rect2.png"), true);
            rightRectTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        }

        scrambleTexture = new Texture(Gdx.files.internal("images//scramble.png"), true);
        scrambleTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        endTexture = new Texture(Gdx.files.internal("images//end.png"), true);
        endTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        hammerTexture = new Texture(Gdx.files.internal("images//hammer.png"), true);
        hammerTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        homeTexture = new Texture(Gdx.files.internal("images//return-home.png"), true);
        homeTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        goboardTexture = new Texture(Gdx.files.internal("images//goboard.png"), true);
        goboardTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        returnSprite = new Sprite();
        frameSprite = new Sprite();
        scrambleSprite = new Sprite();
        endSprite = new Sprite();
        hammerSprite = new Sprite();
        pauseSprite = new Sprite();
        levelUpSprite = new Sprite();
        levelUpContinueSprite = new Sprite();
        if (BookwormGame.config.hasLeftRect())
            leftRectSprite = new Sprite();
        if (BookwormGame.config.hasRightRect())
            rightRectSprite = new Sprite();
        homeSprite = new Sprite();

        // Return, pause and end buttons share one row and size, at x 0.1, 3.14 and 6.19. Their y
        // is (height - panel offset) / 100, so height 1080 with offset 80 gives 10.0.
        returnSprite.setBounds(0.1f, (BookwormGame.config.getHeight()-BookwormGame.config.getPanelOffset())/100f, 0.91f, 0.55f);
        returnSprite.setRegion(returnTexture);

        // A 1280-pixel-tall layout is centred on the screen height. With height 1080, -((1280 -
        // 1080) / 2) is -100, plus 279 gives 179, so y is 1.79. x 0.61 plus half of 5.97 puts the
        // centre near 3.6, the middle of the screen.
        homeSprite.setBounds(0.61f, (-((1280 - BookwormGame.config.getHeight()) / 2) + 279)/100f, 5.97f, 0.9f);
        homeSprite.setRegion(homeTexture);

        Bounds boardBounds = BookwormGame.config.getFrameBounds();
        frameSprite.setBounds(boardBounds.getX(), boardBounds.getY(), boardBounds.getWidth(), boardBounds.getHeight());
        frameSprite.setRegion(frameTexture);

        endSprite.setBounds(6.19f, (BookwormGame.config.getHeight()-BookwormGame.config.getPanelOffset())/100f, 0.91f, 0.55f);
        endSprite.setRegion(endTexture);

        // drawBoard restores this config position through updateHammerPosition after each hammer
        // transition.
        hammerSprite.setBounds(BookwormGame.config.getHammerX(), BookwormGame.config.getHammerY(), 0.56f, 0.53f);
        hammerSprite.setRegion(hammerTexture);

        pauseSprite.setBounds(3.14f, (BookwormGame.config.getHeight()-BookwormGame.config.getPanelOffset())/100f, 0.91f, 0.55f);
        pauseSprite.setRegion(pauseTexture);

        scrambleSprite.setBounds(BookwormGame.config.getScrambleX(), BookwormGame.config.getScrambleY(), 0.91f, 0.55f);
        scrambleSprite.setRegion(scrambleTexture);

        greenTileTexture = new Texture(Gdx.files.internal("images//rewardable_green_tile.png"), true);
        greenTileTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        fadeTexture = new Texture(Gdx.files.internal("images//rect_fade.png"), true);
        fadeTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        fadeSprite = new Sprite();
        // showTooltip replaces this position and size with those of the sprite it highlights.
        fadeSprite.setBounds(0f, 0f, 0.91f, 0.55f);
        fadeSprite.setRegion(fadeTexture);

        greenSprite = new Sprite();
        greenSprite.setBounds(0.09f, BookwormGame.config.getBottomY(), 1.1f, 0.92f);
        greenSprite.setRegion(greenTileTexture);

        if (BookwormGame.config.hasLeftRect()) {
            leftRectSprite.setBounds(-0.02f, 0.57f, 2.56f, 0.65f);
            leftRectSprite.setRegion(leftRectTexture);
        }

        if (BookwormGame.config.hasRightRect()) {
            rightRectSprite.setBounds(4.66f, BookwormGame.config.getRightRectY(), 2.56f, 0.65f);
            rightRectSprite.setRegion(rightRectTexture);
        }

        whiteSprite = new Sprite();
        whiteTexture = new Texture(Gdx.files.internal("images//whiteGO.png"), true);
        whiteTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        // Full-screen flash sprite, starting fully transparent so nothing shows until the flash
        // sequence in render raises its alpha.
        whiteSprite.setBounds(0, 0, 7.2f, BookwormGame.config.getHeight()/100f);
        whiteSprite.setRegion(whiteTexture);
        whiteSprite.setAlpha(0f);

        initLoading();
        initSpark();

        levelUpLabel = new LevelUpLabel(game.getBatch());
        levelUpOverlay = new LevelUpOverlay(game.getBatch());

        // ready gates the hammer button in drawBoard; a finished hammer transition sets it again.
        ready = true;
    }

    /**
     * The frame is chosen before delta is added, so the drawn frame lags one step behind
     * effectTime.
     */
    private void updateEffect(float delta) {
        sparkSprite.setRegion(getSparkFrame(effectTime));
        effectTime += delta;
    }

    /**
     * Time advances only while the spinner is shown, so hidden time isn't counted.
     */
    private void updateLoading(float delta) {
        if (loadingVisible) {
            loadingSprite.setRegion(getLoadingFrame(loadingTime));
            loadingTime += delta;
        }
    }

    /**
     * Opens and closes its own batch pass, so it must run outside any begin/end pair; render calls
     * it after the board pass has ended. The board image uses the same vertical centring as
     * homeSprite.
     */
    private void drawBackdrop() {
        game.getBatch().begin();
        screen.drawBackground();
        game.getBatch().draw(goboardTexture, 0, -((1280-BookwormGame.config.getHeight())/2)/100f, 7.2f, 12.8f);
        homeSprite.draw(game.getBatch());
        game.getBatch().end();
    }

    public boolean hasPendingRequest() {
        return loadingVisible;
    }

    public boolean isContinueVisible() {
        return continueVisible;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Later passes draw over earlier ones: the board pass first, then board overlays, then the
     * score stage, the level-up dialog and the white flash.
     */
    public void render(float delta) {

        // Timers and board time freeze while the screen reports an overlay, but drawing goes on,
        // so the frozen board stays visible.
        if (!screen.isOverlayActive()) {
            updateLoading(delta);
            board.advanceTime(delta);
        }

        game.getBatch().begin();
        drawBoard(delta);
        game.getBatch().end();

        // Runs outside any batch pass, after the board pass closes.
        board.drawOverlays(delta);

        if (overlayActive) {
            drawBackdrop();
            // The score stage draws through its own camera, so the batch projection is switched to
            // that camera first.
            game.getBatch().setProjectionMatrix(board.getScoreLabel().getStage().getCamera().combined);
            board.getScoreLabel().getStage().draw();
        }

        if (levelUpShown) {

            // The dialog covers the board: background, dialog image, continue button, then the
            // spark on top.
            game.getBatch().begin();

            screen.drawBackground();
            levelUpSprite.draw(game.getBatch());

            if (continueVisible)
                levelUpContinueSprite.draw(game.getBatch());

            if (effectPlaying) {
                updateEffect(delta);
                sparkSprite.draw(game.getBatch());

                // Stops at the last key frame: 14 frames of 0.12 s reach index 13 at 1.56 s.
                // stopEffect resets effectTime, so the next showing starts at frame 0.
                if (sparkAnimation.getKeyFrameIndex(effectTime) == sparkAnimation.getKeyFrames().length - 1) stopEffect();
            }

            game.getBatch().end();

            // Same camera switch as for the score stage, here for the level-up label stage.
            game.getBatch().setProjectionMatrix(levelUpLabel.stage.getCamera().combined);
            levelUpLabel.stage.draw();
        }

        // White flash: fade in, switch the board to grayscale, then fade out.
        if (BoardScreen.hintVisible && BoardScreen.hintReady) {

            // Drawn with last frame's alpha; the new alpha is set at the end of this block.
            game.getBatch().begin();
            whiteSprite.draw(game.getBatch());
            game.getBatch().end();

            if (fadingIn) {

                // At 7 per second the flash reaches full white in about 0.14 s.
                fadeProgress += delta * 7f;

                if (fadeProgress >= 1f) {
                    fadeProgress = 1f;
                    whiteSprite.setAlpha(1f);

                    // fadeTimer gains delta in the else branch and 1 on each frame that ends here.
                    // So on the first full-white frame 0 becomes about 1.016, and the next frame
                    // switches to grayscale, resets it to 0, and the line below leaves it at 1. A
                    // later flash then switches on its first full-white frame.
                    if (fadeTimer >= 1f) {
                        board.applyColorMode(BoardScreen.ColorMode.GRAYSCALE);
                        fadingIn = false;
                        fadeTimer = 0f;
                    } else {
                        fadeTimer += delta;
                    }

                    fadeTimer += 1.0f;
                    // Returns before the alpha update below, since alpha is already pinned at 1.
                    return;
                }

            } else {
                // Fade-out runs at 1 per second, about one second from full white to clear.
                fadeProgress -= delta;

                if (fadeProgress <= 0f) {
                    fadeProgress = 0f;
                    whiteSprite.setAlpha(0f);

                    // Rearms the flash for next time. Clearing hintReady and hintVisible makes the
                    // outer condition fail, so the flash stops, and tutorialDone is marked.
                    fadingIn = true;

                    BoardScreen.animTime = 0f;
                    BoardScreen.hintReady = false;
                    BoardScreen.tutorialDone = true;
                    BoardScreen.hintVisible = false;

                    return;
                }
            }

            // Reached only mid-fade, because both clamped ends set their alpha and return.
            whiteSprite.setAlpha(fadeProgress);
        }
    }

    /**
     * drawBoard calls this when a hammer transition finishes.
     */
    public void updateHammerPosition() {
        hammerSprite.setPosition(BookwormGame.config.getHammerX(), BookwormGame.config.getHammerY());
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Takes ownership of texture and disposes the current board texture. After useAltBoard, that
     * current texture is the alternate board texture.
     */
    public void setGuiTexture(Texture texture) {
        boardTexture.dispose();
        boardTexture = texture;
    }

    /**
     * drawBoard starts this effect on its next pass and calls BoardScreen.requestFinish at that
     * moment.
     */
    public void startTransition(LetterTile tile) {
        transition = new HammerEffect(screen, tile, 3);
        System.out.println("ACTIVATED");
    }

    public void setGrayMode(boolean grayMode) {
        this.grayMode = grayMode;
    }

    public void setGreen(boolean active) {
        System.out.println("GREEN " + active);
        greenActive = active;
    }

    /**
     * Disposes the current background before taking the new one, so the caller hands the texture
     * over.
     */
    public void setBackgroundTexture(Texture texture) {
        backgroundTexture.dispose();
        backgroundTexture = texture;
    }

    /**
     * Resetting the time restarts the spinner at its first frame on every call, whether showing or
     * hiding.
     */
    public void setLoadingVisible(boolean visible) {
        loadingTime = 0;
        loadingVisible = visible;
    }

    /**
     * render reads the screen's flag to pause timers and this one to draw the backdrop and score
     * stage.
     */
    public void setOverlayActive(boolean active) {
        screen.setOverlayActive(active);
        overlayActive = active;
    }

    /**
     * Switches input to the level-up dialog state and back. Each true call loads the two dialog
     * textures anew and starts the spark. A false call disposes them, so it needs an earlier true
     * call, because on a fresh view both fields are null.
     */
    public void setLevelUpShown(boolean shown) {
        levelUpShown = shown;
        if (shown) {
            GameInputController.gameState = GameInputController.GameState.LEVEL_UP_DIALOG;

            levelUpTexture = new Texture(Gdx.files.internal("images//level-up.png"), true);
            levelUpTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            // Full 7.2 by 12.8 image centred vertically like the backdrop. The continue button
            // sits 4.12 above the same base, for example at 3.12 for height 1080.
            levelUpSprite.setBounds(0f, -((1280-BookwormGame.config.getHeight())/2)/100f + 0.0f, 7.2f, 12.8f);
            levelUpSprite.setRegion(levelUpTexture);

            levelUpContinueTexture = new Texture(Gdx.files.internal("images//level-up-continue.png"), true);
            levelUpContinueTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            levelUpContinueSprite.setBounds(0.87f, -((1280-BookwormGame.config.getHeight())/2)/100f + 4.12f, 5.41f, 0.76f);
            levelUpContinueSprite.setRegion(levelUpContinueTexture);

            startEffect();
        } else {
            GameInputController.gameState = GameInputController.GameState.GAME;
            levelUpTexture.dispose();
            levelUpContinueTexture.dispose();
            stopEffect();
        }
    }

    public void setScrambleVisible(boolean visible) {
        scrambleVisible = visible;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * A null sprite hides the tooltip and lets drawBoard fade it out. A sprite moves the fade
     * rectangle over it and restarts the fade-in from 0.
     */
    public void showTooltip(Sprite sprite) {
        if (sprite != null) {
            tooltipShown = true;
            fadeSprite.setPosition(sprite.getX(), sprite.getY());
            fadeSprite.setSize(sprite.getWidth(), sprite.getHeight());
            tooltipFade = 0f;
        } else {
            tooltipShown = false;
        }
    }

    public void startEffect() {
        effectPlaying = true;
    }

    /**
     * Resetting the time makes the next start play from the first frame.
     */
    public void stopEffect() {
        effectPlaying = false;
        effectTime = 0f;
    }

    /**
     * After this, boardTexture and altBoardTexture refer to the same texture object.
     */
    public void useAltBoard() {
        boardTexture = altBoardTexture;
    }

    /**
     * Disposes textures, the transition, the level-up widgets and the board, then nulls sprites
     * and references and clears flags and timers. render can't be called afterwards, because it
     * would dereference the nulled fields.
     */
    public void dispose() {
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
            backgroundTexture = null;
        }

        if (boardTexture != null) {
            boardTexture.dispose();
            boardTexture = null;
        }

        if (returnTexture != null) {
            returnTexture.dispose();
            returnTexture = null;
        }

        if (scrambleTexture != null) {
            scrambleTexture.dispose();
            scrambleTexture = null;
        }

        if (altBoardTexture != null) {
            altBoardTexture.dispose();
            altBoardTexture = null;
        }

        if (frameTexture != null) {
            frameTexture.dispose();
            frameTexture = null;
        }

        if (goboardTexture != null) {
            goboardTexture.dispose();
            goboardTexture = null;
        }

        if (homeTexture != null) {
            homeTexture.dispose();
            homeTexture = null;
        }

        if (endTexture != null) {
            endTexture.dispose();
            endTexture = null;
        }

        if (pauseTexture != null) {
            pauseTexture.dispose();
            pauseTexture = null;
        }

        if (levelUpTexture != null) {
            levelUpTexture.dispose();
            levelUpTexture = null;
        }

        if (levelUpContinueTexture != null) {
            levelUpContinueTexture.dispose();
            levelUpContinueTexture = null;
        }

        if (whiteTexture != null) {
            whiteTexture.dispose();
            whiteTexture = null;
        }

        if (greenTileTexture != null) {
            greenTileTexture.dispose();
            greenTileTexture = null;
        }

        if (fadeTexture != null) {
            fadeTexture.dispose();
            fadeTexture = null;
        }

        if (leftRectTexture != null) {
            leftRectTexture.dispose();
            leftRectTexture = null;
        }

        if (rightRectTexture != null) {
            rightRectTexture.dispose();
            rightRectTexture = null;
        }

        if (returnSprite != null) {
            returnSprite = null;
        }

        if (scrambleSprite != null) {
            scrambleSprite = null;
        }

        if (frameSprite != null) {
            frameSprite = null;
        }

        if (homeSprite != null) {
            homeSprite = null;
        }

        if (endSprite != null) {
            endSprite = null;
        }

        if (hammerSprite != null) {
            hammerSprite = null;
        }

        if (pauseSprite != null) {
            pauseSprite = null;
        }

        if (levelUpSprite != null) {
            levelUpSprite = null;
        }

        if (levelUpContinueSprite != null) {
            levelUpContinueSprite = null;
        }

        if (whiteSprite != null) {
            whiteSprite = null;
        }

        if (greenSprite != null) {
            greenSprite = null;
        }

        if (fadeSprite != null) {
            fadeSprite = null;
        }

        if (loadingSprite != null) {
            loadingSprite = null;
        }

        if (leftRectSprite != null) {
            leftRectSprite = null;
        }

        if (rightRectSprite != null) {
            rightRectSprite = null;
        }

        if (transition != null) {
            transition.dispose();
            transition = null;
        }

        if (overlayActive) {
            overlayActive = false;
        }

        // Ends false, so isHintHeld reports false after dispose.
        if (fadingIn) {
            fadingIn = false;
        }

        if (levelUpShown) {
            levelUpShown = false;
        }

        if (tooltipShown) {
            tooltipShown = false;
        }

        if (visible) {
            visible = false;
        }

        if (scrambleVisible) {
            scrambleVisible = false;
        }

        if (greenActive) {
            greenActive = false;
        }

        if (loadingVisible) {
            loadingVisible = false;
        }

        if (effectPlaying) {
            effectPlaying = false;
        }

        if (continueVisible) {
            continueVisible = false;
        }

        if (ready) {
            ready = false;
        }

        fadeProgress = 0f;
        tooltipFade = 0f;
        effectTime = 0f;
        fadeTimer = 0f;


        if (screen != null) {
            screen = null;
        }

        if (levelUpLabel != null) {
            levelUpLabel.dispose();
            levelUpLabel = null;
        }

        if (levelUpOverlay != null) {
            levelUpOverlay.dispose();
            levelUpOverlay = null;
        }

        if (loadingAnimation != null) {
            loadingAnimation = null;
        }

        if (game != null) {
            game = null;
        }


        // The BoardScreen was created in the constructor, so this view releases it.
        if (board != null) {
            board.dispose();
            board = null;
        }

        if (sparkAnimation != null) {
            sparkAnimation = null;
        }

        if (sparkSprite != null) {
            sparkSprite = null;
        }
    }

    /**
     * Runs inside the pass opened by render, and the draw order is the layering. Background, tiles
     * and frame lie under the full-screen GUI texture, while the tooltip fade, buttons, transition
     * and spinner lie above it.
     */
    private void drawBoard(float delta) {
        game.getBatch().draw(backgroundTexture, 0f, 0f, 7.2f, BookwormGame.config.getHeight()/100f);
        board.drawTiles(game.getBatch(), delta);
        frameSprite.draw(game.getBatch());

        game.getBatch().draw(boardTexture, 0f, 0f, 7.2f, BookwormGame.config.getHeight()/100f);

        if (tooltipShown) {
            // Fade-in at 6 per second takes about 0.17 s, and the alpha is set before each step.
            // Once the value passes 1 it is pinned to 1 a single time: 0.95 + 0.1 gives 1.05, and
            // the next frame sets 1.
            if (tooltipFade >= 1f) {
                if (tooltipFade != 1f) {
                    tooltipFade = 1f;
                    fadeSprite.setAlpha(1f);
                }
            } else {
                fadeSprite.setAlpha(tooltipFade);
                tooltipFade += delta * 6f;
            }
            fadeSprite.draw(game.getBatch());
        } else {
            // Fade-out at 2 per second takes about 0.5 s from full, drawing only while some alpha
            // remains.
            if (tooltipFade > 0f) {
                tooltipFade -= delta * 2f;
                if (tooltipFade <= 0f) tooltipFade = 0f;
                fadeSprite.setAlpha(tooltipFade);
                fadeSprite.draw(game.getBatch());
            }
        }

        board.drawOverlayTiles(game.getBatch());

        returnSprite.draw(game.getBatch());

        if (scrambleVisible) scrambleSprite.draw(game.getBatch());

        // The hammer button shows only when the view is ready, no tile is selected and no column
        // is falling.
        if (ready && BoardScreen.selectedHashes.isEmpty() && !BoardScreen.columnFalling) {
            hammerSprite.draw(game.getBatch());
        }

        if (transition != null) {

            // The first pass after startTransition starts the effect and asks BoardScreen to
            // finish.
            if (!transition.isActive()) {
                transition.start();
                BoardScreen.requestFinish();
            }

            // On finish the tile under the effect is selected by its centre and the effect is
            // released. The hammer is then moved back and enabled again.
            if (transition.isFinished()) {
                screen.getInputHandler().selectTileByCenter(transition.getTile());
                transition.dispose();
                transition = null;

                BoardScreen.fireActive = false;

                updateHammerPosition();
                setReady(true);

            } else {
                transition.render(game.getBatch());
            }
        }

        pauseSprite.draw(game.getBatch());

        if (BookwormGame.config.hasLeftRect()) leftRectSprite.draw(game.getBatch());
        if (BookwormGame.config.hasRightRect()) rightRectSprite.draw(game.getBatch());

        if (greenActive) greenSprite.draw(game.getBatch());

        if (loadingVisible) loadingSprite.draw(game.getBatch());
    }

    public Sprite getEndSprite() {
        return endSprite;
    }

    public HammerEffect getTransition() {
        return transition;
    }

    public Sprite getHomeSprite() {
        return homeSprite;
    }

    public Sprite getHammerSprite() {
        return hammerSprite;
    }

    public boolean isGreen() {
        return greenActive;
    }

    public LevelUpLabel getMessageLabel() {
        return levelUpLabel;
    }

    public Sprite getLevelUpContinueSprite() {
        return levelUpContinueSprite;
    }

    /**
     * Looping lookup, so any time maps to a frame; 14 frames of 0.12 s make a 1.68 s cycle. The
     * filter is set on the frame's texture on each call.
     */
    public TextureRegion getSparkFrame(float t) {
        TextureRegion frame = (TextureRegion) sparkAnimation.getKeyFrame(t, true);
        frame.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        return frame;
    }

    public Sprite getPauseSprite() {
        return pauseSprite;
    }

    public Sprite getGreenSprite() {
        return greenSprite;
    }

    /**
     * Looping lookup: 8 frames of 0.15 s make a 1.2 s cycle, so t = 1.4 gives 9.33 steps, and 9
     * mod 8 is frame 1.
     */
    public TextureRegion getLoadingFrame(float t) {
        TextureRegion frame = (TextureRegion) loadingAnimation.getKeyFrame(t, true);
        frame.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        return frame;
    }

    public Sprite getLeftRectSprite() {
        return leftRectSprite;
    }

    public Sprite getRightRectSprite() {
        return rightRectSprite;
    }

    public Sprite getReturnSprite() {
        return returnSprite;
    }

    public Sprite getScrambleSprite() {
        return scrambleSprite;
    }

    public Sprite getFrameSprite() {
        return frameSprite;
    }

    public LevelUpOverlay getEffectStage() {
        return levelUpOverlay;
    }

    public BoardScreen getBoard() {
        return board;
    }

    /**
     * Cuts 14 square 250-pixel cells stacked downward in the atlas region named spark. The sprite
     * is 2.5 units, which is 250 pixels, and x 2.35 centres it at 3.6. With height 1080 its y is
     * (-100 + 630) / 100 = 5.3.
     */
    public void initSpark() {
        TextureAtlas.AtlasRegion sparkRegion = BoardScreen.sparkAtlas.findRegion("spark");
        Array<TextureRegion> frames = new Array<>();
        for (int i = 0; i < 14; i++) {
            TextureRegion tr = new TextureRegion(sparkRegion, 0, i * 250, 250, 250);
            tr.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            frames.add(tr);
        }
        sparkAnimation = new Animation(0.12f, frames);
        sparkSprite = new Sprite();
        frames.clear();

        sparkSprite = new Sprite();
        sparkSprite.setBounds(0f, 0f, 2.5f, 2.5f);
        sparkSprite.setPosition(2.35f, (-((1280-BookwormGame.config.getHeight())/2) + 630)/100f);
        sparkSprite.setRegion(getSparkFrame(0f));
    }

    /**
     * Cuts 8 cells of 47 pixels stacked downward in the loading region. The sprite keeps that size
     * as 0.47 units and sits 0.23 above config's bottom y, the base also used by the green tile.
     */
    public void initLoading() {
        TextureAtlas.AtlasRegion loadingRegion = BoardScreen.loadingAtlas.findRegion("loading");
        Array<TextureRegion> frames = new Array<>();
        for (int i = 0; i < 8; i++) {
            TextureRegion tr = new TextureRegion(loadingRegion, 0, i * 47, 47, 47);
            tr.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            frames.add(tr);
        }
        loadingAnimation = new Animation(0.15f, frames);
        frames.clear();

        loadingSprite = new Sprite();
        loadingSprite.setBounds(0f, 0f, 0.47f, 0.47f);
        loadingSprite.setPosition(0.4f, BookwormGame.config.getBottomY() + 0.23f);
        loadingSprite.setRegion(getLoadingFrame(0f));
    }

    /**
     * Hides at once, unlike showTooltip(null), which lets the fade run down.
     */
    public void resetTooltip() {
        tooltipShown = false;
        tooltipFade = 0f;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns the flash phase flag: true while the flash is idle or fading in, false during
     * fade-out and after dispose.
     */
    public boolean isHintHeld() {
        return fadingIn;
    }
}
