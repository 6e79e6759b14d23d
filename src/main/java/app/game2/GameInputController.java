/*
 * Routes libGDX input for a word-tile board game through a screen state machine kept in the static
 * gameState field. The raw touchDown, touchDragged and touchUp callbacks only append an
 * unprojected point and an event code to two parallel lists. handleTouchDown, handleTouchUp and
 * handleDrag do the routing: buttons set a press flag on down and act on up only if the release is
 * still inside the sprite. Tile selection runs through handleTouch, selectTile, linkSelection and
 * addToSelection, then refreshSelectionText and updateSelectedWord, which set matchFound, and
 * submitWord, which removes the tiles. A background thread polls every 100 ms to renumber columns
 * and prepare words, holding this controller's lock as submitWord and resetBoard do. Many static
 * flags are shared with other screens.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.game.GameScreen;
import app.menu.GameView;
import app.menu.MainMenu;
import app.tile.BoardScreen;
import app.tile.LetterTile;
import app.core.BustAnimation;
import app.core.FlagHolder;
import app.core.GamePrefs;
import app.core.LevelDisplay;
import app.core.ScoreView;
import app.core.SoundManager;
import app.core.TimeFormat;

import app.BookwormGame;

public class GameInputController implements InputProcessor {

    // -------------------------------------------------------------------------
    // Static State
    // -------------------------------------------------------------------------

    /** Set when the current round is being ended; cleared when returning to the main menu. */
    public static volatile boolean playing = false;

    /** Cleared once the game-over state has been entered; set again on reset. */
    public static boolean acceptingInput;

    /** {@code true} until the first game has been started by this controller. */
    public static boolean firstLaunch;

    /** {@code true} when a previously saved game state was loaded. */
    public static boolean resumedGame = false;

    /** {@code true} once the saved tile selection has been replayed. */
    public static boolean rewardChecked = false;

    /** {@code true} once the game screen has started and its buttons respond. */
    public static boolean gameActive = false;

    /** {@code true} when the player ended the round from the end dialog. */
    public static boolean gameEnded = false;

    /** Result of the last fire-tile check; also set while a round is being ended. */
    public static boolean fireRemaining = false;

    /** Set when a word has been submitted. */
    public static boolean resolving = false;

    /** Allows the background thread to renumber the columns and prepare words. */
    public static volatile boolean tickReady;

    /** Set when a tick request arrives while {@code tickReady} is already {@code true}. */
    public static volatile boolean pendingTick = false;

    /** Guards all drag/tap/shuffle handling; disabled until a new game begins. */
    public static volatile boolean boardEnabled = false;

    // -------------------------------------------------------------------------
    // Static - Cached Preferences
    // -------------------------------------------------------------------------

    /** Cached twice-to-fire count from {@link GamePrefs}. */
    public static int twiceToFireCount;
    /** Cached round count from {@link GamePrefs}; counts resolved rounds until freeTiles drops. */
    public static int decayCount;
    /** Cached shuffle fire level; limits how many fire slots a scramble fills. */
    public static int freeTiles;

    /** Reset to 0 whenever a word is submitted. */
    public static int resolveCount = 0;

    // -------------------------------------------------------------------------
    // Static - Touch Event Codes
    // -------------------------------------------------------------------------

    /** Code recorded for {@code touchUp} events. */
    public static int upEvent;
    /** Code recorded for {@code touchDown} events. */
    public static int downEvent;
    /** Code recorded for {@code touchDragged} events. */
    public static int dragEvent;

    /** Current top-level state machine value; drives input routing and rendering. */
    public static GameState gameState;

    // -------------------------------------------------------------------------
    // Instance - Selection Flags
    // -------------------------------------------------------------------------

    /** Set by {@link #startNewGame}; lets {@link #update} hide the bust effects once. */
    private boolean replayRequested;
    /** {@code true} when the current word selection maps to a valid dictionary word. */
    private boolean matchFound;
    /** Set after the single selected tile was tapped again; cleared on touch-up. */
    private boolean dragLocked;
    /**
     * Set by keyDown and cleared by handleKeyPress, so only one key-down waits at a time and later
     * keys are ignored until the frame handler has run.
     */
    private boolean keyPressed;
    public boolean finished;
    /** Hash code of the tile under the last drag position. */
    private int lastTileHash;
    /** Raw keycode of the most-recently received key-down event; consumed in {@code handleKeyPress()}. */
    private int pendingKey;
    /** Elapsed time since the round was ended; must reach 0.3 seconds before the game-over state. */
    private float gameOverTimer;

    // -------------------------------------------------------------------------
    // Instance - Selection Data
    // -------------------------------------------------------------------------

    /** The last selection that formed a valid word; empty otherwise. */
    private String selectedWord;
    /** The word seen at the previous release; used to detect repeat double-submits. */
    private String lastSubmittedWord;
    /** Last touch-down X coordinate, captured for hammer tap/drag disambiguation. */
    private float pressX;
    /** Last touch-down Y coordinate, captured for hammer tap/drag disambiguation. */
    private float pressY;
    /** Tile currently hovering beneath the dragged hammer sprite; {@code null} when not hovering. */
    private LetterTile hoverTile;

    // -------------------------------------------------------------------------
    // Instance - Button Press Tracking
    // -------------------------------------------------------------------------

    private boolean playPressed;
    /**
     * Each of these press flags follows one pattern: handleTouchDown sets it when the touch lands
     * on that sprite, and handleTouchUp checks and clears it, so a button acts only when both
     * press and release fall inside it.
     */
    private boolean homePressed;
    private boolean framePressed;
    private boolean speakerPressed;
    private boolean musicPressed;
    private boolean noAdsPressed;
    private boolean returnPressed;
    private boolean shufflePressed;
    private boolean pausePressed;
    private boolean endPressed;
    private boolean hammerPressed;
    private boolean yesPressed;
    private boolean noPressed;
    private boolean resumePressed;
    private boolean levelUpPressed;
    private boolean levelButtonPressed;
    /** Set on {@code touchDown} over the reward button; consumed on {@code touchUp}. */
    private boolean rewardPressed;
    /** Set on {@code touchDown} over the Web button; consumed on {@code touchUp}. */
    private boolean webPressed;
    /** Set on {@code touchDown} over the TA button; consumed on {@code touchUp}. */
    private boolean taPressed;

    /**
     * Created in the constructor and released through releaseFlag in dispose; shuffleBoard and
     * startGame use FlagHolder's static members instead.
     */
    private FlagHolder shuffleHelper;
    /**
     * Loop condition of tickThread. It is volatile so the worker sees the false value that
     * stopThread writes before joining.
     */
    private volatile boolean threadRunning;
    /** Counts {@code touchDragged} events. */
    int touchCount = 0;
    /**
     * Polling worker that runs a renumber-and-prepare pass whenever the tickReady and pendingTick
     * handshake allows one, sleeping 100 ms between checks.
     */
    private Thread tickThread = new Thread(new Runnable() {
        public void run() {
            try {
                while (threadRunning) {
                    // A pass needs every gate at once: a tick requested, no round being ended, the
                    // board enabled, full and loaded. If any gate is closed the worker only
                    // sleeps.
                    if (tickReady && !playing && boardEnabled
                            && BoardScreen.wasBoardFull() && board.isLoaded()) {
                        // Holds this controller, as submitWord and resetBoard do, so that no
                        // tile is removed while the pass reads the tiles.
                        synchronized (GameInputController.this) {
                            BoardScreen.renumberColumns();
                            board.prepareWords();
                        }

                        // If requestTick arrived during the pass, pendingTick is true and
                        // tickReady stays set, so another pass runs on the next poll; otherwise
                        // the worker disarms until the next request.
                        if (!pendingTick) tickReady = false;

                        // pendingTick is consumed only while the board is still full. Example: a
                        // request during a pass leaves tickReady true, this clears pendingTick,
                        // the next poll runs one more pass and then sets tickReady false.
                        if (BoardScreen.wasBoardFull()) {
                            pendingTick = false;
                        }
                    }
                    // While the board is not full, ticks are re-armed so that a pass runs as soon
                    // as it fills again, even without an explicit requestTick.
                    if (!tickReady && boardEnabled && !BoardScreen.wasBoardFull()) {
                        tickReady = true;
                    }
                    // A 100 ms poll bounds both the delay before a requested pass and how long
                    // stopThread waits in join.
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good. The stack trace is printed and the worker
                // thread finishes.
                e.printStackTrace();
            }
        }
    });
    /**
     * Grid position of the last selected tile, or -1 when there is none. lastCol holds that tile's
     * getRow() value and lastRow its getColumn() value, matching the stack and level arguments of
     * isAdjacent and linkSelection.
     */
    private int lastCol;
    private int lastRow;
    /**
     * Kind of the last event that changed the selection. checkWordSelection and handleTouchUp read
     * it to decide whether a release or a repeat tap submits the word.
     */
    private TouchAction touchAction;
    /**
     * Last point passed to handleTouch. A drag event at exactly the same coordinates is dropped.
     */
    private Vector3 lastTouch = new Vector3();
    /**
     * Letters of the selected tiles in selection order, rebuilt from scratch by each
     * refreshSelectionText call.
     */
    public StringBuilder selectionText = new StringBuilder();
    private GameScreen screens;
    private MainMenu menuHud;
    private GameView gameHud;
    private BoardScreen board;
    private SoundManager soundManager;
    /**
     * Parallel lists: entry i of touchPoints is the world position and entry i of touchCodes the
     * event code (upEvent, downEvent or dragEvent) of the same raw touch.
     */
    private ArrayList<Vector3> touchPoints;
    private ArrayList<Integer> touchCodes;

    public GameInputController(GameScreen screen, SoundManager sounds) {
        acceptingInput = true;
        firstLaunch = true;
        // Starting with ticks armed lets the worker run its first pass as soon as the board is
        // enabled, full and loaded.
        tickReady = true;
        twiceToFireCount = GamePrefs.getTwiceToFireCount();
        decayCount = GamePrefs.getShuffleUtilTemp();
        freeTiles = GamePrefs.getShuffleFireLevel();
        lastCol = -1;
        lastRow = -1;
        // The event codes are 0 for up, 1 for down and 2 for drag; recordTouch stores these values
        // in touchCodes.
        upEvent = 0;
        downEvent = 1;
        dragEvent = 2;
        gameState = GameState.MAIN;
        touchAction = TouchAction.touchDown;
        screens = screen;
        menuHud = screen.getMainMenu();
        gameHud = screen.getGameplay();
        soundManager = sounds;
        // board is the gameplay view's board, the same object later reached through
        // gameHud.getBoard() in submitWord, selectTile and resetBoard.
        board = screen.getGameplay().getBoard();
        shuffleHelper = new FlagHolder();
        threadRunning = true;
        touchPoints = new ArrayList<Vector3>();
        touchCodes = new ArrayList<Integer>();
        // The worker starts last, after every field it reads (board, the flags) has been assigned.
        tickThread.start();
    }

    /**
     * Moves the hint to a random unselected fire tile in column 0. If every such fire
     * tile is selected, the speed-up music is reset instead.
     *
     * @return {@code true} if an unselected fire tile was found in column 0
     */
    private boolean pointHintAtFireTile() {
        // origX and origY hold the hint positions of unselected fire tiles in column 0 and are
        // sized for at most five such tiles.
        boolean hasFreeFire = false;
        boolean selected = false;
        float[] origX = new float[5];
        float[] origY = new float[5];
        int selectedFire = 0;
        int hadSelected = 0;
        int freeFire = 0;
        int fireTiles = 0;
        for (int i = 0; i < board.getTiles().size(); i++) {
            // Only fire tiles in column 0 are counted. For each one, the inner loop checks whether
            // its hash is in the current selection.
            if (board.getTiles().get(i).getColumn() == 0 && board.getTiles().get(i).tileType == "tile_fire") {
                selected = false;
                for (int j = 0; j < BoardScreen.selectedHashes.size(); j++) {
                    if (board.getTiles().get(i).hashCode() == BoardScreen.selectedHashes.get(j)) {
                        selectedFire++;
                        hadSelected = 1;
                        selected = true;
                    }
                }
                if (!selected) {
                    // The hint point is the tile's horizontal centre and its bottom Y.
                    origX[freeFire] = board.getTiles().get(i).getX() + (board.getTiles().get(i).getWidth() / 2);
                    origY[freeFire] = board.getTiles().get(i).getY();
                    freeFire++;
                }
                fireTiles++;
            }
        }
        // Example: three fire tiles in column 0 with one selected gives fireTiles 3, selectedFire
        // 1 and freeFire 2, so the hint goes to one of the two free tiles at random. With no fire
        // tile in column 0 both counts are 0, hadSelected stays 0, and nothing happens.
        if (fireTiles != selectedFire) {
            float[] fx = Arrays.copyOfRange(origX, 0, freeFire);
            float[] fy = Arrays.copyOfRange(origY, 0, freeFire);
            // freeFire is positive here because at least one fire tile in column 0 was not in the
            // selection.
            int randomIndex = new Random().nextInt(freeFire);
            for (int j = 0; j < freeFire; j++) {
                if (randomIndex == j) {
                    board.positionHint(fx[j], fy[j]);
                    break;
                }
            }
        } else if (hadSelected != 0) {
            // Reached when every fire tile in column 0 is selected, so clearing the word removes
            // them all. The speed-up music restarts, the fire flag drops and normal music resumes.
            soundManager.restartSpeedupMusic();
            BoardScreen.fireActive = false;
            soundManager.resumeMusic(false);
        }
        if (fireTiles != selectedFire) hasFreeFire = true;

        return hasFreeFire;
    }

    /**
     * Signals that a tick is wanted. If ticks are already enabled the request is
     * remembered as pending; otherwise ticks are enabled.
     */
    public static void requestTick() {
        // Works with the tick worker: while ticks are armed, a request is queued in pendingTick so
        // one more pass follows the current one; otherwise it simply arms ticks.
        if (tickReady) {
            pendingTick = true;
        } else {
            tickReady = true;
        }
    }


    /**
     * With lastCol and lastRow at -1, isAdjacent treats the next tile as adjacent, so any tile can
     * start a new selection.
     */
    private void resetSelection() {
        lastCol = -1;
        lastRow = -1;
        clearTileHighlights();
    }

    /** Writes the cached static values back to {@link GamePrefs}. */
    public static void storeCachedPrefs() {
        GamePrefs.setTwiceToFireCount(twiceToFireCount);
        GamePrefs.setShuffleUtilTemp(decayCount);
        GamePrefs.setShuffleFireLevel(freeTiles);
    }

    // -------------------------------------------------------------------------
    // Game Flow
    // -------------------------------------------------------------------------

    /** Updates the best score label and {@link GamePrefs} when the score beats it. */
    private void updateScoreDisplay() {
        if (ScoreView.score > ScoreView.highScore) {
            // The label gets the new best score with grouping separators, for example 12345
            // becomes "12,345".
            menuHud.getOverlay().setText(String.format("%,d", ScoreView.score));
            ScoreView.highScore = ScoreView.score;
            GamePrefs.setHighestScore64(ScoreView.highScore);
        }
    }

    /**
     * Handles a touch-up while a dialog is showing: YES performs the action belonging
     * to {@code whichDialog} (scramble, end game, or exit), RESUME resumes and NO cancels.
     *
     * @param whichDialog the {@link GameState} that identifies which dialog is showing
     */
    private void handleDialogTouch(Vector3 touchPoint, GameState whichDialog) {
        // YES acts only when it was pressed on touch-down and the release is still inside it.
        if (screens.getYesSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && yesPressed) {
            // The exit dialog plays no click, since the app exits right after.
            if (whichDialog != GameState.EXIT_DIALOG) soundManager.playButtonClick("YES_2");
            board.swapTexture(screens.getYesSprite(), "images//option-yes-button.png");
            switch (whichDialog) {
                case SCRAMBLE_DIALOG:
                    // Scramble: shuffleBoard(true) picks new fire slots and starts the row fall,
                    // then the scramble button is hidden until the board is ready again.
                    shuffleBoard(true);
                    board.nextReady = false;
                    gameHud.setScrambleVisible(false);
                    break;
                case END_DIALOG:
                    gameEnded = true;
                    board.cancelFall();
                    // Ending from the dialog sets gameEnded before startNewGame, so update waits
                    // 0.3 seconds and then switches to GAME_OVER.
                    startNewGame(false);
                    board.nextReady = false;
                    break;
                default:
                    break;
            }
            // For every dialog except exit, the dialog closes and play returns to GAME. Exit sets
            // MAIN and asks libGDX to quit the application.
            if (whichDialog != GameState.EXIT_DIALOG) {
                screens.showDialog(false, null, whichDialog);
                gameState = GameState.GAME;
            } else {
                gameState = GameState.MAIN;
                Gdx.app.exit();
            }
        } else {
            board.swapTexture(screens.getYesSprite(), "images//option-yes-button.png");
        }
        // Each press flag is cleared on every release, so a press that ends outside its button
        // never fires later.
        yesPressed = false;
        if (screens.getResumeSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && resumePressed) {
            resumeGame(whichDialog);
        } else {
            board.swapTexture(screens.getResumeSprite(), "images//option-resume-button.png");
        }
        resumePressed = false;
        if (screens.getNoSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && noPressed) {
            cancelDialog(whichDialog);
        } else {
            board.swapTexture(screens.getNoSprite(), "images//option-no-button.png");
        }
        noPressed = false;
    }

    /**
     * Used when handleTouch receives a tile object directly, as replayTouches does. It submits
     * when that tile is the last selected one, is still on the board and the pointer is over a
     * tile.
     */
    private void checkWordSelection(LetterTile tile) {
        boolean shouldSubmit = false;
        boolean valid = false;
        if (!BoardScreen.selectedHashes.isEmpty()) {
            for (int i = 0; i < board.getTiles().size(); i++) {
                // valid means the given tile is both the newest selection entry and present in the
                // tile list.
                if (BoardScreen.selectedHashes.get(BoardScreen.selectedHashes.size() - 1).hashCode() == board.getTiles().get(i).hashCode() && board.getTiles().get(i).hashCode() == tile.hashCode()) {
                    valid = true;
                    break;
                }
            }
        }

        if (valid && isTouchOnTile()) {
            if (dragLocked) {
                dragLocked = false;
            }

            switch (touchAction) {
                case touchDragged:
                    shouldSubmit = true;
                    break;
                case touchDown:
                    // A tap submits only when the word equals the one stored at the previous
                    // check. Example: tapping C, A, T stores "CAT" after the tap on T; tapping T
                    // again leaves the selection unchanged, so the words match and the word is
                    // submitted.
                    shouldSubmit = selectedWord.equals(lastSubmittedWord);
                    break;
            }

            if (shouldSubmit && matchFound) {
                    submitWord(true, true);
            }
            // Stored after the check so the next tap compares against this word; an invalid
            // selection stores "", which updateSelectedWord sets.
            lastSubmittedWord = selectedWord;
        }
    }

    /**
     * Removes the selected tiles from the board, plays their bust animations, awards
     * the word and refills the columns.
     *
     * @param refillPending value stored in {@code BoardScreen.refillPending}
     * @param checkFire     {@code true} to check the fire tiles first and flag the new tiles accordingly
     */
    private synchronized void submitWord(boolean refillPending, boolean checkFire) {
        // synchronized on this controller, like the tick worker's pass and resetBoard, so no tile
        // is removed while another thread reads the tiles.
        soundManager.playWordComplete();
        board.nextReady = false;
        resolving = true;
        gameHud.setScrambleVisible(false);
        resolveCount = 0;
        // Clears the arrows and the last position before the tiles go, so the next selection
        // starts fresh.
        resetSelection();
        BoardScreen.renumberColumns();
        if (checkFire) {
            // Must run before the selected tiles are removed and before selectedHashes is cleared, because
            // it skips fire tiles whose hashes are still in the selection.
            fireRemaining = pointHintAtFireTile();
        }
        // A local builder, separate from the selectedWord field, collects the removed letters in
        // selection order for the info panel check.
        StringBuilder selectedWord = new StringBuilder();
        int prevStack = -1;
        boolean sameStack = true;
        boolean killFire = false;
        // The outer loop walks the selection in order, so the letters are appended in the order
        // the player chose them.
        for (int j = 0; j < BoardScreen.selectedHashes.size(); j++) {
            for (int i = 0; i < board.getTiles().size(); i++) {
                if (board.getTiles().get(i).hashCode() == BoardScreen.selectedHashes.get(j)) {
                    // sameStack stays true only while every selected tile shares the same getRow()
                    // value. One tile from a different stack clears it, and the bonus receives its
                    // negation.
                    if (prevStack != -1 && prevStack != board.getTiles().get(i).getRow()) {
                        sameStack = false;
                    }
                    prevStack = board.getTiles().get(i).getRow();
                    if (board.getTiles().get(i).tileType == "tile_fire") {
                        killFire = true;
                    }
                    selectedWord.append(board.getTiles().get(i).toString());
                    BustAnimation bustAnimation = new BustAnimation(board.getTiles().get(i).getX(), board.getTiles().get(i).getY(), board.getGame().getBatch());
                    bustAnimation.show();
                    BoardScreen.bustAnimations.add(bustAnimation);
                    if (board.getTiles().get(i).tileType == "tile_fire") {
                        // For a fire tile, BoardScreen.stopTiles is called with the tile's
                        // getRow() and one less than its getColumn(), before the tile is removed.
                        BoardScreen.stopTiles(board.getTiles().get(i).getRow(), board.getTiles().get(i).getColumn() - 1);
                    }
                    // The count of the tile's stack is lowered before removal; refillColumns later
                    // uses these counts.
                    BoardScreen.columnCounts[gameHud.getBoard().getTiles().get(i).getRow()]--;
                    board.getTiles().get(i).resetTile();
                    board.getTiles().remove(i);
                }
            }
        }
        if (killFire) {
            soundManager.playRedTileCleared();
        }
        // A match with the info panel's word (compared in upper case) marks that word found and
        // redraws the panel.
        if (selectedWord.toString().toUpperCase().equals(board.getInfoPanel().toString())) {
            board.getInfoPanel().markFound();
            board.getInfoPanel().refresh();
        }
        // The bonus gets true when the word spans more than one stack.
        board.awardWordBonus(!sameStack);
        updateScoreDisplay();
        BoardScreen.refillPending = refillPending;
        BoardScreen.refillColumns();
        board.flagTiles(true, checkFire);
        // The selection hashes are cleared only after refill and flagging, so those steps run
        // while the old selection is still recorded.
        BoardScreen.selectedHashes.clear();
        refreshSelectionText();
        // Forced false after refreshSelectionText, because that call re-validates the now empty
        // word and could set matchFound.
        matchFound = false;
    }

    /** Removes the direction arrow from every tile that shows one. */
    private void clearTileHighlights() {
        for (int i = 0; i < board.getTiles().size(); i++) {
            if (board.getTiles().get(i).isArrowVisible()) {
                board.getTiles().get(i).setArrow(LetterTile.Direction.NONE);
            }
        }
    }

    /**
     * Stops the tick worker and waits for it; join returns after the current sleep or pass, so no
     * pass runs after dispose clears the board reference.
     */
    private void stopThread() {
        try {
            threadRunning = false;
            tickThread.join();
            tickThread = null;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds or removes a tile from the active selection depending on whether it
     * is already selected, then updates the selection text and sound.
     */
    private boolean selectTile(int tileIndex, TouchAction touchEvent) {
        // Three cases: an unselected tile next to the last one is appended; an unselected tile
        // that is not next to it is handled only on touchDown; an already selected tile trims the
        // selection back to itself.
        boolean checkTile = false;
        if (!BoardScreen.selectedHashes.contains(gameHud.getBoard().getTiles().get(tileIndex).hashCode())) {
            int stack = board.getTiles().get(tileIndex).getRow();
            int level = board.getTiles().get(tileIndex).getColumn();

            // isAdjacent also returns true when nothing is selected (last position -1), so the
            // first tile always takes the adjacent branch.
            if (!isAdjacent(stack, level)) {
                if (touchEvent == TouchAction.touchDown) {
                    // The last position is moved to the new tile for a moment, so that isAdjacent
                    // in the backward search tests neighbours of the new tile rather than of the
                    // old end.
                    lastCol = stack;
                    lastRow = level;
                    checkTile = true;
                    outer:
                    for (int j = BoardScreen.selectedHashes.size() - 1; j >= 0; j--) {
                        for (int i = 0; i < board.getTiles().size(); i++) {
                            if (BoardScreen.selectedHashes.get(j) == board.getTiles().get(i).hashCode() && isAdjacent(board.getTiles().get(i).getRow(), board.getTiles().get(i).getColumn())) {
                                // The newest selected tile that neighbours the new one becomes the
                                // anchor. Example: selection A, B, C, D and a tap next to B trims
                                // C and D (deselectFrom(2)), sets the last position to B and
                                // appends the new tile with its arrow from B.
                                deselectFrom(j + 1, touchEvent);
                                lastCol = board.getTiles().get(i).getRow();
                                lastRow = board.getTiles().get(i).getColumn();
                                linkSelection(stack, level, tileIndex);
                                addToSelection(board.getTiles().get(tileIndex));
                                touchAction = touchEvent;
                                refreshSelectionText();
                                checkTile = false;
                                break outer;
                            }
                        }
                    }
                    // No selected tile neighbours the tapped one, so the old selection is dropped
                    // and the tapped tile starts a new one.
                    if (checkTile) {
                        touchAction = touchEvent;
                        clearSelection();
                        linkSelection(stack, level, tileIndex);
                        addToSelection(board.getTiles().get(tileIndex));
                        refreshSelectionText();
                    }
                }
            } else {
                // The arrow is set from the previous tile's position before addToSelection moves
                // lastCol and lastRow onto this tile.
                linkSelection(stack, level, tileIndex);
                checkTile = true;
                switch (touchEvent) {
                    case touchDragged:
                        // Dragging onto a tile cannot start a selection; with nothing selected,
                        // only a touchDown adds the first tile.
                        if (BoardScreen.selectedHashes.size() == 0) checkTile = false;
                        break;
                }

                if (checkTile) {
                    touchAction = touchEvent;
                    linkSelection(stack, level, tileIndex);
                    addToSelection(board.getTiles().get(tileIndex));
                    refreshSelectionText();
                }
            }
            touchAction = touchEvent;

        } else {
            switch (touchEvent) {
                case touchDown:
                    // Tapping the only selected tile, when not drag-locked, deselects it if its
                    // hovering flag is set and sets dragLocked; handleTouchUp clears the lock on
                    // release.
                    if (dragLocked || BoardScreen.selectedHashes.size() != 1) {
                        checkTile = true;
                    } else {
                        checkTile = true;
                        for (int i = 0; i < board.getTiles().size(); i++) {
                            for (int j = 0; j < BoardScreen.selectedHashes.size(); j++) {
                                if (board.getTiles().get(i).hashCode() == BoardScreen.selectedHashes.get(j) && board.getTiles().get(i).hovering) {
                                    deselectTile(board.getTiles().get(i));
                                    touchAction = touchEvent;
                                    refreshSelectionText();
                                    checkTile = false;
                                }
                            }
                        }
                        dragLocked = true;
                    }
                    break;
                default:
                    checkTile = true;
                    break;
            }
            if (checkTile) {
                // deselectIndex becomes the tile's position in the selection (0 if no entry
                // matches), and everything after it is removed. Example: selection A, B, C and a
                // drag back onto B gives index 1 and removes C.
                int deselectIndex = 0;
                for (int i = 0; i < BoardScreen.selectedHashes.size(); i++) {
                    if (BoardScreen.selectedHashes.get(i).hashCode() == gameHud.getBoard().getTiles().get(tileIndex).hashCode()) {
                        deselectIndex = i;
                    }
                }
                boolean deselected = deselectFrom(deselectIndex + 1, touchEvent);
                // The last position moves to the tile the selection was trimmed to, so the next
                // tile must neighbour it.
                lastCol = board.getTiles().get(tileIndex).getRow();
                lastRow = board.getTiles().get(tileIndex).getColumn();
                if (deselected) {
                    refreshSelectionText();
                }
            }
        }

        return false;
    }

    /**
     * Resets all game-wide state so the main menu can be displayed cleanly.
     */
    private void resetGame() {
        // Clears results, info, settled tiles and level first, then the state flags, and removes
        // every tile through resetBoard before the tutorial flag is reset.
        board.getResultPanel().reset();
        board.getResultPanel().resetTime();
        board.getResultPanel().clear();
        board.getInfoPanel().reset();
        BoardScreen.settledTiles.clear();
        BoardScreen.tileSwapActive = false;
        LevelDisplay.currentLevel = 1;
        // playing must be false again, or update would keep treating the round as being ended.
        playing = false;
        gameState = GameState.MAIN;
        gameHud.setOverlayActive(false);
        board.applyColorMode(BoardScreen.ColorMode.COLORED);
        menuHud.setPaused(true);
        gameHud.setVisible(false);
        acceptingInput = true;
        gameHud.setScrambleVisible(false);
        pendingTick = false;
        gameEnded = false;
        resetBoard();
        BoardScreen.tutorialDone = false;
    }

    public void goToMainMenu() {
        // Returns during a transition so that repeated taps do not start a second transition.
        if (screens.isTransitioning()) return;
        soundManager.playButtonClick("RETURN");
        screens.resetState();
        screens.startTransition(GameScreen.Transition.TO_MAIN);
    }

    /**
     * Records a raw touch event into the parallel {@code touchPoints} and
     * {@code touchCodes} lists.
     */
    public void recordTouch(int touchType) {
        // Down and drag events are kept only while both lists hold at most 10 entries (so up to
        // 11), but an up event is always appended. Example: with 11 entries stored, further drags
        // are dropped while the release is still recorded.
        if (touchPoints.size() <= 10 && touchCodes.size() <= 10 || touchType == upEvent) {
            Vector3 eventPoint = new Vector3();
            // The position comes from Gdx.input, not from the callback arguments, and is turned
            // into world coordinates by the camera's unproject.
            screens.getCamera().unproject(eventPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
            touchPoints.add(eventPoint);
            touchCodes.add(touchType);
        }
    }

    /**
     * Returns {@code true} if the current touch position falls inside any
     * tile's hit rectangle.
     */
    public boolean isTouchOnTile() {
        // Reads the live pointer position rather than a point passed in, so it reflects where the
        // finger is now.
        Vector3 point = new Vector3();
        screens.getCamera().unproject(point.set(Gdx.input.getX(), Gdx.input.getY(), 0));
        for (int i = 0; i < board.getTiles().size(); i++) {
            if (board.getTiles().get(i).getBoundingRectangle().contains(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the level-up continue button is tapped or back is pressed
     * while the level-up overlay is visible. Dismisses the overlay and
     * re-enables level tracking.
     */
    public void dismissLevelUp() {
        soundManager.playButtonClick("LEVEL UP RETURN");
        board.swapTexture(gameHud.getLevelUpContinueSprite(), "images//level-up-continue.png");
        gameHud.setLevelUpShown(false);
        screens.setOverlayActive(false);
        // Level checks are turned on again once the overlay is gone.
        ScoreView.levelCheckEnabled = true;
    }

    /**
     * Called when the NO button is released while a confirmation dialog is showing.
     * Dismisses the dialog and returns to the appropriate state.
     *
     * @param whichDialog the {@link GameState} that identifies which dialog triggered this call
     */
    public void cancelDialog(GameState whichDialog) {
        soundManager.playButtonClick("NO_2");
        board.swapTexture(screens.getNoSprite(), "images//option-no-button.png");
        screens.showDialog(false, null, whichDialog);
        // The exit dialog is opened from the main menu, so closing it returns to MAIN; every other
        // dialog returns to GAME.
        gameState = (whichDialog == GameState.EXIT_DIALOG) ? GameState.MAIN : GameState.GAME;
    }

    /**
     * Switches to the game state and, unless a fire check is pending, loads the saved
     * board or starts a fresh one.
     */
    public void startGame() {
        gameState = GameState.GAME;
        menuHud.setPaused(false);
        gameHud.setVisible(true);
        // fireRemaining is set by startNewGame and by the fire check in submitWord, and cleared
        // when game over is entered. While it is true, only the state and HUD change and the board
        // stays disabled.
        if(fireRemaining) return;
        boardEnabled = true;
        // columnsShifted is true when no saved board exists, which selects the fresh-board branch
        // below.
        BoardScreen.columnsShifted = !GamePrefs.isBlocksSave();
        // Restores the saved tiles only on the first start by this controller; column counts are
        // rebuilt and columns renumbered before the fire tiles are lit.
        if (GamePrefs.isBlocksSave() && firstLaunch) {
            BoardScreen.tiles = GamePrefs.loadTiles();
            BoardScreen.resetColumnCounts();
            BoardScreen.renumberColumns();
            board.igniteFireTiles();
            board.getInfoPanel().refresh();
            // When the saved mode flag is set, shuffleBoard(false) restarts the row fall with the
            // fire slots saved in GamePrefs.
            if (FlagHolder.enabled) shuffleBoard(false);
            resumedGame = true;
            GamePrefs.setBlocksSave(true);
            BoardScreen.requestFinish();
            if (screens.getGame().platform != null) {
                screens.getGame().platform.onGameStart();
            }
        } else if (BoardScreen.columnsShifted) {
            gameHud.setGreen(false);
            board.getInfoPanel().shuffleWordOrder();
            BoardScreen.shuffleArray(BoardScreen.shuffleOrder);
            BoardScreen.shuffleIndex = 0;
            BoardScreen.refillColumns();
            GamePrefs.saveTiles(BoardScreen.tiles);
            board.getInfoPanel().refresh();
            soundManager.playIntro();
            GamePrefs.setBlocksSave(true);
            if (screens.getGame().platform != null) {
                screens.getGame().platform.onGameStart();
            }
        }
        // With firstLaunch false, later calls whose save flag is set skip both branches and keep
        // the current board.
        firstLaunch = false;
        gameActive = true;
    }

    /**
     * Removes selected tiles from {@code startIndex} on from the selection list
     * and resets their arrows and highlights.
     */
    public boolean deselectFrom(int startIndex, TouchAction touchEvent) {
        // startIndex is one past the last entry to keep. If startIndex equals the selection size,
        // nothing is removed and false is returned.
        boolean deselected = false;

        for (int i = 0; i < board.getTiles().size(); i++) {
            for (int j = startIndex; j < BoardScreen.selectedHashes.size(); j++) {
                if (board.getTiles().get(i).hashCode() == BoardScreen.selectedHashes.get(j)) {
                    touchAction = touchEvent;
                    BoardScreen.selectedHashes.remove(j);
                    board.getTiles().get(i).setArrow(LetterTile.Direction.NONE);
                    setTileHighlight(board.getTiles().get(i), false);
                    deselected = true;
                }
            }
        }
        return deselected;
    }

    /**
     * Simulates a tap on the given tile by synthesising a {@code touchDown} at
     * the tile's centre and immediately submitting the resulting word.
     */
    public void selectTileByCenter(LetterTile hintTile) {
        Vector3 touchPoint = new Vector3();
        // The tile's centre is used as the touch point, so handleTouch's hit test finds this tile.
        touchPoint.set(hintTile.getX() + (hintTile.getWidth() / 2), hintTile.getY() + (hintTile.getHeight() / 2), 0);
        handleTouch(TouchAction.touchDown, null, touchPoint);
        // The word is submitted right away, without the fire check and with refillPending false,
        // whatever the tap did to the selection.
        submitWord(false, false);
    }

    /** Clears any in-progress button press state so held buttons don't stay visually pressed. */
    public void clearPendingPresses() {
        // Only the pause, end, return and shuffle presses are cleared, together with their
        // tooltip.
        if(pausePressed || endPressed || returnPressed || shufflePressed) {
            gameHud.showTooltip(null);
            pausePressed = false;
            endPressed = false;
            returnPressed = false;
            shufflePressed = false;
        }
    }

    /** Resumes gameplay from a PAUSE_DIALOG or COUNT_DIALOG, clearing overlay state. */
    public void resumeGame(GameState whichDialog) {
        soundManager.playButtonClick("RESUME");
        board.swapTexture(screens.getResumeSprite(), "images//option-resume-button.png");
        screens.showDialog(false, null, whichDialog);
        if (screens.hasExtraOverlay()) {
            screens.setExtraOverlay(false);
        }
        gameState = GameState.GAME;
        // resumeMusic receives true only when resuming from the pause dialog.
        soundManager.resumeMusic(whichDialog == GameState.PAUSE_DIALOG);
    }

    /** Resets all board and UI state so no stale visuals carry over into a new session. */
    public void resetGameState() {
        resetGame();
    }

    /** Finalises a game session: clears the tooltip, hides the HUD, and disables board interaction. */
    public void endGameSession() {
        gameHud.resetTooltip();
        gameHud.showTooltip(null);
        gameState = GameState.MAIN;
        gameHud.setVisible(false);
        menuHud.setPaused(true);
        // With boardEnabled false, the tick worker and all tile handling stop until startGame
        // enables them again.
        boardEnabled = false;
    }

    /**
     * Handles a {@code touchUp} at the given world position: triggers the buttons
     * pressed earlier and submits the selected word.
     *
     * @param touchPoint the unprojected world-space touch position
     */
    public void handleTouchUp(Vector3 touchPoint) {
        // The menu block and the HUD block are separate if statements, so one release can be
        // handled by both when the menu is paused and the HUD is visible.
        if (menuHud.isPaused()) {
            if (menuHud.getPlaySprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && playPressed) {
                // The play sprite's normal texture is restored whether or not the release counts,
                // so no pressed image stays on screen.
                board.swapTexture(menuHud.getPlaySprite(), "images//play.png");
                menuHud.startExiting();
                GamePrefs.incrementPlayCount();
            } else {
                board.swapTexture(menuHud.getPlaySprite(), "images//play.png");
            }
            playPressed = false;

            if (menuHud.getSpeakerSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && speakerPressed) {
                menuHud.highlightSprite(null);
                menuHud.toggleSpeaker();
                soundManager.playButtonClick("SPEAKER");
            } else {
                menuHud.highlightSprite(null);
            }
            speakerPressed = false;

            if (menuHud.getMusicSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && musicPressed) {
                menuHud.highlightSprite(null);
                menuHud.toggleMusic();
                musicPressed = false;
                soundManager.playButtonClick("MUSIC");
            } else {
                menuHud.highlightSprite(null);
                musicPressed = false;
            }
            // The no-ads action runs only if handleTouchDown set noAdsPressed, which requires ads
            // to be visible and enabled.
            if (menuHud.getNoAdsSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && noAdsPressed) {
                screens.getGame().platform.removeAds();
            }
            board.swapTexture(menuHud.getNoAdsSprite(), "images//noads.png");
            noAdsPressed = false;
            if (menuHud.getWebSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && webPressed) {
                board.swapTexture(menuHud.getWebSprite(), "images//web.png");
                screens.getGame().platform.openWeb();
            } else board.swapTexture(menuHud.getWebSprite(), "images//web.png");
            webPressed = false;

            if (menuHud.getTaSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && taPressed) {
                board.swapTexture(menuHud.getTaSprite(), "images//TA.png");
                screens.getGame().platform.openTa();
            } else board.swapTexture(menuHud.getTaSprite(), "images//TA.png");
            taPressed = false;
            // On the menu, only the exit dialog uses the YES and NO buttons.
            switch (gameState) {
                case EXIT_DIALOG:
                    handleDialogTouch(touchPoint, gameState);
                    break;
                default:
                    break;
            }

        }
        // gameHud.isVisible() gates all game-screen handling, and gameState then picks the
        // handler.
        if (gameHud.isVisible()) {
            switch (gameState) {
                case GAME:
                    if (gameActive) {
                        // Pause button
                        if (gameHud.getPauseSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                            if (pausePressed) {
                                soundManager.playButtonClick("PAUSE");
                                gameHud.showTooltip(null);
                                screens.showDialog(true, "images//option-pause.png", GameState.PAUSE_DIALOG);
                                pausePressed = false;
                            }
                        } else if (pausePressed) {
                            gameHud.showTooltip(null);
                            pausePressed = false;
                        }

                        // Releasing on the end button only clears endPressed; releasing elsewhere
                        // also hides the tooltip.
                        if (gameHud.getEndSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                            if (endPressed) {
                                endPressed = false;
                            }
                        } else if (endPressed) {
                            gameHud.showTooltip(null);
                            endPressed = false;
                        }

                        // Hammer
                        if (gameHud.getHammerSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && hammerPressed) {
                            board.swapTexture(gameHud.getHammerSprite(), "images//hammer.png");
                            if (hoverTile != null) {
                                // The hammer is placed a fifth of the tile width right of and a
                                // third of the tile width above the tile's corner.
                                gameHud.getHammerSprite().setPosition(hoverTile.getX() + hoverTile.getWidth() / 5,
                                        hoverTile.getY() + hoverTile.getWidth() / 3);
                                screens.getGame().platform.useHammer(hoverTile.tileType);
                            }else if(hoverTile == null && pressX == touchPoint.x && pressY == touchPoint.y){
                                screens.getGame().platform.showMessage("Drag the hammer to the tile.");
                            }else {
                                gameHud.updateHammerPosition();
                                clearHover();
                            }
                        } else {
                            gameHud.updateHammerPosition();
                            clearHover();
                            board.swapTexture(gameHud.getHammerSprite(), "images//hammer.png");
                        }
                        hammerPressed = false;

                        // Menu / return
                        if (gameHud.getReturnSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                            if (returnPressed) {
                                goToMainMenu();
                                returnPressed = false;
                            }
                        } else if (returnPressed) {
                            gameHud.showTooltip(null);
                            returnPressed = false;
                        }

                        // Reward button
                        if (gameHud.getGreenSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                            if (rewardPressed) {
                                board.swapTexture(gameHud.getGreenSprite(), "images//rewardable_green_tile.png");
                                // The reward ad is shown only with no game over pending, no
                                // pending check and a full board; otherwise the loading indicator
                                // is shown.
                                if (!board.isGameOverPending() && !BoardScreen.checkPending && BoardScreen.wasBoardFull()) {
                                    screens.getGame().platform.showRewardAd();
                                } else gameHud.setLoadingVisible(true);
                                rewardPressed = false;
                            }
                        } else if (rewardPressed) {
                            board.swapTexture(gameHud.getGreenSprite(), "images//rewardable_green_tile.png");
                            rewardPressed = false;
                        }
                    }
                    // Tile release: a word is considered only when the release falls on the newest
                    // selected tile.
                    if (boardEnabled && gameActive) {
                        boolean checkTile = false;

                        for (int i = 0; i < board.getTiles().size(); i++) {
                            if (!BoardScreen.selectedHashes.isEmpty()) {
                                if (BoardScreen.selectedHashes.get(BoardScreen.selectedHashes.size() - 1).hashCode() == board.getTiles().get(i).hashCode()) {
                                    if (board.getTiles().get(i).getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                                        checkTile = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Every release clears the lock set by a tap on the single selected tile.
                        if (dragLocked) {
                            dragLocked = false;
                        }
                        if (checkTile && isTouchOnTile()) {
                            boolean shouldSubmit = false;
                            // A drag that ends on the last tile submits at once when matchFound; a
                            // tap submits only on the repeat of the same word. Example: dragging
                            // C, A, T and lifting on T submits "CAT".
                            switch (touchAction) {
                                case touchDown:
                                    shouldSubmit = selectedWord.equals(lastSubmittedWord);
                                    break;
                                default:
                                    shouldSubmit = true;
                                    break;
                            }

                            if (shouldSubmit && matchFound) {
                                // The selection is saved as released before submitWord removes it.
                                GamePrefs.saveBlockSelection(true);
                                submitWord(true, true);
                            }
                            lastSubmittedWord = selectedWord;
                        }
                        // Word submission button
                        if (gameHud.getFrameSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                            if (framePressed) {
                                board.swapTexture(gameHud.getFrameSprite(), BookwormGame.config.getFrameTexture());
                                // The frame button submits a valid word and plays the buzzer for a
                                // non-word; with nothing selected it stays silent.
                                if (matchFound) {
                                    GamePrefs.saveBlockSelection(true);
                                    submitWord(true, true);
                                } else if (!BoardScreen.selectedHashes.isEmpty()) soundManager.playBuzzer();
                                framePressed = false;
                            }
                        } else if (framePressed) {
                            board.swapTexture(gameHud.getFrameSprite(), BookwormGame.config.getFrameTexture());
                            framePressed = false;
                        }

                        // Shuffle button
                        if (BoardScreen.wasBoardFull() && gameHud.getScrambleSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && shufflePressed) {
                            soundManager.playButtonClick("SHUFFLE");
                            gameHud.showTooltip(null);
                            screens.showDialog(true, "images//option-scramble.png", GameState.SCRAMBLE_DIALOG);
                            shufflePressed = false;
                        } else if (shufflePressed) {
                            gameHud.showTooltip(null);
                            shufflePressed = false;
                        }

                        // Level bonus
                        if (board.getStatsTracker().getBounds().contains(touchPoint.x, touchPoint.y)) {
                            // A release on the level display turns the board's bonus on only if
                            // the press also started there.
                            if (levelButtonPressed) {
                                soundManager.playButtonClick("LEVEL");
                                board.setBonusActive(true);
                            }
                        }
                        levelButtonPressed = false;

                    }
                    break;
                case LEVEL_UP_DIALOG:
                    // The continue button works only when the press started on it, which
                    // handleTouchDown allows only while the button is visible.
                    if (gameHud.getLevelUpContinueSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && levelUpPressed) {
                        dismissLevelUp();
                    } else board.swapTexture(gameHud.getLevelUpContinueSprite(), "images//level-up-continue.png");
                    levelUpPressed = false;
                    break;
                case SCRAMBLE_DIALOG:
                case END_DIALOG:
                case COUNT_DIALOG:
                case PAUSE_DIALOG:
                    handleDialogTouch(touchPoint, gameState);
                    break;
                case GAME_OVER:
                    // A transition already running blocks the home action, but the flag is still
                    // cleared.
                    if (gameHud.getHomeSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && homePressed) {
                        if (!screens.isTransitioning()) {
                            soundManager.playButtonClick("GO RETURN");
                            board.swapTexture(gameHud.getHomeSprite(), "images//return-home.png");
                            screens.startTransition(GameScreen.Transition.TO_MAIN_FR_GO);
                        }
                    } else board.swapTexture(gameHud.getHomeSprite(), "images//return-home.png");
                    homePressed = false;
                    break;
            }
        }
    }

    /**
     * Replays the tile selection that was stored in {@link GamePrefs} from a
     * previous session and submits it if it was released automatically.
     */
    public void replayTouches() {
        // Replays the saved hashes as touchDown events in their saved order, each matched against
        // the loaded tiles by hashCode, so the selection and its arrows are rebuilt as on a tap.
        if (GamePrefs.getBlockSelectedLength() > 0) {
            List<Integer> hashes = GamePrefs.getBlockSelectedHashes();
            for (int i = 0; i < hashes.size(); i++) {
                for (int j = 0; j < BoardScreen.tiles.size(); j++) {
                    if (hashes.get(i) == BoardScreen.tiles.get(j).hashCode()) {
                        handleTouch(TouchAction.touchDown, BoardScreen.tiles.get(j), null);
                    }
                }
            }

            // Auto submit returns without setting rewardChecked.
            if (GamePrefs.isAutoBlockTouchUp()) {
                submitWord(true, true);
                return;
            } else if (rewardChecked){
                    return;
                }
        }else if(!rewardChecked){}else return;
        rewardChecked = true;
    }

    /**
     * Handles a {@code touchDown} at the given world position: marks the pressed
     * buttons and starts tile selection.
     *
     * @param touchPoint the unprojected world-space touch position
     */
    public void handleTouchDown(Vector3 touchPoint) {
        // On a paused menu, MAIN marks the menu buttons and EXIT_DIALOG the YES and NO buttons;
        // the game-screen block below runs on its own.
        if (menuHud.isPaused()) {
            switch (gameState) {
                case MAIN:
                    if (menuHud.getPlaySprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        board.swapTexture(menuHud.getPlaySprite(), "images//press-buttons//play-press.png");
                        playPressed = true;
                    }
                    if (menuHud.getSpeakerSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        menuHud.highlightSprite(menuHud.getSpeakerSprite());
                        speakerPressed = true;
                    }
                    if (menuHud.getMusicSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        menuHud.highlightSprite(menuHud.getMusicSprite());
                        musicPressed = true;
                    }

                    // No-ads can be pressed only while the button is shown and the platform
                    // reports ads enabled.
                    if (menuHud.getNoAdsSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) &&
                            menuHud.isAdsVisible() && screens.getGame().platform.isAdsEnabled()) {
                        board.swapTexture(menuHud.getNoAdsSprite(), "images//press-buttons//noads-press.png");
                        noAdsPressed = true;
                    }
                    if ((screens.getGame().platform != null) && menuHud.getWebSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        board.swapTexture(menuHud.getWebSprite(), "images//press-buttons//web-press.png");
                        webPressed = true;
                    }
                    if ((screens.getGame().platform != null) && menuHud.getTaSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && MainMenu.showExtra
                            && menuHud.isAdsVisible() && screens.getGame().platform.isAdsEnabled()) {
                        board.swapTexture(menuHud.getTaSprite(), "images//press-buttons//TA-press.png");
                        taPressed = true;
                    }
                    break;
                case EXIT_DIALOG:
                    if (screens.getYesSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        board.swapTexture(screens.getYesSprite(), "images//press-buttons//option-yes-button-press.png");
                        yesPressed = true;
                    }
                    if (screens.getNoSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        board.swapTexture(screens.getNoSprite(), "images//press-buttons//option-no-button-press.png");
                        noPressed = true;
                    }

                    break;
                default:
                    break;
            }
        }
        // Game-screen presses are ignored while the HUD is hidden or a screen transition runs.
        if (!gameHud.isVisible() || screens.isTransitioning()) return;
        switch (gameState) {
            case PAUSE_DIALOG:
            case COUNT_DIALOG:
                if (screens.getResumeSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                    board.swapTexture(screens.getResumeSprite(), "images//press-buttons//option-resume-button-press.png");
                    resumePressed = true;
                }
                break;

            case SCRAMBLE_DIALOG:
            case END_DIALOG:
            case EXIT_DIALOG:
                if (screens.getYesSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                    board.swapTexture(screens.getYesSprite(), "images//press-buttons//option-yes-button-press.png");
                    yesPressed = true;
                }
                if (screens.getNoSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                    board.swapTexture(screens.getNoSprite(), "images//press-buttons//option-no-button-press.png");
                    noPressed = true;
                }
                break;

            case GAME_OVER:
                if (gameHud.getHomeSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                    board.swapTexture(gameHud.getHomeSprite(), "images//press-buttons//return-home-press.png");
                    homePressed = true;
                }
                break;

            case LEVEL_UP_DIALOG:
                if (gameHud.getLevelUpContinueSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)
                        && gameHud.isContinueVisible()) {
                    board.swapTexture(gameHud.getLevelUpContinueSprite(), "images//press-buttons//level-up-continue-press.png");
                    levelUpPressed = true;
                }
                break;

            case GAME:
                if (gameActive) {
                    if (gameHud.getPauseSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        gameHud.showTooltip(gameHud.getPauseSprite());
                        pausePressed = true;
                    }
                    if (gameHud.getEndSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        endPressed = true;
                    }
                    if (gameHud.getReturnSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        gameHud.showTooltip(gameHud.getReturnSprite());
                        returnPressed = true;
                    }

                    // The hammer can be picked up only with the board enabled, nothing selected,
                    // the HUD ready and no column falling. The press point is stored so
                    // handleTouchUp can tell a tap from a drag.
                    if (boardEnabled && gameHud.getHammerSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && BoardScreen.selectedHashes.isEmpty() && (gameHud.isReady()) && !BoardScreen.columnFalling) {
                        pressX = touchPoint.x;
                        pressY = touchPoint.y;
                        board.swapTexture(gameHud.getHammerSprite(), "images//press-buttons//hammer-press.png");
                        hammerPressed = true;
                    }
                    if (gameHud.getGreenSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && gameHud.isGreen()) {
                        board.swapTexture(gameHud.getGreenSprite(), "images//press-buttons//rewardable_green_tile-press.png");
                        rewardPressed = true;
                    }
                }
                if (boardEnabled && gameActive) {
                    if (board.getStatsTracker().getBounds().contains(touchPoint.x, touchPoint.y)) {
                        levelButtonPressed = true;
                    }
                    // When the game config defines left or right areas, a touch inside them
                    // neither presses the frame nor selects a tile.
                    boolean leftRectTouched = BookwormGame.config.hasLeftRect() ? gameHud.getLeftRectSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) : false;
                    boolean rightRectTouched = BookwormGame.config.hasRightRect() ? gameHud.getRightRectSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) : false;
                    if (gameHud.getFrameSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y) && !leftRectTouched) {
                        board.swapTexture(gameHud.getFrameSprite(), BookwormGame.config.getFramePressTexture());
                        framePressed = true;
                    }

                    // The scramble press needs board.isNextReady(), which submitWord and the
                    // dialog handlers reset to false.
                    if (board.isNextReady() && gameHud.getScrambleSprite().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                        gameHud.showTooltip(gameHud.getScrambleSprite());
                        shufflePressed = true;
                    }

                    // Tile selection starts only when the touch is over a tile, away from the side
                    // areas, not while the hammer is held or hovering, and with no HUD transition
                    // running.
                    if (isTouchOnTile() && !leftRectTouched && !rightRectTouched && !hammerPressed && hoverTile == null && gameHud.getTransition() == null) {
                        handleTouch(TouchAction.touchDown, null, touchPoint);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles a {@code touchDragged} event while any drag is in progress.
     *
     * @param touchPoint the unprojected world-space touch position
     */
    public void handleDrag(Vector3 touchPoint) {
        // Selection dragging needs the GAME state, a visible HUD, an enabled board, the pointer
        // over a tile and no screen transition.
        if (gameState == GameState.GAME
                && gameHud.isVisible() && boardEnabled && isTouchOnTile() && !(screens.isTransitioning())) {
            handleTouch(TouchAction.touchDragged, null, touchPoint);
        }
        if (hammerPressed) {
            // The hammer follows the finger with a fixed offset. Example: a sprite width of 1.0
            // puts its left edge 0.85 left of the touch x.
            gameHud.getHammerSprite().setPosition(touchPoint.x - (gameHud.getHammerSprite().getWidth() - 0.15f), touchPoint.y - (gameHud.getHammerSprite().getHeight() - 0.15f));
            boolean hover = false;
            for (int i = 0; i < board.getTiles().size(); i++) {
                if (board.getTiles().get(i).getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                    hover = true;
                    // Tints are changed only when the hovered tile changes: the new tile gets the
                    // hover tint and the previous one is reverted.
                    if (board.getTiles().get(i) != hoverTile) {
                        board.getTiles().get(i).setTileType(board.getTiles().get(i).tileType, true);
                        if (hoverTile != null) hoverTile.setTileType(hoverTile.tileType, false);
                        hoverTile = board.getTiles().get(i);
                    }
                    break;
                }
            }
            // Dragging off every tile removes the tint and forgets the hover tile, so a release
            // there counts as a miss.
            if (!hover && hoverTile != null) {
                hoverTile.setTileType(hoverTile.tileType, false);
                hoverTile = null;
            }
        }
    }

    /**
     * Rebuilds the selected word from the selected tiles, styles the message label
     * after the most valuable tile type, checks the word and plays the matching cue.
     */
    public void updateSelectedWord() {
        // gameTiles is indexed like the selection, so entry i is the tile of selection entry i.
        LetterTile[] gameTiles = new LetterTile[BoardScreen.selectedHashes.size()];
        StringBuilder selectedWord = new StringBuilder();
        boolean hasDiamond = false;
        boolean hasSapphire = false;
        boolean hasGreen = false;
        boolean hasGold = false;
        boolean hasFire = false;
        boolean glow = false;

        for (int i = 0; i < BoardScreen.selectedHashes.size(); i++) {
            for (int j = 0; j < board.getTiles().size(); j++) {
                if (BoardScreen.selectedHashes.get(i) == board.getTiles().get(j).hashCode()) {
                    // In this else-if chain a tile can set at most one flag, and only a type not
                    // yet seen.
                    if (!hasDiamond && board.getTiles().get(j).tileType == "tile_diamond") {
                        hasDiamond = true;
                    } else if (!hasSapphire && board.getTiles().get(j).tileType == "tile_sapphire") {
                        hasSapphire = true;
                    } else if (!hasGold && board.getTiles().get(j).tileType == "tile_gold") {
                        hasGold = true;
                    } else if (!hasGreen && board.getTiles().get(j).tileType == "tile_green") {
                        hasGreen = true;
                    } else if (!hasFire && board.getTiles().get(j).tileType == "tile_fire") {
                        hasFire = true;
                    }
                    selectedWord.append(board.getTiles().get(j).toString());
                    gameTiles[i] = board.getTiles().get(j);
                }
            }
        }
        // The style is picked in priority order diamond, sapphire, gold, green, then fire; all but
        // fire also make the cue glow. Example: a gold and a fire tile give "tile_gold" with glow.
        String tileStyle = "tile";
        if (hasDiamond) {
            tileStyle = "tile_diamond";
            glow = true;
        } else if (hasSapphire) {
            tileStyle = "tile_sapphire";
            glow = true;
        } else if (hasGold) {
            tileStyle = "tile_gold";
            glow = true;
        } else if (hasGreen) {
            tileStyle = "tile_green";
            glow = true;
        } else if (hasFire) tileStyle = "tile_fire";

        board.getMessageLabel().setTileStyle(tileStyle);

        // The boolean result from board.submitWord decides matchFound and whether the field keeps
        // the word or becomes "".
        if (board.submitWord(selectedWord.toString(), gameTiles)) {
            this.selectedWord = selectedWord.toString();
            if (glow) {
                soundManager.playGlow();
            } else {
                soundManager.playNextSelect();
            }
            matchFound = true;
        } else {
            soundManager.playNextSelect();
            // On a miss the stored word becomes "", so a later repeat-tap check compares against
            // "".
            selectedWord = new StringBuilder();
            selectedWord.append("");
            this.selectedWord = selectedWord.toString();
            matchFound = false;
        }
    }

    /**
     * Highlights or un-highlights a tile based on its tile type.
     *
     * @param tile  the tile to update
     * @param isSelected {@code true} to apply the selected (highlighted) texture
     */
    public void setTileHighlight(LetterTile tile, boolean isSelected) {
        // Reapplies the tile's own type with the selected flag. A type not listed here is left
        // unchanged.
        switch (tile.tileType) {
            case "tile":
                tile.setTileType("tile", isSelected);
                break;
            case "tile_green":
                tile.setTileType("tile_green", isSelected);
                break;
            case "tile_diamond":
                tile.setTileType("tile_diamond", isSelected);
                break;
            case "tile_fire":
                tile.setTileType("tile_fire", isSelected);
                break;
            case "tile_gold":
                tile.setTileType("tile_gold", isSelected);
                break;
            case "tile_sapphire":
                tile.setTileType("tile_sapphire", isSelected);
                break;
        }
    }

    /**
     * Clears the selection and lets the board rows fall again.
     *
     * <p>When {@code canShuffle} is {@code true}, fire slots are chosen at random among
     * the five spawn slots not already holding a fire tile, limited by {@link #freeTiles};
     * nothing happens if all five already hold one. Otherwise the fire slots saved in
     * {@link GamePrefs} are used.</p>
     *
     * @param canShuffle {@code true} to pick new fire slots
     */
    public void shuffleBoard(boolean canShuffle) {
        int[] indexes = new int[5];
        int[] slots = new int[5];
        boolean startFall = true;

        int freeSlots = 0;
        if (canShuffle) {
                // Same gate as canSpawnFire. If any fire tile is in column 0 or seven or more fire
                // tiles exist, indexes stays all zero and the rows still fall, with no fire slots.
                boolean columnZeroClear = true;
                int fireCount = 0;
                for (int i = 0; i < board.getTiles().size(); i++) {
                    if (board.getTiles().get(i).tileType == "tile_fire") {
                        fireCount++;
                        if (board.getTiles().get(i).getColumn() == 0 && columnZeroClear) {
                            columnZeroClear = false;
                        }
                    }
                }
                if (columnZeroClear && fireCount < 7) {
                    int occupiedSlots = 0;
                    for (int i = 0; i < board.getTiles().size(); i++) {
                        if (board.getTiles().get(i).tileType == "tile_fire") {
                            // The five spawn slots are fixed cells, by getRow() then getColumn():
                            // 0 at (0, 4), 1 at (1, 5), 2 at (2, 4), 3 at (3, 5) and 4 at (4, 4).
                            // A fire tile on one of them marks that slot as taken.
                            if (board.getTiles().get(i).getRow() == 0 && board.getTiles().get(i).getColumn() == 4) {
                                slots[0] = -1;
                            } else if (board.getTiles().get(i).getRow() == 1 && board.getTiles().get(i).getColumn() == 5) {
                                slots[1] = -1;
                            } else if (board.getTiles().get(i).getRow() == 2 && board.getTiles().get(i).getColumn() == 4) {
                                slots[2] = -1;
                            } else if (board.getTiles().get(i).getRow() == 3 && board.getTiles().get(i).getColumn() == 5) {
                                slots[3] = -1;
                            } else if (board.getTiles().get(i).getRow() == 4 && board.getTiles().get(i).getColumn() == 4) {
                                slots[4] = -1;
                            } else continue;
                            occupiedSlots++;
                        }
                    }
                    if (occupiedSlots == 5) {
                        // With all five slots taken, startFall stays false and the method returns
                        // without clearing the selection or starting the fall.
                        startFall = false;
                    } else {
                        // Example: two slots occupied gives freeSlots 3, and fill lists the three
                        // free slot numbers. With freeTiles 1, shuffled holds one 1 among three
                        // entries, so one random free slot is marked.
                        freeSlots = 5 - occupiedSlots;
                        int[] fill = new int[freeSlots];
                        int fillCount = 0;
                        for (int i = 0; i < slots.length; i++) {
                            if (slots[i] != -1) {
                                fill[fillCount] = i;
                                fillCount++;
                            }
                        }
                        int[] shuffled = new int[freeSlots];
                        // At most freeTiles slots get a 1. When freeTiles is at least freeSlots,
                        // every free slot is marked.
                        int marksLeft = freeTiles;
                        for (int i = 0; i < freeSlots; i++) {
                            if (marksLeft != 0) {
                                shuffled[i] = 1;
                                marksLeft--;
                            }
                        }
                        // Shuffling the 1s and 0s picks which free slots get fire; the next loop
                        // maps each position back to its slot number through fill.
                        BoardScreen.shuffleArray(shuffled);
                        for (int i = 0; i < freeSlots; i++) {
                            if (shuffled[i] == 1) indexes[fill[i]] = 1;
                        }
                    }
                }
                }
        if (startFall) {
            // deselectAll also clears the saved selection flag in GamePrefs before the new fall.
            deselectAll();
            if (canShuffle) {
                // New fire slots go to FlagHolder.enableMode; a replay instead reuses the fire
                // indexes saved in GamePrefs.
                FlagHolder.enableMode(indexes);
            } else {
                indexes = GamePrefs.getFireIndexes();
            }
            board.getMessageLabel().setText("");
            matchFound = false;
            board.startRowFall(true, indexes);
        }
    }

    /**
     * Sets the arrow on the tile at index {@code tileIndex}, pointing from the tile at
     * {@link #lastCol}/{@link #lastRow} towards it.
     *
     * @param stack     the getRow() of the incoming tile
     * @param level     the getColumn() of the incoming tile
     * @param tileIndex index of the incoming tile in the pool
     */
    public void linkSelection(int stack, int level, int tileIndex) {

        // The grid is hex-like: a tile links to the same stack one level up or down, and to a side
        // stack at the same level or one level off. For an even lastCol the side neighbour is at
        // level or level plus one; for an odd lastCol it is at level or level minus one.
        if (lastCol != -1 && lastRow != -1) {
            if (lastCol == stack) {
                if ((lastRow + 1) == level) {
                    board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.NORTH);
                } else if ((lastRow - 1) == level) {
                    board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.SOUTH);
                } else return;
            } else if (lastCol % 2 == 0) {
                // Example: last at stack 2, level 3 and the new tile at stack 3, level 4 gives
                // NORTH_EAST; at stack 3, level 3 it gives SOUTH_EAST.
                if ((lastCol + 1) == stack) {
                    if ((lastRow + 1) == level) {
                        board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.NORTH_EAST);
                    } else if ((lastRow) == level) {
                        board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.SOUTH_EAST);
                    } else return;
                } else if ((lastCol - 1) == stack) {
                    if ((lastRow + 1) == level) {
                        board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.NORTH_WEST);
                    } else if ((lastRow) == level) {
                        board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.SOUTH_WEST);
                    } else return;
                } else return;
            } else {
                // Example: last at stack 3, level 3 and the new tile at stack 4, level 2 gives
                // SOUTH_EAST; at stack 4, level 3 it gives NORTH_EAST.
                if ((lastCol + 1) == stack) {
                    if ((lastRow - 1) == level) {
                        board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.SOUTH_EAST);
                    } else if ((lastRow) == level) {
                        board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.NORTH_EAST);
                    } else return;
                } else if ((lastCol - 1) == stack) {
                    if ((lastRow - 1) == level) {
                        board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.SOUTH_WEST);
                    } else if ((lastRow) == level) {
                        board.getTiles().get(tileIndex).setArrow(LetterTile.Direction.NORTH_WEST);
                    } else return;
                } else return;
            }
        }
    }

    /**
     * Clears {@link #selectionText}, appends the letter of every currently
     * selected tile, and updates the on-screen message label.
     */
    public synchronized void refreshSelectionText() {
        // synchronized, and rebuilt from the selection hashes each time, so removed or trimmed
        // tiles never leave letters behind.
        selectionText.replace(0, selectionText.length(), "");
        for (int i = 0; i < BoardScreen.selectedHashes.size(); i++) {
            for (int j = 0; j < board.getTiles().size(); j++) {
                if (BoardScreen.selectedHashes.get(i) == board.getTiles().get(j).hashCode()) {
                    selectionText.append(board.getTiles().get(j));
                }
            }
        }
        board.getMessageLabel().setText(selectionText.toString());
        // Each refresh re-validates the word, so matchFound and selectedWord always follow the
        // current selection.
        updateSelectedWord();
    }

    /**
     * Starts the hammer transition on the given tile, or on the current hover tile
     * when {@code tile} is {@code null}, and stores its hash in {@link GamePrefs}.
     *
     * @param tile the tile under the hammer at release, or {@code null}
     */
    public void releaseHover(LetterTile tile) {
        if (tile != null) {
            hoverTile = tile;
        }
        if (hoverTile != null) {
            gameHud.startTransition(hoverTile);
            // The HUD is marked not ready, which blocks a new hammer press in handleTouchDown
            // until it is ready again.
            gameHud.setReady(false);
            // The hammered tile's hash is stored in GamePrefs before the hover reference is
            // cleared.
            GamePrefs.setBreakBlockHash(hoverTile.hashCode());
            hoverTile = null;
        }
    }

    /**
     * Appends the tile's hash, highlights it and makes it the last position; lastCol takes
     * getRow() and lastRow getColumn(), the order isAdjacent expects.
     */
    public void addToSelection(LetterTile tile) {
        BoardScreen.selectedHashes.add(tile.hashCode());
        setTileHighlight(tile, true);
        lastCol = tile.getRow();
        lastRow = tile.getColumn();
    }

    /**
     * Returns {@code true} if no fire tile is in column 0, there are fewer than seven
     * fire tiles, and at least one of the five fire spawn slots holds no fire tile.
     */
    public boolean canSpawnFire() {
        // Uses the same column-0, seven-tile and spawn-slot test as shuffleBoard but only counts.
        // Example: fire tiles at (1, 5) and (3, 5) with none in column 0 give two occupied slots,
        // so the result is true.
        int fireCount = 0;
        boolean columnZeroClear = true;
        boolean canSpawn = false;

        for (int i = 0; i < board.getTiles().size(); i++) {
            if (board.getTiles().get(i).tileType == "tile_fire") {
                fireCount++;
                if (board.getTiles().get(i).getColumn() == 0 && columnZeroClear) {
                    columnZeroClear = false;
                }
            }
        }

        if (columnZeroClear && fireCount < 7) {
            int occupiedSlots = 0;
            for (int i = 0; i < board.getTiles().size(); i++) {
                if (board.getTiles().get(i).tileType == "tile_fire") {
                    if (board.getTiles().get(i).getRow() == 0 && board.getTiles().get(i).getColumn() == 4) {
                        occupiedSlots++;
                    } else if (board.getTiles().get(i).getRow() == 1 && board.getTiles().get(i).getColumn() == 5) {
                        occupiedSlots++;
                    } else if (board.getTiles().get(i).getRow() == 2 && board.getTiles().get(i).getColumn() == 4) {
                        occupiedSlots++;
                    } else if (board.getTiles().get(i).getRow() == 3 && board.getTiles().get(i).getColumn() == 5) {
                        occupiedSlots++;
                    } else if (board.getTiles().get(i).getRow() == 4 && board.getTiles().get(i).getColumn() == 4) {
                        occupiedSlots++;
                    }
                }
            }
            if (occupiedSlots != 5) {
                canSpawn = true;
            }
        }

        return canSpawn;
    }

    /**
     * Per-frame game-over detection. Once the round is over (or was ended from the end
     * dialog, after 0.3 seconds) the game-over state is entered. Otherwise, when
     * {@link #replayRequested} is set and the hint is not yet visible, the bust
     * effects are hidden and the hint sprite is reset.
     */
    public void update(float deltaTime) {
        // The check runs only while playing, which startNewGame sets, and then only if either the
        // round was ended from the dialog, or the board is full with input accepted in the GAME
        // state and no transition running.
        if ((((BoardScreen.wasBoardFull() && acceptingInput))
                && gameState == GameState.GAME && !(screens.isTransitioning())
                || gameEnded) && playing) {

            // A natural end also needs the tutorial done and no column falling or cascade pending.
            boolean isEnd = gameEnded || (BoardScreen.tutorialDone && !BoardScreen.columnFalling
                    && !BoardScreen.cascadeNeeded);
            if (isEnd) {
                if (gameEnded) {
                    // The 0.3-second delay applies only to a dialog end. Example: at 60 frames per
                    // second each delta is about 0.0167, so about 18 frames pass before game over.
                    gameOverTimer += deltaTime;
                }

                if (!gameEnded || gameOverTimer >= 0.3f) {
                    gameState = GameState.GAME_OVER;
                    screens.getGameplay().setOverlayActive(true);
                    fireRemaining = false;
                    // acceptingInput false stops the natural-end path from firing again, and the
                    // timer is reset for the next round.
                    acceptingInput = false;
                    gameOverTimer = 0;
                }
            } else if (replayRequested && !BoardScreen.hintVisible) {
                for (int j = 0; j < board.getTiles().size(); j++) {
                    if (board.getTiles().get(j).isBustVisible()) {
                        board.getTiles().get(j).setBustVisible(false);
                    }
                }
                soundManager.playGameOver();
                board.resetHintSprite();
                BoardScreen.hintVisible = true;
            }
        }
    }

    /** Dispatches the pending key-down event on the next game frame. */
    public void handleKeyPress() {
        // Only the BACK key is handled. Any other pending key is dropped when keyPressed is
        // cleared.
        if (keyPressed) {
            if (pendingKey == Input.Keys.BACK) {
                // In play (no round being ended), BACK goes to the main menu like the return
                // button. startEntering runs even when a transition blocks the new one.
                if (gameState == GameState.GAME && !playing) {
                    if (!menuHud.isExiting()) {
                        if (!screens.isTransitioning()) {
                            soundManager.playButtonClick("RETURN");
                            screens.resetState();
                            screens.startTransition(GameScreen.Transition.TO_MAIN);
                        }
                        menuHud.startEntering();
                    }
                } else if (gameState == GameState.GAME_OVER) {
                    if (!screens.isTransitioning()) {
                        soundManager.playButtonClick("GO RETURN");
                        screens.startTransition(GameScreen.Transition.TO_MAIN_FR_GO);
                    }
                } else if (gameState == GameState.MAIN) {
                    if (!menuHud.isExiting() && !screens.isTransitioning()) {
                        // On the main menu, BACK opens the exit confirmation dialog unless the
                        // menu is exiting or a transition runs.
                        gameState = GameState.EXIT_DIALOG;
                        screens.showDialog(true, "images//option-exit.png", gameState);
                    }
                } else if (gameState == GameState.PAUSE_DIALOG || gameState == GameState.COUNT_DIALOG) {
                    resumeGame(gameState);
                } else if (gameState == GameState.END_DIALOG || gameState == GameState.SCRAMBLE_DIALOG || gameState == GameState.EXIT_DIALOG) {
                    cancelDialog(gameState);
                } else if (gameState == GameState.LEVEL_UP_DIALOG) {
                    dismissLevelUp();
                }
            }
            keyPressed = false;
        }
    }

    /**
     * Returns {@code true} if the tile at the given grid coordinates is
     * hex-adjacent to the most recently selected tile, or if no tile is selected.
     */
    public boolean isAdjacent(int stack, int level) {
        // With no last tile, any position counts as adjacent, which lets a tap start a selection
        // anywhere.
        if (lastCol == -1 || lastRow == -1) return true;

        if (lastCol == stack) {
            if ((lastRow + 1) == level) {
                return true;
            } else if ((lastRow - 1) == level) {
                return true;
            }
        } else if (lastCol % 2 == 0) {
            // Example: last at (2, 3), an even stack, gives side neighbours at levels 3 and 4 of
            // stacks 1 and 3, plus levels 2 and 4 of stack 2.
            if ((lastCol + 1) == stack) {
                if ((lastRow + 1) == level) {
                    return true;
                } else if ((lastRow) == level) {
                    return true;
                }
            } else if ((lastCol - 1) == stack) {
                if ((lastRow + 1) == level) {
                    return true;
                } else if ((lastRow) == level) {
                    return true;
                }
            }
        } else {
            // Example: last at (3, 3), an odd stack, gives side neighbours at levels 2 and 3 of
            // stacks 2 and 4.
            if ((lastCol + 1) == stack) {
                if ((lastRow - 1) == level) {
                    return true;
                } else if ((lastRow) == level) {
                    return true;
                }
            } else if ((lastCol - 1) == stack) {
                if ((lastRow - 1) == level) {
                    return true;
                } else if ((lastRow) == level) {
                    return true;
                }
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // InputProcessor
    // -------------------------------------------------------------------------

    @Override
    public boolean keyDown(int keycode) {
        // Only the first key is kept until handleKeyPress runs, and only while the screen accepts
        // input. Returning false leaves the event for other processors.
        if(!keyPressed) {
            if (screens.isInputActive()) {
                pendingKey = keycode;
                keyPressed = true;
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only records the event; the screen coordinates passed in are not used, since recordTouch
        // reads the live pointer.
        recordTouch(downEvent);
        return false;
    }

    public void clearSelection() {
        // Unlike deselectAll, this leaves the saved selection flag in GamePrefs unchanged and
        // resets the last position so the next tile starts a new chain.
        for (int i = 0; i < board.getTiles().size(); i++) {
            for (int j = 0; j < BoardScreen.selectedHashes.size(); j++) {
                if (BoardScreen.selectedHashes.get(j) == board.getTiles().get(i).hashCode()) {
                    board.getTiles().get(i).setArrow(LetterTile.Direction.NONE);
                    setTileHighlight(board.getTiles().get(i), false);
                }
            }
        }
        BoardScreen.selectedHashes.clear();
        lastCol = -1;
        lastRow = -1;
    }

    /** Removes every tile from the board and resets the tile type chances. */
    public synchronized void resetBoard() {
        // Puts every tile's hash into the selection so the same remove loop as submitWord can take
        // all tiles off the board; synchronized with the tick worker.
        BoardScreen.selectedHashes.clear();
        for (int i = 0; i < board.getTiles().size(); i++) {
            BoardScreen.selectedHashes.add(board.getTiles().get(i).hashCode());
        }

        lastCol = -1;
        lastRow = -1;
        clearTileHighlights();
        BoardScreen.renumberColumns();
        for (int i = 0; i < BoardScreen.selectedHashes.size(); i++) {
            for (int j = 0; j < board.getTiles().size(); j++) {
                if (board.getTiles().get(j).hashCode() == BoardScreen.selectedHashes.get(i)) {
                    if (board.getTiles().get(j).tileType == "tile_fire") {
                        BoardScreen.stopTiles(board.getTiles().get(j).getRow(), board.getTiles().get(j).getColumn() - 1);
                    }
                    BoardScreen.columnCounts[gameHud.getBoard().getTiles().get(j).getRow()]--;
                    board.getTiles().get(j).resetTile();
                    board.getTiles().remove(j);
                }
            }
        }
        BoardScreen.selectedHashes.clear();
        // All special tile chances drop to 0 for the next board.
        LetterTile.setGreenChance(0);
        LetterTile.setSapphireChance(0);
        LetterTile.setDiamondChance(0);
        LetterTile.setGoldChance(0);
        LetterTile.setFireChance(0);
        LetterTile.setFireChanceB(0);
        LetterTile.setFireChanceC(0);
        // Rebuilds the empty selection text and re-validates the empty word; matchFound is then
        // forced false.
        refreshSelectionText();
        matchFound = false;
    }

    /**
     * Clears the saved block selection and deselects every selected tile.
     */
    public void deselectAll() {
        // The saved selection flag is cleared first, then each selected tile is deselected with
        // deselectTile.
        GamePrefs.saveBlockSelection(false);
        for (int i = 0; i < BoardScreen.tiles.size(); i++) {
            for (int j = 0; j < BoardScreen.selectedHashes.size(); j++) {
                if (BoardScreen.tiles.get(i).hashCode() == BoardScreen.selectedHashes.get(j)) {
                    deselectTile(board.getTiles().get(i));
                }
            }
        }
    }

    public void deselectTile(LetterTile tile) {
        // Removes the tile from the selection only if it is there, and resets the last position to
        // -1 so the next tile is treated as adjacent.
        if (BoardScreen.selectedHashes.indexOf(tile.hashCode()) != -1) {
            tile.setArrow(LetterTile.Direction.NONE);
            setTileHighlight(tile, false);
            BoardScreen.selectedHashes.remove(BoardScreen.selectedHashes.indexOf(tile.hashCode()));
            lastCol = -1;
            lastRow = -1;
        }
    }

    /**
     * Clears the hover tile's drag tint and releases the reference.
     */
    public void clearHover() {
        if (hoverTile != null) {
            hoverTile.setTileType(hoverTile.tileType, false);
            hoverTile = null;
        }
    }

    /**
     * Handles all tile-selection interactions for a tile given directly or found under
     * {@code point}: adding a new tile, backtracking to a previously selected tile, and
     * submitting the word on a repeat tap.
     *
     * @param touchEvent      interaction style - {@code touchDown} or {@code touchDragged}
     * @param intersectedTile the tile to select; {@code null} to hit-test {@code point}
     * @param point           world-space touch position, or {@code null}
     */
    public synchronized void handleTouch(TouchAction touchEvent, LetterTile intersectedTile, Vector3 point) {
        boolean hasTile = intersectedTile != null;
        // Nothing is selected unless the board is full.
        if (!BoardScreen.wasBoardFull()) return;
        // Drags are filtered by tile: a drag that stays on the same tile (or off all tiles, hash
        // 0) since the last drag is ignored.
        if (touchEvent == TouchAction.touchDragged && point != null) {
            int tileHash = 0;
            for (int i = 0; i < board.getTiles().size(); i++) {
                if (board.getTiles().get(i).getBoundingRectangle().contains(point.x, point.y)) {
                    tileHash = board.getTiles().get(i).hashCode();
                    break;
                }
            }
            if (tileHash == lastTileHash) return;
            lastTileHash = tileHash;
        }
        // A drag repeated at exactly the same point is ignored.
        if (point != null && lastTouch.x == point.x && lastTouch.y == point.y
                && touchEvent == TouchAction.touchDragged) {
            return;
        }
        if (point != null) {
            // The point object itself is stored, not a copy of its coordinates.
            lastTouch = point;
        }
        for (int i = 0; i < board.getTiles().size(); i++) {
            // A tile passed in directly is selected and then checked for a tap submit. A tile
            // found by hit test is only selected; its submit waits for handleTouchUp.
            if (hasTile && intersectedTile != null && intersectedTile.hashCode() == board.getTiles().get(i).hashCode()) {
                selectTile(i, touchEvent);
                checkWordSelection(intersectedTile);
                break;
            }
            if (!hasTile && point != null && board.getTiles().get(i).getBoundingRectangle().contains(point.x, point.y)) {
                selectTile(i, touchEvent);
                break;
            }

        }

        // Touches from a point clear the saved selection flag; handleTouchUp sets it to true again
        // just before submitting.
        if(!hasTile) GamePrefs.saveBlockSelection(false);
    }

    public void dispose() {
        // The tick worker is stopped before the board and HUD references are cleared, so no pass
        // reads a null board.
        stopThread();
        if (screens != null) {
            screens = null;
        }
        if (menuHud != null) {
            menuHud = null;
        }
        if (gameHud != null) {
            gameHud = null;
        }

        if (board != null) {
            board = null;
        }

        if (playing) {
            playing = false;
        }
        if (acceptingInput) {
            acceptingInput = false;
        }

        if (firstLaunch) {
            firstLaunch = false;
        }

        if (resumedGame) {
            resumedGame = false;
        }

        if (rewardChecked) {
            rewardChecked = false;
        }
        if (gameActive) {
            gameActive = false;
        }
        if (gameEnded) {
            gameEnded = false;
        }

        if (fireRemaining) {
            fireRemaining = false;
        }

        if (resolving) {
            resolving = false;
        }

        if (tickReady) {
            tickReady = false;
        }

        if (pendingTick) {
            pendingTick = false;
        }

        if (boardEnabled) {
            boardEnabled = false;
        }

        if (playPressed) {
            playPressed = false;
        }

        if (homePressed) {
            homePressed = false;
        }

        if (framePressed) {
            framePressed = false;
        }

        if (speakerPressed) {
            speakerPressed = false;
        }

        if (musicPressed) {
            musicPressed = false;
        }

        if (returnPressed) {
            returnPressed = false;
        }

        if (shufflePressed) {
            shufflePressed = false;
        }

        if (pausePressed) {
            pausePressed = false;
        }

        if (endPressed) {
            endPressed = false;
        }
        if (yesPressed) {
            yesPressed = false;
        }
        if (noPressed) {
            noPressed = false;
        }
        if (resumePressed) {
            resumePressed = false;
        }
        if (levelUpPressed) {
            levelUpPressed = false;
        }
        if (levelButtonPressed) {
            levelButtonPressed = false;
        }

        if (replayRequested) {
            replayRequested = false;
        }
        if (threadRunning) {
            threadRunning = false;
        }

        if (matchFound) {
            matchFound = false;
        }
        if (dragLocked) {
            dragLocked = false;
        }
        if (keyPressed) {
            keyPressed = false;
        }
        if (finished) {
            finished = false;
        }
        // Static caches and event codes are zeroed, so a new controller reloads them from
        // GamePrefs in its constructor. The last position becomes 0 here, not -1.
        twiceToFireCount = 0;
        decayCount = 0;
        freeTiles = 0;
        resolveCount = 0;
        upEvent = 0;
        downEvent = 0;
        dragEvent = 0;
        lastCol = 0;
        lastRow = 0;
        lastTileHash = 0;
        pressX = 0;
        pressY = 0;
        pendingKey = 0;
        gameOverTimer = 0f;

        if (selectedWord != null) {
            selectedWord = null;
        }
        if (lastSubmittedWord != null) {
            lastSubmittedWord = null;
        }

        if (gameState != null) {
            gameState = null;
        }

        if (touchAction != null) {
            touchAction = null;
        }

        if (lastTouch != null) {
            lastTouch = null;
        }

        if (selectionText != null) {
            selectionText = null;
        }

        if (shuffleHelper != null) {
            // The helper's flag is released before the reference is dropped.
            shuffleHelper.releaseFlag();
            shuffleHelper = null;
        }

        if (touchPoints != null) {
            touchPoints = null;
        }

        if (touchCodes != null) {
            touchCodes = null;
        }


    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Records the drag and counts it in touchCount; the handling itself is done by handleDrag.
        recordTouch(dragEvent);
        touchCount++;
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Up events are always recorded, even when the lists are at their cap.
        recordTouch(upEvent);
        return false;
    }

    /**
     * Ends the current round: stores the results, resets score, level, selection and
     * the saved preferences, and restarts the music.
     *
     * @param replay value stored in {@link #replayRequested}
     */
    public synchronized void startNewGame(boolean replay) {
        // fireRemaining stays true until update enters game over, so startGame will not set up a
        // board before then.
        fireRemaining = true;
        gameActive = false;
        playing = true;
        rewardChecked = false;
        replayRequested = replay;
        FlagHolder.disableMode();
        FlagHolder.enabled = false;
        boardEnabled = false;
        // The time and best word are read for the score label before the saved timer and best word
        // are reset below.
        String endTime = TimeFormat.formatDuration(board.getResultPanel().getTime());
        board.getScoreLabel().show(String.format("%,d", ScoreView.score),
                board.getResultPanel().getBestWord(),
                endTime);

        // The best score is updated before the saved score is set to 0.
        updateScoreDisplay();
        decayCount = 0;
        twiceToFireCount = 0;
        GamePrefs.setTwiceToFireCount(0);
        // freeTiles restarts at 1, matching the shuffle fire level of 1 written to GamePrefs
        // below, so a scramble fills one free slot.
        freeTiles = 1;
        LetterTile.stateTime = 0f;
        LetterTile.resetChances();
        BoardScreen.selectedHashes.clear();
        board.getMessageLabel().setText("");

        board.getStatsTracker().setText(String.format("LEVEL %,d",
                LevelDisplay.levelForScore(ScoreView.score)));
        board.getResultPanel().setScore(ScoreView.score);

        board.getInfoPanel().clear();

        gameHud.showTooltip(null);
        GamePrefs.setShuffleUtilTemp(0);
        GamePrefs.setShuffleFireLevel(1);
        GamePrefs.setScore64(0);
        GamePrefs.setTimer(0);
        GamePrefs.setBestPoints64(0);
        GamePrefs.setBestWord("!");
        // With the save flag false, the next startGame builds a fresh board.
        GamePrefs.setBlocksSave(false);
        GamePrefs.saveBlockSelection(false);
        GamePrefs.saveSpecialTile(null);
        GamePrefs.saveTileTypeList(null);
        GamePrefs.setBreakBlockHash(0);

        if (screens.getGame().platform != null) {
            screens.getGame().platform.onNewGame();
        }

        BoardScreen.resetColumnCounts();
        BoardScreen.fireActive = false;
        soundManager.restartMusic();
        soundManager.clearSpeedup();
    }

    /**
     * Returns the live list, so changes by the caller affect the recorded events.
     */
    public ArrayList<Integer> getTouchCodes() {
        return touchCodes;
    }

    public ArrayList<Vector3> getTouchPoints() {
        return touchPoints;
    }

    public void playGame() {
        // Ignores the tap while a transition runs, so play cannot start two transitions.
        if (screens.isTransitioning()) return;
        soundManager.playButtonClick("PLAY");
        screens.resetState();
        screens.startTransition(GameScreen.Transition.TO_GAME);
    }

    /** Top-level application state machine, used to route input and rendering. */
    public enum GameState {
        /**
         * MAIN and EXIT_DIALOG belong to the menu, GAME_OVER and GAME to play, and the other
         * values are overlays over the game screen.
         */
        MAIN, GAME_OVER, GAME, PAUSE_DIALOG, SCRAMBLE_DIALOG, EXIT_DIALOG,
        END_DIALOG, COUNT_DIALOG, LEVEL_UP_DIALOG
    }

    /** Kind of touch event passed to {@link #handleTouch}. */
    private enum TouchAction {touchDragged, touchDown}

}
