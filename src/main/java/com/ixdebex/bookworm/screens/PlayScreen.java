/*
 * Central libGDX screen that owns the camera, stretch viewport, modal dialogs and fade transition,
 * and routes each frame to the background loader stage, the main menu or the gameplay view. The
 * constructor sets up only the camera, the viewport and an active BackgroundLoader; initGame must
 * run before the loader is deactivated, because it creates the sound manager, menu, gameplay,
 * input detector, sprites, textures and load thread. toggleDialog loads textures when a dialog
 * opens and disposes them when it closes, so each open needs a matching close with the same focus.
 * A transition ramps a black overlay up to opaque, performs the mode's switch, then ramps it back
 * down.
 */
package com.ixdebex.bookworm.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import app.core.SoundManager;
import app.core.GamePrefs;
import app.core.ScoreView;
import com.ixdebex.bookworm.inputs.InputDetection;
import app.BookwormGame;
import app.loading.BackgroundLoader;
import app.screen.ScreenManager;
import app.menu.GameView;
import app.menu.MainMenu;

public class PlayScreen implements Screen {
    /**
     * What updateTransition does once the fade reaches full black: TO_GAME starts play, TO_MAIN
     * returns to the main menu, and TO_MAIN_FR_GO restarts the game and enters the menu.
     */
    public static enum ENTER_MODE{TO_MAIN, TO_GAME, TO_MAIN_FR_GO}

    private OrthographicCamera camera;

    /**
     * pendingDialog makes render open the pause dialog on the next frame the gameplay view is
     * visible; pauseRequested is set by pause() and consumed by render, but only while inputLocked
     * is true.
     */
    private boolean dialogShown, transitioning, uiActive, fadeActive, transitionIn, inputLocked, pendingDialog, pauseRequested;

    private Sprite yesSprite, noSprite, fadeSprite, resumeSprite;

    private Texture dialogTexture, blackAlphaTexture, yesButtonTexture, noButtonTexture, resumeButtonTexture, blackTexture;

    private MainMenu mainMenu;

    private GameView gameplay;

    private SoundManager soundManager;

    private Viewport viewport;

    private ScreenManager menuStage;

    private BookwormGame game;

    private InputDetection inputDetector;

    /**
     * Runs from 0 to 1 and is used directly as the fade overlay's alpha, where 1 is opaque black.
     */
    private float transitionProgress;

    private ENTER_MODE enterMode;

    /**
     * Created but not started in initGame, started by startLoading, then joined and set to null by
     * waitForLoad.
     */
    private Thread loadThread;

    /**
     * This action and the three below it check game.platform first, so they do nothing when no
     * platform is attached.
     */
    public RunnableAction updateHighScoreAction = Actions.run(new Runnable() {

        @Override
        public void run() {
            if(game.platform != null) {
                game.platform.updateHighScore(ScoreView.highScore);
            }
        }
    });

    public RunnableAction signInAction = Actions.run(new Runnable() {

        @Override
        public void run() {
            if(game.platform != null) {
                if(!game.platform.isConnected()) {
                    game.platform.signIn();
                }
            }
        }
    });

    public RunnableAction showLeaderboardAction = Actions.run(new Runnable() {

        @Override
        public void run() {
            if(game.platform != null) {
                game.platform.showLeaderboard();
            }
        }
    });

    public RunnableAction gamePlayAction = Actions.run(new Runnable() {

        @Override
        public void run() {
            if(game.platform != null) {
                game.platform.openStore();
            }
        }
    });

    /**
     * Runs the board load on loadThread rather than on the render thread.
     */
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            gameplay.getBoard().load();
        }
    };

    public PlayScreen(final BookwormGame game) {
        super();
        GamePrefs.reset();
        this.game = game;
        camera = new OrthographicCamera();
        // The world is 7.2 units wide and screenHeight / 100 units tall, so 100 pixels map to one
        // unit; a screenHeight of 1280 gives a height of 12.8 units.
        viewport = new StretchViewport(7.2f, BookwormGame.screenHeight / 100f, camera);
        // Centering the camera on the world puts the world origin at the bottom-left corner of the
        // view.
        camera.position.set(viewport.getWorldWidth() / 2f, viewport.getWorldHeight() / 2f, 0);
        // initGame has not run yet, so soundManager, scenes, sprites and inputDetector stay null
        // until it is called.
        menuStage = new BackgroundLoader(game, game.getScreen()); // the app's loader and stages take the GameScreen
        menuStage.setActive(true);
    }

    /**
     * Turning the flag on calls stopEffects on soundManager, which stays null until initGame has
     * run.
     */
    public void setUiActive(boolean active) {
        uiActive = active;
        if(uiActive) {
            soundManager.stopEffects();
        }
    }

    public void toggleDialog(boolean show, String file, InputDetection.WINDOW_FOCUSED focus) {
        if (show) {
            setUiActive(true);
            InputDetection.focusedWindow = focus;
            // Passing true builds mipmaps for the dialog image, which the minification filter set
            // below can then use.
            dialogTexture = new Texture(Gdx.files.internal(file), true);
            dialogTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            if (focus == InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG) {
                // The banner is shown only when a title is set and the platform reports ads as
                // enabled.
                if(BookwormGame.title != null){
                    if(game.platform.isAdsEnabled()) {
                        getGame().platform.showBanner();
                    }
                }
                soundManager.pauseMusic();
            }
            if(focus == InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG || focus == InputDetection.WINDOW_FOCUSED.COUNT_DIALOG) {
                resumeButtonTexture = new Texture(Gdx.files.internal("images//option-resume-button.png"), true);
                resumeButtonTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                // The button's y keeps a 475-pixel position fixed relative to a 1280-tall layout
                // that is centered in the configured height: a height of 1280 gives 4.75 units,
                // and 1440 gives (80 + 475) / 100 = 5.55 units.
                resumeSprite.setBounds(2.4f,
                        (-((1280 - BookwormGame.config.getHeight()) / 2) + 475) / 100f,
                        2.38f,
                        0.5f);
                resumeSprite.setRegion(resumeButtonTexture);
            }
            else {
                yesButtonTexture = new Texture(Gdx.files.internal("images//option-yes-button.png"), true);
                yesButtonTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                yesSprite.setBounds(1.95f,
                        (-((1280 - BookwormGame.config.getHeight()) / 2) + 475) / 100f,
                        1.49f,
                        0.5f);
                yesSprite.setRegion(yesButtonTexture);
                noButtonTexture = new Texture(Gdx.files.internal("images//option-no-button.png"), true);
                noButtonTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                noSprite.setBounds(3.75f,
                        (-((1280 - BookwormGame.config.getHeight()) / 2) + 475) / 100f,
                        1.49f,
                        0.5f);
                noSprite.setRegion(noButtonTexture);
            }
        }
        else {
            // Closing disposes whichever button textures match the focus passed in, so the caller
            // must pass the same focus that opened the dialog.
            setUiActive(false);
            dialogTexture.dispose();
            if(focus == InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG || focus == InputDetection.WINDOW_FOCUSED.COUNT_DIALOG){
                resumeButtonTexture.dispose();
            }
            else {
                noButtonTexture.dispose();
                yesButtonTexture.dispose();
            }
            // Closing the exit dialog returns focus to the main menu; closing any other dialog
            // returns it to the game.
            if(focus == InputDetection.WINDOW_FOCUSED.EXIT_DIALOG){
                InputDetection.focusedWindow = InputDetection.WINDOW_FOCUSED.MAIN;
            }
            else {
                InputDetection.focusedWindow = InputDetection.WINDOW_FOCUSED.GAME;
            }
        }
        // updateDialog draws the dialog only while this flag is set.
        dialogShown = show;
    }

    /**
     * Progress starts at 0 with transitionIn set, so the overlay begins fully transparent and
     * darkens.
     */
    public void startTransition(ENTER_MODE mode) {
        enterMode = mode;
        transitioning = true;
        transitionProgress = 0;
        transitionIn = true;
    }

    public void startLoading() {
        loadThread.start();
    }

    public void resetTransition() {
        enterMode = null;
        transitioning = false;
        transitionProgress = 0;
        transitionIn = false;
    }

    /**
     * Blocks until the board load finishes; the finally clause drops the thread reference even if
     * the join is interrupted.
     */
    public void waitForLoad() {
        if(loadThread != null) {
            try {
                loadThread.join();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } finally {
                loadThread = null;
            }
        }
    }

    public void beginFrame(float delta) {
        camera.update();
        game.getBatch().setProjectionMatrix(camera.combined);
    }

    /**
     * Reapplies the size that resize last stored in BookwormGame.
     */
    public void resizeViewport(){
        viewport.update(BookwormGame.viewportWidth, BookwormGame.viewportHeight);
    }

    @Override
    public void render(float delta) {
        beginFrame(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        // clears the color buffer
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // While the loader stage is active it is the only thing drawn; the other branch
        // dereferences mainMenu and gameplay, so it needs initGame to have run.
        if (menuStage.isActive()) {
            menuStage.render(delta);
        }
        else {
            if (mainMenu.isPaused()) {
                mainMenu.render(delta);
            }
            else if (gameplay.isVisible()){
                gameplay.render(delta);
                // The pending pause dialog is opened only after gameplay has rendered, so the
                // dialog draws over the board from the same frame on.
                if(pendingDialog) {
                    toggleDialog(true, "images//option-pause.png", InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG);
                    pendingDialog = false;
                }
            }

            // The dialog and then the fade are drawn after the scene, so the fade overlay covers
            // the dialog as well.
            if (uiActive) {
                updateDialog(delta);
            }

            if (transitioning) {
                updateTransition(delta);
            }
        }

        if(inputLocked) {
            // The touch queues are cleared after a pause so that touches queued before pausing are
            // not applied to the newly opened pause dialog.
            if(pauseRequested) {
                checkPauseDialog();
                inputDetector.getTouchPoints().clear();
                inputDetector.getTouchCodes().clear();
                pauseRequested = false;
            }
            if(inputDetector != null) {
                // Only the event at the front of the queues is handled each frame, with point and
                // code taken from the same index; three queued touches take three frames to
                // process.
                if (!inputDetector.getTouchPoints().isEmpty() && !inputDetector.getTouchCodes().isEmpty()) {
                    int pos = 0;
                    Vector3 coord = inputDetector.getTouchPoints().get(pos);
                    int action = inputDetector.getTouchCodes().get(pos);
                    if (action == InputDetection.upEvent) {
                        inputDetector.onTouchReleased(coord);
                    }
                    else if (action == InputDetection.downEvent) {
                        inputDetector.onTouchPressed(coord);
                    }
                    else if (action == InputDetection.dragEvent) {
                        inputDetector.onTouchDragged(coord);
                    }

                    inputDetector.getTouchPoints().remove(pos);
                    inputDetector.getTouchCodes().remove(pos);
                }
            }

            // The back key is polled every frame, but only while inputLocked is true.
            if(inputDetector != null) {
                inputDetector.handleBackKey();
            }
        }
    }

    public void dispose() {
        game.platform.hideBanner();
        // Joining the load thread first matters because loadTask works on gameplay's board, which
        // is disposed further down.
        waitForLoad();
        if (camera != null) {
            camera = null;
        }
        if (viewport != null) {
            viewport = null;
        }
        if (menuStage != null) {
            menuStage.dispose();
            menuStage = null;
        }
        if (mainMenu != null) {
            mainMenu.release();
            mainMenu = null;
        }
        if (inputDetector != null) {
            inputDetector.dispose();
            inputDetector = null;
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
        if (yesButtonTexture != null) {
            yesButtonTexture.dispose();
            yesButtonTexture = null;
        }
        if (noButtonTexture != null) {
            noButtonTexture.dispose();
            noButtonTexture = null;
        }
        if (resumeButtonTexture != null) {
            resumeButtonTexture.dispose();
            resumeButtonTexture = null;
        }
        if (blackTexture != null) {
            blackTexture.dispose();
            blackTexture = null;
        }
        if (enterMode != null) {
            enterMode = null;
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
        if (dialogShown) {
            dialogShown = false;
        }
        if (uiActive) {
            uiActive = false;
        }
        if (fadeActive) {
            fadeActive = false;
        }
        if (transitioning) {
            transitioning = false;
        }
        if (transitionIn) {
            transitionIn = false;
        }
        if (inputLocked) {
            inputLocked = false;
        }
        if (pendingDialog) {
            pendingDialog = false;
        }
        if (pauseRequested) {
            pauseRequested = false;
        }
        transitionProgress = 0;
        game.platform.dispose();
        if (game != null) {
            game = null;
        }
        // Clearing the input processor stops the disposed detector from receiving further events.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void pause() {pauseRequested = true;}

    @Override
    public void show() {}

    @Override
    public void resume() {}

    @Override
    public void hide() {}

    @Override
    public void resize(int width, int height) {
        // The size is also stored statically so that resizeViewport can reapply it later.
        BookwormGame.viewportHeight = height;
        BookwormGame.viewportWidth = width;
        viewport.update(width, height);
    }

    public void initGame(){
        soundManager = new SoundManager();
        mainMenu = new MainMenu(game, game.getScreen(), soundManager);
        gameplay = new GameView(game, game.getScreen(), soundManager);
        inputDetector = new InputDetection(this, soundManager);
        yesSprite = new Sprite();
        noSprite = new Sprite();
        resumeSprite = new Sprite();
        // From here on, touches and keys go to the detector, which queues them for render to
        // process.
        Gdx.input.setInputProcessor(inputDetector);
        // "%,d" adds grouping separators for the current locale, so 12345 becomes "12,345" in
        // locales that group with commas.
        mainMenu.getOverlay().setText(String.format("%,d", ScoreView.highScore));
        blackTexture = new Texture(Gdx.files.internal("images//black.png"), true);
        blackTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        blackAlphaTexture = new Texture(Gdx.files.internal("images//black_alpha.png"), true);
        blackAlphaTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        fadeSprite = new Sprite();
        // The overlay spans the full 7.2 by 14.4 unit area.
        fadeSprite.setBounds(0, 0, 7.2f, 14.4f);
        fadeSprite.setRegion(blackTexture);
        loadThread = new Thread(loadTask);
        // On the first run the sign-in action fires once, and the flag is then stored so it does
        // not fire again.
        if(!GamePrefs.isInstalled()) {
            signInAction.run();
            GamePrefs.setInstalled(true);
        }
        if (game.platform != null) {
            // The rate prompt appears once the play count reaches 7, unless GamePrefs reports it
            // as already showing.
            if (GamePrefs.getPlayCount() >= 7 && !GamePrefs.isShowingRateApp()) {
                game.platform.rateApp();
            }
            game.platform.setVideoAdCount(GamePrefs.getVideoAdCount());
            if(GamePrefs.getVideoAdTimer() > 0) {
                game.platform.onGameStart();
            }
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BookwormGame getGame() {
        return game;
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    public InputDetection getInputDetector() {
        return inputDetector;
    }

    public Sprite getNoSprite() {
        return noSprite;
    }

    public Sprite getResumeSprite() {
        return resumeSprite;
    }

    public Sprite getYesSprite() {
        return yesSprite;
    }

    public boolean isUiActive() {
        return uiActive;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public void setInputLocked(boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    public GameView getGameplay() {
        return gameplay;
    }

    public MainMenu getMainMenu() {
        return mainMenu;
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    public boolean isFadeActive() {
        return fadeActive;
    }

    public void setFadeActive(boolean fadeActive) {
        this.fadeActive = fadeActive;
    }

    public void updateDialog(float delta) {
        if (dialogShown) {
            drawDialog(delta);
        }
    }

    public void updateTransition(float delta) {
        if (transitionIn) {
            // The fade advances at 3 per second, so each half takes about a third of a second;
            // with a delta of 0.016 it gains 0.048 per frame, which is about 21 frames.
            transitionProgress += delta * 3;
            if (transitionProgress > 1) {
                transitionProgress = 1;
                // The mode's switch runs once, at full black, and enterMode is then cleared so it
                // does not run again.
                if (enterMode != null) {
                    if (enterMode == ENTER_MODE.TO_GAME) {
                        inputDetector.beginPlay();
                        // Sound is resumed only when InputDetection.tilesChanged is false.
                        if (!InputDetection.tilesChanged) {
                            soundManager.resumeAll();
                        }
                    }
                    else if (enterMode == ENTER_MODE.TO_MAIN) {
                        inputDetector.returnToMainMenu();
                        mainMenu.startEntering();
                        soundManager.pauseAll();
                        soundManager.clearSpeedup();
                    }
                    else if(enterMode == ENTER_MODE.TO_MAIN_FR_GO) {
                        inputDetector.restartGame();
                        mainMenu.startEntering();
                        soundManager.stopEffects();
                        soundManager.stopGameOver();
                    }
                    enterMode = null;
                }
                // Reaching full black flips the fade into its fading-out half.
                transitionIn = false;
            }
        }
        else {
            transitionProgress -= delta * 3;
            if (transitionProgress < 0) {
                transitionProgress = 0;
                // At full transparency the transition ends; transitionIn is left true, the same
                // state startTransition sets.
                transitionIn = true;
                transitioning = false;
            }
        }
        // The overlay is drawn on every frame of the transition, including the frame on which it
        // finishes.
        game.getBatch().setProjectionMatrix(camera.combined);
        game.getBatch().begin();
        fadeSprite.setAlpha(transitionProgress);
        fadeSprite.draw(game.getBatch());
        game.getBatch().end();
    }

    public void drawBackground(){
        // Must be called between batch begin and end. The 14.4-unit backdrop is centered
        // vertically: a height of 1280 shifts it down by (1440 - 1280) / 2 / 100 = 0.8 units.
        game.getBatch().draw(blackAlphaTexture, 0, -((1440 - BookwormGame.config.getHeight()) / 2) / 100f, 7.2f, 14.4f);
    }

    public void drawDialog(float delta) {
        game.getBatch().setProjectionMatrix(camera.combined);
        game.getBatch().begin();
        drawBackground();
        // The 12.8-unit dialog art is centered the same way and sits at y = 0 when the configured
        // height is 1280.
        game.getBatch().draw(dialogTexture, 0, -((1280 - BookwormGame.config.getHeight()) / 2) / 100f, 7.2f, 12.8f);
        if (InputDetection.focusedWindow == InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG || InputDetection.focusedWindow == InputDetection.WINDOW_FOCUSED.COUNT_DIALOG) {
            resumeSprite.draw(game.getBatch());
        }
        else {
            yesSprite.draw(game.getBatch());
            noSprite.draw(game.getBatch());
        }
        game.getBatch().end();
        // The effect stage is drawn after the batch ends, using its own camera's projection.
        if (fadeActive) {
            game.getBatch().setProjectionMatrix(gameplay.getEffectStage().stage.getCamera().combined);
            gameplay.getEffectStage().stage.draw();
        }
    }

    public void checkPauseDialog() {
        // Opens the pause dialog only in game focus, outside a transition, and while gameOver is
        // false.
        if (!isTransitioning() && InputDetection.focusedWindow == InputDetection.WINDOW_FOCUSED.GAME) {
            if (!InputDetection.gameOver) {
                this.toggleDialog(true, "images//option-pause.png", InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG);
            }
        }
        // This check is separate from the one above, so pendingDialog is set during a transition
        // into the game or while the menu is exiting even when no dialog opened here; render opens
        // the dialog later.
        if(enterMode == ENTER_MODE.TO_GAME || mainMenu.isExiting()) {
            pendingDialog = true;
        }
    }
}
