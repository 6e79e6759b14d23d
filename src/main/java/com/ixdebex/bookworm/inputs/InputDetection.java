/*
 * Turns touches and the back key into actions for a letter board whose neighbours depend on column
 * parity, and for the menus and dialogs around it. It also runs a background thread that reindexes
 * the board. The libGDX callbacks only log tagged pointer positions and buffer one key. The public
 * onTouchPressed, onTouchReleased, onTouchDragged, handleBackKey and updateGame do the real work,
 * routed by the static focusedWindow. A press marks a button and shows its pressed texture, and
 * the release acts only if it lands inside that same button. Tiles are selected by hashCode in
 * BoardScreen.selectedHashes, re-evaluated as a word after each change and removed by
 * consumeSelection.
 */
package com.ixdebex.bookworm.inputs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import app.tile.LetterTile;
import app.tile.BoardScreen;
import app.core.FlagHolder;
import app.core.SoundManager;
import app.core.GamePrefs;
import app.core.ScoreView;
import app.core.LevelDisplay;
import app.core.TimeFormat;
import app.core.BustAnimation;
import app.BookwormGame;
import com.ixdebex.bookworm.screens.PlayScreen;

import app.menu.GameView;
import app.menu.MainMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Every InputProcessor callback here returns false, so libGDX treats each event as unhandled and
 * passes it to any later processor. The many public static fields are shared state: the
 * constructor and dispose both reset some of them.
 */
public class InputDetection implements InputProcessor {
    /**
     * Tag for each entry in touchPoints at the same index. Holds upEvent, downEvent or dragEvent
     * from the three touch callbacks.
     */
    private ArrayList<Integer> touchCodes;
    /**
     * World-space pointer positions from recordTouch, one Vector3 per entry. Entries are only ever
     * added; the getters hand the lists out, and dispose sets them to null.
     */
    private ArrayList<Vector3> touchPoints;
    /**
     * Set true by startNewGame and back to false only by resetGame and dispose. While it is set,
     * the worker skips its passes and the back key can't leave GAME. updateGame requires it.
     */
    public static volatile boolean gameOver;
    /**
     * Cleared when updateGame switches to GAME_OVER and restored by resetGame. While false,
     * updateGame's first gate fails unless endChosen is set.
     */
    public static boolean inputEnabled;
    /**
     * True from construction until the first beginPlay that gets past its tilesChanged check.
     * beginPlay restores a saved board only while this is true.
     */
    public static boolean firstLaunch;
    public static boolean resumedSession;
    /**
     * Set true by restoreSavedState whenever it does not consume the replayed selection. Cleared
     * by startNewGame and dispose.
     */
    public static boolean noSavedGame;
    /**
     * Set at the end of beginPlay and cleared by startNewGame. HUD buttons and tile handling on
     * press and release need it.
     */
    public static boolean gameStarted;
    /**
     * Set by Yes on the end dialog. It lets updateGame reach GAME_OVER after its short delay even
     * when the board is not full. Cleared by resetGame.
     */
    public static boolean endChosen;
    /**
     * There are two writers. startNewGame sets it true, which makes beginPlay return before play
     * starts. consumeSelection stores updateFireTiles' result when checkFire is true. updateGame
     * clears it on reaching GAME_OVER.
     */
    public static boolean tilesChanged;
    /**
     * Set true by consumeSelection each time a word is removed. Within this class only dispose
     * clears it.
     */
    public static boolean scoreDirty;
    public static volatile boolean tickReady;
    public static volatile boolean pendingTick;
    /**
     * True between a beginPlay that starts play and a later startNewGame or returnToMainMenu. The
     * worker and every tile touch path require it.
     */
    public static volatile boolean inGameplay;
    /**
     * True only after evaluateSelection's submitWord accepted the current selection.
     * consumeSelection, clearAllTiles and dealTiles reset it. Both submit paths and the frame
     * button need it.
     */
    private boolean wordValid;
    /**
     * Set after a touchDown on an already-selected tile when it is the only one selected. Cleared
     * on the next release. While set, tapping that tile again no longer deselects it.
     */
    private boolean firstTapDone;
    /**
     * One-slot key buffer, used together with pendingKeyCode: keyDown fills it and handleBackKey
     * empties it. A key that arrives while the slot is full is dropped.
     */
    private boolean keyPending;
    public boolean dirty;
    /**
     * hashCode of the tile under the previous drag event, or 0 when that drag hit no tile. dispose
     * sets it back to 0.
     */
    private int lastDraggedTile;
    /**
     * Snapshots of three GamePrefs values taken in the constructor. restoreSettings writes them
     * back. startNewGame sets them to 0, 0 and 1, along with the stored prefs.
     */
    public static int savedTwiceToFireCount;
    public static int savedShuffleUtilTemp;
    public static int savedShuffleFireLevel;
    /**
     * Tags passed to recordTouch. The constructor sets them to 0, 1 and 2; dispose sets all three
     * to 0.
     */
    public static int upEvent;
    public static int downEvent;
    public static int dragEvent;
    private int pendingKeyCode;
    /**
     * Counts touchDragged callbacks over the handler's whole lifetime.
     */
    int dragCount = 0;
    /**
     * Seconds accumulated by updateGame while endChosen is set. Compared with 0.3 and zeroed on
     * the switch to GAME_OVER.
     */
    private float gameOverTimer;
    /**
     * Holds the word of the current selection from evaluateSelection, or the empty string when
     * submitWord rejects it. After a release on the last tile it is copied to previousWord. A
     * touchDown-made selection is consumed only when the two match. Example: tap A, B and C, so
     * currentWord is ABC, then release; nothing is submitted and previousWord becomes ABC. Tap C
     * again: the selection is unchanged, so the next release submits.
     */
    private String currentWord;
    private String previousWord;
    /**
     * Which screen or dialog receives presses, releases and the back key. It is static, so it is
     * shared across the class; dispose sets it to null.
     */
    public static WINDOW_FOCUSED focusedWindow;
    /**
     * Where the hammer press landed. A release at exactly this point with no tile hovered means
     * the hammer was tapped rather than dragged.
     */
    private float hammerTouchX;
    private float hammerTouchY;
    /**
     * The tile under the dragged hammer, shown highlighted. onTouchDragged swaps the highlight as
     * the pointer moves; applyHammer and clearHoveredTile forget the tile.
     */
    private LetterTile hoveredTile;
    /**
     * Each ...Pressed flag is set by onTouchPressed when the pointer goes down inside that button.
     * onTouchReleased reads it: the button acts only if the flag is set and the release also lands
     * inside it. The matching release check clears the flag either way.
     */
    private boolean playPressed;
    private boolean returnHomePressed;
    private boolean zonePressed;
    private boolean speakerPressed;
    private boolean musicPressed;
    private boolean noAdsPressed;
    private boolean returnPressed;
    private boolean shufflePressed;
    private boolean pausePressed;
    private boolean infoPressed;
    private boolean hammerPressed;
    private boolean yesPressed;
    private boolean noPressed;
    private boolean resumePressed;
    private boolean levelUpPressed;
    private boolean levelPressed;
    private boolean rewardablePressed;
    private boolean leaderboardPressed;
    private boolean googlePlayPressed;
    private boolean webPressed;
    private boolean mediationPressed;
    /**
     * Copied from startNewGame's argument. When it is true, and neither endChosen nor the board
     * conditions hold, updateGame plays the game-over sound and shows the hint sprite once.
     */
    private boolean animating;
    // Polls the world every 100 ms and reindexes the blocks once the words are loaded.
    private Thread worker = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                while (InputDetection.this.running) {
                    // One pass per completed level. tickReady serves as the arm flag and is
                    // dropped after reindexing unless a reset was requested.
                    if (InputDetection.tickReady && !InputDetection.gameOver && InputDetection.inGameplay &&
                            BoardScreen.wasBoardFull() && InputDetection.this.world.isLoaded()) {
                        // Holds this handler, as consumeSelection and clearAllTiles do, so that
                        // no tile is removed while the pass reads the tiles.
                        synchronized (InputDetection.this) {
                            BoardScreen.renumberColumns();
                            InputDetection.this.world.prepareWords();
                        }
                        // If pendingTick was set during this pass, tickReady stays armed, so the
                        // loop runs one more pass 100 ms later.
                        if (!InputDetection.pendingTick) {
                            InputDetection.tickReady = false;
                        }
                        // Clearing pendingTick here limits a request to one extra pass, because on
                        // that pass pendingTick is false and tickReady drops. If wasBoardFull
                        // turned false during the pass, pendingTick survives until a later pass.
                        if (BoardScreen.wasBoardFull()) {
                            InputDetection.pendingTick = false;
                        }
                    }
                    // Re-arms while play is on and the board is not full, so the next time
                    // wasBoardFull turns true a pass runs.
                    if (!InputDetection.tickReady && InputDetection.inGameplay && !BoardScreen.wasBoardFull()) {
                        InputDetection.tickReady = true;
                    }
                    // running is volatile, so stopWorker's write is seen at the next check.
                    // Stopping therefore waits out at most one sleep plus one pass.
                    Thread.sleep(100L);
                }
            } catch (InterruptedException ex) {
                // The catch sits outside the loop, so an interrupt ends the thread for good.
                ex.printStackTrace();
            }
        }
    });
    /**
     * Row and column, taken from getRow and getColumn, of the anchor: the last tile added to the
     * selection. -1, -1 means no anchor, and isAdjacent then accepts any tile.
     */
    private int selectedX;
    private int selectedY;
    /**
     * The kind of input that last changed the selection. The release handlers read it to choose
     * between the tap rule and the drag rule for submitting.
     */
    private INPUT_CASE inputCase;
    /**
     * Position of the previous live touch. A drag event at exactly the same point is ignored.
     */
    private Vector3 lastTouch;
    /**
     * Letters of the selection in order. updateSelectionText rebuilds it and shows it in the
     * message label.
     */
    public StringBuilder selectionText;
    private PlayScreen screen;
    private MainMenu mainMenu;
    private GameView gameHud;
    private SoundManager tracker;
    private BoardScreen world;
    private FlagHolder shuffleHelper;
    /**
     * Loop condition of the worker. It is volatile so that the write in stopWorker reaches that
     * thread.
     */
    private volatile boolean running;

    /**
     * Snapshots three GamePrefs values and reads the menu, the gameplay view and the board from
     * the PlayScreen. It starts the worker last, after world is set, because the worker's loop
     * dereferences world. It also resets several static flags, so building a second handler
     * changes state the first one reads.
     */
    public InputDetection(PlayScreen playScreen, SoundManager gameEvents) {
        inputEnabled = true;
        focusedWindow = InputDetection.WINDOW_FOCUSED.MAIN;
        firstLaunch = true;
        tickReady = true;
        savedTwiceToFireCount = GamePrefs.getTwiceToFireCount();
        savedShuffleUtilTemp = GamePrefs.getShuffleUtilTemp();
        savedShuffleFireLevel = GamePrefs.getShuffleFireLevel();
        selectedX = -1;
        selectedY = -1;
        // Fixed labels for the three recorded kinds of touch, not device pointer ids. recordTouch
        // compares against upEvent.
        InputDetection.upEvent = 0;
        InputDetection.downEvent = 1;
        InputDetection.dragEvent = 2;
        inputCase = INPUT_CASE.touchDown;
        lastTouch = new Vector3();
        selectionText = new StringBuilder();
        screen = playScreen;
        mainMenu = playScreen.getMainMenu();
        gameHud = playScreen.getGameplay();
        tracker = gameEvents;
        world = playScreen.getGameplay().getBoard();
        shuffleHelper = new FlagHolder();
        running = true;
        touchPoints = new ArrayList<>();
        touchCodes = new ArrayList<>();
        worker.start();
    }

    /**
     * dispose calls this first. join blocks until the worker has left its loop, so the thread
     * can't touch world after dispose sets it to null.
     */
    private void stopWorker() {
        try {
            running = false;
            worker.join();
            worker = null;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one tile, given by its index in world.getTiles(), to the selection. An unselected
     * tile next to the anchor is appended. An unselected tile that isn't next to it is, on
     * touchDown only, either spliced in after the latest selected neighbour or, failing that,
     * starts a new word. A tile that is already selected cuts the selection back to it. The return
     * value is always false.
     */
    private boolean handleTileInput(int index, INPUT_CASE inputCase) {
        boolean proceed = true;

        // Tiles are identified by hashCode throughout, and BoardScreen.selectedHashes keeps them
        // in selection order.
        if (!BoardScreen.selectedHashes.contains(gameHud.getBoard().getTiles().get(index).hashCode())) {
            // column takes getRow and row takes getColumn, matching how addToSelection fills
            // selectedX and selectedY. This way isAdjacent and updateArrow compare like with like.
            int column = world.getTiles().get(index).getRow();
            int row = world.getTiles().get(index).getColumn();
            if (isAdjacent(column, row)) {
                updateArrow(column, row, index);
                switch (inputCase) {
                    case touchDragged:
                        // A drag can't begin a word. With nothing selected the anchor may be -1,
                        // in which case isAdjacent accepts the tile, and this check refuses it.
                        // Only touchDown starts a selection.
                        if (BoardScreen.selectedHashes.size() == 0)
                            proceed = false;
                        break;
                    case touchDown:
                        break;
                }
                if (proceed) {
                    this.inputCase = inputCase;
                    updateArrow(column, row, index);
                    addToSelection(world.getTiles().get(index));
                    updateSelectionText();
                }
            } else if (inputCase == INPUT_CASE.touchDown) {
                // The anchor moves to the tapped tile, so the search below tests each selected
                // tile for adjacency to it, newest first. Example: the selection is A, B, C and
                // the tap lands next to B but not C. Position 2 fails and position 1 matches, so
                // deselectFrom(2) drops C. The anchor moves to B and the tapped tile is appended,
                // giving A, B and the new tile.
                selectedX = column;
                selectedY = row;
                int position = BoardScreen.selectedHashes.size() - 1;
                int j;
                while (position >= 0) {
                    j = 0;
                    while (j < world.getTiles().size()) {
                        if (BoardScreen.selectedHashes.get(position).intValue() == world.getTiles().get(j).hashCode() && isAdjacent(world.getTiles().get(j).getRow(), world.getTiles().get(j).getColumn())) {
                            deselectFrom(position + 1, inputCase);
                            selectedX = world.getTiles().get(j).getRow();
                            selectedY = world.getTiles().get(j).getColumn();
                            updateArrow(column, row, index);
                            addToSelection(world.getTiles().get(index));
                            this.inputCase = inputCase;
                            updateSelectionText();
                            proceed = false;
                            break;
                        }
                        ++j;
                    }
                    if (!proceed) {
                        break;
                    }
                    --position;
                }
                // No selected tile borders the tap, so the old word is dropped and the tap starts
                // a new one.
                if (proceed) {
                    this.inputCase = inputCase;
                    deselectAll();
                    updateArrow(column, row, index);
                    addToSelection(world.getTiles().get(index));
                    updateSelectionText();
                }
            }
            this.inputCase = inputCase;
        } else {
            switch (inputCase) {
                case touchDown:
                    proceed = true;
                    // The single-tile case below runs only while firstTapDone is false. Tapping
                    // the only selected tile deselects it if its hovering flag is set.
                    // firstTapDone then blocks a repeat until the next release.
                    if (firstTapDone || BoardScreen.selectedHashes.size() != 1) {
                        break;
                    }
                    final boolean tapped = proceed = true;
                    for (int k = 0; k < world.getTiles().size(); ++k) {
                        for (int m = 0; m < BoardScreen.selectedHashes.size(); ++m) {
                            if (world.getTiles().get(k).hashCode() == BoardScreen.selectedHashes.get(m).intValue() && world.getTiles().get(k).hovering) {
                                deselectTile(world.getTiles().get(k));
                                this.inputCase = inputCase;
                                updateSelectionText();
                                proceed = false;
                            }
                        }
                    }
                    // Set even when nothing was deselected.
                    firstTapDone = tapped;
                    break;
                case touchDragged:
                    proceed = true;
                    break;
            }

            // Backtracking: every tile after this one leaves the selection, and the anchor moves
            // to this tile. Example: the selection is A, B, C, D and the pointer returns to B.
            // position is 1, so deselectFrom(2) removes C and D. The label is rebuilt only because
            // something was removed.
            if (proceed) {
                int position = 0;
                for (int k = 0; k < BoardScreen.selectedHashes.size(); ++k) {
                    if (BoardScreen.selectedHashes.get(k).hashCode() == gameHud.getBoard().getTiles().get(index).hashCode())
                        position = k;
                }

                final boolean deselectOccurred = deselectFrom(position + 1, inputCase);

                selectedX = world.getTiles().get(index).getRow();
                selectedY = world.getTiles().get(index).getColumn();
                if (deselectOccurred) {
                    updateSelectionText();
                }
            }
        }
        return false;
    }

    /**
     * Returns to the main menu with an empty board. The result and info panels are reset and the
     * level goes back to 1. Focus becomes MAIN with the menu paused and the HUD hidden, and
     * clearAllTiles removes every tile. gameOver goes back to false, which keeps updateGame idle
     * until startNewGame sets it again.
     */
    private void resetGame() {
        world.getResultPanel().reset();
        world.getResultPanel().resetTime();
        world.getResultPanel().clear();
        world.getInfoPanel().reset();
        BoardScreen.settledTiles.clear();
        BoardScreen.tileSwapActive = false;
        LevelDisplay.currentLevel = 1L;
        gameOver = false;
        focusedWindow = WINDOW_FOCUSED.MAIN;
        gameHud.setOverlayActive(false);
        world.applyColorMode(BoardScreen.ColorMode.COLORED);
        mainMenu.setPaused(true);
        gameHud.setVisible(false);
        inputEnabled = true;
        gameHud.setScrambleVisible(false);
        pendingTick = false;
        endChosen = false;
        clearAllTiles();
        BoardScreen.tutorialDone = false;
    }

    /**
     * Looks at fire tiles whose getColumn is 0 and reports whether any of them is unselected. If
     * so, one of the unselected ones is chosen at random and the hint is moved there. If every
     * such tile is selected, and there is at least one, fireActive is cleared and the music is
     * restarted and resumed. With no such tiles nothing changes and the result is false.
     */
    private boolean updateFireTiles() {
        final float[] xs = new float[5];
        final float[] ys = new float[5];
        boolean result = false;
        int fireCount = 0;
        int selectedCount = 0;
        boolean anySelected = false;
        int freeCount = 0;
        for (int i = 0; i < world.getTiles().size(); ++i) {
            // tileType is compared by reference with == here and elsewhere in this class, which
            // matches the interned string literals this class passes to setTileType.
            if (world.getTiles().get(i).getColumn() == 0 && world.getTiles().get(i).tileType == "tile_fire") {
                boolean selected = false;
                for (int j = 0; j < BoardScreen.selectedHashes.size(); ++j) {
                    if (world.getTiles().get(i).hashCode() == BoardScreen.selectedHashes.get(j).intValue()) {
                        ++selectedCount;
                        selected = true;
                        anySelected = true;
                    }
                }
                if (!selected) {
                    // Each unselected tile contributes its horizontal centre and its getY value.
                    // xs and ys have room for five entries.
                    xs[freeCount] = world.getTiles().get(i).getX() + world.getTiles().get(i).getWidth() / 2.0f;
                    ys[freeCount] = world.getTiles().get(i).getY();
                    ++freeCount;
                }
                ++fireCount;
            }
        }
        if (fireCount != selectedCount) {
            final float[] freeXs = Arrays.copyOfRange(xs, 0, freeCount);
            final float[] freeYs = Arrays.copyOfRange(ys, 0, freeCount);
            // The random index picks one of the free positions. Example: with three free tiles and
            // nextInt returning 1, the hint goes to the second.
            final int nextInt = new Random().nextInt(freeCount);
            for (int k = 0; k < freeCount; ++k) {
                if (nextInt == k) {
                    world.positionHint(freeXs[k], freeYs[k]);
                    break;
                }
            }
        } else if (anySelected) {
            tracker.restartSpeedupMusic();
            BoardScreen.fireActive = false;
            tracker.resumeMusic(false);
        }
        return fireCount != selectedCount || result;
    }

    /**
     * Asks the worker for one more reindex pass. If the worker is already armed, pendingTick
     * keeps it armed past its next pass; if not, arming it is enough.
     */
    public static void requestTick() {
        if (InputDetection.tickReady) {
            InputDetection.pendingTick = true;
        } else {
            InputDetection.tickReady = true;
        }
    }

    /**
     * Drops the anchor and the arrows but leaves selectedHashes intact. consumeSelection calls
     * this before it walks those hashes.
     */
    private void clearSelection() {
        selectedX = -1;
        selectedY = -1;
        clearArrows();
    }

    /**
     * Writes the in-memory snapshot back to GamePrefs. That is either the constructor's snapshot
     * or the values startNewGame set.
     */
    public static void restoreSettings() {
        GamePrefs.setTwiceToFireCount(savedTwiceToFireCount);
        GamePrefs.setShuffleUtilTemp(savedShuffleUtilTemp);
        GamePrefs.setShuffleFireLevel(savedShuffleFireLevel);
    }

    /**
     * Release handling for the shared Yes, Resume and No sprites. Each of the three is checked on
     * every call and acts only if it was pressed and then released inside its sprite. Otherwise
     * its normal texture returns and its flag clears. The focused argument decides what Yes does
     * and where focus goes afterwards.
     */
    private void handleDialogClick(final Vector3 vector3, final WINDOW_FOCUSED focused) {
        if (screen.getYesSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && yesPressed) {
            // Yes on the exit dialog plays no click before quitting.
            if (focused != WINDOW_FOCUSED.EXIT_DIALOG) {
                tracker.playButtonClick("YES_2");
            }
            world.swapTexture(screen.getYesSprite(), "images//option-yes-button.png");
            switch (focused) {
                // Yes on the end dialog. endChosen makes updateGame move to GAME_OVER 0.3 s
                // later, and the level restarts without the end animation.
                case END_DIALOG: {
                    InputDetection.endChosen = true;
                    world.cancelFall();
                    startNewGame(false);
                    world.nextReady = false;
                    break;
                }
                // Yes on the scramble dialog deals new rows, with a fire pattern chosen by
                // dealTiles.
                case SCRAMBLE_DIALOG: {
                    dealTiles(true);
                    world.nextReady = false;
                    gameHud.setScrambleVisible(false);
                    break;
                }
            }
            // Other dialogs close and hand focus back to GAME. The exit dialog sets MAIN and asks
            // libGDX to quit.
            if (focused != WINDOW_FOCUSED.EXIT_DIALOG) {
                screen.toggleDialog(false, null, focused);
                InputDetection.focusedWindow = WINDOW_FOCUSED.GAME;
            } else {
                InputDetection.focusedWindow = WINDOW_FOCUSED.MAIN;
                Gdx.app.exit();
            }
            yesPressed = false;
        } else {
            world.swapTexture(screen.getYesSprite(), "images//option-yes-button.png");
            yesPressed = false;
        }
        if (screen.getResumeSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && resumePressed) {
            this.onResumePressed(focused);
            resumePressed = false;
        } else {
            world.swapTexture(screen.getResumeSprite(), "images//option-resume-button.png");
            resumePressed = false;
        }
        if (screen.getNoSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && noPressed) {
            handleNoOption(focused);
            noPressed = false;
        } else {
            world.swapTexture(screen.getNoSprite(), "images//option-no-button.png");
            noPressed = false;
        }
    }

    /**
     * Only a new record changes anything. The menu overlay then shows the score with grouping
     * separators, so 12345 becomes 12,345 in an English locale. highScore is updated and stored in
     * one step.
     */
    private void updateScoreLabel() {
        if (ScoreView.score > ScoreView.highScore) {
            mainMenu.getOverlay().setText(String.format("%,d", ScoreView.score));
            GamePrefs.setHighestScore64(ScoreView.highScore = ScoreView.score);
        }
    }

    /**
     * Submit check for replayed input. It fires only when block is the last selected tile and the
     * live pointer is over some tile. A touchDown selection is submitted only when currentWord
     * equals previousWord; a dragged one is submitted whenever the word is valid.
     */
    private void submitWordIfReady(final LetterTile block) {
        boolean isLast = false;
        if (!BoardScreen.selectedHashes.isEmpty()) {
            for (int i = 0; i < world.getTiles().size(); ++i) {
                // An Integer's hashCode is its int value, so this compares the last selected hash
                // with the tile's hash.
                if (BoardScreen.selectedHashes.get(BoardScreen.selectedHashes.size() - 1).hashCode() == world.getTiles().get(i).hashCode() && world.getTiles().get(i).hashCode() == block.hashCode()) {
                    isLast = true;
                    break;
                }
            }
        }
        if (isLast && isTouchOverTile()) {
            if (firstTapDone) {
                firstTapDone = false;
            }
            boolean sameWord = true;
            switch (inputCase) {
                case touchDown:
                    // Tap rule: the word must already have been seen on an earlier release. That
                    // happens when the last tile is tapped a second time without the selection
                    // changing.
                    sameWord = currentWord.equals(previousWord);
                    break;
                case touchDragged:
                    sameWord = true;
                    break;
            }
            if (sameWord && wordValid) {
                consumeSelection(true, true);
            }
            previousWord = currentWord;
        }
    }

    /**
     * Removes the selected tiles as a word. It is synchronized on this, like the worker's pass,
     * clearAllTiles and handleTouchInput, so the board list isn't changed while another of them
     * walks it. refill is stored in BoardScreen.refillPending before refilling. checkFire runs the
     * fire check before any tile is removed, while the selected fire tiles are still on the board.
     */
    private synchronized void consumeSelection(final boolean refill, final boolean checkFire) {
        tracker.playWordComplete();
        world.nextReady = false;
        scoreDirty = true;
        gameHud.setScrambleVisible(false);
        // The anchor is dropped first, but selectedHashes must survive until the removal loop
        // below has read them.
        clearSelection();
        BoardScreen.renumberColumns();
        if (checkFire) {
            tilesChanged = updateFireTiles();
        }
        final StringBuilder sb = new StringBuilder();
        // sameColumn stays true only while each removed tile has the same getRow as the one before
        // it. awardWordBonus receives its negation.
        boolean sameColumn = true;
        boolean hadFire = false;
        int lastColumn = -1;
        for (int i = 0; i < BoardScreen.selectedHashes.size(); ++i) {
            for (int j = 0; j < world.getTiles().size(); ++j) {
                if (world.getTiles().get(j).hashCode() == BoardScreen.selectedHashes.get(i).intValue()) {
                    if (lastColumn != -1 && lastColumn != world.getTiles().get(j).getRow()) {
                        sameColumn = false;
                    }
                    lastColumn = world.getTiles().get(j).getRow();
                    if (world.getTiles().get(j).tileType == "tile_fire") {
                        hadFire = true;
                    }
                    // The word is rebuilt from each tile's toString in selection order, for the
                    // info panel match below.
                    sb.append(world.getTiles().get(j));
                    final BustAnimation effect = new BustAnimation(world.getTiles().get(j).getX(), world.getTiles().get(j).getY(), world.getGame().getBatch());
                    effect.show();
                    BoardScreen.bustAnimations.add(effect);
                    // Removing a fire tile calls stopTiles with its getRow and its getColumn minus
                    // 1.
                    if (world.getTiles().get(j).tileType == "tile_fire") {
                        BoardScreen.stopTiles(world.getTiles().get(j).getRow(), world.getTiles().get(j).getColumn() - 1);
                    }
                    gameHud.getBoard();
                    // columnCounts is indexed by getRow. Example: removing two tiles whose getRow
                    // is 3 lowers columnCounts[3] by 2.
                    --BoardScreen.columnCounts[world.getTiles().get(j).getRow()];
                    world.getTiles().get(j).resetTile();
                    world.getTiles().remove(j);
                }
            }
        }
        if (hadFire) {
            tracker.playRedTileCleared();
        }
        // The upper-cased word is compared with the info panel's text. A match marks it found and
        // refreshes the panel.
        if (sb.toString().toUpperCase().equals(world.getInfoPanel().toString())) {
            world.getInfoPanel().markFound();
            world.getInfoPanel().refresh();
        }
        world.awardWordBonus(!sameColumn);
        updateScoreLabel();
        // The refill runs after every removal, so columnCounts has already been lowered when it
        // starts.
        BoardScreen.refillPending = refill;
        BoardScreen.refillColumns();
        world.flagTiles(true, checkFire);
        // The hashes are cleared only now, after every step that reads them. updateSelectionText
        // then empties the label and re-evaluates the empty selection, and wordValid is forced to
        // false after that.
        BoardScreen.selectedHashes.clear();
        updateSelectionText();
        wordValid = false;
    }

    /**
     * Hides every visible arrow on the board, whether its tile is selected or not.
     */
    private void clearArrows() {
        for (int i = 0; i < world.getTiles().size(); ++i) {
            if (world.getTiles().get(i).isArrowVisible()) {
                world.getTiles().get(i).setArrow(LetterTile.Direction.NONE);
            }
        }
    }

    /**
     * Stops the worker before anything else, then drops references and resets fields. Public
     * statics are reset as well, including focusedWindow, which becomes null.
     */
    public void dispose() {
        stopWorker();
        if (screen != null) {
            screen = null;
        }
        if (mainMenu != null) {
            mainMenu = null;
        }
        if (gameHud != null) {
            gameHud = null;
        }
        if (world != null) {
            world = null;
        }
        if (InputDetection.gameOver) {
            InputDetection.gameOver = false;
        }
        if (InputDetection.inputEnabled) {
            InputDetection.inputEnabled = false;
        }
        if (InputDetection.firstLaunch) {
            InputDetection.firstLaunch = false;
        }
        if (InputDetection.resumedSession) {
            InputDetection.resumedSession = false;
        }
        if (InputDetection.noSavedGame) {
            InputDetection.noSavedGame = false;
        }
        if (InputDetection.gameStarted) {
            InputDetection.gameStarted = false;
        }
        if (InputDetection.endChosen) {
            InputDetection.endChosen = false;
        }
        if (InputDetection.tilesChanged) {
            InputDetection.tilesChanged = false;
        }
        if (InputDetection.scoreDirty) {
            InputDetection.scoreDirty = false;
        }
        if (InputDetection.tickReady) {
            InputDetection.tickReady = false;
        }
        if (InputDetection.pendingTick) {
            InputDetection.pendingTick = false;
        }
        if (InputDetection.inGameplay) {
            InputDetection.inGameplay = false;
        }
        if (playPressed) {
            playPressed = false;
        }
        if (returnHomePressed) {
            returnHomePressed = false;
        }
        if (zonePressed) {
            zonePressed = false;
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
        if (infoPressed) {
            infoPressed = false;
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
        if (levelPressed) {
            levelPressed = false;
        }
        if (animating) {
            animating = false;
        }
        if (running) {
            running = false;
        }
        if (wordValid) {
            wordValid = false;
        }
        if (firstTapDone) {
            firstTapDone = false;
        }
        if (keyPending) {
            keyPending = false;
        }
        if (dirty) {
            dirty = false;
        }
        // The settings snapshot is zeroed in memory only; GamePrefs keeps its values.
        savedTwiceToFireCount = 0;
        savedShuffleUtilTemp = 0;
        savedShuffleFireLevel = 0;
        InputDetection.upEvent = 0;
        InputDetection.downEvent = 0;
        InputDetection.dragEvent = 0;
        selectedX = 0;
        selectedY = 0;
        lastDraggedTile = 0;
        hammerTouchX = 0.0f;
        hammerTouchY = 0.0f;
        pendingKeyCode = 0;
        gameOverTimer = 0.0f;
        if (currentWord != null) {
            currentWord = null;
        }
        if (previousWord != null) {
            previousWord = null;
        }
        if (InputDetection.focusedWindow != null) {
            InputDetection.focusedWindow = null;
        }
        if (inputCase != null) {
            inputCase = null;
        }
        if (lastTouch != null) {
            lastTouch = null;
        }
        if (selectionText != null) {
            selectionText = null;
        }
        if (shuffleHelper != null) {
            // shuffleHelper is released before its reference is dropped.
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

    /**
     * Ends the current game. gameOver goes true, which updateGame needs. tilesChanged goes true,
     * so beginPlay shows the HUD but stops before play. inGameplay goes false, so the worker and
     * tile input idle. The score panel gets the final score, best word and time, the high score is
     * updated, and the saved progress in GamePrefs is reset so a later beginPlay builds a fresh
     * board.
     */
    public synchronized void startNewGame(final boolean animating) {
        InputDetection.tilesChanged = true;
        InputDetection.gameStarted = false;
        InputDetection.gameOver = true;
        InputDetection.noSavedGame = false;
        this.animating = animating;
        FlagHolder.disableMode();
        FlagHolder.enabled = false;
        InputDetection.inGameplay = false;
        final String endTime = TimeFormat.formatDuration(world.getResultPanel().getTime());
        world.getScoreLabel().show(String.format("%,d", ScoreView.score), world.getResultPanel().getBestWord(), endTime);
        this.updateScoreLabel();
        InputDetection.savedTwiceToFireCount = 0;
        InputDetection.savedShuffleUtilTemp = 0;
        GamePrefs.setTwiceToFireCount(0);
        // The fire level restarts at 1 while the other two counters restart at 0, both in memory
        // and in GamePrefs.
        InputDetection.savedShuffleFireLevel = 1;
        LetterTile.stateTime = 0.0f;
        LetterTile.resetChances();
        BoardScreen.selectedHashes.clear();
        world.getMessageLabel().setText("");
        // The level label comes from the final score via levelForScore, not from currentLevel.
        world.getStatsTracker().setText(String.format("LEVEL %,d", LevelDisplay.levelForScore(ScoreView.score)));
        world.getResultPanel().setScore(ScoreView.score);
        world.getInfoPanel().clear();
        gameHud.showTooltip(null);
        GamePrefs.setShuffleUtilTemp(0);
        GamePrefs.setShuffleFireLevel(1);
        GamePrefs.setScore64(0L);
        GamePrefs.setTimer(0L);
        GamePrefs.setBestPoints64(0L);
        GamePrefs.setBestWord("!");
        GamePrefs.setBlocksSave(false);
        GamePrefs.saveBlockSelection(false);
        GamePrefs.saveSpecialTile(null);
        GamePrefs.saveTileTypeList(null);
        GamePrefs.setBreakBlockHash(0);
        // The platform hook is skipped when there is no platform.
        if (screen.getGame().platform != null) {
            screen.getGame().platform.onNewGame();
        }
        BoardScreen.resetColumnCounts();
        BoardScreen.fireActive = false;
        tracker.restartMusic();
        tracker.clearSpeedup();
        screen.updateHighScoreAction.run();
    }

    public ArrayList<Integer> getTouchCodes() {
        return touchCodes;
    }

    public ArrayList<Vector3> getTouchPoints() {
        return touchPoints;
    }

    /**
     * Both transitions are ignored while one is already running, so a double tap plays one click
     * and starts one transition.
     */
    public void startGame() {
        if (!screen.isTransitioning()) {
            tracker.playButtonClick("PLAY");
            screen.resetTransition();
            screen.startTransition(PlayScreen.ENTER_MODE.TO_GAME);
        }
    }

    public void returnToMenu() {
        if (!screen.isTransitioning()) {
            tracker.playButtonClick("RETURN");
            screen.resetTransition();
            screen.startTransition(PlayScreen.ENTER_MODE.TO_MAIN);
        }
    }

    /**
     * Appends the current pointer position, after the camera's b call, together with the given
     * tag. touchPoints and touchCodes are parallel lists, matched index for index.
     */
    public void recordTouch(final int pointer) {
        // Once either list holds more than 10 entries, only upEvent entries are still added.
        // Nothing here trims the lists.
        if ((touchPoints.size() > 10 || touchCodes.size() > 10) && pointer != InputDetection.upEvent) {
            return;
        }
        // Each entry gets a new vector, because the list keeps the reference.
        final Vector3 vector3 = new Vector3();
        // Camera.unproject turns the current screen pixel position, whose y grows downward, into
        // world coordinates in place. The position comes from Gdx.input, not from the callback's
        // arguments.
        screen.getCamera().unproject(vector3.set(Gdx.input.getX(), Gdx.input.getY(), 0.0f));
        touchPoints.add(vector3);
        touchCodes.add(pointer);
    }

    /**
     * Uses the live Gdx.input position rather than a passed point, so it reflects where the
     * pointer is at the moment of the call. True if any tile's bounding rectangle contains that
     * position.
     */
    public boolean isTouchOverTile() {
        final Vector3 vector3 = new Vector3();
        screen.getCamera().unproject(vector3.set(Gdx.input.getX(), Gdx.input.getY(), 0.0f));
        for (int i = 0; i < world.getTiles().size(); ++i) {
            if (world.getTiles().get(i).getBoundingRectangle().contains(vector3.x, vector3.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the level-up panel and turns ScoreView.levelCheckEnabled back on.
     */
    public void continueFromLevelUp() {
        tracker.playButtonClick("LEVEL UP RETURN");
        world.swapTexture(gameHud.getLevelUpContinueSprite(), "images//level-up-continue.png");
        gameHud.setLevelUpShown(false);
        screen.setUiActive(false);
        ScoreView.levelCheckEnabled = true;
    }

    /**
     * Closes the dialog. Focus returns to MAIN for the exit dialog and to GAME for every other
     * dialog.
     */
    public void handleNoOption(final WINDOW_FOCUSED focused) {
        tracker.playButtonClick("NO_2");
        world.swapTexture(screen.getNoSprite(), "images//option-no-button.png");
        screen.toggleDialog(false, null, focused);
        if (focused == WINDOW_FOCUSED.EXIT_DIALOG) {
            InputDetection.focusedWindow = WINDOW_FOCUSED.MAIN;
        } else {
            InputDetection.focusedWindow = WINDOW_FOCUSED.GAME;
        }
    }

    /**
     * Switches to the HUD. After startNewGame (tilesChanged true) it stops here and leaves
     * inGameplay false, so the board accepts no touches.
     */
    public void beginPlay() {
        InputDetection.focusedWindow = WINDOW_FOCUSED.GAME;
        mainMenu.setPaused(false);
        gameHud.setVisible(true);
        if (tilesChanged) {
            return;
        }
        InputDetection.inGameplay = true;
        BoardScreen.columnsShifted = !GamePrefs.isBlocksSave();
        // Restore path, taken only on the first beginPlay when a board is saved. The tiles are
        // loaded, counts and numbering are rebuilt and fire tiles are relit. If FlagHolder.enabled
        // is set, dealTiles(false) replays the saved fire indexes.
        if (GamePrefs.isBlocksSave() && InputDetection.firstLaunch) {
            BoardScreen.tiles = GamePrefs.loadTiles();
            BoardScreen.resetColumnCounts();
            BoardScreen.renumberColumns();
            world.igniteFireTiles();
            world.getInfoPanel().refresh();
            if (FlagHolder.enabled) {
                dealTiles(false);
            }
            InputDetection.resumedSession = true;
            GamePrefs.setBlocksSave(true);
            BoardScreen.requestFinish();
        } else if (BoardScreen.columnsShifted) {
            gameHud.setGreen(false);
            world.getInfoPanel().shuffleWordOrder();
            BoardScreen.shuffleArray(BoardScreen.shuffleOrder);
            BoardScreen.shuffleIndex = 0;
            BoardScreen.refillColumns();
            GamePrefs.saveTiles(BoardScreen.tiles);
            world.getInfoPanel().refresh();
            tracker.playIntro();
            GamePrefs.setBlocksSave(true);
            if (screen.getGame().platform != null) {
                screen.getGame().platform.onGameStart();
            }
        }
        // Both flags are set on every call that got past tilesChanged, whichever branch ran.
        InputDetection.firstLaunch = false;
        InputDetection.gameStarted = true;
    }

    /**
     * Removes every selection entry at index start or later whose tile is on the board, clearing
     * its arrow and highlight, and reports whether any entry went. The inner scan restarts at
     * start for each tile, so entries that shift down after a removal are still found. Example:
     * selection A, B, C, D with start 2 leaves A, B. Moving the anchor is left to the caller.
     */
    public boolean deselectFrom(final int start, final INPUT_CASE touchCase) {
        boolean removed = false;
        for (int i = 0; i < world.getTiles().size(); ++i) {
            for (int j = start; j < BoardScreen.selectedHashes.size(); ++j) {
                if (world.getTiles().get(i).hashCode() == BoardScreen.selectedHashes.get(j)) {
                    inputCase = touchCase;
                    BoardScreen.selectedHashes.remove(j);
                    world.getTiles().get(i).setArrow(LetterTile.Direction.NONE);
                    applyTileColor(world.getTiles().get(i), false);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Removes one tile as if it were tapped and submitted. A touchDown at its centre goes through
     * the normal selection rules, and consumeSelection then removes whatever is selected, without
     * refill or fire check. If wasBoardFull is false, the tap does nothing and consumeSelection
     * still runs on the current selection.
     */
    public void removeTile(final LetterTile block) {
        final Vector3 vector3 = new Vector3();
        vector3.set(block.getX() + block.getWidth() / 2.0f, block.getY() + block.getHeight() / 2.0f, 0.0f);
        handleTouchInput(INPUT_CASE.touchDown, null, vector3);
        consumeSelection(false, false);
    }

    /**
     * Acts only when one of the four tooltip buttons is flagged. It then hides the tooltip and
     * clears all four flags.
     */
    public void clearButtonPresses() {
        if (pausePressed || infoPressed || returnPressed || shufflePressed) {
            gameHud.showTooltip(null);
            pausePressed = false;
            infoPressed = false;
            returnPressed = false;
            shufflePressed = false;
        }
    }

    /**
     * Closes a pause or count dialog, and switches off any active fade. Music resumes with true
     * only for the pause dialog. An ad load is requested when BookwormGame.title is set and ads
     * are enabled.
     */
    public void onResumePressed(final WINDOW_FOCUSED requestedDialog) {
        tracker.playButtonClick("RESUME");
        world.swapTexture(screen.getResumeSprite(), "images//option-resume-button.png");
        if (BookwormGame.title != null && screen.getGame().platform.isAdsEnabled()) {
            screen.getGame().platform.loadAd();
        }
        screen.toggleDialog(false, null, requestedDialog);
        if (screen.isFadeActive()) {
            screen.setFadeActive(false);
        }
        InputDetection.focusedWindow = WINDOW_FOCUSED.GAME;
        tracker.resumeMusic(requestedDialog == WINDOW_FOCUSED.PAUSE_DIALOG);
    }

    public void restartGame() {
        resetGame();
    }

    /**
     * Unlike restartGame, this leaves the board and the game flags as they are. It only stops tile
     * input by clearing inGameplay.
     */
    public void returnToMainMenu() {
        gameHud.resetTooltip();
        gameHud.showTooltip(null);
        InputDetection.focusedWindow = WINDOW_FOCUSED.MAIN;
        gameHud.setVisible(false);
        mainMenu.setPaused(true);
        InputDetection.inGameplay = false;
    }

    /**
     * Release dispatch in two stages, which can both run for one release. The menu stage runs
     * while the menu is paused and the platform is either absent or reports its activity done. The
     * HUD stage runs only while the HUD is visible and switches on focusedWindow.
     */
    public void onTouchReleased(Vector3 vector3) {
        if (this.mainMenu.isPaused() && (screen.getGame().platform == null || screen.getGame().platform.isActivityDone())) {
            if (this.mainMenu.getPlaySprite().getBoundingRectangle().contains(vector3.x, vector3.y) && playPressed) {
                this.world.swapTexture(this.mainMenu.getPlaySprite(), "images//play.png");
                // Play starts the menu's exit and counts a play in GamePrefs.
                this.mainMenu.startExiting();
                GamePrefs.incrementPlayCount();
                this.playPressed = false;
            } else {
                this.world.swapTexture(this.mainMenu.getPlaySprite(), "images//play.png");
                this.playPressed = false;
            }
            if (this.mainMenu.getSpeakerSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.speakerPressed) {
                this.mainMenu.highlightSprite(null);
                this.mainMenu.toggleSpeaker();
                this.tracker.playButtonClick("SPEAKER");
                this.speakerPressed = false;
            } else {
                this.mainMenu.highlightSprite(null);
                this.speakerPressed = false;
            }
            if (this.mainMenu.getMusicSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.musicPressed) {
                this.mainMenu.highlightSprite(null);
                this.mainMenu.toggleMusic();
                this.musicPressed = false;
                this.tracker.playButtonClick("MUSIC");
            } else {
                this.mainMenu.highlightSprite(null);
                this.musicPressed = false;
            }
            if (this.mainMenu.getNoAdsSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.noAdsPressed) {
                this.screen.getGame().platform.removeAds();
                this.world.swapTexture(this.mainMenu.getNoAdsSprite(), "images//noads.png");
                this.noAdsPressed = false;
            } else {
                this.world.swapTexture(this.mainMenu.getNoAdsSprite(), "images//noads.png");
                this.noAdsPressed = false;
            }
            if (this.mainMenu.getLeaderboardSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.leaderboardPressed) {
                // These platform actions first mark the activity as not done, which closes the
                // menu stage's gate until isActivityDone is true again.
                this.screen.getGame().platform.setIsActivityDone(false);
                this.world.swapTexture(this.mainMenu.getLeaderboardSprite(), "images//leaderboard.png");
                this.screen.showLeaderboardAction.run();
                this.leaderboardPressed = false;
            } else {
                this.world.swapTexture(this.mainMenu.getLeaderboardSprite(), "images//leaderboard.png");
                this.leaderboardPressed = false;
            }
            if (this.mainMenu.getGooglePlaySprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.googlePlayPressed) {
                this.screen.getGame().platform.setIsActivityDone(false);
                this.world.swapTexture(this.mainMenu.getGooglePlaySprite(), "images//googleplay.png");
                this.screen.gamePlayAction.run();
                this.googlePlayPressed = false;
            } else {
                this.world.swapTexture(this.mainMenu.getGooglePlaySprite(), "images//googleplay.png");
                this.googlePlayPressed = false;
            }
            if (this.mainMenu.getWebSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.webPressed) {
                this.world.swapTexture(this.mainMenu.getWebSprite(), "images//web.png");
                this.screen.getGame().platform.openWeb();
                this.webPressed = false;
            } else {
                this.world.swapTexture(this.mainMenu.getWebSprite(), "images//web.png");
                this.webPressed = false;
            }
            if (this.mainMenu.getTaSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.mediationPressed) {
                this.world.swapTexture(this.mainMenu.getTaSprite(), "images//TA.png");
                this.screen.getGame().platform.openTa();
                this.mediationPressed = false;
            } else {
                this.world.swapTexture(this.mainMenu.getTaSprite(), "images//TA.png");
                this.mediationPressed = false;
            }
            // The exit dialog is handled in the menu stage, where its presses are also recorded.
            switch (InputDetection.focusedWindow) {
                case EXIT_DIALOG:
                    this.handleDialogClick(vector3, InputDetection.focusedWindow);
                    break;
            }
        }
        if (!this.gameHud.isVisible()) {
            return;
        }
        switch (InputDetection.focusedWindow) {
            case GAME:
                // HUD buttons respond only after beginPlay has set gameStarted.
                if (InputDetection.gameStarted) {
                    if (this.gameHud.getPauseSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.pausePressed) {
                        this.tracker.playButtonClick("PAUSE");
                        this.gameHud.showTooltip(null);
                        this.screen.toggleDialog(true, "images//option-pause.png", WINDOW_FOCUSED.PAUSE_DIALOG);
                        this.pausePressed = false;
                    } else if (this.pausePressed) {
                        this.gameHud.showTooltip(null);
                        this.pausePressed = false;
                    }
                    // On release the end button only has its flag cleared here.
                    if (this.gameHud.getEndSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.infoPressed) {
                        this.infoPressed = false;
                    } else if (this.infoPressed) {
                        this.gameHud.showTooltip(null);
                        this.infoPressed = false;
                    }
                    if (this.gameHud.getHammerSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.hammerPressed) {
                        this.world.swapTexture(this.gameHud.getHammerSprite(), "images//hammer.png");
                        // The hammer has three outcomes. Released at its press point with no tile
                        // hovered, it was tapped, and a hint message appears. Released while a
                        // tile is hovered, it is placed on that tile and the platform is asked to
                        // use it with the tile's type. Otherwise it goes back and any highlight is
                        // cleared.
                        if (this.hoveredTile == null && this.hammerTouchX == vector3.x && this.hammerTouchY == vector3.y) {
                            this.screen.getGame().platform.showMessage("Drag the hammer to the tile.");
                        } else if (this.hoveredTile != null) {
                            // Both offsets use the tile's width. For a width of 60, the hammer
                            // sits 12 right of and 20 above the tile's x and y.
                            this.gameHud.getHammerSprite().setPosition(this.hoveredTile.getX() + this.hoveredTile.getWidth() / 5.0f, this.hoveredTile.getY() + this.hoveredTile.getWidth() / 3.0f);
                            this.screen.getGame().platform.useHammer(this.hoveredTile.tileType);
                        } else {
                            this.gameHud.updateHammerPosition();
                            this.clearHoveredTile();
                        }
                        this.hammerPressed = false;
                    } else {
                        this.gameHud.updateHammerPosition();
                        this.clearHoveredTile();
                        this.world.swapTexture(this.gameHud.getHammerSprite(), "images//hammer.png");
                        this.hammerPressed = false;
                    }
                    if (this.gameHud.getReturnSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.returnPressed) {
                        this.returnToMenu();
                        this.returnPressed = false;
                    } else if (this.returnPressed) {
                        this.gameHud.showTooltip(null);
                        this.returnPressed = false;
                    }
                    if (this.gameHud.getGreenSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.rewardablePressed) {
                        this.world.swapTexture(this.gameHud.getGreenSprite(), "images//rewardable_green_tile.png");
                        // The reward ad is withheld while the game-over check is pending, while
                        // BoardScreen.checkPending is set or while the board is not full. A
                        // loading indicator is shown instead.
                        if (this.world.isGameOverPending() || BoardScreen.checkPending || !BoardScreen.wasBoardFull()) {
                            this.gameHud.setLoadingVisible(true);
                        } else {
                            this.screen.getGame().platform.showRewardAd();
                        }
                        this.rewardablePressed = false;
                    } else if (this.rewardablePressed) {
                        this.world.swapTexture(this.gameHud.getGreenSprite(), "images//rewardable_green_tile.png");
                        this.rewardablePressed = false;
                    }
                }
                // Word submit on release. The release point must be inside the last selected tile
                // and the live pointer must be over a tile. firstTapDone is cleared on every
                // release during play, even when nothing is submitted. A touchDown selection
                // follows the tap rule; for a drag the switch leaves sameWord true.
                if (InputDetection.inGameplay && InputDetection.gameStarted) {
                    boolean isLast = false;
                    if (!BoardScreen.selectedHashes.isEmpty()) {
                        for (int i = 0; i < this.world.getTiles().size(); ++i) {
                            if (BoardScreen.selectedHashes.get(BoardScreen.selectedHashes.size() - 1).hashCode() == this.world.getTiles().get(i).hashCode() && this.world.getTiles().get(i).getBoundingRectangle().contains(vector3.x, vector3.y)) {
                                isLast = true;
                                break;
                            }
                        }
                    }
                    if (this.firstTapDone) {
                        this.firstTapDone = false;
                    }
                    if (isLast && this.isTouchOverTile()) {
                        boolean sameWord = true;
                        switch (this.inputCase) {
                            case touchDown:
                                sameWord = this.currentWord.equals(this.previousWord);
                                break;
                        }
                        if (sameWord && this.wordValid) {
                            GamePrefs.saveBlockSelection(true);
                            this.consumeSelection(true, true);
                        }
                        this.previousWord = this.currentWord;
                    }
                    // The frame submits any valid selection, wherever the last tile is. With an
                    // invalid, non-empty selection it sounds the buzzer.
                    if (this.gameHud.getFrameSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.zonePressed) {
                        this.world.swapTexture(this.gameHud.getFrameSprite(), BookwormGame.config.getFrameTexture());
                        if (this.wordValid) {
                            GamePrefs.saveBlockSelection(true);
                            this.consumeSelection(true, true);
                        } else if (!BoardScreen.selectedHashes.isEmpty()) {
                            this.tracker.playBuzzer();
                        }
                        this.zonePressed = false;
                    } else if (this.zonePressed) {
                        this.world.swapTexture(this.gameHud.getFrameSprite(), BookwormGame.config.getFrameTexture());
                        this.zonePressed = false;
                    }
                    // The scramble dialog opens only while wasBoardFull holds; the press itself
                    // also needed isNextReady.
                    if (BoardScreen.wasBoardFull() && this.gameHud.getScrambleSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.shufflePressed) {
                        this.tracker.playButtonClick("SHUFFLE");
                        this.gameHud.showTooltip(null);
                        this.screen.toggleDialog(true, "images//option-scramble.png", WINDOW_FOCUSED.SCRAMBLE_DIALOG);
                        this.shufflePressed = false;
                    } else if (this.shufflePressed) {
                        this.gameHud.showTooltip(null);
                        this.shufflePressed = false;
                    }
                    if (this.world.getStatsTracker().getBounds().contains(vector3.x, vector3.y) && this.levelPressed) {
                        this.tracker.playButtonClick("LEVEL");
                        this.world.setBonusActive(true);
                        this.levelPressed = false;
                        break;
                    }
                    if (this.levelPressed) {
                        this.levelPressed = false;
                        break;
                    }
                    break;
                }
                break;
            case LEVEL_UP_DIALOG:
                // The continue button acts only if it was pressed; otherwise its texture is reset.
                if (this.gameHud.getLevelUpContinueSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.levelUpPressed) {
                    this.continueFromLevelUp();
                    this.levelUpPressed = false;
                    break;
                }
                this.world.swapTexture(this.gameHud.getLevelUpContinueSprite(), "images//level-up-continue.png");
                this.levelUpPressed = false;
                break;
            case SCRAMBLE_DIALOG:
            case END_DIALOG:
            case COUNT_DIALOG:
            case PAUSE_DIALOG:
                this.handleDialogClick(vector3, InputDetection.focusedWindow);
                break;
            case GAME_OVER:
                // The home button starts the transition back from game over. If a transition is
                // already running, the release is swallowed, but the flag still clears.
                if (this.gameHud.getHomeSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.returnHomePressed) {
                    if (!this.screen.isTransitioning()) {
                        this.tracker.playButtonClick("GO RETURN");
                        this.world.swapTexture(this.gameHud.getHomeSprite(), "images//return-home.png");
                        this.screen.startTransition(PlayScreen.ENTER_MODE.TO_MAIN_FR_GO);
                    }
                    this.returnHomePressed = false;
                    break;
                }
                this.world.swapTexture(this.gameHud.getHomeSprite(), "images//return-home.png");
                this.returnHomePressed = false;
                break;
        }
    }

    /**
     * Replays a saved selection. Each saved hash that matches a tile is fed to handleTouchInput as
     * a touchDown, in saved order, and because the block path is used, submitWordIfReady runs on
     * each one. The selection is then consumed if auto touch-up was saved; otherwise noSavedGame
     * is set. Nothing is replayed while wasBoardFull is false, since handleTouchInput returns at
     * once.
     */
    public void restoreSavedState() {
        if (GamePrefs.getBlockSelectedLength() > 0) {
            final List<Integer> savedIds = GamePrefs.getBlockSelectedHashes();
            for (int i = 0; i < savedIds.size(); ++i) {
                for (int j = 0; j < BoardScreen.tiles.size(); ++j) {
                    // savedIds.get(i) is an Integer and hashCode returns an int, so == compares
                    // the values.
                    if (savedIds.get(i) == BoardScreen.tiles.get(j).hashCode()) {
                        this.handleTouchInput(INPUT_CASE.touchDown, BoardScreen.tiles.get(j), null);
                    }
                }
            }
            if (GamePrefs.isAutoBlockTouchUp()) {
                this.consumeSelection(true, true);
            } else if (!InputDetection.noSavedGame) {
                InputDetection.noSavedGame = true;
            }
        } else if (!InputDetection.noSavedGame) {
            InputDetection.noSavedGame = true;
        }
    }

    /**
     * Press dispatch, mirroring onTouchReleased with the same two stages, except that the HUD
     * stage is also skipped during a transition. Presses only set flags and pressed textures. Tile
     * touches are the exception: they go to handleTouchInput at once.
     */
    public void onTouchPressed(Vector3 vector3) {
        if (this.mainMenu.isPaused() && (screen.getGame().platform == null || screen.getGame().platform.isActivityDone())) {
            switch (InputDetection.focusedWindow) {
                case MAIN:
                    if (this.mainMenu.getPlaySprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.world.swapTexture(this.mainMenu.getPlaySprite(), "images//press-buttons//play-press.png");
                        this.playPressed = true;
                    }
                    if (this.mainMenu.getSpeakerSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.mainMenu.highlightSprite(this.mainMenu.getSpeakerSprite());
                        this.speakerPressed = true;
                    }
                    if (this.mainMenu.getMusicSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.mainMenu.highlightSprite(this.mainMenu.getMusicSprite());
                        this.musicPressed = true;
                    }
                    // The no-ads button also needs the ads button to be visible and ads to be
                    // enabled.
                    if (this.mainMenu.getNoAdsSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.mainMenu.isAdsVisible() && this.screen.getGame().platform.isAdsEnabled()) {
                        this.world.swapTexture(this.mainMenu.getNoAdsSprite(), "images//press-buttons//noads-press.png");
                        this.noAdsPressed = true;
                    }
                    if (this.screen.getGame().platform != null && this.mainMenu.getLeaderboardSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.world.swapTexture(this.mainMenu.getLeaderboardSprite(), "images//press-buttons//leaderboard-press.png");
                        this.leaderboardPressed = true;
                    }
                    if (this.screen.getGame().platform != null && this.mainMenu.getGooglePlaySprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.world.swapTexture(this.mainMenu.getGooglePlaySprite(), "images//press-buttons//googleplay-press.png");
                        this.googlePlayPressed = true;
                    }
                    if (this.screen.getGame().platform != null && this.mainMenu.getWebSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.world.swapTexture(this.mainMenu.getWebSprite(), "images//press-buttons//web-press.png");
                        this.webPressed = true;
                    }
                    // The extra button also needs MainMenu.showExtra, a visible ads button and ads
                    // enabled.
                    if (this.screen.getGame().platform != null && this.mainMenu.getTaSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && MainMenu.showExtra && this.mainMenu.isAdsVisible() && this.screen.getGame().platform.isAdsEnabled()) {
                        this.world.swapTexture(this.mainMenu.getTaSprite(), "images//press-buttons//TA-press.png");
                        this.mediationPressed = true;
                        break;
                    }
                    break;
                case EXIT_DIALOG:
                    if (this.screen.getYesSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.world.swapTexture(this.screen.getYesSprite(), "images//press-buttons//option-yes-button-press.png");
                        this.yesPressed = true;
                    }
                    if (this.screen.getNoSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.world.swapTexture(this.screen.getNoSprite(), "images//press-buttons//option-no-button-press.png");
                        this.noPressed = true;
                    }
                    break;
            }
        }
        if (!this.gameHud.isVisible() || this.screen.isTransitioning()) {
            return;
        }
        switch (InputDetection.focusedWindow) {
            case EXIT_DIALOG:
            case SCRAMBLE_DIALOG:
            case END_DIALOG:
                if (this.screen.getYesSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                    this.world.swapTexture(this.screen.getYesSprite(), "images//press-buttons//option-yes-button-press.png");
                    this.yesPressed = true;
                }
                if (this.screen.getNoSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                    this.world.swapTexture(this.screen.getNoSprite(), "images//press-buttons//option-no-button-press.png");
                    this.noPressed = true;
                    break;
                }
                break;
            case GAME:
                if (InputDetection.gameStarted) {
                    if (this.gameHud.getPauseSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.gameHud.showTooltip(this.gameHud.getPauseSprite());
                        this.pausePressed = true;
                    }
                    if (this.gameHud.getEndSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.infoPressed = true;
                    }
                    // The hammer can be picked up only during play, with no selection, the HUD
                    // ready and no column falling. Its press point is kept for the tap check on
                    // release.
                    if (InputDetection.inGameplay && this.gameHud.getHammerSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && BoardScreen.selectedHashes.isEmpty() && this.gameHud.isReady() && !BoardScreen.columnFalling) {
                        this.hammerTouchX = vector3.x;
                        this.hammerTouchY = vector3.y;
                        this.world.swapTexture(this.gameHud.getHammerSprite(), "images//press-buttons//hammer-press.png");
                        this.hammerPressed = true;
                    }
                    if (this.gameHud.getGreenSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.gameHud.isGreen()) {
                        this.world.swapTexture(this.gameHud.getGreenSprite(), "images//press-buttons//rewardable_green_tile-press.png");
                        this.rewardablePressed = true;
                    }
                    if (this.gameHud.getReturnSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.gameHud.showTooltip(this.gameHud.getReturnSprite());
                        this.returnPressed = true;
                    }
                }
                if (InputDetection.inGameplay && InputDetection.gameStarted) {
                    if (this.world.getStatsTracker().getBounds().contains(vector3.x, vector3.y)) {
                        this.levelPressed = true;
                    }
                    boolean overOverlay = false;
                    boolean overSide = false;
                    // Optional left and right rectangles block tile selection; the left one also
                    // blocks the frame button.
                    if (BookwormGame.config.hasLeftRect()) {
                        overOverlay = this.gameHud.getLeftRectSprite().getBoundingRectangle().contains(vector3.x, vector3.y);
                    }
                    if (BookwormGame.config.hasRightRect()) {
                        overSide = this.gameHud.getRightRectSprite().getBoundingRectangle().contains(vector3.x, vector3.y);
                    }
                    if (this.gameHud.getFrameSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && !overOverlay) {
                        this.world.swapTexture(this.gameHud.getFrameSprite(), BookwormGame.config.getFramePressTexture());
                        this.zonePressed = true;
                    }
                    if (this.world.isNextReady() && this.gameHud.getScrambleSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                        this.gameHud.showTooltip(this.gameHud.getScrambleSprite());
                        this.shufflePressed = true;
                    }
                    // A tile press is ignored if the hammer is pressed, even by this same press.
                    // It is also ignored while a tile is hovered or a HUD transition runs.
                    if (this.isTouchOverTile() && !overOverlay && !overSide && !this.hammerPressed && this.hoveredTile == null && this.gameHud.getTransition() == null) {
                        this.handleTouchInput(INPUT_CASE.touchDown, null, vector3);
                    }
                }
                break;
            case LEVEL_UP_DIALOG:
                if (this.gameHud.getLevelUpContinueSprite().getBoundingRectangle().contains(vector3.x, vector3.y) && this.gameHud.isContinueVisible()) {
                    this.world.swapTexture(this.gameHud.getLevelUpContinueSprite(), "images//press-buttons//level-up-continue-press.png");
                    this.levelUpPressed = true;
                    break;
                }
                break;
            case COUNT_DIALOG:
            case PAUSE_DIALOG:
                if (this.screen.getResumeSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                    this.world.swapTexture(this.screen.getResumeSprite(), "images//press-buttons//option-resume-button-press.png");
                    this.resumePressed = true;
                    break;
                }
                break;
            case GAME_OVER:
                if (this.gameHud.getHomeSprite().getBoundingRectangle().contains(vector3.x, vector3.y)) {
                    this.world.swapTexture(this.gameHud.getHomeSprite(), "images//press-buttons//return-home-press.png");
                    this.returnHomePressed = true;
                    break;
                }
                break;
        }
    }

    /**
     * Drags pass tiles to handleTouchInput in GAME focus while the HUD is visible and play is on.
     * While the hammer is held, the sprite follows the pointer and the tile under it is
     * highlighted, with the previous tile losing its highlight.
     */
    public void onTouchDragged(Vector3 vector3) {
        if (InputDetection.focusedWindow == WINDOW_FOCUSED.GAME && this.gameHud.isVisible() && InputDetection.inGameplay
                && this.isTouchOverTile() && !this.screen.isTransitioning()) {
            this.handleTouchInput(INPUT_CASE.touchDragged, null, vector3);
        }
        if (this.hammerPressed) {
            // The offset is the sprite's size minus 0.15. With width and height 1, the sprite is
            // positioned 0.85 left of and 0.85 below the pointer.
            this.gameHud.getHammerSprite().setPosition(vector3.x - (this.gameHud.getHammerSprite().getWidth() - 0.15f), vector3.y - (this.gameHud.getHammerSprite().getHeight() - 0.15f));
            boolean found = false;
            for (int i = 0; i < world.getTiles().size(); ++i) {
                if (world.getTiles().get(i).getBoundingRectangle().contains(vector3.x, vector3.y)) {
                    if (this.world.getTiles().get(i) != this.hoveredTile) {
                        // The tile keeps its own type and is only switched to highlighted.
                        this.world.getTiles().get(i).setTileType(this.world.getTiles().get(i).tileType, true);
                        if (this.hoveredTile != null) {
                            this.hoveredTile.setTileType(this.hoveredTile.tileType, false);
                        }
                        this.hoveredTile = this.world.getTiles().get(i);
                    }
                    found = true;
                    break;
                }
            }
            // Off every tile, the highlight is removed and nothing is hovered.
            if (!found && this.hoveredTile != null) {
                this.hoveredTile.setTileType(this.hoveredTile.tileType, false);
                this.hoveredTile = null;
            }
        }
    }

    /**
     * Rebuilds the word from the selected tiles in order and picks a label style from the
     * highest-ranked special type among them. It then asks submitWord whether the word is valid.
     * The ranking is diamond, sapphire, gold, green, fire, then plain, and the first four count as
     * gems and play the glow sound. Example: gold and fire tiles give tile_gold with the glow;
     * fire alone gives tile_fire with the normal select sound.
     */
    public void evaluateSelection() {
        final LetterTile[] selected = new LetterTile[BoardScreen.selectedHashes.size()];
        boolean hasDiamond = false;
        boolean hasSapphire = false;
        boolean hasGold = false;
        boolean hasGreen = false;
        boolean hasFire = false;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < BoardScreen.selectedHashes.size(); ++i) {
            for (int j = 0; j < world.getTiles().size(); ++j) {
                if (BoardScreen.selectedHashes.get(i).intValue() == world.getTiles().get(j).hashCode()) {
                    if (!hasDiamond && world.getTiles().get(j).tileType == "tile_diamond") {
                        hasDiamond = true;
                    } else if (!hasSapphire && world.getTiles().get(j).tileType == "tile_sapphire") {
                        hasSapphire = true;
                    } else if (!hasGold && world.getTiles().get(j).tileType == "tile_gold") {
                        hasGold = true;
                    } else if (!hasGreen && world.getTiles().get(j).tileType == "tile_green") {
                        hasGreen = true;
                    } else if (!hasFire && world.getTiles().get(j).tileType == "tile_fire") {
                        hasFire = true;
                    }
                    sb.append(world.getTiles().get(j).toString());
                    // selected is filled in selection order, parallel to the letters of the word.
                    selected[i] = world.getTiles().get(j);
                }
            }
        }
        String tileStyle;
        boolean hasGem;
        if (hasDiamond) {
            tileStyle = "tile_diamond";
            hasGem = true;
        } else if (hasSapphire) {
            tileStyle = "tile_sapphire";
            hasGem = true;
        } else if (hasGold) {
            tileStyle = "tile_gold";
            hasGem = true;
        } else if (hasGreen) {
            tileStyle = "tile_green";
            hasGem = true;
        } else if (hasFire) {
            hasGem = false;
            tileStyle = "tile_fire";
        } else {
            hasGem = false;
            tileStyle = "tile";
        }
        world.getMessageLabel().setTileStyle(tileStyle);
        if (world.submitWord(sb.toString(), selected)) {
            currentWord = sb.toString();
            if (hasGem) {
                tracker.playGlow();
            } else {
                tracker.playNextSelect();
            }
            wordValid = true;
        } else {
            tracker.playNextSelect();
            currentWord = "";
            wordValid = false;
        }
    }

    /**
     * Sets off the hammer on target, or on the hovered tile when target is null. The HUD
     * transition starts on that tile and the HUD is marked not ready, which blocks a new hammer
     * press. The tile's hash is saved to GamePrefs. With neither a target nor a hovered tile,
     * nothing happens.
     */
    public void applyHammer(final LetterTile target) {
        if (target != null) {
            this.hoveredTile = target;
        }
        if (this.hoveredTile != null) {
            this.gameHud.startTransition(this.hoveredTile);
            this.gameHud.setReady(false);
            GamePrefs.setBreakBlockHash(this.hoveredTile.hashCode());
            this.hoveredTile = null;
        }
    }

    /**
     * Re-applies a tile's own type with the highlight on or off. The string switch compares with
     * equals. An unknown type maps to -1, and the tile is left alone.
     */
    public void applyTileColor(final LetterTile block, final boolean highlighted) {
        int kind = -1;
        switch (block.tileType) {
            default:
                kind = -1;
                break;
            case "tile":
                kind = 0;
                break;
            case "tile_diamond":
                kind = 4;
                break;
            case "tile_fire":
                kind = 5;
                break;
            case "tile_gold":
                kind = 3;
                break;
            case "tile_green":
                kind = 2;
                break;
            case "tile_sapphire":
                kind = 1;
                break;
        }
        switch (kind) {
            case 0: {
                block.setTileType("tile", highlighted);
                break;
            }
            case 1: {
                block.setTileType("tile_sapphire", highlighted);
                break;
            }
            case 2: {
                block.setTileType("tile_green", highlighted);
                break;
            }
            case 3: {
                block.setTileType("tile_gold", highlighted);
                break;
            }
            case 4: {
                block.setTileType("tile_diamond", highlighted);
                break;
            }
            case 5: {
                block.setTileType("tile_fire", highlighted);
                break;
            }
        }
    }

    /**
     * Records the pointer under the downEvent tag and returns false.
     */
    @Override
    public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        this.recordTouch(InputDetection.downEvent);
        return false;
    }

    /**
     * Deals new rows through startRowFall. For a scramble, a fire pattern with one entry per slot
     * 0 to 4 is built first. Otherwise the pattern comes from GamePrefs.getFireIndexes.
     */
    public void dealTiles(final boolean scramble) {
        boolean deal = true;
        int[] pattern = new int[5];
        final int[] occupied = new int[5];
        if (scramble) {
            // Fire is planned only when no fire tile has getColumn 0 and fewer than 7 fire tiles
            // exist. Otherwise the pattern stays all zero, but the deal still goes ahead.
            boolean noneOnTop = true;
            int fireCount = 0;
            for (int i = 0; i < world.getTiles().size(); ++i) {
                if (world.getTiles().get(i).tileType == "tile_fire") {
                    ++fireCount;
                    if (world.getTiles().get(i).getColumn() == 0 && noneOnTop) {
                        noneOnTop = false;
                    }
                }
            }
            if (noneOnTop && fireCount < 7) {
                int placed = 0;
                for (int j = 0; j < world.getTiles().size(); ++j) {
                    if (world.getTiles().get(j).tileType == "tile_fire") {
                        // Slot k counts as taken when a fire tile sits at getRow k with getColumn
                        // 4 for even k or 5 for odd k.
                        if (world.getTiles().get(j).getRow() == 0 && world.getTiles().get(j).getColumn() == 4) {
                            occupied[0] = -1;
                            ++placed;
                        } else if (world.getTiles().get(j).getRow() == 1 && world.getTiles().get(j).getColumn() == 5) {
                            occupied[1] = -1;
                            ++placed;
                        } else if (world.getTiles().get(j).getRow() == 2 && world.getTiles().get(j).getColumn() == 4) {
                            occupied[2] = -1;
                            ++placed;
                        } else if (world.getTiles().get(j).getRow() == 3 && world.getTiles().get(j).getColumn() == 5) {
                            occupied[3] = -1;
                            ++placed;
                        } else if (world.getTiles().get(j).getRow() == 4 && world.getTiles().get(j).getColumn() == 4) {
                            occupied[4] = -1;
                            ++placed;
                        }
                    }
                }
                // With all five slots taken, nothing is dealt at all.
                if (placed == 5) {
                    deal = false;
                } else {
                    final int[] freeSlots = new int[5 - placed];
                    int count = 0;
                    for (int k = 0; k < 5; ++k) {
                        if (occupied[k] != -1) {
                            freeSlots[count] = k;
                            ++count;
                        }
                    }
                    final int[] picks = new int[5 - placed];
                    // Up to savedShuffleFireLevel of the free columns get a 1, chosen at random. Example:
                    // slots 1 and 3 are taken and savedShuffleFireLevel is 1, so freeSlots = {0, 2, 4} and
                    // picks = {1, 0, 0} before the shuffle; one of columns 0, 2 or 4 gets fire. A
                    // limit larger than the number of free columns marks them all.
                    int remaining = InputDetection.savedShuffleFireLevel;
                    for (int l = 0; l < picks.length; ++l) {
                        if (remaining != 0) {
                            picks[l] = 1;
                            --remaining;
                        }
                    }
                    BoardScreen.shuffleArray(picks);
                    for (int m = 0; m < picks.length; ++m) {
                        if (picks[m] == 1) {
                            pattern[freeSlots[m]] = 1;
                        }
                    }
                }
            }
        }
        // Selected tiles are unhighlighted and the saved selection flag is cleared before the rows
        // fall. A scramble also switches FlagHolder's mode on with the pattern.
        if (deal) {
            deselectMatchingTiles();
            if (scramble) {
                FlagHolder.enableMode(pattern);
            } else {
                pattern = GamePrefs.getFireIndexes();
            }
            world.getMessageLabel().setText("");
            wordValid = false;
            world.startRowFall(true, pattern);
        }
    }

    /**
     * Sets the arrow on the tile at index from its offset to the anchor; the parameters shadow the
     * anchor fields. Whether a neighbour one getRow away counts as north or south depends on the
     * anchor's parity. Example: anchor (2, 3) is even, so (3, 4) gets NORTH_EAST and (3, 3) gets
     * SOUTH_EAST. Anchor (3, 3) is odd, so (4, 2) gets SOUTH_EAST and (4, 3) gets NORTH_EAST. With
     * no anchor, or a non-neighbour, the arrow is left unchanged.
     */
    public void updateArrow(final int selectedX, final int selectedY, final int index) {
        if (this.selectedX != -1 && this.selectedY != -1) {
            if (this.selectedX == selectedX) {
                if (this.selectedY + 1 == selectedY) {
                    world.getTiles().get(index).setArrow(LetterTile.Direction.NORTH);
                } else if (this.selectedY - 1 == selectedY) {
                    world.getTiles().get(index).setArrow(LetterTile.Direction.SOUTH);
                }
            } else if (this.selectedX % 2 == 0) {
                if (this.selectedX + 1 == selectedX) {
                    if (this.selectedY + 1 == selectedY) {
                        world.getTiles().get(index).setArrow(LetterTile.Direction.NORTH_EAST);
                    } else if (this.selectedY == selectedY) {
                        world.getTiles().get(index).setArrow(LetterTile.Direction.SOUTH_EAST);
                    }
                } else if (this.selectedX - 1 == selectedX) {
                    if (this.selectedY + 1 == selectedY) {
                        world.getTiles().get(index).setArrow(LetterTile.Direction.NORTH_WEST);
                    } else if (this.selectedY == selectedY) {
                        world.getTiles().get(index).setArrow(LetterTile.Direction.SOUTH_WEST);
                    }
                }
            } else if (this.selectedX + 1 == selectedX) {
                if (this.selectedY - 1 == selectedY) {
                    world.getTiles().get(index).setArrow(LetterTile.Direction.SOUTH_EAST);
                } else if (this.selectedY == selectedY) {
                    world.getTiles().get(index).setArrow(LetterTile.Direction.NORTH_EAST);
                }
            } else if (this.selectedX - 1 == selectedX) {
                if (this.selectedY - 1 == selectedY) {
                    world.getTiles().get(index).setArrow(LetterTile.Direction.SOUTH_WEST);
                } else if (this.selectedY == selectedY) {
                    world.getTiles().get(index).setArrow(LetterTile.Direction.NORTH_WEST);
                }
            }
        }
    }

    /**
     * Records the pointer under the upEvent tag. upEvent entries skip recordTouch's size cap.
     */
    @Override
    public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        this.recordTouch(InputDetection.upEvent);
        return false;
    }

    /**
     * Appends the tile, highlights it and makes it the anchor. It does not evaluate the word;
     * callers follow it with updateSelectionText.
     */
    public void addToSelection(final LetterTile block) {
        BoardScreen.selectedHashes.add(block.hashCode());
        applyTileColor(block, true);
        selectedX = block.getRow();
        selectedY = block.getColumn();
    }

    /**
     * Rebuilds selectionText in selection order, shows it and re-evaluates the word. With an empty
     * selection the label empties and evaluateSelection runs on the empty string.
     */
    public synchronized void updateSelectionText() {
        selectionText.replace(0, selectionText.length(), "");
        for (int i = 0; i < BoardScreen.selectedHashes.size(); ++i) {
            for (int j = 0; j < world.getTiles().size(); ++j) {
                // Comparing an Integer with an int unboxes the Integer, so values are compared.
                if (BoardScreen.selectedHashes.get(i) == world.getTiles().get(j).hashCode()) {
                    selectionText.append(world.getTiles().get(j));
                }
            }
        }
        world.getMessageLabel().setText(selectionText.toString());
        evaluateSelection();
    }

    /**
     * Runs the same test as dealTiles' scramble planning, without side effects. It returns true
     * when no fire tile has getColumn 0, fewer than 7 fire tiles exist and at least one of the
     * five slots is free. Example: a board with no fire tiles gives true.
     */
    public boolean canSpawnFire() {
        boolean result = false;
        boolean noneOnTop = true;
        int fireCount = 0;
        for (int i = 0; i < world.getTiles().size(); ++i) {
            if (world.getTiles().get(i).tileType == "tile_fire") {
                ++fireCount;
                if (world.getTiles().get(i).getColumn() == 0 && noneOnTop) {
                    noneOnTop = false;
                }
            }
        }
        if (noneOnTop && fireCount < 7) {
            int placed = 0;
            for (int j = 0; j < world.getTiles().size(); ++j) {
                if (world.getTiles().get(j).tileType == "tile_fire" && ((world.getTiles().get(j).getRow() == 0 && world.getTiles().get(j).getColumn() == 4) || (world.getTiles().get(j).getRow() == 1 && world.getTiles().get(j).getColumn() == 5) || (world.getTiles().get(j).getRow() == 2 && world.getTiles().get(j).getColumn() == 4) || (world.getTiles().get(j).getRow() == 3 && world.getTiles().get(j).getColumn() == 5) || (world.getTiles().get(j).getRow() == 4 && world.getTiles().get(j).getColumn() == 4))) {
                    ++placed;
                }
            }
            result = (placed != 5);
        }
        return result;
    }

    /**
     * Records the pointer under the dragEvent tag and counts the call. dragCount is never reset
     * here.
     */
    @Override
    public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        this.recordTouch(InputDetection.dragEvent);
        ++this.dragCount;
        return false;
    }

    /**
     * Per-frame end-of-level handling. The first gate passes only during active play: level
     * complete, input enabled, GAME focus and no transition. endChosen bypasses that gate.
     * gameOver, which startNewGame sets, is required in every case.
     */
    public void updateGame(final float delta) {
        if (!BoardScreen.wasBoardFull() || !InputDetection.inputEnabled || InputDetection.focusedWindow != WINDOW_FOCUSED.GAME || this.screen.isTransitioning()) {
            if (!InputDetection.endChosen) {
                return;
            }
        }
        if (!InputDetection.gameOver) {
            return;
        }
        // && binds tighter than ||, so this reads endChosen || (hintShown && no transition &&
        // no end pending).
        if (InputDetection.endChosen || BoardScreen.tutorialDone && !BoardScreen.columnFalling && !BoardScreen.cascadeNeeded) {
            // With endChosen, delta accumulates until it reaches 0.3 s. At 0.016 s per frame, the
            // 19th call reaches 0.304 and switches. Without endChosen the switch is immediate.
            if (!InputDetection.endChosen || (this.gameOverTimer += delta) >= 0.3f) {
                InputDetection.focusedWindow = WINDOW_FOCUSED.GAME_OVER;
                this.screen.getGameplay().setOverlayActive(true);
                // Clearing tilesChanged here lets a later beginPlay start play again.
                InputDetection.tilesChanged = false;
                InputDetection.inputEnabled = false;
                this.gameOverTimer = 0.0f;
            }
        } else if (this.animating && !BoardScreen.hintVisible) {
            // Reached when startNewGame(true) set animating. The end animation starts only once,
            // because animPlaying blocks a restart.
            for (int i = 0; i < world.getTiles().size(); ++i) {
                if (world.getTiles().get(i).isBustVisible()) {
                    world.getTiles().get(i).setBustVisible(false);
                }
            }
            tracker.playGameOver();
            world.resetHintSprite();
            BoardScreen.hintVisible = true;
        }
    }

    /**
     * Acts on the one buffered key. Only BACK does anything; any other key is dropped when
     * keyPending clears at the end. From play or game over it starts the transition to the menu,
     * and from the menu it opens the exit dialog. In a dialog it does what that dialog's Resume,
     * No or Continue button does.
     */
    public void handleBackKey() {
        if (this.keyPending) {
            if (this.pendingKeyCode == Input.Keys.BACK) {
                // Leaving from GAME applies only before startNewGame has set gameOver.
                if (InputDetection.focusedWindow == WINDOW_FOCUSED.GAME && !InputDetection.gameOver) {
                    if (!this.mainMenu.isExiting()) {
                        if (!this.screen.isTransitioning()) {
                            this.tracker.playButtonClick("RETURN");
                            this.screen.resetTransition();
                            this.screen.startTransition(PlayScreen.ENTER_MODE.TO_MAIN);
                        }
                        // startEntering runs even when a transition was already running, as long
                        // as the menu isn't exiting.
                        this.mainMenu.startEntering();
                    }
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.GAME_OVER) {
                    if (!this.screen.isTransitioning()) {
                        this.tracker.playButtonClick("GO RETURN");
                        this.screen.startTransition(PlayScreen.ENTER_MODE.TO_MAIN_FR_GO);
                    }
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.MAIN) {
                    if (!this.mainMenu.isExiting() && !this.screen.isTransitioning()) {
                        // The assignment sets focus to EXIT_DIALOG before toggleDialog receives
                        // it.
                        this.screen.toggleDialog(true, "images//option-exit.png", InputDetection.focusedWindow = WINDOW_FOCUSED.EXIT_DIALOG);
                    }
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.PAUSE_DIALOG) {
                    this.onResumePressed(WINDOW_FOCUSED.PAUSE_DIALOG);
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.COUNT_DIALOG) {
                    this.onResumePressed(WINDOW_FOCUSED.COUNT_DIALOG);
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.END_DIALOG) {
                    this.handleNoOption(WINDOW_FOCUSED.END_DIALOG);
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.SCRAMBLE_DIALOG) {
                    this.handleNoOption(WINDOW_FOCUSED.SCRAMBLE_DIALOG);
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.EXIT_DIALOG) {
                    this.handleNoOption(WINDOW_FOCUSED.EXIT_DIALOG);
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.LEVEL_UP_DIALOG) {
                    this.continueFromLevelUp();
                }
            }
            this.keyPending = false;
        }
    }

    /**
     * Tells whether (column, row) borders the anchor, using the same parity rule as updateArrow.
     * With no anchor, any tile counts. Example: anchor (2, 3) is even and borders (2, 2), (2, 4),
     * (1, 3), (1, 4), (3, 3) and (3, 4). Anchor (3, 3) is odd and borders (3, 2), (3, 4), (2, 2),
     * (2, 3), (4, 2) and (4, 3). The anchor itself is not adjacent.
     */
    public boolean isAdjacent(final int column, final int row) {
        if (selectedX != -1 && selectedY != -1) {
            if (selectedX == column) {
                if (selectedY + 1 == row) {
                    return true;
                }
                return selectedY - 1 == row;
            }
            else if (selectedX % 2 == 0) {
                if (selectedX + 1 == column) {
                    if (selectedY + 1 == row) {
                        return true;
                    }
                    return selectedY == row;
                } else if (selectedX - 1 == column) {
                    if (selectedY + 1 == row) {
                        return true;
                    }
                    return selectedY == row;
                }
                return false;
            } else if (selectedX + 1 == column) {
                if (selectedY - 1 == row) {
                    return true;
                }
                return selectedY == row;
            } else if (selectedX - 1 == column) {
                if (selectedY - 1 == row) {
                    return true;
                }
                return selectedY == row;
            } 
            return false;
        }
        return true;
    }

    @Override
    public boolean keyDown(final int keycode) {
        if (!this.keyPending && this.screen.isInputLocked()) {
            this.pendingKeyCode = keycode;
            this.keyPending = true;
        }
        return false;
    }

    /**
     * Unhighlights and deselects every selected tile and drops the anchor. The word is not
     * re-evaluated here.
     */
    public void deselectAll() {
        for (int i = 0; i < world.getTiles().size(); ++i) {
            for (int j = 0; j < BoardScreen.selectedHashes.size(); ++j) {
                if (BoardScreen.selectedHashes.get(j) == world.getTiles().get(i).hashCode()) {
                    world.getTiles().get(i).setArrow(LetterTile.Direction.NONE);
                    applyTileColor(world.getTiles().get(i), false);
                }
            }
        }
        BoardScreen.selectedHashes.clear();
        selectedX = -1;
        selectedY = -1;
    }

    /**
     * Removes every tile from the board. All hashes go into the selection, and the same removal
     * steps as in consumeSelection run, without sounds, scoring or refill. The special tile
     * chances are then zeroed and the selection text is re-evaluated. Synchronized with the
     * worker's pass.
     */
    public synchronized void clearAllTiles() {
        BoardScreen.selectedHashes.clear();
        for (int i = 0; i < world.getTiles().size(); ++i) {
            BoardScreen.selectedHashes.add(world.getTiles().get(i).hashCode());
        }
        selectedX = -1;
        selectedY = -1;
        clearArrows();
        BoardScreen.renumberColumns();
        for (int j = 0; j < BoardScreen.selectedHashes.size(); ++j) {
            for (int k = 0; k < world.getTiles().size(); ++k) {
                if (world.getTiles().get(k).hashCode() == BoardScreen.selectedHashes.get(j)) {
                    if (world.getTiles().get(k).tileType == "tile_fire") {
                        BoardScreen.stopTiles(world.getTiles().get(k).getRow(), world.getTiles().get(k).getColumn() - 1);
                    }
                    gameHud.getBoard();
                    --BoardScreen.columnCounts[world.getTiles().get(k).getRow()];
                    world.getTiles().get(k).resetTile();
                    world.getTiles().remove(k);
                }
            }
        }
        BoardScreen.selectedHashes.clear();
        LetterTile.setGreenChance(0);
        LetterTile.setSapphireChance(0);
        LetterTile.setDiamondChance(0);
        LetterTile.setGoldChance(0);
        LetterTile.setFireChance(0);
        LetterTile.setFireChanceB(0);
        LetterTile.setFireChanceC(0);
        updateSelectionText();
        wordValid = false;
    }

    /**
     * Unhighlights each selected tile and clears the saved selection flag. Indexes of
     * BoardScreen.tiles are used to fetch from world.getTiles(), so both must hold the tiles in
     * the same order.
     */
    public void deselectMatchingTiles() {
        GamePrefs.saveBlockSelection(false);
        for (int i = 0; i < BoardScreen.tiles.size(); ++i) {
            for (int j = 0; j < BoardScreen.selectedHashes.size(); ++j) {
                if (BoardScreen.tiles.get(i).hashCode() == BoardScreen.selectedHashes.get(j)) {
                    this.deselectTile(world.getTiles().get(i));
                }
            }
        }
    }

    /**
     * Removes one tile from the selection and drops the anchor to -1, so the next tile is accepted
     * wherever it is. A tile that isn't selected is left alone.
     */
    public void deselectTile(final LetterTile block) {
        final int index = BoardScreen.selectedHashes.indexOf(block.hashCode());
        if (index != -1) {
            block.setArrow(LetterTile.Direction.NONE);
            applyTileColor(block, false);
            BoardScreen.selectedHashes.remove(BoardScreen.selectedHashes.indexOf(block.hashCode()));
            selectedX = -1;
            selectedY = -1;
        }
    }

    /**
     * Takes the highlight off the hovered tile and forgets it.
     */
    public void clearHoveredTile() {
        if (this.hoveredTile != null) {
            this.hoveredTile.setTileType(this.hoveredTile.tileType, false);
            this.hoveredTile = null;
        }
    }

    /**
     * Entry point for all tile input. The tile comes either from block (replayed input, followed
     * by the submit check) or from vector3 (a live touch, which is submitted later on release).
     * Ignored while WorldManager.isLevelComplete() is false. Synchronized on this, as
     * startNewGame and updateSelectionText are.
     */
    public synchronized void handleTouchInput(final INPUT_CASE inputCase, final LetterTile block, final Vector3 vector3) {
        boolean hasTile = block != null;
        if (!BoardScreen.wasBoardFull()) {
            return;
        }
        // On a drag, skip while the pointer is still over the tile processed last.
        if (inputCase == INPUT_CASE.touchDragged && vector3 != null) {
            // hitId stays 0 when no tile is under the pointer.
            int hitId = 0;
            for (int i = 0; i < world.getTiles().size(); i++) {
                if (world.getTiles().get(i).getBoundingRectangle().contains(vector3.x, vector3.y)) {
                    hitId = world.getTiles().get(i).hashCode();
                    break;
                }
            }
            if (hitId == lastDraggedTile) return;
            lastDraggedTile = hitId;
        }
        // A second filter: a drag at exactly the previous touch point is ignored.
        if (vector3 != null && this.lastTouch.x == vector3.x && this.lastTouch.y == vector3.y && inputCase == INPUT_CASE.touchDragged) {
            return;
        }
        if (vector3 != null) {
            // lastTouch keeps the caller's vector object itself, not a copy.
            this.lastTouch = vector3;
        }
        for (int i = 0; i < world.getTiles().size(); ++i) {
            // Replayed path: the matching tile is applied and then checked for submission.
            if (hasTile && block != null && block.hashCode() == world.getTiles().get(i).hashCode()) {
                this.handleTileInput(i, inputCase);
                this.submitWordIfReady(block);
                break;
            }
            // Live path: the first tile whose rectangle contains the point takes the touch.
            if (!hasTile && vector3 != null && world.getTiles().get(i).getBoundingRectangle().contains(vector3.x, vector3.y)) {
                this.handleTileInput(i, inputCase);
                break;
            }
        }
        // Live input clears the saved selection flag; replayed input leaves it as it is.
        if (!hasTile) {
            GamePrefs.saveBlockSelection(false);
        }
    }

    /**
     * The remaining callbacks ignore their events and return false.
     */
    @Override
    public boolean mouseMoved(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public boolean keyUp(final int value) {
        return false;
    }

    @Override
    public boolean scrolled(final float amountX, final float amountY) {
        return false;
    }

    @Override
    public boolean keyTyped(final char character) {
        return false;
    }

    @Override
    public boolean touchCancelled(final int screenX, final int screenY, final int pointer, final int button) {
        return false;
    }

    /**
     * touchDown starts or changes a selection; touchDragged extends or backtracks it but can't
     * start one.
     */
    private static enum INPUT_CASE {
        touchDragged,
        touchDown
    }

    /**
     * Focus states that route presses, releases and the back key.
     */
    public enum WINDOW_FOCUSED {
        MAIN,
        GAME_OVER,
        GAME,
        PAUSE_DIALOG,
        SCRAMBLE_DIALOG,
        EXIT_DIALOG,
        END_DIALOG,
        COUNT_DIALOG,
        LEVEL_UP_DIALOG
    }
}
