/*
 * A libGDX Screen that drives the whole game: while the background loader is active it renders
 * alone, otherwise the main menu or the gameplay view renders, followed by a dialog overlay and a
 * full-screen fade. The constructor sets up the camera, viewport and loader, and initialize builds
 * the sound manager, menu, gameplay view, input controller, textures and the board-loading thread,
 * which startLoading starts and dispose joins. Dialogs go through showDialog, which also writes
 * the shared static GameInputController.gameState that renderScene and checkPause read.
 * startTransition runs a fade that performs the pending screen switch at full black. The input
 * controller queues touches in two parallel lists, and render consumes one pair per frame.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.BookwormGame;
import app.core.GamePrefs;
import app.core.ScoreView;
import app.core.SoundManager;
import app.game2.GameInputController;
import app.loading.BackgroundLoader;
import app.menu.GameView;
import app.menu.MainMenu;
import app.screen.ScreenManager;

public class GameScreen implements Screen {
    /**
     * Mirrors showDialog's show argument. renderOverlay draws the dialog only while it is true.
     */
    private boolean overlayVisible;
    /**
     * Fade opacity, clamped by updateTransition to the range 0 to 1.
     */
    private float fadeAlpha;
    /**
     * Set by checkPause when a pause dialog cannot open yet. render opens it on the next frame
     * that draws gameplay, then clears the flag.
     */
    private boolean pauseDialogPending;
    private MainMenu mainMenu;
    private BookwormGame game;
    private GameView gameplay;
    private Texture blackTexture, noTexture, blackAlphaTexture, yesTexture;
    private Sprite noSprite, resumeSprite, yesSprite, fadeSprite;
    /**
     * Runs the board load on loadThread, off the render thread.
     */
    private final Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			gameplay.getBoard().load();
		}
	};

    private GameInputController inputHandler;
    /**
     * fadingOut true means the fade is rising toward black. False means it is falling back to
     * clear.
     */
    private boolean transitioning, extraOverlay, inputActive, overlayActive, fadingOut, paused;
    private OrthographicCamera camera;
    private SoundManager soundManager;
    private ScreenManager loader;
    private Thread loadThread;

    public GameScreen(final BookwormGame game) {
        GamePrefs.reset();
        this.game = game;       
        this.camera = new OrthographicCamera();
        // The world is 7.2 units wide, which is 720 px at 100 px per unit. Its height is
        // screenHeight / 100, so 1280 gives 12.8.
        this.viewport = new StretchViewport(DEFAULT_VIEWPORT_WIDTH, BookwormGame.screenHeight / 100.0F, this.camera);
        
        // Centering the camera on half the world size puts world (0,0) at the bottom-left corner
        // of the screen.
        camera.position.set(viewport.getWorldWidth() / 2.0f, viewport.getWorldHeight() / 2.0f, 0.0f);
        
        // While the loader stays active, render draws only the loader.
        loader = new BackgroundLoader(game, this);
        loader.setActive(true);
    }

    public enum Transition {
        TO_MAIN, TO_GAME, TO_MAIN_FR_GO
    }

    private Transition pendingTransition;
    private Viewport viewport;
    private Texture dialogTexture, resumeTexture;

    /**
     * Cancels a running fade without running its pending switch.
     */
    public void resetState() {
        this.pendingTransition = null;
        this.transitioning = false;
        this.fadeAlpha = 0.0F;
        this.fadingOut = false;
    }

    /**
     * Blocks the caller until the board load finishes. The field is cleared in finally, so a
     * second call returns at once.
     */
    public void joinLoadThread() {
        if (this.loadThread != null) {
            try {
                this.loadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                this.loadThread = null;
            }
        }
    }

    public void updateCamera(float delta) {
        this.camera.update();
        this.game.getBatch().setProjectionMatrix(this.camera.combined);
    }

    public void updateViewport() {
        // Screen.resize hands over width and height. They are stored in viewportWidth and
        // viewportHeight and passed on here in that order.
        this.viewport.update(BookwormGame.viewportWidth, BookwormGame.viewportHeight);
    }

    public void renderOverlay(float delta) {
        if (this.overlayVisible) {
            this.renderScene(delta);
        }
    }

    /**
     * Alpha moves 3 per second, so each half of the fade takes about a third of a second; at a
     * delta of 0.016 it changes by 0.048 per frame. Past 1 it clamps, runs the pending switch once
     * and turns to fading back. Below 0 it clamps, re-arms fadingOut and clears transitioning, so
     * render stops calling this method.
     */
    public void updateTransition(float delta) {
        if (this.fadingOut) {
            fadeAlpha += delta * 3.0f;
            if (fadeAlpha > 1.0f) {
                fadeAlpha = 1.0f;
                // The switch runs while the screen is fully black, so the change of view is
                // hidden.
                if (pendingTransition != null) {
                    if (pendingTransition == Transition.TO_GAME) {
                        this.inputHandler.startGame();
                        // Sounds are resumed only when GameInputController.fireRemaining is false.
                        if (!GameInputController.fireRemaining) {
                            soundManager.resumeAll();
                        }
                    } else if (pendingTransition == Transition.TO_MAIN) {
                        this.inputHandler.endGameSession();
                        this.mainMenu.startEntering();
                        soundManager.pauseAll();
                        soundManager.clearSpeedup();
                    } else if (pendingTransition == Transition.TO_MAIN_FR_GO) {
                        this.inputHandler.resetGameState();
                        this.mainMenu.startEntering();
                        soundManager.stopEffects();
                        soundManager.stopGameOver();
                    }
                    pendingTransition = null;
                }
                fadingOut = false;
            }
        } else {
            fadeAlpha -= delta * 3.0f;
            if (fadeAlpha < 0.0f) {
                fadeAlpha = 0.0f;
                fadingOut = true;
                transitioning = false;
            }
        }
        // The fade sprite is drawn over everything already rendered this frame, at the current
        // alpha.
        game.getBatch().setProjectionMatrix(camera.combined);
        game.getBatch().begin();
        fadeSprite.setAlpha(fadeAlpha);
        fadeSprite.draw(game.getBatch());
        game.getBatch().end();
    }

    public void renderScene(float delta) {
        game.getBatch().setProjectionMatrix(camera.combined);
        game.getBatch().begin();
        this.drawBackground();
        // Centers the 12.8-unit dialog image vertically. A height of 1080 gives -(200 / 2) = -100,
        // which is -1.0 units; integer division truncates, so 1081 gives -99.
        int dialogY = -((1280 - BookwormGame.config.getHeight()) / 2);
        float dialogYCoord = dialogY / 100.0f;
        game.getBatch().draw(this.dialogTexture, 0.0f, dialogYCoord, DEFAULT_VIEWPORT_WIDTH, 12.8f);

        // Pause and count dialogs show one resume button, and every other dialog shows yes and no.
        if (GameInputController.gameState
                == GameInputController.GameState.PAUSE_DIALOG || GameInputController.gameState ==  GameInputController.GameState.COUNT_DIALOG ) {
            resumeSprite.draw(game.getBatch());
        } else {
            yesSprite.draw(game.getBatch());
            noSprite.draw(game.getBatch());
        }
        game.getBatch().end();
        // The effect stage is drawn after the batch has ended, with the stage's own camera.
        if (extraOverlay) {
            // Render effect overlays
            game.getBatch().setProjectionMatrix(gameplay.getEffectStage().stage.getCamera().combined);
            gameplay.getEffectStage().stage.draw();
        }
    }

    @Override
    public void dispose() {
        // Releases things in order: the load thread is joined first, then helpers, textures,
        // sprites and flags, and finally the platform and the game reference.
        game.platform.hideBanner();
        // Waits for the board load if it is still running, before the board it loads is disposed.
        joinLoadThread();
        if (camera != null) {
            camera = null;
        }
        if (viewport != null) {
            viewport = null;
        }
        if (loader != null) {
            loader.dispose();
            loader = null;
        }
        if (mainMenu != null) {
            mainMenu.release();
            mainMenu = null;
        }
        if (inputHandler != null) {
            inputHandler.dispose();
            inputHandler = null;
        }
        if (gameplay != null) {
            gameplay.dispose();
            gameplay = null;
        }
        if (soundManager != null) {
            soundManager.release();
            soundManager = null;
        }
        if (dialogTexture != null) {
            dialogTexture.dispose();
            dialogTexture = null;
        }
        if (blackAlphaTexture != null) {
            blackAlphaTexture.dispose();
            blackAlphaTexture = null;
        }
        if (yesTexture != null) {
            yesTexture.dispose();
            yesTexture = null;
        }
        if (noTexture != null) {
            noTexture.dispose();
            noTexture = null;
        }
        if (resumeTexture != null) {
            resumeTexture.dispose();
            resumeTexture = null;
        }
        if (blackTexture != null) {
            blackTexture.dispose();
            blackTexture = null;
        }
        if (pendingTransition != null) {
            pendingTransition = null;
        }
        if (resumeSprite != null) {
            resumeSprite = null;
        }
        if (yesSprite != null) {
            yesSprite = null;
        }
        if (noSprite != null) {
            noSprite = null;
        }
        if (fadeSprite != null) {
            fadeSprite = null;
        }
        if (overlayVisible) {
            overlayVisible = false;
        }
        if (overlayActive) {
            overlayActive = false;
        }
        if (extraOverlay) {
            extraOverlay = false;
        }
        if (transitioning) {
            transitioning = false;
        }
        if (fadingOut) {
            fadingOut = false;
        }
        if (inputActive) {
            inputActive = false;
        }
        if (pauseDialogPending) {
            pauseDialogPending = false;
        }
        if (paused) {
            paused = false;
        }
        fadeAlpha = 0.0F;

        game.platform.dispose();

        if (game != null) {
            game = null;
        }

        // Clearing the input processor stops libGDX from sending input to the disposed controller.
        Gdx.input.setInputProcessor(null);
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public BookwormGame getGame() {
        return this.game;
    }

    /**
     * The dialog is 12.8 units tall, while the fade sprite and the background use the taller 14.4
     * so they still cover the screen when it is taller than that.
     */
    private final static float DEFAULT_VIEWPORT_WIDTH = 7.2f;
    private static final float VIEWPORT_HEIGHT = 14.4f;

    public Sprite getNoSprite() {
        return this.noSprite;
    }

    public Sprite getResumeSprite() {
        return this.resumeSprite;
    }

    @Override
    public void hide() {
    }

    public Sprite getYesSprite() {
        return this.yesSprite;
    }

    public GameInputController getInputHandler() {
        return this.inputHandler;
    }

    public boolean isOverlayActive() {
        return this.overlayActive;
    }

    public GameView getGameplay() {
        return this.gameplay;
    }

    public MainMenu getMainMenu() {
        return this.mainMenu;
    }

    public OrthographicCamera getCamera() {
        return this.camera;
    }

    /**
     * Must run before render gets past the loader, since render uses mainMenu, gameplay and
     * inputHandler without null checks. "%,d" groups digits, so 12345 shows as 12,345 with the
     * locale's separator. The textures are built with mipmaps, and the thread is created here but
     * started only by startLoading.
     */
    public void initialize() {
        this.soundManager = new SoundManager();
        this.mainMenu = new MainMenu(this.game, this, this.soundManager);
        this.gameplay = new GameView(this.game, this, this.soundManager);
        this.inputHandler = new GameInputController(this, this.soundManager);
        this.yesSprite = new Sprite();
        this.noSprite = new Sprite();
        this.resumeSprite = new Sprite();
        Gdx.input.setInputProcessor(this.inputHandler);
        mainMenu.getOverlay().setText(String.format("%,d", ScoreView.highScore));
        blackTexture=(new Texture(Gdx.files.internal("images//black.png"), true));
        blackTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        blackAlphaTexture = new Texture(Gdx.files.internal("images//black_alpha.png"), true);
        blackAlphaTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        fadeSprite = new Sprite();
        fadeSprite.setBounds(0, 0, DEFAULT_VIEWPORT_WIDTH, VIEWPORT_HEIGHT);
        fadeSprite.setRegion(blackTexture);
        loadThread = new Thread(loadTask);
        // Sign-in is attempted automatically only on the first start.
        if (!GamePrefs.isInstalled()) {
            game.platform.signIn();
            GamePrefs.setInstalled(true);
        }
        // The rating prompt appears from the seventh play on until it has been shown.
        if (GamePrefs.getPlayCount() >= 7 && !GamePrefs.isShowingRateApp()) {
            game.platform.rateApp();
        }
    }

    public boolean isInputActive() {
        return this.inputActive;
    }

    @Override
    public void pause() {
        // Handled in render on the next frame with inputActive set.
        paused = true;
    }

    public boolean isTransitioning() {
        return this.transitioning;
    }

    public boolean hasExtraOverlay() {
        return this.extraOverlay;
    }

    @Override
    public void render(float delta) {
        updateCamera(delta);
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The loader takes the frame alone. The menu, gameplay, overlay and fade are drawn only
        // once it is inactive.
        if (loader.isActive()) {
            loader.render(delta);
        } else {
            // The menu is checked first, so gameplay renders only while mainMenu.isPaused() is
            // false.
            if (mainMenu.isPaused()) {
                mainMenu.render(delta);
            } else if (gameplay.isVisible()) {
                gameplay.render(delta);
                if (pauseDialogPending) {
                    showDialog(true, "images//option-pause.png", GameInputController.GameState.PAUSE_DIALOG);
                    pauseDialogPending = false;
                }
            }

            if (overlayActive) {
                this.renderOverlay(delta);
            }
            if (transitioning) {
                updateTransition(delta);
            }
        }

        if (inputActive) {
            // After a pause, checkPause may open the pause dialog, and the queued touches are
            // dropped so input from before the pause is not replayed.
            if (paused) {
                checkPause();
                this.inputHandler.getTouchPoints().clear();
                this.inputHandler.getTouchCodes().clear();
                paused = false;
            }
            // Queued touch events are handled one per frame
            if (this.inputHandler != null && (!this.inputHandler.getTouchPoints().isEmpty() && !this.inputHandler.getTouchCodes().isEmpty())) {
                // Entry 0 of each list forms one event. Both are removed together even when the
                // code matches none of the three kinds, which keeps the lists aligned.
                Vector3 touchPoint = this.inputHandler.getTouchPoints().get(0);
                int touchCode = this.inputHandler.getTouchCodes().get(0);
                if (touchCode == GameInputController.upEvent) {
                    this.inputHandler.handleTouchUp(touchPoint);
                } else if (touchCode == GameInputController.downEvent) {
                    this.inputHandler.handleTouchDown(touchPoint);
                } else if (touchCode == GameInputController.dragEvent) {
                    this.inputHandler.handleDrag(touchPoint);
                }
                this.inputHandler.getTouchPoints().remove(0);
                this.inputHandler.getTouchCodes().remove(0);
            }
            // Keys are polled every frame that input is active, whether or not a touch was
            // handled.
            if (this.inputHandler != null) {
                this.inputHandler.handleKeyPress();
            }
        }
    }

    /**
     * The stored size is what updateViewport later reuses.
     */
    @Override
    public void resize(int width, int height) {
        BookwormGame.viewportHeight = height;
        BookwormGame.viewportWidth = width;
        viewport.update(width, height);

    }

    @Override
    public void resume() {
    }

    public void drawBackground() {
        // Centers the 14.4-unit background. A height of 1280 gives -(160 / 2) = -80, so the image
        // starts 0.8 units below the bottom and ends 0.8 above the top.
        int bgY = -((1440 - BookwormGame.config.getHeight()) / 2);
        float bgYCoord = bgY / 100.0f;
        game.getBatch().draw(blackAlphaTexture, 0.0f, bgYCoord, DEFAULT_VIEWPORT_WIDTH, VIEWPORT_HEIGHT);
    }

    @Override
    public void show() {
    }

    public void setExtraOverlay(boolean extraOverlay) {
        this.extraOverlay = extraOverlay;
    }

    /**
     * Opens the pause dialog at once only in the GAME state, with no fade running and
     * GameInputController.playing false. If a move to the game is pending or the menu is exiting,
     * the dialog is deferred to render through pauseDialogPending.
     */
    public void checkPause() {
        if (!isTransitioning() && GameInputController.gameState == GameInputController.GameState.GAME //
                && !GameInputController.playing) {
            showDialog(true, "images//option-pause.png", GameInputController.GameState.PAUSE_DIALOG);
        }
        if (pendingTransition == Transition.TO_GAME || mainMenu.isExiting()) {
            pauseDialogPending = true;
        }
    }

    public void setInputActive(boolean inputActive) {
        this.inputActive = inputActive;
    }

    /**
     * Turning the overlay on also stops sound effects. Turning it off leaves sounds untouched.
     */
    public void setOverlayActive(boolean overlayActive) {
        this.overlayActive = overlayActive;
        if (this.overlayActive == true) {
            soundManager.stopEffects();
        }
    }

    /**
     * Showing loads new textures on every call, and hiding disposes them. The state given on hide
     * picks which textures get disposed, so it has to be the same kind of dialog that was shown.
     */
    public void showDialog(boolean show, String filename, GameInputController.GameState state) {
        if (show) {
            setOverlayActive(true);
            GameInputController.gameState = state;
            dialogTexture = new Texture(Gdx.files.internal(filename), true);
            dialogTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            if (state == GameInputController.GameState.PAUSE_DIALOG) {
                soundManager.pauseMusic();
            }
            if (state == GameInputController.GameState.PAUSE_DIALOG || state == GameInputController.GameState.COUNT_DIALOG) {
                resumeTexture = new Texture(Gdx.files.internal("images//option-resume-button.png"), true);
                resumeTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                // The buttons sit 4.75 units above the dialog's bottom edge. A height of 1280
                // gives 4.75, and 1080 gives (-100 + 475) / 100 = 3.75.
                int bottomY = -((1280 - BookwormGame.config.getHeight()) / 2) + 475;
                float bottomCoord = bottomY / 100.0f;
                // 2.4 + 2.38 / 2 = 3.59, which centers the resume button on the 7.2-unit width.
                resumeSprite.setBounds(2.4f, bottomCoord, 2.38f, 0.5f);
                resumeSprite.setRegion(resumeTexture);

            } else {
                yesTexture = new Texture(Gdx.files.internal("images//option-yes-button.png"), true);
                yesTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                int bottomY = -((1280 - BookwormGame.config.getHeight()) / 2) + 475;
                float bottomCoord = bottomY / 100.0f;
                // Yes spans 1.95 to 3.44 and no spans 3.75 to 5.24, so the pair is centered near
                // 3.6.
                yesSprite.setBounds(1.95f, bottomCoord, 1.49f, 0.5f);
                yesSprite.setRegion(yesTexture);

                noTexture = new Texture(Gdx.files.internal("images//option-no-button.png"), true);
                noTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                int bottomNo = -((1280 - BookwormGame.config.getHeight()) / 2) + 475;
                float bottomNoCoord = bottomNo / 100.0f;
                noSprite.setBounds(3.75f, bottomNoCoord, 1.49f, 0.5f);
                noSprite.setRegion(noTexture);

            }
        } else {
            this.setOverlayActive(false);
            dialogTexture.dispose();
            if (state == GameInputController.GameState.PAUSE_DIALOG || state == GameInputController.GameState.COUNT_DIALOG) {
                resumeTexture.dispose();
            } else {
                noTexture.dispose();
                yesTexture.dispose();
            }
            // Closing the exit dialog returns to MAIN, and closing any other dialog returns to
            // GAME.
            GameInputController.gameState = (state == GameInputController.GameState.EXIT_DIALOG) ? //
                    GameInputController.GameState.MAIN : GameInputController.GameState.GAME;
        }
        overlayVisible = show;
    }

    /**
     * Alpha starts at 0 and rises. render calls updateTransition every frame while transitioning
     * is set.
     */
    public void startTransition(Transition transition) {
        this.pendingTransition = transition;
        this.transitioning = true;
        this.fadeAlpha = 0.0F;
        this.fadingOut = true;
    }

    /**
     * Starts the thread created in initialize. A Thread can be started only once, so this may run
     * once per initialize.
     */
    public void startLoading() {
        loadThread.start();
    }
}
