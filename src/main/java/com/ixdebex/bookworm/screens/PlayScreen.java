package com.ixdebex.bookworm.screens;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.h;
import com.badlogic.gdx.j;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.a;
import com.badlogic.gdx.scenes.scene2d.actions.e;
import com.badlogic.gdx.utils.c0.c_2;
import com.badlogic.gdx.utils.c0.d_2;
import com.ixdebex.bookworm.engine.world.state.GameEvents;
import com.ixdebex.bookworm.engine.world.state.GamePrefs;
import com.ixdebex.bookworm.engine.world.state.ScoreConstants;
import com.ixdebex.bookworm.inputs.InputDetection;
import com.ixdebex.bookworm.pro.BookwormGame;
import com.ixdebex.bookworm.screens.menu.MenuController;
import com.ixdebex.bookworm.screens.menu.base.DialogStage;
import game.scene.view.stages.GameHud;
import game.scene.view.stages.MainMenu;

/**
 * Drives the start menu stage, the main menu, the game HUD, modal dialogs and the fade transition,
 * and replays queued touch events one per frame.
 */
public class PlayScreen implements j {
    /**
     * Chooses what updateTransition does when the fade reaches full: start play, return to the
     * main menu, or restart after a finished game.
     */
    public static enum ENTER_MODE{TO_MAIN, TO_GAME, TO_MAIN_FR_GO}

    private h camera;

    private boolean dialogShown, transitioning, uiActive, fadeActive, transitionIn, inputLocked, pendingDialog, pauseRequested;

    private com.badlogic.gdx.graphics.g2d.j yesSprite, noSprite, fadeSprite, resumeSprite;

    private Texture dialogTexture, blackAlphaTexture, yesButtonTexture, noButtonTexture, resumeButtonTexture, blackTexture;

    private MainMenu sceneController;

    private GameHud sceneEngine;

    private GameEvents worldState;

    private d_2 viewport;

    private DialogStage menuStage;

    private BookwormGame game;

    private InputDetection inputDetector;

    private float transitionProgress;

    private ENTER_MODE enterMode;

    private Thread loadThread;

    /**
     * Each action checks gameService first, because it can be null and the action may still fire.
     */
    public e updateHighScoreAction = a.g(new Runnable() {

        @Override
        public void run() {
            if(game.gameService != null) {
                game.gameService.updateHighScore(ScoreConstants.highScore);
            }
        }
    });

    public e signInAction = a.g(new Runnable() {

        @Override
        public void run() {
            if(game.gameService != null) {
                if(!game.gameService.isSignedIn()) {
                    game.gameService.signIn();
                }
            }
        }
    });

    public e showLeaderboardAction = a.g(new Runnable() {

        @Override
        public void run() {
            if(game.gameService != null) {
                game.gameService.showLeaderboard();
            }
        }
    });

    public e gamePlayAction = a.g(new Runnable() {

        @Override
        public void run() {
            if(game.gameService != null) {
                game.gameService.gamePlayPress();
            }
        }
    });

    /**
     * Runs on loadThread so asset loading does not block frames; waitForLoad joins it.
     */
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            sceneEngine.getAssets().load();
        }
    };

    public PlayScreen(final BookwormGame game) {
        super();
        GamePrefs.init();
        this.game = game;
        camera = new h();
        // Sizes are in units of 100 pixels, so a 720 px wide layout is 7.2 units and the height is
        // HEIGHT / 100.
        viewport = new c_2(7.2f, BookwormGame.HEIGHT / 100f, camera);
        camera.a.set(viewport.i() / 2f, viewport.h() / 2f, 0);
        // initGame has not run yet, so worldState, scenes, sprites and inputDetector stay null
        // until it is called.
        menuStage = new MenuController(game, this);
        menuStage.setActive(true);
    }

    public void setUiActive(boolean active) {
        uiActive = active;
        if(uiActive) {
            worldState.activate();
        }
    }

    /**
     * Showing loads textures that hiding disposes, so hide must be called with the same focus used
     * to show, or the wrong textures get disposed.
     */
    public void toggleDialog(boolean show, String file, InputDetection.WINDOW_FOCUSED focus) {
        if (show) {
            setUiActive(true);
            InputDetection.focusedWindow = focus;
            dialogTexture = new Texture(com.badlogic.gdx.e.e.a(file), true);
            dialogTexture.r(BookwormGame.minFilter, BookwormGame.magFilter);
            // The pause dialog also pauses the world; a native ad is requested only when PHONE_ID
            // is set and ads are enabled.
            if (focus == InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG) {
                if(BookwormGame.PHONE_ID != null){
                    if(game.gameService.isShowAds()) {
                        getGame().gameService.showNativeAd();
                    }
                }
                worldState.pause();
            }
            if(focus == InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG || focus == InputDetection.WINDOW_FOCUSED.COUNT_DIALOG) {
                resumeButtonTexture = new Texture(com.badlogic.gdx.e.e.a("images//option-resume-button.png"), true);
                resumeButtonTexture.r(BookwormGame.minFilter, BookwormGame.magFilter);
                // Button y in units: with an offset of 0, (-(1280 / 2) + 475) / 100 = -1.65.
                resumeSprite.G(2.4f,
                        (-((1280 - BookwormGame.RATIO_POSITION.getOffset()) / 2) + 475) / 100f,
                        2.38f,
                        0.5f);
                resumeSprite.m(resumeButtonTexture);
            }
            else {
                yesButtonTexture = new Texture(com.badlogic.gdx.e.e.a("images//option-yes-button.png"), true);
                yesButtonTexture.r(BookwormGame.minFilter, BookwormGame.magFilter);
                yesSprite.G(1.95f,
                        (-((1280 - BookwormGame.RATIO_POSITION.getOffset()) / 2) + 475) / 100f,
                        1.49f,
                        0.5f);
                yesSprite.m(yesButtonTexture);
                noButtonTexture = new Texture(com.badlogic.gdx.e.e.a("images//option-no-button.png"), true);
                noButtonTexture.r(BookwormGame.minFilter, BookwormGame.magFilter);
                noSprite.G(3.75f,
                        (-((1280 - BookwormGame.RATIO_POSITION.getOffset()) / 2) + 475) / 100f,
                        1.49f,
                        0.5f);
                noSprite.m(noButtonTexture);
            }
        }
        else {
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
        // Set last so updateDialog draws only after the textures above exist.
        dialogShown = show;
    }

    public void startTransition(ENTER_MODE mode) {
        enterMode = mode;
        transitioning = true;
        transitionProgress = 0;
        transitionIn = true;
    }

    /**
     * A Thread can be started only once; loadThread comes from initGame and is null after
     * waitForLoad, so this must be called once per initGame.
     */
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
     * Blocks until asset loading ends; the reference is dropped even when the join is interrupted.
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
        camera.d();
        game.getBatch().D(camera.f);
    }

    public void resizeViewport(){
        viewport.o(BookwormGame.WIDTH_PIXEL, BookwormGame.HEIGHT_PIXEL);
    }

    @Override
    public void a(float delta) {
        beginFrame(delta);

        com.badlogic.gdx.e.g.glClearColor(0, 0, 0, 1);
        // clears the color buffer
        com.badlogic.gdx.e.g.glClear(16384);

        // While the menu stage is active, nothing else updates and no dialog or transition is
        // drawn.
        if (menuStage.isActive()) {
            menuStage.act(delta);
        }
        else {
            if (sceneController.isOpen()) {
                sceneController.update(delta);
            }
            else if (sceneEngine.isRunning()){
                sceneEngine.update(delta);
                // A pause requested while entering the game or while the menu was shown is opened
                // here, once the game is running.
                if(pendingDialog) {
                    toggleDialog(true, "images//option-pause.png", InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG);
                    pendingDialog = false;
                }
            }

            // Dialog and fade are drawn after the scene so they overlay it.
            if (uiActive) {
                updateDialog(delta);
            }

            if (transitioning) {
                updateTransition(delta);
            }
        }

        // Touch input and pause requests are handled only while inputLocked is true.
        if(inputLocked) {
            if(pauseRequested) {
                checkPauseDialog();
                // Touches queued before the pause dialog are dropped so they do not act on it.
                inputDetector.getTouchPositions().clear();
                inputDetector.getTouchActions().clear();
                pauseRequested = false;
            }
            if(inputDetector != null) {
                // The two lists are parallel; the oldest entry (index 0) is handled and removed
                // from both so they stay aligned.
                if (!inputDetector.getTouchPositions().isEmpty() && !inputDetector.getTouchActions().isEmpty()) {
                    int pos = 0;
                    Vector3 coord = inputDetector.getTouchPositions().get(pos);
                    int action = inputDetector.getTouchActions().get(pos);
                    if (action == InputDetection.upPointer) {
                        inputDetector.onTouchReleased(coord);
                    }
                    else if (action == InputDetection.downPointer) {
                        inputDetector.onTouchPressed(coord);
                    }
                    else if (action == InputDetection.dragPointer) {
                        inputDetector.onTouchDragged(coord);
                    }

                    inputDetector.getTouchPositions().remove(pos);
                    inputDetector.getTouchActions().remove(pos);
                }
            }

            if(inputDetector != null) {
                inputDetector.handleBackKey();
            }
        }
    }

    public void disposeResources() {
        // game.gameService is used here and below without a null check, so it must exist when
        // disposing.
        game.gameService.disposeTimer();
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
        if (sceneController != null) {
            sceneController.dispose();
            sceneController = null;
        }
        if (inputDetector != null) {
            inputDetector.dispose();
            inputDetector = null;
        }
        if (sceneEngine != null) {
            sceneEngine.dispose();
            sceneEngine = null;
        }
        if (worldState != null) {
            worldState.dispose();
            worldState = null;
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
        waitForLoad();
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
        game.gameService.dispose();
        if (game != null) {
            game = null;
        }
        // Clears the input processor so the disposed inputDetector receives no further events.
        com.badlogic.gdx.e.d.c(null);
    }

    @Override
    public void pause() {pauseRequested = true;}

    @Override
    public void show() {}

    @Override
    public void resume() {}

    @Override
    public void b() {}

    @Override
    public void resize(int width, int height) {
        // Stored statically so resizeViewport can reapply the last size.
        BookwormGame.HEIGHT_PIXEL = height;
        BookwormGame.WIDTH_PIXEL = width;
        viewport.o(width, height);
    }

    public void initGame(){
        worldState = new GameEvents();
        sceneController = new MainMenu(game, this, worldState);
        sceneEngine = new GameHud(game, this, worldState);
        inputDetector = new InputDetection(this, worldState);
        yesSprite = new com.badlogic.gdx.graphics.g2d.j();
        noSprite = new com.badlogic.gdx.graphics.g2d.j();
        resumeSprite = new com.badlogic.gdx.graphics.g2d.j();
        com.badlogic.gdx.e.d.c(inputDetector);
        sceneController.getScoreLabel().setText(String.format("%,d", ScoreConstants.startingScore));
        blackTexture = new Texture(com.badlogic.gdx.e.e.a("images//black.png"), true);
        blackTexture.r(BookwormGame.minFilter, BookwormGame.magFilter);
        blackAlphaTexture = new Texture(com.badlogic.gdx.e.e.a("images//black_alpha.png"), true);
        blackAlphaTexture.r(BookwormGame.minFilter, BookwormGame.magFilter);
        fadeSprite = new com.badlogic.gdx.graphics.g2d.j();
        // Covers 7.2 x 14.4 units, a 720 x 1440 px area.
        fadeSprite.G(0, 0, 7.2f, 14.4f);
        fadeSprite.m(blackTexture);
        // Created here but started only by startLoading.
        loadThread = new Thread(loadTask);
        // Automatic sign-in is attempted only once; the flag is persisted in GamePrefs.
        if(!GamePrefs.wasSignInAttempted()) {
            signInAction.a();
            GamePrefs.setSignInAttempted(true);
        }
        if (game.gameService != null) {
            // The rating prompt appears from the seventh launch on until the app is rated.
            if (GamePrefs.getLaunchCount() >= 7 && !GamePrefs.isRated()) {
                game.gameService.rateMyApp();
            }
            game.gameService.setVideoAdCount(GamePrefs.getVideoAdCount());
            if(GamePrefs.isTimerEnabled()) {
                game.gameService.createTimer(GamePrefs.getTimerDuration());
            }
        }
    }

    public GameEvents getWorldState() {
        return worldState;
    }

    public BookwormGame getGame() {
        return game;
    }

    public h getCamera() {
        return camera;
    }

    public InputDetection getInputDetector() {
        return inputDetector;
    }

    public com.badlogic.gdx.graphics.g2d.j getNoSprite() {
        return noSprite;
    }

    public com.badlogic.gdx.graphics.g2d.j getResumeSprite() {
        return resumeSprite;
    }

    public com.badlogic.gdx.graphics.g2d.j getYesSprite() {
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

    public GameHud getSceneEngine() {
        return sceneEngine;
    }

    public MainMenu getSceneController() {
        return sceneController;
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

    /**
     * Progress rises at 3 per second, so each half of the fade takes about 1/3 s; at the peak the
     * enterMode action runs, then progress falls back to 0 and the transition ends.
     */
    public void updateTransition(float delta) {
        if (transitionIn) {
            transitionProgress += delta * 3;
            if (transitionProgress > 1) {
                transitionProgress = 1;
                if (enterMode != null) {
                    if (enterMode == ENTER_MODE.TO_GAME) {
                        inputDetector.beginPlay();
                        // The world resumes only when InputDetection.tilesChanged is false.
                        if (!InputDetection.tilesChanged) {
                            worldState.resume();
                        }
                    }
                    else if (enterMode == ENTER_MODE.TO_MAIN) {
                        inputDetector.returnToMainMenu();
                        sceneController.reset();
                        worldState.stop();
                        worldState.reset();
                    }
                    else if(enterMode == ENTER_MODE.TO_MAIN_FR_GO) {
                        inputDetector.restartGame();
                        sceneController.reset();
                        worldState.activate();
                        worldState.restart();
                    }
                    // Cleared so the mode action runs only once per transition.
                    enterMode = null;
                }
                transitionIn = false;
            }
        }
        else {
            transitionProgress -= delta * 3;
            if (transitionProgress < 0) {
                transitionProgress = 0;
                transitionIn = true;
                transitioning = false;
            }
        }
        game.getBatch().D(camera.f);
        game.getBatch().begin();
        fadeSprite.F(transitionProgress);
        fadeSprite.q(game.getBatch());
        game.getBatch().end();
    }

    public void drawBackground(){
        // Shifted down by half of (1440 - offset) px; with an offset of 0 that is -7.2 units.
        game.getBatch().f(blackAlphaTexture, 0, -((1440 - BookwormGame.RATIO_POSITION.getOffset()) / 2) / 100f, 7.2f, 14.4f);
    }

    public void drawDialog(float delta) {
        game.getBatch().D(camera.f);
        game.getBatch().begin();
        drawBackground();
        game.getBatch().f(dialogTexture, 0, -((1280 - BookwormGame.RATIO_POSITION.getOffset()) / 2) / 100f, 7.2f, 12.8f);
        if (InputDetection.focusedWindow == InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG || InputDetection.focusedWindow == InputDetection.WINDOW_FOCUSED.COUNT_DIALOG) {
            resumeSprite.q(game.getBatch());
        }
        else {
            yesSprite.q(game.getBatch());
            noSprite.q(game.getBatch());
        }
        game.getBatch().end();
        // With fadeActive, the HUD stage root is drawn over the dialog using its own camera.
        if (fadeActive) {
            game.getBatch().D(sceneEngine.getStage().root.getCamera().f);
            sceneEngine.getStage().root.render();
        }
    }

    public void checkPauseDialog() {
        // Opens the pause dialog only in game focus, outside a transition, and while levelReady is
        // false.
        if (!isTransitioning() && InputDetection.focusedWindow == InputDetection.WINDOW_FOCUSED.GAME) {
            if (!InputDetection.levelReady) {
                this.toggleDialog(true, "images//option-pause.png", InputDetection.WINDOW_FOCUSED.PAUSE_DIALOG);
            }
        }
        // Otherwise the pause is deferred via pendingDialog until the game is running.
        if(enterMode == ENTER_MODE.TO_GAME || sceneController.isMenuShown()) {
            pendingDialog = true;
        }
    }
}
