package com.ixdebex.bookworm.inputs;

import com.badlogic.gdx.e;
import com.badlogic.gdx.g;
import com.badlogic.gdx.math.Vector3;
import com.ixdebex.bookworm.engine.world.Block;
import com.ixdebex.bookworm.engine.world.WorldManager;
import com.ixdebex.bookworm.engine.world.core.FirePattern;
import com.ixdebex.bookworm.engine.world.core.GameEvents;
import com.ixdebex.bookworm.engine.world.core.GamePrefs;
import com.ixdebex.bookworm.engine.world.core.ScoreConstants;
import com.ixdebex.bookworm.engine.world.core.ScoreRules;
import com.ixdebex.bookworm.engine.world.core.TextFormatter;
import com.ixdebex.bookworm.engine.world.core.TileEffect;
import com.ixdebex.bookworm.pro.BookwormGame;
import com.ixdebex.bookworm.screens.PlayScreen;

import game.ui.view.scene.GameHud;
import game.ui.view.scene.MainMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class InputDetection implements g {
    /**
     * Parallel to touchPoints: the tag recorded with each point.
     */
    private ArrayList<Integer> touchPointers;
    private ArrayList<Vector3> touchPoints;
    public static boolean levelReady;
    public static boolean inputEnabled;
    public static boolean firstLaunch;
    public static boolean resumedSession;
    public static boolean noSavedGame;
    public static boolean gameStarted;
    public static boolean endDialogShown;
    public static boolean tilesChanged;
    public static boolean scoreDirty;
    public static boolean worldReady;
    public static boolean pendingReset;
    public static boolean inGameplay;
    private boolean wordValid;
    private boolean firstTapDone;
    private boolean backKeyPending;
    public boolean dirty;
    /**
     * Hash code of the tile handled by the last drag step; 0 when the pointer was over no tile.
     */
    private int lastDraggedTile;
    public static int savedCounter;
    public static int savedCount;
    public static int savedLimit;
    public static int upPointer;
    public static int downPointer;
    public static int dragPointer;
    private int pendingKeyCode;
    int dragCount = 0;
    /**
     * Seconds accumulated after the end dialog before switching to GAME_OVER.
     */
    private float gameOverTimer;
    private String currentWord;
    private String previousWord;
    public static WINDOW_FOCUSED focusedWindow;
    /**
     * Where the hammer was pressed. A release at exactly this position counts as a tap.
     */
    private float hammerTouchX;
    private float hammerTouchY;
    private Block hoveredTile;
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
    private boolean animating;
    // Polls the world every 100 ms and reindexes the blocks once the words are loaded.
    private Thread worker = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Runs until running turns false. stopWorker waits on this loop, which can take up
                // to one 100 ms sleep.
                while (InputDetection.this.running) {
                    // One pass per completed level. worldReady serves as the arm flag and is
                    // dropped after reindexing unless a reset was requested.
                    if (InputDetection.worldReady && !InputDetection.levelReady && InputDetection.inGameplay &&
                            WorldManager.isLevelComplete() && InputDetection.this.world.isWordsLoaded()) {
                        WorldManager.reindexBlocks();
                        InputDetection.this.world.initWords();
                        // A pending reset keeps the flag armed, so the next poll reindexes once
                        // more.
                        if (!InputDetection.pendingReset) {
                            InputDetection.worldReady = false;
                        }
                        // The pending request is spent only if the level is still complete after
                        // initWords.
                        if (WorldManager.isLevelComplete()) {
                            InputDetection.pendingReset = false;
                        }
                    }
                    // Re-arms as soon as gameplay leaves the completed state, so the next
                    // completion triggers a fresh pass.
                    if (!InputDetection.worldReady && InputDetection.inGameplay && !WorldManager.isLevelComplete()) {
                        InputDetection.worldReady = true;
                    }
                    Thread.sleep(100L);
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    });
    /**
     * Column and row of the reference tile that the next pick must neighbour; -1 means there is
     * none.
     */
    private int selectedX;
    private int selectedY;
    private INPUT_CASE inputCase;
    private Vector3 lastTouch;
    public StringBuilder selectionText;
    private PlayScreen screen;
    private MainMenu mainMenu;
    private GameHud gameHud;
    private GameEvents tracker;
    private WorldManager world;
    private FirePattern touchState;
    private boolean running;

    /**
     * Builds the input state for one play screen. Static flags start at their game-start values,
     * and the saved counters are copied from GamePrefs so that restoreSettings can write them
     * back.
     */
    public InputDetection(PlayScreen playScreen, GameEvents gameEvents) {
        inputEnabled = true;
        focusedWindow = InputDetection.WINDOW_FOCUSED.MAIN;
        firstLaunch = true;
        // Starts armed, so the worker's first completed level triggers a pass.
        worldReady = true;
        savedCounter = GamePrefs.getCounter();
        savedCount = GamePrefs.getCount();
        savedLimit = GamePrefs.getLimit();
        selectedX = -1;
        selectedY = -1;
        // Fixed labels for the three recorded kinds of touch, not device pointer ids. recordTouch
        // compares against upPointer.
        InputDetection.upPointer = 0;
        InputDetection.downPointer = 1;
        InputDetection.dragPointer = 2;
        inputCase = INPUT_CASE.touchDown;
        lastTouch = new Vector3();
        selectionText = new StringBuilder();
        screen = playScreen;
        mainMenu = playScreen.getSceneController();
        gameHud = playScreen.getSceneEngine();
        tracker = gameEvents;
        world = playScreen.getSceneEngine().getWorld();
        touchState = new FirePattern();
        running = true;
        touchPoints = new ArrayList<>();
        touchPointers = new ArrayList<>();
        // Started last, because the worker reads world and running, which must already be set.
        worker.start();
    }

    /**
     * Must run before dispose nulls the fields the worker reads. join blocks until the loop sees
     * running == false; worker is null afterwards.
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
     * Applies a touch on the tile at index to the selection, which is kept as block hash codes in
     * WorldManager.blockIds in the order they were picked. An unselected tile is appended when it
     * neighbours the reference tile; a tap on a non-neighbour re-anchors the path instead. A
     * selected tile trims the path back to itself, and on a lone repeat tap it is deselected.
     * Always returns false.
     */
    private boolean handleTileInput(int index, INPUT_CASE inputCase) {
        boolean proceed = true;

        // Tile not yet selected.
        if (!WorldManager.blockIds.contains(gameHud.getWorld().getBlocks().get(index).hashCode())) {
            int column = world.getBlocks().get(index).getColumn();
            int row = world.getBlocks().get(index).getRow();
            if (isAdjacent(column, row)) {
                updateArrow(column, row, index);
                switch (inputCase) {
                    case touchDragged:
                        // A drag cannot start a selection. With nothing selected, dragging onto a
                        // tile adds nothing.
                        if (WorldManager.blockIds.size() == 0)
                            proceed = false;
                        break;
                    case touchDown:
                        break;
                }
                if (proceed) {
                    this.inputCase = inputCase;
                    updateArrow(column, row, index);
                    addToSelection(world.getBlocks().get(index));
                    updateSelectionText();
                }
            } else if (inputCase == INPUT_CASE.touchDown) {
                // A tap on a tile that does not neighbour the reference. The tapped tile becomes
                // the reference for a moment, so that isAdjacent below tests each selected tile
                // against it; the path then branches from the latest selected neighbour instead of
                // restarting.
                selectedX = column;
                selectedY = row;
                int position = WorldManager.blockIds.size() - 1;
                int j;
                // Walks the selection from its end backwards, so the most recently picked
                // neighbour wins. Example: with A-B-C selected and a tap next to both A and B, C
                // is dropped and the path becomes A-B-tap.
                while (position >= 0) {
                    j = 0;
                    while (j < world.getBlocks().size()) {
                        if (WorldManager.blockIds.get(position).intValue() == world.getBlocks().get(j).hashCode() && isAdjacent(world.getBlocks().get(j).getColumn(), world.getBlocks().get(j).getRow())) {
                            // Keeps everything up to and including the matching tile, then points
                            // the reference at that tile so the new arrow starts from it.
                            deselectFrom(position + 1, inputCase);
                            selectedX = world.getBlocks().get(j).getColumn();
                            selectedY = world.getBlocks().get(j).getRow();
                            updateArrow(column, row, index);
                            addToSelection(world.getBlocks().get(index));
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
                // No selected tile neighbours the tap, so the path is cleared and a new one starts
                // from this tile.
                if (proceed) {
                    this.inputCase = inputCase;
                    deselectAll();
                    updateArrow(column, row, index);
                    addToSelection(world.getBlocks().get(index));
                    updateSelectionText();
                }
            }
            this.inputCase = inputCase;
        } else {
            // Tile already selected.
            switch (inputCase) {
                case touchDown:
                    proceed = true;
                    // The lone-tile deselect applies only on the first repeat tap of a single
                    // selected tile. Every other touch on a selected tile falls through to
                    // trimming.
                    if (firstTapDone || WorldManager.blockIds.size() != 1) {
                        break;
                    }
                    // firstTapDone becomes true whether or not the tile was deselectable. Only
                    // submitWordIfReady and the release handler clear it.
                    final boolean tapped = proceed = true;
                    for (int k = 0; k < world.getBlocks().size(); ++k) {
                        for (int m = 0; m < WorldManager.blockIds.size(); ++m) {
                            if (world.getBlocks().get(k).hashCode() == WorldManager.blockIds.get(m).intValue() && world.getBlocks().get(k).deselectable) {
                                deselectTile(world.getBlocks().get(k));
                                this.inputCase = inputCase;
                                updateSelectionText();
                                proceed = false;
                            }
                        }
                    }
                    firstTapDone = tapped;
                    break;
                case touchDragged:
                    proceed = true;
                    break;
            }

            // Trims the selection so it ends at this tile, which becomes the reference. Dragging
            // back along the path therefore undoes the last steps.
            if (proceed) {
                int position = 0;
                for (int k = 0; k < WorldManager.blockIds.size(); ++k) {
                    // Integer.hashCode returns the int value itself, so this compares the stored
                    // id with the tile's id.
                    if (WorldManager.blockIds.get(k).hashCode() == gameHud.getWorld().getBlocks().get(index).hashCode())
                        position = k;
                }

                final boolean deselectOccurred = deselectFrom(position + 1, inputCase);

                selectedX = world.getBlocks().get(index).getColumn();
                selectedY = world.getBlocks().get(index).getRow();
                // The display is rebuilt only when something was actually removed.
                if (deselectOccurred) {
                    updateSelectionText();
                }
            }
        }
        return false;
    }

    /**
     * Returns to the main menu with an empty board. Stats, the bonus word, the multiplier (back to
     * 1) and the dialog flags are reset, and clearAllTiles destroys every block.
     */
    private void resetGame() {
        world.getStats().resetWords();
        world.getStats().resetLetters();
        world.getStats().resetPoints();
        world.getBonusWord().clear();
        WorldManager.clearingBlocks.clear();
        WorldManager.selectingTile = false;
        ScoreRules.multiplier = 1L;
        levelReady = false;
        focusedWindow = WINDOW_FOCUSED.MAIN;
        gameHud.setGameOver(false);
        world.setMode(WorldManager.MODE.COLORED);
        mainMenu.setVisible(true);
        gameHud.setVisible(false);
        inputEnabled = true;
        gameHud.setHintVisible(false);
        pendingReset = false;
        endDialogShown = false;
        clearAllTiles();
        WorldManager.hintShown = false;
    }

    /**
     * Runs while the word being consumed is still in blockIds. Among the fire tiles in row 0: if
     * any is not part of the word, fire spawns at the horizontal centre and y of one of those
     * tiles, chosen at random, and true is returned. If every row-0 fire tile is in the word, the
     * fire stops. With no row-0 fire tiles, nothing happens.
     */
    private boolean updateFireTiles() {
        // Room for five positions. A sixth unselected row-0 fire tile would throw
        // ArrayIndexOutOfBoundsException.
        final float[] xs = new float[5];
        final float[] ys = new float[5];
        boolean result = false;
        int fireCount = 0;
        int selectedCount = 0;
        boolean anySelected = false;
        int freeCount = 0;
        for (int i = 0; i < world.getBlocks().size(); ++i) {
            if (world.getBlocks().get(i).getRow() == 0 && world.getBlocks().get(i).type == "tile_fire") {
                boolean selected = false;
                for (int j = 0; j < WorldManager.blockIds.size(); ++j) {
                    if (world.getBlocks().get(i).hashCode() == WorldManager.blockIds.get(j).intValue()) {
                        ++selectedCount;
                        selected = true;
                        anySelected = true;
                    }
                }
                if (!selected) {
                    xs[freeCount] = world.getBlocks().get(i).getX() + world.getBlocks().get(i).getWidth() / 2.0f;
                    ys[freeCount] = world.getBlocks().get(i).getY();
                    ++freeCount;
                }
                ++fireCount;
            }
        }
        // fireCount - selectedCount equals freeCount, so nextInt always gets a positive bound
        // here.
        if (fireCount != selectedCount) {
            final float[] freeXs = Arrays.copyOfRange(xs, 0, freeCount);
            final float[] freeYs = Arrays.copyOfRange(ys, 0, freeCount);
            final int nextInt = new Random().nextInt(freeCount);
            for (int k = 0; k < freeCount; ++k) {
                if (nextInt == k) {
                    world.spawnFireAt(freeXs[k], freeYs[k]);
                    break;
                }
            }
        } else if (anySelected) {
            // anySelected keeps this branch from running when there are no row-0 fire tiles at
            // all.
            tracker.stopFireSound();
            WorldManager.fireBurning = false;
            tracker.onResume(false);
        }
        return fireCount != selectedCount || result;
    }

    /**
     * Asks the worker for one more reindex pass. If the worker is already armed, pendingReset
     * keeps it armed past its next pass; if not, arming it is enough.
     */
    public static void requestReset() {
        if (InputDetection.worldReady) {
            InputDetection.pendingReset = true;
        } else {
            InputDetection.worldReady = true;
        }
    }

    private void clearSelection() {
        selectedX = -1;
        selectedY = -1;
        clearArrows();
    }

    public static void restoreSettings() {
        GamePrefs.setCounter(savedCounter);
        GamePrefs.setCount(savedCount);
        GamePrefs.setLimit(savedLimit);
    }

    /**
     * Release handling shared by the dialogs. Each button acts only when the release lands inside
     * it and it was pressed first. Every release also restores the button's unpressed texture and
     * clears its flag, so a press dragged off the button does nothing.
     */
    private void handleDialogClick(final Vector3 vector3, final WINDOW_FOCUSED focused) {
        if (screen.getYesSprite().getBounds().contains(vector3.x, vector3.y) && yesPressed) {
            if (focused != WINDOW_FOCUSED.EXIT_DIALOG) {
                tracker.logEvent("YES_2");
            }
            world.reloadSpriteTexture(screen.getYesSprite(), "images//option-yes-button.png");
            switch (focused) {
                // Yes on the end dialog. endDialogShown makes updateGame move to GAME_OVER 0.3 s
                // later, and the level restarts without the end animation.
                case END_DIALOG: {
                    InputDetection.endDialogShown = true;
                    world.resetState();
                    startNewLevel(false);
                    world.hintActive = false;
                    break;
                }
                // Yes on the scramble dialog deals again with a new fire pattern.
                case SCRAMBLE_DIALOG: {
                    dealTiles(true);
                    world.hintActive = false;
                    gameHud.setHintVisible(false);
                    break;
                }
            }
            // The exit dialog is not closed through toggleDialog; focus goes back to MAIN.
            if (focused != WINDOW_FOCUSED.EXIT_DIALOG) {
                screen.toggleDialog(false, null, focused);
                InputDetection.focusedWindow = WINDOW_FOCUSED.GAME;
            } else {
                InputDetection.focusedWindow = WINDOW_FOCUSED.MAIN;
                e.a.exit();
            }
            yesPressed = false;
        } else {
            world.reloadSpriteTexture(screen.getYesSprite(), "images//option-yes-button.png");
            yesPressed = false;
        }
        if (screen.getResumeSprite().getBounds().contains(vector3.x, vector3.y) && resumePressed) {
            this.onResumePressed(focused);
            resumePressed = false;
        } else {
            world.reloadSpriteTexture(screen.getResumeSprite(), "images//option-resume-button.png");
            resumePressed = false;
        }
        if (screen.getNoSprite().getBounds().contains(vector3.x, vector3.y) && noPressed) {
            handleNoOption(focused);
            noPressed = false;
        } else {
            world.reloadSpriteTexture(screen.getNoSprite(), "images//option-no-button.png");
            noPressed = false;
        }
    }

    /**
     * Only ever raises the high score, and persists it in the same step. A lower score leaves both
     * the label and the preference unchanged.
     */
    private void updateScoreLabel() {
        if (ScoreConstants.score > ScoreConstants.highScore) {
            // %,d groups thousands, so 1234567 shows as 1,234,567.
            mainMenu.getHighScoreLabel().setText(String.format("%,d", ScoreConstants.score));
            GamePrefs.setHighScore(ScoreConstants.highScore = ScoreConstants.score);
        }
    }

    /**
     * Submits on a repeat touch of the last selected tile. For a tap, the word must equal the word
     * from the previous tap, so the first tap on the final tile only previews and the second tap
     * submits. For a drag, any valid word submits.
     */
    private void submitWordIfReady(final Block block) {
        boolean isLast = false;
        if (!WorldManager.blockIds.isEmpty()) {
            for (int i = 0; i < world.getBlocks().size(); ++i) {
                // block must be the last id in blockIds and must still be on the board.
                if (WorldManager.blockIds.get(WorldManager.blockIds.size() - 1).hashCode() == world.getBlocks().get(i).hashCode() && world.getBlocks().get(i).hashCode() == block.hashCode()) {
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
                    sameWord = currentWord.equals(previousWord);
                    break;
                case touchDragged:
                    sameWord = true;
                    break;
            }
            if (sameWord && wordValid) {
                consumeSelection(true, true);
            }
            // Recorded whether or not a submit happened, so the next tap is compared with this
            // one.
            previousWord = currentWord;
        }
    }

    /**
     * Removes the selected tiles as a played word. refill is passed to refillBoard through
     * WorldManager.refillNeeded. checkFire runs the fire check and is passed on to onWordConsumed.
     * Order matters here: the fire check reads blockIds before any tile is removed, and blockIds
     * is cleared only after refillBoard and onWordConsumed.
     */
    private void consumeSelection(final boolean refill, final boolean checkFire) {
        tracker.onWordSubmitted();
        world.hintActive = false;
        scoreDirty = true;
        gameHud.setHintVisible(false);
        // Clears the reference tile so the next touch starts a fresh path.
        clearSelection();
        WorldManager.reindexBlocks();
        if (checkFire) {
            tilesChanged = updateFireTiles();
        }
        final StringBuilder sb = new StringBuilder();
        boolean sameColumn = true;
        boolean hadFire = false;
        int lastColumn = -1;
        // Builds the word in selection order while destroying its tiles.
        for (int i = 0; i < WorldManager.blockIds.size(); ++i) {
            for (int j = 0; j < world.getBlocks().size(); ++j) {
                if (world.getBlocks().get(j).hashCode() == WorldManager.blockIds.get(i).intValue()) {
                    // sameColumn stays true only if every tile shares one column. setCrossColumn
                    // receives the opposite value.
                    if (lastColumn != -1 && lastColumn != world.getBlocks().get(j).getColumn()) {
                        sameColumn = false;
                    }
                    lastColumn = world.getBlocks().get(j).getColumn();
                    if (world.getBlocks().get(j).type == "tile_fire") {
                        hadFire = true;
                    }
                    sb.append(world.getBlocks().get(j));
                    final TileEffect effect = new TileEffect(world.getBlocks().get(j).getX(), world.getBlocks().get(j).getY(), world.getStage().getBatch());
                    effect.start();
                    WorldManager.effects.add(effect);
                    if (world.getBlocks().get(j).type == "tile_fire") {
                        // A consumed fire tile activates the cell at row - 1 in its own column.
                        WorldManager.activateAt(world.getBlocks().get(j).getColumn(), world.getBlocks().get(j).getRow() - 1);
                    }
                    gameHud.getWorld();
                    final int[] tileCounts = WorldManager.tileCounts;
                    final int column = world.getBlocks().get(j).getColumn();
                    // Keeps the per-column tile count in step with the removal.
                    --tileCounts[column];
                    world.getBlocks().get(j).destroy();
                    world.getBlocks().remove(j);
                }
            }
        }
        if (hadFire) {
            tracker.onFireTileUsed();
        }
        // The played word is compared with the bonus word in upper case.
        if (sb.toString().toUpperCase().equals(world.getBonusWord().toString())) {
            world.getBonusWord().markFound();
            world.getBonusWord().save();
        }
        world.setCrossColumn(!sameColumn);
        updateScoreLabel();
        WorldManager.refillNeeded = refill;
        WorldManager.refillBoard();
        world.onWordConsumed(true, checkFire);
        // blockIds still held the consumed ids during the calls above.
        WorldManager.blockIds.clear();
        // With the selection now empty, this blanks the word display.
        updateSelectionText();
        wordValid = false;
    }

    private void clearArrows() {
        for (int i = 0; i < world.getBlocks().size(); ++i) {
            if (world.getBlocks().get(i).hasArrow()) {
                world.getBlocks().get(i).setArrow(Block.ARROW.NONE);
            }
        }
    }

    /**
     * Stops the worker first, so it no longer reads fields this method nulls. The static flags are
     * reset as well, because they outlive this instance.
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
        if (InputDetection.levelReady) {
            InputDetection.levelReady = false;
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
        if (InputDetection.endDialogShown) {
            InputDetection.endDialogShown = false;
        }
        if (InputDetection.tilesChanged) {
            InputDetection.tilesChanged = false;
        }
        if (InputDetection.scoreDirty) {
            InputDetection.scoreDirty = false;
        }
        if (InputDetection.worldReady) {
            InputDetection.worldReady = false;
        }
        if (InputDetection.pendingReset) {
            InputDetection.pendingReset = false;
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
        if (backKeyPending) {
            backKeyPending = false;
        }
        if (dirty) {
            dirty = false;
        }
        savedCounter = 0;
        savedCount = 0;
        savedLimit = 0;
        InputDetection.upPointer = 0;
        InputDetection.downPointer = 0;
        InputDetection.dragPointer = 0;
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
        if (touchState != null) {
            // touchState is released before its reference is dropped.
            touchState.release();
            touchState = null;
        }
        if (touchPoints != null) {
            touchPoints = null;
        }
        if (touchPointers != null) {
            touchPointers = null;
        }
    }

    /**
     * Ends the current level. Shows the game-over panel with the score and best word, then resets
     * level progress both in memory and in GamePrefs, so a later beginPlay finds no game in
     * progress. Synchronized on this, like handleTouchInput, so it cannot interleave with a touch
     * being applied. animating true lets updateGame run the end animation.
     */
    public synchronized void startNewLevel(final boolean animating) {
        InputDetection.tilesChanged = true;
        InputDetection.gameStarted = false;
        InputDetection.levelReady = true;
        InputDetection.noSavedGame = false;
        this.animating = animating;
        FirePattern.reset();
        FirePattern.active = false;
        InputDetection.inGameplay = false;
        final String bestWord = TextFormatter.format(world.getStats().getBestWord());
        // The score is shown with thousands separators, for example 12345 as 12,345.
        world.getGameOverPanel().show(String.format("%,d", ScoreConstants.score), world.getStats().getWordCount(), bestWord);
        this.updateScoreLabel();
        // Counter and count go to 0 and limit goes to 1, in both the static copies and GamePrefs.
        InputDetection.savedCounter = 0;
        InputDetection.savedCount = 0;
        GamePrefs.setCounter(0);
        InputDetection.savedLimit = 1;
        Block.arrowFrameTime = 0.0f;
        Block.resetLevelState();
        WorldManager.blockIds.clear();
        world.getWordDisplay().setText("");
        // The level number comes from ScoreRules.levelFor(score).
        world.getLevelLabel().setText(String.format("LEVEL %,d", ScoreRules.levelFor(ScoreConstants.score)));
        world.getStats().setScore(ScoreConstants.score);
        world.getBonusWord().reset();
        gameHud.setPressedButton(null);
        GamePrefs.setCount(0);
        GamePrefs.setLimit(1);
        GamePrefs.setElapsedTime(0L);
        GamePrefs.setLevelScore(0L);
        GamePrefs.setBonusScore(0L);
        GamePrefs.setLastWord("!");
        GamePrefs.setInProgress(false);
        GamePrefs.setPendingSubmit(false);
        GamePrefs.setSelectionIds(null);
        GamePrefs.setDealPattern(null);
        GamePrefs.setHammeredBlock(0);
        if (screen.getGame().gameService != null) {
            screen.getGame().gameService.resetRewardable();
        }
        WorldManager.resetTileCounts();
        WorldManager.fireBurning = false;
        tracker.onLevelStart();
        tracker.resetTimer();
        screen.updateHighScoreAction.run();
    }

    public ArrayList<Integer> getTouchPointers() {
        return touchPointers;
    }

    public ArrayList<Vector3> getTouchPoints() {
        return touchPoints;
    }

    public void startGame() {
        if (!screen.isTransitioning()) {
            tracker.logEvent("PLAY");
            screen.resetTransition();
            screen.startTransition(PlayScreen.ENTER_MODE.TO_GAME);
        }
    }

    public void returnToMenu() {
        if (!screen.isTransitioning()) {
            tracker.logEvent("RETURN");
            screen.resetTransition();
            screen.startTransition(PlayScreen.ENTER_MODE.TO_MAIN);
        }
    }

    /**
     * Appends the current pointer position, after the camera's b call, together with the given
     * tag. touchPoints and touchPointers are parallel lists, matched index for index.
     */
    public void recordTouch(final int pointer) {
        // Once either list holds more than 10 entries, only upPointer entries are still added.
        // Nothing here trims the lists.
        if ((touchPoints.size() > 10 || touchPointers.size() > 10) && pointer != InputDetection.upPointer) {
            return;
        }
        final Vector3 vector3 = new Vector3();
        screen.getCamera().b(vector3.set((float) e.d.g(), (float) e.d.h(), 0.0f));
        touchPoints.add(vector3);
        touchPointers.add(pointer);
    }

    /**
     * Reads the live pointer position rather than any vector the caller holds. Returns true if
     * that position lies inside any block's bounds.
     */
    public boolean isTouchOverTile() {
        final Vector3 vector3 = new Vector3();
        screen.getCamera().b(vector3.set((float) e.d.g(), (float) e.d.h(), 0.0f));
        for (int i = 0; i < world.getBlocks().size(); ++i) {
            if (world.getBlocks().get(i).getBounds().contains(vector3.x, vector3.y)) {
                return true;
            }
        }
        return false;
    }

    public void continueFromLevelUp() {
        tracker.logEvent("LEVEL UP RETURN");
        world.reloadSpriteTexture(gameHud.getLevelUpButton(), "images//level-up-continue.png");
        gameHud.setLevelUpVisible(false);
        screen.setUiActive(false);
        ScoreConstants.levelUpHandled = true;
    }

    /**
     * Closes the given dialog. The exit dialog returns focus to MAIN; every other dialog returns
     * it to GAME.
     */
    public void handleNoOption(final WINDOW_FOCUSED focused) {
        tracker.logEvent("NO_2");
        world.reloadSpriteTexture(screen.getNoSprite(), "images//option-no-button.png");
        screen.toggleDialog(false, null, focused);
        if (focused == WINDOW_FOCUSED.EXIT_DIALOG) {
            InputDetection.focusedWindow = WINDOW_FOCUSED.MAIN;
        } else {
            InputDetection.focusedWindow = WINDOW_FOCUSED.GAME;
        }
    }

    /**
     * Switches to the HUD. After startNewLevel (tilesChanged true) it stops here and leaves
     * inGameplay false, so the board accepts no touches.
     */
    public void beginPlay() {
        InputDetection.focusedWindow = WINDOW_FOCUSED.GAME;
        mainMenu.setVisible(false);
        gameHud.setVisible(true);
        if (tilesChanged) {
            return;
        }
        InputDetection.inGameplay = true;
        // oddOffset is true exactly when there is no saved game.
        WorldManager.oddOffset = !GamePrefs.hasSavedGame();
        // A saved board is restored only on the first play after construction. If a save exists
        // later, neither branch runs and the current board is kept.
        if (GamePrefs.hasSavedGame() && InputDetection.firstLaunch) {
            WorldManager.blocks = GamePrefs.loadBlocks();
            WorldManager.resetTileCounts();
            WorldManager.reindexBlocks();
            world.restoreBoard();
            world.getBonusWord().save();
            // A stored FirePattern triggers a deal from the saved pattern.
            if (FirePattern.active) {
                dealTiles(false);
            }
            InputDetection.resumedSession = true;
            GamePrefs.setInProgress(true);
            WorldManager.markLayoutChanged();
        } else if (WorldManager.oddOffset) {
            // No save: generate a bonus word, shuffle the tile order starting from index 0, fill
            // the board and save it at once.
            gameHud.setRestored(false);
            world.getBonusWord().generate();
            WorldManager.shuffleArray(WorldManager.randomOrder);
            WorldManager.randomIndex = 0;
            WorldManager.refillBoard();
            GamePrefs.saveBlocks(WorldManager.blocks);
            world.getBonusWord().save();
            tracker.onNewGame();
            GamePrefs.setInProgress(true);
            if (screen.getGame().gameService != null) {
                screen.getGame().gameService.createTimer(10L);
            }
        }
        InputDetection.firstLaunch = false;
        InputDetection.gameStarted = true;
    }

    /**
     * Drops every selected id from position start onward and clears the arrow and highlight on
     * those tiles. Calling with start = k + 1 keeps the tile at k. Returns true if anything was
     * removed; a start at or past the size removes nothing.
     */
    public boolean deselectFrom(final int start, final INPUT_CASE touchCase) {
        boolean removed = false;
        for (int i = 0; i < world.getBlocks().size(); ++i) {
            for (int j = start; j < WorldManager.blockIds.size(); ++j) {
                if (world.getBlocks().get(i).hashCode() == WorldManager.blockIds.get(j)) {
                    inputCase = touchCase;
                    WorldManager.blockIds.remove(j);
                    world.getBlocks().get(i).setArrow(Block.ARROW.NONE);
                    applyTileColor(world.getBlocks().get(i), false);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Taps the block's centre through the normal touchDown path, then consumes the result without
     * refill or fire check. With an empty selection, which a hammer press requires, that selection
     * is this block alone.
     */
    public void removeTile(final Block block) {
        final Vector3 vector3 = new Vector3();
        vector3.set(block.getX() + block.getWidth() / 2.0f, block.getY() + block.getHeight() / 2.0f, 0.0f);
        handleTouchInput(INPUT_CASE.touchDown, null, vector3);
        consumeSelection(false, false);
    }

    public void clearButtonPresses() {
        if (pausePressed || infoPressed || returnPressed || shufflePressed) {
            gameHud.setPressedButton(null);
            pausePressed = false;
            infoPressed = false;
            returnPressed = false;
            shufflePressed = false;
        }
    }

    /**
     * tracker.onResume receives true only for the pause dialog.
     */
    public void onResumePressed(final WINDOW_FOCUSED requestedDialog) {
        tracker.logEvent("RESUME");
        world.reloadSpriteTexture(screen.getResumeSprite(), "images//option-resume-button.png");
        if (BookwormGame.PHONE_ID != null && screen.getGame().gameService.isShowAds()) {
            screen.getGame().gameService.refreshNativeAd();
        }
        screen.toggleDialog(false, null, requestedDialog);
        if (screen.isFadeActive()) {
            screen.setFadeActive(false);
        }
        InputDetection.focusedWindow = WINDOW_FOCUSED.GAME;
        tracker.onResume(requestedDialog == WINDOW_FOCUSED.PAUSE_DIALOG);
    }

    public void restartGame() {
        resetGame();
    }

    public void returnToMainMenu() {
        gameHud.reset();
        gameHud.setPressedButton(null);
        InputDetection.focusedWindow = WINDOW_FOCUSED.MAIN;
        gameHud.setVisible(false);
        mainMenu.setVisible(true);
        InputDetection.inGameplay = false;
    }

    /**
     * The release half of the press/release pairs set in onTouchPressed. An action runs only if
     * its pressed flag is set and the release lands inside the same bounds. The flag is cleared on
     * every release.
     */
    public void onTouchReleased(Vector3 vector3) {
        // Main-menu buttons respond only when there is no game service or its activity has
        // finished.
        if (this.mainMenu.isVisible() && (screen.getGame().gameService == null || screen.getGame().gameService.isActivityDone())) {
            if (this.mainMenu.getPlayButton().getBounds().contains(vector3.x, vector3.y) && playPressed) {
                this.world.reloadSpriteTexture(this.mainMenu.getPlayButton(), "images//play.png");
                this.mainMenu.play();
                GamePrefs.markPlayed();
                this.playPressed = false;
            } else {
                this.world.reloadSpriteTexture(this.mainMenu.getPlayButton(), "images//play.png");
                this.playPressed = false;
            }
            if (this.mainMenu.getSpeakerButton().getBounds().contains(vector3.x, vector3.y) && this.speakerPressed) {
                this.mainMenu.setPressedButton(null);
                this.mainMenu.toggleSound();
                this.tracker.logEvent("SPEAKER");
                this.speakerPressed = false;
            } else {
                this.mainMenu.setPressedButton(null);
                this.speakerPressed = false;
            }
            if (this.mainMenu.getMusicButton().getBounds().contains(vector3.x, vector3.y) && this.musicPressed) {
                this.mainMenu.setPressedButton(null);
                this.mainMenu.toggleMusic();
                this.musicPressed = false;
                this.tracker.logEvent("MUSIC");
            } else {
                this.mainMenu.setPressedButton(null);
                this.musicPressed = false;
            }
            if (this.mainMenu.getNoAdsButton().getBounds().contains(vector3.x, vector3.y) && this.noAdsPressed) {
                this.screen.getGame().gameService.promptNoAdsConfirmation();
                this.world.reloadSpriteTexture(this.mainMenu.getNoAdsButton(), "images//noads.png");
                this.noAdsPressed = false;
            } else {
                this.world.reloadSpriteTexture(this.mainMenu.getNoAdsButton(), "images//noads.png");
                this.noAdsPressed = false;
            }
            if (this.mainMenu.getLeaderboardButton().getBounds().contains(vector3.x, vector3.y) && this.leaderboardPressed) {
                this.screen.getGame().gameService.setIsActivityDone(false);
                this.world.reloadSpriteTexture(this.mainMenu.getLeaderboardButton(), "images//leaderboard.png");
                this.screen.showLeaderboardAction.run();
                this.leaderboardPressed = false;
            } else {
                this.world.reloadSpriteTexture(this.mainMenu.getLeaderboardButton(), "images//leaderboard.png");
                this.leaderboardPressed = false;
            }
            if (this.mainMenu.getGooglePlayButton().getBounds().contains(vector3.x, vector3.y) && this.googlePlayPressed) {
                this.screen.getGame().gameService.setIsActivityDone(false);
                this.world.reloadSpriteTexture(this.mainMenu.getGooglePlayButton(), "images//googleplay.png");
                this.screen.gamePlayAction.run();
                this.googlePlayPressed = false;
            } else {
                this.world.reloadSpriteTexture(this.mainMenu.getGooglePlayButton(), "images//googleplay.png");
                this.googlePlayPressed = false;
            }
            if (this.mainMenu.getWebButton().getBounds().contains(vector3.x, vector3.y) && this.webPressed) {
                this.world.reloadSpriteTexture(this.mainMenu.getWebButton(), "images//web.png");
                this.screen.getGame().gameService.browseWebsite();
                this.webPressed = false;
            } else {
                this.world.reloadSpriteTexture(this.mainMenu.getWebButton(), "images//web.png");
                this.webPressed = false;
            }
            if (this.mainMenu.getMediationButton().getBounds().contains(vector3.x, vector3.y) && this.mediationPressed) {
                this.world.reloadSpriteTexture(this.mainMenu.getMediationButton(), "images//TA.png");
                this.screen.getGame().gameService.showMediationConsent();
                this.mediationPressed = false;
            } else {
                this.world.reloadSpriteTexture(this.mainMenu.getMediationButton(), "images//TA.png");
                this.mediationPressed = false;
            }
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
                if (InputDetection.gameStarted) {
                    if (this.gameHud.getPauseButton().getBounds().contains(vector3.x, vector3.y) && this.pausePressed) {
                        this.tracker.logEvent("PAUSE");
                        this.gameHud.setPressedButton(null);
                        this.screen.toggleDialog(true, "images//option-pause.png", WINDOW_FOCUSED.PAUSE_DIALOG);
                        this.pausePressed = false;
                    } else if (this.pausePressed) {
                        this.gameHud.setPressedButton(null);
                        this.pausePressed = false;
                    }
                    if (this.gameHud.getInfoButton().getBounds().contains(vector3.x, vector3.y) && this.infoPressed) {
                        this.infoPressed = false;
                    } else if (this.infoPressed) {
                        this.gameHud.setPressedButton(null);
                        this.infoPressed = false;
                    }
                    // Hammer release. A release at the exact press point with no tile hovered
                    // counts as a tap and shows a tip. A release over a tile parks the hammer on
                    // that tile and asks for confirmation. Anywhere else, the hammer snaps back.
                    if (this.gameHud.getHammer().getBounds().contains(vector3.x, vector3.y) && this.hammerPressed) {
                        this.world.reloadSpriteTexture(this.gameHud.getHammer(), "images//hammer.png");
                        if (this.hoveredTile == null && this.hammerTouchX == vector3.x && this.hammerTouchY == vector3.y) {
                            this.screen.getGame().gameService.showTips("Drag the hammer to the tile.");
                        } else if (this.hoveredTile != null) {
                            // Both offsets use the tile width: one fifth in x and one third in y.
                            // Example: a tile at (2,3) with width 1 puts the hammer at (2.2,
                            // 3.33).
                            this.gameHud.getHammer().setPosition(this.hoveredTile.getX() + this.hoveredTile.getWidth() / 5.0f, this.hoveredTile.getY() + this.hoveredTile.getWidth() / 3.0f);
                            this.screen.getGame().gameService.promptHammerConfirmation(this.hoveredTile.type);
                        } else {
                            this.gameHud.resetHammer();
                            this.clearHoveredTile();
                        }
                        this.hammerPressed = false;
                    } else {
                        this.gameHud.resetHammer();
                        this.clearHoveredTile();
                        this.world.reloadSpriteTexture(this.gameHud.getHammer(), "images//hammer.png");
                        this.hammerPressed = false;
                    }
                    if (this.gameHud.getReturnButton().getBounds().contains(vector3.x, vector3.y) && this.returnPressed) {
                        this.returnToMenu();
                        this.returnPressed = false;
                    } else if (this.returnPressed) {
                        this.gameHud.setPressedButton(null);
                        this.returnPressed = false;
                    }
                    if (this.gameHud.getRewardableButton().getBounds().contains(vector3.x, vector3.y) && this.rewardablePressed) {
                        this.world.reloadSpriteTexture(this.gameHud.getRewardableButton(), "images//rewardable_green_tile.png");
                        // The rewarded ad is refused with a warning while the world is busy, a
                        // check is pending or the level is not complete.
                        if (this.world.isBusy() || WorldManager.checkPending || !WorldManager.isLevelComplete()) {
                            this.gameHud.setRewardableWarning(true);
                        } else {
                            this.screen.getGame().gameService.proceedRewardableAd();
                        }
                        this.rewardablePressed = false;
                    } else if (this.rewardablePressed) {
                        this.world.reloadSpriteTexture(this.gameHud.getRewardableButton(), "images//rewardable_green_tile.png");
                        this.rewardablePressed = false;
                    }
                }
                // A release over the last selected tile submits the same way as in
                // submitWordIfReady: a tap needs the same word twice, a drag needs only a valid
                // word. The pending-submit flag is saved before consuming.
                if (InputDetection.inGameplay && InputDetection.gameStarted) {
                    boolean isLast = false;
                    if (!WorldManager.blockIds.isEmpty()) {
                        for (int i = 0; i < this.world.getBlocks().size(); ++i) {
                            if (WorldManager.blockIds.get(WorldManager.blockIds.size() - 1).hashCode() == this.world.getBlocks().get(i).hashCode() && this.world.getBlocks().get(i).getBounds().contains(vector3.x, vector3.y)) {
                                isLast = true;
                                break;
                            }
                        }
                    }
                    // Any release ends the one-shot lone-tile deselect window.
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
                            GamePrefs.setPendingSubmit(true);
                            this.consumeSelection(true, true);
                        }
                        this.previousWord = this.currentWord;
                    }
                    // The zone button submits a valid word. With an invalid, non-empty selection
                    // it reports onInvalidWord instead.
                    if (this.gameHud.getZoneButton().getBounds().contains(vector3.x, vector3.y) && this.zonePressed) {
                        this.world.reloadSpriteTexture(this.gameHud.getZoneButton(), BookwormGame.RATIO_POSITION.getZoneImage());
                        if (this.wordValid) {
                            GamePrefs.setPendingSubmit(true);
                            this.consumeSelection(true, true);
                        } else if (!WorldManager.blockIds.isEmpty()) {
                            this.tracker.onInvalidWord();
                        }
                        this.zonePressed = false;
                    } else if (this.zonePressed) {
                        this.world.reloadSpriteTexture(this.gameHud.getZoneButton(), BookwormGame.RATIO_POSITION.getZoneImage());
                        this.zonePressed = false;
                    }
                    // Shuffle opens its dialog only while the level is complete.
                    if (WorldManager.isLevelComplete() && this.gameHud.getShuffleButton().getBounds().contains(vector3.x, vector3.y) && this.shufflePressed) {
                        this.tracker.logEvent("SHUFFLE");
                        this.gameHud.setPressedButton(null);
                        this.screen.toggleDialog(true, "images//option-scramble.png", WINDOW_FOCUSED.SCRAMBLE_DIALOG);
                        this.shufflePressed = false;
                    } else if (this.shufflePressed) {
                        this.gameHud.setPressedButton(null);
                        this.shufflePressed = false;
                    }
                    if (this.world.getLevelLabel().getBounds().contains(vector3.x, vector3.y) && this.levelPressed) {
                        this.tracker.logEvent("LEVEL");
                        this.world.showLevelInfo(true);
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
                if (this.gameHud.getLevelUpButton().getBounds().contains(vector3.x, vector3.y) && this.levelUpPressed) {
                    this.continueFromLevelUp();
                    this.levelUpPressed = false;
                    break;
                }
                this.world.reloadSpriteTexture(this.gameHud.getLevelUpButton(), "images//level-up-continue.png");
                this.levelUpPressed = false;
                break;
            case SCRAMBLE_DIALOG:
            case END_DIALOG:
            case COUNT_DIALOG:
            case PAUSE_DIALOG:
                this.handleDialogClick(vector3, InputDetection.focusedWindow);
                break;
            case GAME_OVER:
                if (this.gameHud.getReturnHomeButton().getBounds().contains(vector3.x, vector3.y) && this.returnHomePressed) {
                    if (!this.screen.isTransitioning()) {
                        this.tracker.logEvent("GO RETURN");
                        this.world.reloadSpriteTexture(this.gameHud.getReturnHomeButton(), "images//return-home.png");
                        this.screen.startTransition(PlayScreen.ENTER_MODE.TO_MAIN_FR_GO);
                    }
                    this.returnHomePressed = false;
                    break;
                }
                this.world.reloadSpriteTexture(this.gameHud.getReturnHomeButton(), "images//return-home.png");
                this.returnHomePressed = false;
                break;
        }
    }

    /**
     * Replays the saved selection as touchDown input in the saved order, so adjacency, arrows and
     * the display are rebuilt the way live taps would build them. Ids that are not on the board
     * are skipped. A pending submit is then completed; otherwise noSavedGame becomes true.
     */
    public void restoreSavedState() {
        if (GamePrefs.getSelectionSize() > 0) {
            final List<Integer> savedIds = GamePrefs.getSelection();
            for (int i = 0; i < savedIds.size(); ++i) {
                for (int j = 0; j < WorldManager.blocks.size(); ++j) {
                    if (savedIds.get(i) == WorldManager.blocks.get(j).hashCode()) {
                        this.handleTouchInput(INPUT_CASE.touchDown, WorldManager.blocks.get(j), null);
                    }
                }
            }
            if (GamePrefs.isPendingSubmit()) {
                this.consumeSelection(true, true);
            } else if (!InputDetection.noSavedGame) {
                InputDetection.noSavedGame = true;
            }
        } else if (!InputDetection.noSavedGame) {
            InputDetection.noSavedGame = true;
        }
    }

    /**
     * The press half of each button: records which button is held and swaps in its pressed
     * texture, while the actions wait for onTouchReleased. Nothing on the HUD reacts during a
     * screen transition.
     */
    public void onTouchPressed(Vector3 vector3) {
        if (this.mainMenu.isVisible() && (screen.getGame().gameService == null || screen.getGame().gameService.isActivityDone())) {
            switch (InputDetection.focusedWindow) {
                case MAIN:
                    if (this.mainMenu.getPlayButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.world.reloadSpriteTexture(this.mainMenu.getPlayButton(), "images//press-buttons//play-press.png");
                        this.playPressed = true;
                    }
                    if (this.mainMenu.getSpeakerButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.mainMenu.setPressedButton(this.mainMenu.getSpeakerButton());
                        this.speakerPressed = true;
                    }
                    if (this.mainMenu.getMusicButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.mainMenu.setPressedButton(this.mainMenu.getMusicButton());
                        this.musicPressed = true;
                    }
                    // No-ads can be pressed only while ads may be shown.
                    if (this.mainMenu.getNoAdsButton().getBounds().contains(vector3.x, vector3.y) && this.mainMenu.canShowAds() && this.screen.getGame().gameService.isShowAds()) {
                        this.world.reloadSpriteTexture(this.mainMenu.getNoAdsButton(), "images//press-buttons//noads-press.png");
                        this.noAdsPressed = true;
                    }
                    if (this.screen.getGame().gameService != null && this.mainMenu.getLeaderboardButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.world.reloadSpriteTexture(this.mainMenu.getLeaderboardButton(), "images//press-buttons//leaderboard-press.png");
                        this.leaderboardPressed = true;
                    }
                    if (this.screen.getGame().gameService != null && this.mainMenu.getGooglePlayButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.world.reloadSpriteTexture(this.mainMenu.getGooglePlayButton(), "images//press-buttons//googleplay-press.png");
                        this.googlePlayPressed = true;
                    }
                    if (this.screen.getGame().gameService != null && this.mainMenu.getWebButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.world.reloadSpriteTexture(this.mainMenu.getWebButton(), "images//press-buttons//web-press.png");
                        this.webPressed = true;
                    }
                    if (this.screen.getGame().gameService != null && this.mainMenu.getMediationButton().getBounds().contains(vector3.x, vector3.y) && MainMenu.mediationEnabled && this.mainMenu.canShowAds() && this.screen.getGame().gameService.isShowAds()) {
                        this.world.reloadSpriteTexture(this.mainMenu.getMediationButton(), "images//press-buttons//TA-press.png");
                        this.mediationPressed = true;
                        break;
                    }
                    break;
                case EXIT_DIALOG:
                    if (this.screen.getYesSprite().getBounds().contains(vector3.x, vector3.y)) {
                        this.world.reloadSpriteTexture(this.screen.getYesSprite(), "images//press-buttons//option-yes-button-press.png");
                        this.yesPressed = true;
                    }
                    if (this.screen.getNoSprite().getBounds().contains(vector3.x, vector3.y)) {
                        this.world.reloadSpriteTexture(this.screen.getNoSprite(), "images//press-buttons//option-no-button-press.png");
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
                if (this.screen.getYesSprite().getBounds().contains(vector3.x, vector3.y)) {
                    this.world.reloadSpriteTexture(this.screen.getYesSprite(), "images//press-buttons//option-yes-button-press.png");
                    this.yesPressed = true;
                }
                if (this.screen.getNoSprite().getBounds().contains(vector3.x, vector3.y)) {
                    this.world.reloadSpriteTexture(this.screen.getNoSprite(), "images//press-buttons//option-no-button-press.png");
                    this.noPressed = true;
                    break;
                }
                break;
            case GAME:
                if (InputDetection.gameStarted) {
                    if (this.gameHud.getPauseButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.gameHud.setPressedButton(this.gameHud.getPauseButton());
                        this.pausePressed = true;
                    }
                    if (this.gameHud.getInfoButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.infoPressed = true;
                    }
                    // The hammer can be picked up only during play, with nothing selected, a
                    // hammer available and no transition running. Its press position is kept so
                    // the release can tell a tap from a drag.
                    if (InputDetection.inGameplay && this.gameHud.getHammer().getBounds().contains(vector3.x, vector3.y) && WorldManager.blockIds.isEmpty() && this.gameHud.hasHammer() && !WorldManager.transitionActive) {
                        this.hammerTouchX = vector3.x;
                        this.hammerTouchY = vector3.y;
                        this.world.reloadSpriteTexture(this.gameHud.getHammer(), "images//press-buttons//hammer-press.png");
                        this.hammerPressed = true;
                    }
                    if (this.gameHud.getRewardableButton().getBounds().contains(vector3.x, vector3.y) && this.gameHud.isRewardableReady()) {
                        this.world.reloadSpriteTexture(this.gameHud.getRewardableButton(), "images//press-buttons//rewardable_green_tile-press.png");
                        this.rewardablePressed = true;
                    }
                    if (this.gameHud.getReturnButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.gameHud.setPressedButton(this.gameHud.getReturnButton());
                        this.returnPressed = true;
                    }
                }
                if (InputDetection.inGameplay && InputDetection.gameStarted) {
                    if (this.world.getLevelLabel().getBounds().contains(vector3.x, vector3.y)) {
                        this.levelPressed = true;
                    }
                    // Overlay and side areas exist only for some screen ratios. Touches inside
                    // them never reach the tiles, and the overlay also blocks the zone button.
                    boolean overOverlay = false;
                    boolean overSide = false;
                    if (BookwormGame.RATIO_POSITION.hasOverlayArea()) {
                        overOverlay = this.gameHud.getOverlayArea().getBounds().contains(vector3.x, vector3.y);
                    }
                    if (BookwormGame.RATIO_POSITION.hasSideArea()) {
                        overSide = this.gameHud.getSideArea().getBounds().contains(vector3.x, vector3.y);
                    }
                    if (this.gameHud.getZoneButton().getBounds().contains(vector3.x, vector3.y) && !overOverlay) {
                        this.world.reloadSpriteTexture(this.gameHud.getZoneButton(), BookwormGame.RATIO_POSITION.getZonePressedImage());
                        this.zonePressed = true;
                    }
                    if (this.world.canShuffle() && this.gameHud.getShuffleButton().getBounds().contains(vector3.x, vector3.y)) {
                        this.gameHud.setPressedButton(this.gameHud.getShuffleButton());
                        this.shufflePressed = true;
                    }
                    // Tile touches are ignored while the hammer is held, a tile is hovered or a
                    // hammer target is pending.
                    if (this.isTouchOverTile() && !overOverlay && !overSide && !this.hammerPressed && this.hoveredTile == null && this.gameHud.getHammerTarget() == null) {
                        this.handleTouchInput(INPUT_CASE.touchDown, null, vector3);
                    }
                }
                break;
            case LEVEL_UP_DIALOG:
                if (this.gameHud.getLevelUpButton().getBounds().contains(vector3.x, vector3.y) && this.gameHud.isLevelUpReady()) {
                    this.world.reloadSpriteTexture(this.gameHud.getLevelUpButton(), "images//press-buttons//level-up-continue-press.png");
                    this.levelUpPressed = true;
                    break;
                }
                break;
            case COUNT_DIALOG:
            case PAUSE_DIALOG:
                if (this.screen.getResumeSprite().getBounds().contains(vector3.x, vector3.y)) {
                    this.world.reloadSpriteTexture(this.screen.getResumeSprite(), "images//press-buttons//option-resume-button-press.png");
                    this.resumePressed = true;
                    break;
                }
                break;
            case GAME_OVER:
                if (this.gameHud.getReturnHomeButton().getBounds().contains(vector3.x, vector3.y)) {
                    this.world.reloadSpriteTexture(this.gameHud.getReturnHomeButton(), "images//press-buttons//return-home-press.png");
                    this.returnHomePressed = true;
                    break;
                }
                break;
        }
    }

    /**
     * A drag extends or trims the selection only during active play. While the hammer is held, the
     * drag also moves the hammer and highlights the tile under the pointer.
     */
    public void onTouchDragged(Vector3 vector3) {
        if (InputDetection.focusedWindow == WINDOW_FOCUSED.GAME && this.gameHud.isVisible() && InputDetection.inGameplay
                && this.isTouchOverTile() && !this.screen.isTransitioning()) {
            this.handleTouchInput(INPUT_CASE.touchDragged, null, vector3);
        }
        if (this.hammerPressed) {
            // x = pointer x - width + 0.15; for example, width 1 at x = 3 gives 2.15. y is set the
            // same way.
            this.gameHud.getHammer().setPosition(vector3.x - (this.gameHud.getHammer().getWidth() - 0.15f), vector3.y - (this.gameHud.getHammer().getHeight() - 0.15f));
            boolean found = false;
            for (int i = 0; i < world.getBlocks().size(); ++i) {
                if (world.getBlocks().get(i).getBounds().contains(vector3.x, vector3.y)) {
                    // Only one tile is highlighted at a time: the new tile gets the highlighted
                    // skin and the previous one loses it.
                    if (this.world.getBlocks().get(i) != this.hoveredTile) {
                        this.world.getBlocks().get(i).setSkin(this.world.getBlocks().get(i).type, true);
                        if (this.hoveredTile != null) {
                            this.hoveredTile.setSkin(this.hoveredTile.type, false);
                        }
                        this.hoveredTile = this.world.getBlocks().get(i);
                    }
                    found = true;
                    break;
                }
            }
            // Moving off every tile clears the hover.
            if (!found && this.hoveredTile != null) {
                this.hoveredTile.setSkin(this.hoveredTile.type, false);
                this.hoveredTile = null;
            }
        }
    }

    /**
     * Builds the word from the selection in order, sets the display's tile type and decides
     * validity. Display priority is diamond, sapphire, gold, green, fire, then plain, regardless
     * of the order of the tiles. The four gem types play the special sound on a valid word; fire
     * and plain do not.
     */
    public void evaluateSelection() {
        // Entry i stays null if id i is no longer on the board.
        final Block[] selected = new Block[WorldManager.blockIds.size()];
        boolean hasDiamond = false;
        boolean hasSapphire = false;
        boolean hasGold = false;
        boolean hasGreen = false;
        boolean hasFire = false;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < WorldManager.blockIds.size(); ++i) {
            for (int j = 0; j < world.getBlocks().size(); ++j) {
                if (WorldManager.blockIds.get(i).intValue() == world.getBlocks().get(j).hashCode()) {
                    if (!hasDiamond && world.getBlocks().get(j).type == "tile_diamond") {
                        hasDiamond = true;
                    } else if (!hasSapphire && world.getBlocks().get(j).type == "tile_sapphire") {
                        hasSapphire = true;
                    } else if (!hasGold && world.getBlocks().get(j).type == "tile_gold") {
                        hasGold = true;
                    } else if (!hasGreen && world.getBlocks().get(j).type == "tile_green") {
                        hasGreen = true;
                    } else if (!hasFire && world.getBlocks().get(j).type == "tile_fire") {
                        hasFire = true;
                    }
                    sb.append(world.getBlocks().get(j).toString());
                    selected[i] = world.getBlocks().get(j);
                }
            }
        }
        String tileFont;
        boolean scoreRatio;
        if (hasDiamond) {
            tileFont = "tile_diamond";
            scoreRatio = true;
        } else if (hasSapphire) {
            tileFont = "tile_sapphire";
            scoreRatio = true;
        } else if (hasGold) {
            tileFont = "tile_gold";
            scoreRatio = true;
        } else if (hasGreen) {
            tileFont = "tile_green";
            scoreRatio = true;
        } else if (hasFire) {
            scoreRatio = false;
            tileFont = "tile_fire";
        } else {
            scoreRatio = false;
            tileFont = "tile";
        }
        world.getWordDisplay().setTileType(tileFont);
        if (world.isValidWord(sb.toString(), selected)) {
            currentWord = sb.toString();
            if (scoreRatio) {
                tracker.playSpecialWordSound();
            } else {
                tracker.playWordSound();
            }
            wordValid = true;
        } else {
            // An invalid selection stores an empty word and clears wordValid, so neither submit
            // path fires.
            tracker.playWordSound();
            currentWord = "";
            wordValid = false;
        }
    }

    /**
     * A non-null target replaces the hovered tile. The tile is handed to the HUD, the hammer is
     * switched off and the tile's id is saved in GamePrefs; the hover is then dropped.
     */
    public void applyHammer(final Block target) {
        if (target != null) {
            this.hoveredTile = target;
        }
        if (this.hoveredTile != null) {
            this.gameHud.setHammerTarget(this.hoveredTile);
            this.gameHud.setHammerActive(false);
            GamePrefs.setHammeredBlock(this.hoveredTile.hashCode());
            this.hoveredTile = null;
        }
    }

    /**
     * Reapplies the tile's own skin with or without the highlight. Types outside the six listed
     * leave the skin untouched.
     */
    public void applyTileColor(final Block block, final boolean highlighted) {
        final String type = block.type;
        int kind = -1;
        switch (type) {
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
                block.setSkin("tile", highlighted);
                break;
            }
            case 1: {
                block.setSkin("tile_sapphire", highlighted);
                break;
            }
            case 2: {
                block.setSkin("tile_green", highlighted);
                break;
            }
            case 3: {
                block.setSkin("tile_gold", highlighted);
                break;
            }
            case 4: {
                block.setSkin("tile_diamond", highlighted);
                break;
            }
            case 5: {
                block.setSkin("tile_fire", highlighted);
                break;
            }
        }
    }

    /**
     * Records the pointer under the downPointer tag and returns false.
     */
    @Override
    public boolean e(final int screenX, final int screenY, final int pointer, final int button) {
        this.recordTouch(InputDetection.downPointer);
        return false;
    }

    /**
     * Redeals the board with a five-entry pattern, one entry per column. With scramble, a new
     * pattern is built and stored in FirePattern; otherwise the pattern saved in GamePrefs is
     * used. The selection is cleared before the deal.
     */
    public void dealTiles(final boolean scramble) {
        boolean deal = true;
        int[] pattern = new int[5];
        final int[] occupied = new int[5];
        if (scramble) {
            boolean noneOnTop = true;
            int fireCount = 0;
            for (int i = 0; i < world.getBlocks().size(); ++i) {
                if (world.getBlocks().get(i).type == "tile_fire") {
                    ++fireCount;
                    if (world.getBlocks().get(i).getRow() == 0 && noneOnTop) {
                        noneOnTop = false;
                    }
                }
            }
            // New fire is considered only when no fire tile is in row 0 and there are fewer than 7
            // fire tiles. Otherwise the pattern stays all zero and the deal still goes ahead.
            if (noneOnTop && fireCount < 7) {
                int placed = 0;
                for (int j = 0; j < world.getBlocks().size(); ++j) {
                    if (world.getBlocks().get(j).type == "tile_fire") {
                        // The five slot cells are (0,4), (1,5), (2,4), (3,5) and (4,4), one per
                        // column. A fire tile already sitting in a slot marks that column as
                        // taken.
                        if (world.getBlocks().get(j).getColumn() == 0 && world.getBlocks().get(j).getRow() == 4) {
                            occupied[0] = -1;
                            ++placed;
                        } else if (world.getBlocks().get(j).getColumn() == 1 && world.getBlocks().get(j).getRow() == 5) {
                            occupied[1] = -1;
                            ++placed;
                        } else if (world.getBlocks().get(j).getColumn() == 2 && world.getBlocks().get(j).getRow() == 4) {
                            occupied[2] = -1;
                            ++placed;
                        } else if (world.getBlocks().get(j).getColumn() == 3 && world.getBlocks().get(j).getRow() == 5) {
                            occupied[3] = -1;
                            ++placed;
                        } else if (world.getBlocks().get(j).getColumn() == 4 && world.getBlocks().get(j).getRow() == 4) {
                            occupied[4] = -1;
                            ++placed;
                        }
                    }
                }
                // All five slots already hold fire, so there is no deal at all.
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
                    // Up to savedLimit of the free columns get a 1, chosen at random. Example:
                    // slots 1 and 3 are taken and savedLimit is 1, so freeSlots = {0, 2, 4} and
                    // picks = {1, 0, 0} before the shuffle; one of columns 0, 2 or 4 gets fire. A
                    // limit larger than the number of free columns marks them all.
                    int remaining = InputDetection.savedLimit;
                    for (int l = 0; l < picks.length; ++l) {
                        if (remaining != 0) {
                            picks[l] = 1;
                            --remaining;
                        }
                    }
                    WorldManager.shuffleArray(picks);
                    for (int m = 0; m < picks.length; ++m) {
                        if (picks[m] == 1) {
                            pattern[freeSlots[m]] = 1;
                        }
                    }
                }
            }
        }
        if (deal) {
            deselectMatchingTiles();
            if (scramble) {
                FirePattern.store(pattern);
            } else {
                pattern = GamePrefs.getDealPattern();
            }
            world.getWordDisplay().setText("");
            wordValid = false;
            world.deal(true, pattern);
        }
    }

    /**
     * Sets on the tile at index the arrow pointing from the reference tile to (selectedX,
     * selectedY). The parameters shadow the fields, so this must run before addToSelection moves
     * the reference. Parity follows isAdjacent. Example: from (2,3), going to (3,4) gives
     * NORTH_EAST and going to (3,3) gives SOUTH_EAST; from the odd column (3,3), going to (4,2)
     * gives SOUTH_EAST and going to (4,3) gives NORTH_EAST. A non-neighbour, or no reference at
     * all, leaves the arrow unchanged.
     */
    public void updateArrow(final int selectedX, final int selectedY, final int index) {
        if (this.selectedX != -1 && this.selectedY != -1) {
            if (this.selectedX == selectedX) {
                if (this.selectedY + 1 == selectedY) {
                    world.getBlocks().get(index).setArrow(Block.ARROW.NORTH);
                } else if (this.selectedY - 1 == selectedY) {
                    world.getBlocks().get(index).setArrow(Block.ARROW.SOUTH);
                }
            } else if (this.selectedX % 2 == 0) {
                // Even reference column: side neighbours sit at row y or y+1.
                if (this.selectedX + 1 == selectedX) {
                    if (this.selectedY + 1 == selectedY) {
                        world.getBlocks().get(index).setArrow(Block.ARROW.NORTH_EAST);
                    } else if (this.selectedY == selectedY) {
                        world.getBlocks().get(index).setArrow(Block.ARROW.SOUTH_EAST);
                    }
                } else if (this.selectedX - 1 == selectedX) {
                    if (this.selectedY + 1 == selectedY) {
                        world.getBlocks().get(index).setArrow(Block.ARROW.NORTH_WEST);
                    } else if (this.selectedY == selectedY) {
                        world.getBlocks().get(index).setArrow(Block.ARROW.SOUTH_WEST);
                    }
                }
            } else if (this.selectedX + 1 == selectedX) {
                // Odd reference column: side neighbours sit at row y-1 or y.
                if (this.selectedY - 1 == selectedY) {
                    world.getBlocks().get(index).setArrow(Block.ARROW.SOUTH_EAST);
                } else if (this.selectedY == selectedY) {
                    world.getBlocks().get(index).setArrow(Block.ARROW.NORTH_EAST);
                }
            } else if (this.selectedX - 1 == selectedX) {
                if (this.selectedY - 1 == selectedY) {
                    world.getBlocks().get(index).setArrow(Block.ARROW.SOUTH_WEST);
                } else if (this.selectedY == selectedY) {
                    world.getBlocks().get(index).setArrow(Block.ARROW.NORTH_WEST);
                }
            }
        }
    }

    /**
     * Records the pointer under the upPointer tag. upPointer entries skip recordTouch's size cap.
     */
    @Override
    public boolean g(final int screenX, final int screenY, final int pointer, final int button) {
        this.recordTouch(InputDetection.upPointer);
        return false;
    }

    /**
     * Appends the id, highlights the tile and makes it the new reference for isAdjacent and
     * updateArrow.
     */
    public void addToSelection(final Block block) {
        WorldManager.blockIds.add(block.hashCode());
        applyTileColor(block, true);
        selectedX = block.getColumn();
        selectedY = block.getRow();
    }

    /**
     * Rebuilds the displayed letters from blockIds in selection order and re-evaluates the word.
     * Synchronized on this, like handleTouchInput.
     */
    public synchronized void updateSelectionText() {
        selectionText.replace(0, selectionText.length(), "");
        for (int i = 0; i < WorldManager.blockIds.size(); ++i) {
            for (int j = 0; j < world.getBlocks().size(); ++j) {
                if (WorldManager.blockIds.get(i) == world.getBlocks().get(j).hashCode()) {
                    selectionText.append(world.getBlocks().get(j));
                }
            }
        }
        world.getWordDisplay().setText(selectionText.toString());
        evaluateSelection();
    }

    /**
     * The same test dealTiles makes before adding fire. Returns true when no fire tile is in row
     * 0, there are fewer than 7 fire tiles, and at least one of the slots (0,4), (1,5), (2,4),
     * (3,5), (4,4) holds no fire.
     */
    public boolean canSpawnFire() {
        boolean result = false;
        boolean noneOnTop = true;
        int fireCount = 0;
        for (int i = 0; i < world.getBlocks().size(); ++i) {
            if (world.getBlocks().get(i).type == "tile_fire") {
                ++fireCount;
                if (world.getBlocks().get(i).getRow() == 0 && noneOnTop) {
                    noneOnTop = false;
                }
            }
        }
        if (noneOnTop && fireCount < 7) {
            int placed = 0;
            for (int j = 0; j < world.getBlocks().size(); ++j) {
                if (world.getBlocks().get(j).type == "tile_fire" && ((world.getBlocks().get(j).getColumn() == 0 && world.getBlocks().get(j).getRow() == 4) || (world.getBlocks().get(j).getColumn() == 1 && world.getBlocks().get(j).getRow() == 5) || (world.getBlocks().get(j).getColumn() == 2 && world.getBlocks().get(j).getRow() == 4) || (world.getBlocks().get(j).getColumn() == 3 && world.getBlocks().get(j).getRow() == 5) || (world.getBlocks().get(j).getColumn() == 4 && world.getBlocks().get(j).getRow() == 4))) {
                    ++placed;
                }
            }
            result = (placed != 5);
        }
        return result;
    }

    /**
     * Records the pointer under the dragPointer tag and counts the call. dragCount is never reset
     * here.
     */
    @Override
    public boolean l(final int screenX, final int screenY, final int pointer) {
        this.recordTouch(InputDetection.dragPointer);
        ++this.dragCount;
        return false;
    }

    /**
     * Per-frame end-of-level handling. The first gate passes only during active play: level
     * complete, input enabled, GAME focus and no transition. endDialogShown bypasses that gate.
     * levelReady, which startNewLevel sets, is required in every case.
     */
    public void updateGame(final float delta) {
        if (!WorldManager.isLevelComplete() || !InputDetection.inputEnabled || InputDetection.focusedWindow != WINDOW_FOCUSED.GAME || this.screen.isTransitioning()) {
            if (!InputDetection.endDialogShown) {
                return;
            }
        }
        if (!InputDetection.levelReady) {
            return;
        }
        // && binds tighter than ||, so this reads endDialogShown || (hintShown && no transition &&
        // no end pending).
        if (InputDetection.endDialogShown || WorldManager.hintShown && !WorldManager.transitionActive && !WorldManager.endPending) {
            // After the end dialog, the switch waits for 0.3 s of accumulated delta, about 18
            // frames at 60 fps. The hint path switches at once.
            if (!InputDetection.endDialogShown || (this.gameOverTimer += delta) >= 0.3f) {
                InputDetection.focusedWindow = WINDOW_FOCUSED.GAME_OVER;
                this.screen.getSceneEngine().setGameOver(true);
                InputDetection.tilesChanged = false;
                InputDetection.inputEnabled = false;
                this.gameOverTimer = 0.0f;
            }
        } else if (this.animating && !WorldManager.animPlaying) {
            // Reached when startNewLevel(true) set animating. The end animation starts only once,
            // because animPlaying blocks a restart.
            for (int i = 0; i < world.getBlocks().size(); ++i) {
                if (world.getBlocks().get(i).isAnimating()) {
                    world.getBlocks().get(i).setAnimating(false);
                }
            }
            tracker.onGameOver();
            world.startEndAnimation();
            WorldManager.animPlaying = true;
        }
    }

    /**
     * Consumes the key queued by r. Only key code 4 acts; any other code is dropped. What happens
     * depends on the focused window: play or game over is left, MAIN opens the exit dialog, and an
     * open dialog is answered with resume or no.
     */
    public void handleBackKey() {
        if (this.backKeyPending) {
            if (this.pendingKeyCode == 4) {
                // Leaving from GAME applies only before startNewLevel has set levelReady.
                if (InputDetection.focusedWindow == WINDOW_FOCUSED.GAME && !InputDetection.levelReady) {
                    if (!this.mainMenu.isBusy()) {
                        if (!this.screen.isTransitioning()) {
                            this.tracker.logEvent("RETURN");
                            this.screen.resetTransition();
                            this.screen.startTransition(PlayScreen.ENTER_MODE.TO_MAIN);
                        }
                        this.mainMenu.handleBack();
                    }
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.GAME_OVER) {
                    if (!this.screen.isTransitioning()) {
                        this.tracker.logEvent("GO RETURN");
                        this.screen.startTransition(PlayScreen.ENTER_MODE.TO_MAIN_FR_GO);
                    }
                } else if (InputDetection.focusedWindow == WINDOW_FOCUSED.MAIN) {
                    if (!this.mainMenu.isBusy() && !this.screen.isTransitioning()) {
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
            this.backKeyPending = false;
        }
    }

    /**
     * Neighbour test against the reference tile (selectedX, selectedY). In the same column the
     * rows must be one apart. From an even column, the tiles in the columns on either side count
     * at rows y and y+1; from an odd column they count at rows y-1 and y. Example: from (2,3) the
     * neighbours are (2,2), (2,4), (1,3), (1,4), (3,3) and (3,4); from (3,3) they are (3,2),
     * (3,4), (2,2), (2,3), (4,2) and (4,3). The relation is symmetric, so handleTileInput can swap
     * which tile acts as the reference.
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
        // With no reference tile (-1), every tile counts as adjacent. This is what lets the first
        // touch start a selection.
        return true;
    }

    /**
     * Queues one key code, and only while the screen reports input locked and nothing is already
     * queued. Keys that arrive before handleBackKey runs are dropped.
     */
    @Override
    public boolean r(final int keycode) {
        if (!this.backKeyPending && this.screen.isInputLocked()) {
            this.pendingKeyCode = keycode;
            this.backKeyPending = true;
        }
        return false;
    }

    /**
     * Clears arrows and highlights on every selected tile, then empties both the selection and the
     * reference.
     */
    public void deselectAll() {
        for (int i = 0; i < world.getBlocks().size(); ++i) {
            for (int j = 0; j < WorldManager.blockIds.size(); ++j) {
                if (WorldManager.blockIds.get(j) == world.getBlocks().get(i).hashCode()) {
                    world.getBlocks().get(i).setArrow(Block.ARROW.NONE);
                    applyTileColor(world.getBlocks().get(i), false);
                }
            }
        }
        WorldManager.blockIds.clear();
        selectedX = -1;
        selectedY = -1;
    }

    /**
     * Selects every tile and removes them all the way consumeSelection removes a word, but without
     * scoring, effects or refill: fire tiles activate row - 1, column counts drop and blocks are
     * destroyed. The seven Block tallies are set to 0 and the display is blanked.
     */
    public void clearAllTiles() {
        WorldManager.blockIds.clear();
        for (int i = 0; i < world.getBlocks().size(); ++i) {
            WorldManager.blockIds.add(world.getBlocks().get(i).hashCode());
        }
        selectedX = -1;
        selectedY = -1;
        clearArrows();
        WorldManager.reindexBlocks();
        for (int j = 0; j < WorldManager.blockIds.size(); ++j) {
            for (int k = 0; k < world.getBlocks().size(); ++k) {
                if (world.getBlocks().get(k).hashCode() == WorldManager.blockIds.get(j)) {
                    if (world.getBlocks().get(k).type == "tile_fire") {
                        WorldManager.activateAt(world.getBlocks().get(k).getColumn(), world.getBlocks().get(k).getRow() - 1);
                    }
                    gameHud.getWorld();
                    final int[] tileCounts = WorldManager.tileCounts;
                    final int column = world.getBlocks().get(k).getColumn();
                    --tileCounts[column];
                    world.getBlocks().get(k).destroy();
                    world.getBlocks().remove(k);
                }
            }
        }
        WorldManager.blockIds.clear();
        Block.setFirstTally(0);
        Block.setSecondTally(0);
        Block.setThirdTally(0);
        Block.setFourthTally(0);
        Block.setFifthTally(0);
        Block.setSixthTally(0);
        Block.setSeventhTally(0);
        updateSelectionText();
        wordValid = false;
    }

    /**
     * Clears the saved pending-submit flag first, so a later restore will not consume an old
     * selection.
     */
    public void deselectMatchingTiles() {
        GamePrefs.setPendingSubmit(false);
        for (int i = 0; i < WorldManager.blocks.size(); ++i) {
            for (int j = 0; j < WorldManager.blockIds.size(); ++j) {
                if (WorldManager.blocks.get(i).hashCode() == WorldManager.blockIds.get(j)) {
                    this.deselectTile(world.getBlocks().get(i));
                }
            }
        }
    }

    /**
     * Does nothing when the block is not selected. Clears the reference, so the next touch can
     * start anywhere.
     */
    public void deselectTile(final Block block) {
        final int index = WorldManager.blockIds.indexOf(block.hashCode());
        if (index != -1) {
            block.setArrow(Block.ARROW.NONE);
            applyTileColor(block, false);
            WorldManager.blockIds.remove(WorldManager.blockIds.indexOf(block.hashCode()));
            selectedX = -1;
            selectedY = -1;
        }
    }

    public void clearHoveredTile() {
        if (this.hoveredTile != null) {
            this.hoveredTile.setSkin(this.hoveredTile.type, false);
            this.hoveredTile = null;
        }
    }

    /**
     * Entry point for all tile input. The tile comes either from block (replayed input, followed
     * by the submit check) or from vector3 (a live touch, which is submitted later on release).
     * Ignored while WorldManager.isLevelComplete() is false. Synchronized on this, as
     * startNewLevel and updateSelectionText are.
     */
    public synchronized void handleTouchInput(final INPUT_CASE inputCase, final Block block, final Vector3 vector3) {
        boolean hasBlock = block != null;
        if (!WorldManager.isLevelComplete()) {
            return;
        }
        // On a drag, skip while the pointer is still over the tile processed last.
        if (inputCase == INPUT_CASE.touchDragged && vector3 != null) {
            int hitId = 0;
            for (int i = 0; i < world.getBlocks().size(); i++) {
                if (world.getBlocks().get(i).getBounds().contains(vector3.x, vector3.y)) {
                    hitId = world.getBlocks().get(i).hashCode();
                    break;
                }
            }
            // 0 stands for "over no tile", so moving between gaps is deduplicated as well.
            if (hitId == lastDraggedTile) return;
            lastDraggedTile = hitId;
        }
        // A drag that repeats the exact last position is ignored.
        if (vector3 != null && this.lastTouch.x == vector3.x && this.lastTouch.y == vector3.y && inputCase == INPUT_CASE.touchDragged) {
            return;
        }
        if (vector3 != null) {
            // Keeps the caller's Vector3 itself, not a copy.
            this.lastTouch = vector3;
        }
        for (int i = 0; i < world.getBlocks().size(); ++i) {
            if (hasBlock && block != null && block.hashCode() == world.getBlocks().get(i).hashCode()) {
                this.handleTileInput(i, inputCase);
                this.submitWordIfReady(block);
                break;
            }
            if (!hasBlock && vector3 != null && world.getBlocks().get(i).getBounds().contains(vector3.x, vector3.y)) {
                this.handleTileInput(i, inputCase);
                break;
            }
        }
        // Any live touch clears the saved pending-submit flag; only replayed input keeps it.
        if (!hasBlock) {
            GamePrefs.setPendingSubmit(false);
        }
    }

    @Override
    public boolean f(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public boolean m(final int value) {
        return false;
    }

    @Override
    public boolean q(final int value) {
        return false;
    }

    @Override
    public boolean w(final char character) {
        return false;
    }

    /**
     * The kind of touch applied to a tile. Drags cannot start a selection and submit any valid
     * word on release; taps re-anchor the path and need a repeat tap to submit.
     */
    private static enum INPUT_CASE {
        touchDragged,
        touchDown
    }

    /**
     * Which screen or dialog currently takes input, held in the static focusedWindow.
     * focusedWindow is null after dispose.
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
