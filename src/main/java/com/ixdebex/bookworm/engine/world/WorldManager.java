/*
 * Runs the board of a letter-tile word game: it keeps the live tiles in a static list of 27 Block
 * objects. Each frame it moves them as they fall, stack, burn and fade, refills emptied slots and
 * draws them in layered passes. Words are checked against a dictionary split into 26 first-letter
 * buckets, and findWords walks chains of adjacent tiles (getNeighbors) against that dictionary to
 * learn whether any word can still be played. update advances the shared clocks and calls
 * updateAnimations, which ends by recomputing boardClearFlag and levelCompleteFlag; the static
 * isBoardSettled, isBoardClear and isLevelComplete read those flags. Most state is static so
 * helpers can be called without an instance, so building a second WorldManager replaces the lists
 * the first one uses, and dispose2 stops the background thread before nulling that shared state.
 */
package com.ixdebex.bookworm.engine.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.ixdebex.bookworm.engine.world.components.BackgroundRenderer;
import com.ixdebex.bookworm.engine.world.components.BoardRenderer;
import com.ixdebex.bookworm.engine.world.components.FirePattern;
import com.ixdebex.bookworm.engine.world.components.GameEvents;
import com.ixdebex.bookworm.engine.world.components.GamePrefs;
import com.ixdebex.bookworm.engine.world.components.MessageRenderer;
import com.ixdebex.bookworm.engine.world.components.ScoreConstants;
import com.ixdebex.bookworm.engine.world.components.ScoreFontRenderer;
import com.ixdebex.bookworm.engine.world.components.ScoreRules;
import com.ixdebex.bookworm.engine.world.components.TileEffect;
import com.ixdebex.bookworm.engine.world.components.UpTextRenderer;
import com.ixdebex.bookworm.inputs.InputDetection;
import com.ixdebex.bookworm.pro.BookwormGame;
import com.ixdebex.bookworm.screens.PlayScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class WorldManager {
    public static boolean hintShown;
    /**
     * Set by ignitePendingFire when a tile_fire block at o0() 0 is lit; this class clears it again
     * only in dispose2.
     */
    public static boolean fireBurning;
    /**
     * Seconds into burnAnimation; render advances it by delta and resetBurnAnimation puts it back
     * to zero.
     */
    public static float animTime;
    /**
     * True while a scramble set up by setupScramble is fading; isBoardSettled reports false for
     * that whole time.
     */
    private static boolean scrambleActive;
    /**
     * The live board; isBoardSettled and findWords both require exactly 27 entries (5+6+5+6+5, the
     * capacities in resetTileCounts).
     */
    public static List<Block> blocks;
    /**
     * Drawn copies of removed tiles that keep animating after the originals leave blocks; while
     * this is non-empty the board is never settled and update keeps advancing Block.F0.
     */
    public static List<Block> clearingBlocks;
    public static List<TileEffect> effects;
    public static List<Integer> blockIds;
    /**
     * Names consumed one per spawned block, in order, by refillBoard when refillNeeded is set;
     * loaded from GamePrefs in the constructor.
     */
    private static List<String> tileQueue;
    /**
     * Blocks spawned during a refill with no queued name left; refillBoard picks random entries
     * from it and empties it before returning.
     */
    private static List<Block> emptyTiles;
    /**
     * Dictionary split by first letter, index-aligned with letters, so wordBuckets[0] holds words
     * starting with "a".
     */
    private static List<String>[] wordBuckets;
    /**
     * Index-aligned with letterScores; submitWord matches each block's toString() against these
     * strings, so index 16 scores the "Qu" tile.
     */
    public static String[] letterTiles;
    /**
     * Read through nextRandomIndex, with randomIndex as the cursor; both start from values stored
     * in GamePrefs.
     */
    public static int[] randomOrder;
    public static int[] letterScores;
    public static TextureAtlas fireAtlas;
    public static TextureAtlas fireLightAtlas;
    public static TextureAtlas fireGlowAtlas;
    public static TextureAtlas burnAtlas;
    public static TextureAtlas lightGlowAtlas;
    public static TextureAtlas greenGlowAtlas;
    public static TextureAtlas hintGlowAtlas;
    public static TextureAtlas loadingAtlas;
    public static TextureAtlas sparkAtlas;
    public static TextureAtlas gameOverAtlas;
    public static TextureAtlas smokeAtlas;
    public static TextureAtlas smokeBustAtlas;
    public static long wordScore;
    public static int randomIndex;
    /**
     * Live block count per group, indexed by b0(); refillBoard spawns 5 minus the count for even
     * groups and 6 minus the count for odd groups, and updateAnimations decrements it when a block
     * is removed.
     */
    public static int[] tileCounts;
    /**
     * One-shot switch for the next refillBoard call, which spawns with a taller stagger while it
     * is set and then clears it.
     */
    public static boolean oddOffset;
    public static boolean animPlaying;
    public static boolean transitionActive;
    public static boolean refillNeeded;
    public static boolean endPending;
    public static boolean tileBurning;
    public static boolean selectingTile;
    public static boolean burnAnimDone;
    /**
     * Lets the settled-board handling in updateAnimations run once; it is re-armed only after
     * levelCompleteFlag drops back to false.
     */
    public static boolean checkPending;
    /**
     * Both flags are recomputed at the very end of updateAnimations, so readers earlier in a frame
     * see the previous frame's values.
     */
    private static boolean levelCompleteFlag;
    private static boolean boardClearFlag;
    /**
     * Set by markLayoutChanged and consumed by updateAnimations only once the level is complete,
     * so a hint refresh waits for a settled board.
     */
    private static boolean layoutChanged;
    private Animation burnAnimation;
    private Sprite burnSprite;
    private String selectedTile;
    private Block selectedBlock;
    private String[] pendingTileNames;
    private Block[] pendingBlocks;
    private boolean wordsLoaded;
    private int upAnimTimer;
    /**
     * Length of the paths the next extendPaths call will build; buildWordPaths resets it to 1
     * before the first level.
     */
    private int recursionDepth;
    /**
     * Per-group switches passed to startTransition, indexed by b0(); entries equal to 1 are
     * applied once during the burn transition and then zeroed.
     */
    private int[] fireFlags;
    private boolean burnerPending;
    private boolean upVisible;
    private boolean tileFireMode;
    public boolean hintActive;
    /**
     * Background poller that calls wordPopup.w() about once a second while the InputDetection
     * conditions hold, and otherwise rechecks every 100 ms until running turns false.
     */
    private Thread loopThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (running) {
                try {
                    while (InputDetection.c0 && InputDetection.q0 == InputDetection.WINDOW_FOCUSED.GAME
                            && !screen.u()) {
                        // Rechecks running inside the inner loop so dispose2's join does not wait
                        // through more than one extra second-long cycle.
                        if (!running)
                            break;

                        Thread.sleep(1000);
                        wordPopup.w();
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    });
    /**
     * Bucket index chosen by the last one-letter submitWord call; later full-word checks only
     * search this bucket.
     */
    private int letterIndex;
    /**
     * Counts of scored blocks and of their bonus points from the last successful submitWord;
     * applyWordResult reads both.
     */
    private int wordLength;
    private int bonusCount;
    private String[] letters;
    /**
     * One path of tile indices per distinct playable word, shuffled, filled by buildWordPaths.
     */
    public List<int[]> wordPaths;
    private List<String> foundWords;
    /**
     * Tile index 0 to 26, in the order built by buildTileNames, mapped to the tile's lowercase
     * text; tileHashes maps the same index to that block's hashCode().
     */
    private HashMap<Integer, String> tileNames;
    public HashMap<Integer, Integer> tileHashes;
    /**
     * Current stage of the burn transition, counting down from 5 to 0; it is put back to 5 when a
     * transition ends or resetState runs.
     */
    private int fireStage;
    private boolean fadeIn;
    private boolean upFading;
    private boolean scrambleFade;
    /**
     * Alphas for the burn, selection and scramble fades; each starts at 1 so the first phase fades
     * out.
     */
    private float burnAlpha;
    private float selectAlpha;
    private float scrambleAlpha;
    private BookwormGame game;
    private PlayScreen screen;
    private GameEvents callbacks;
    private BackgroundRenderer background;
    private BoardRenderer boardRenderer;
    private ScoreFontRenderer scoreFont;
    private ScoreConstants wordPopup;
    private ScoreRules overlayRenderer;
    private MessageRenderer messageRenderer;
    private UpTextRenderer upText;
    /**
     * Volatile because the poller thread reads it while dispose2 clears it on another thread.
     */
    private volatile boolean running;

    public WorldManager(BookwormGame game, PlayScreen screen, GameEvents callbacks) {
        letterIndex = 0;
        wordLength = 0;
        bonusCount = 0;
        clearingBlocks = new ArrayList<Block>();
        effects = new ArrayList<TileEffect>();
        blockIds = new ArrayList<Integer>();
        // Restores tile names and the random cursor saved by GamePrefs so a resumed game refills
        // the same way.
        tileQueue = GamePrefs.A();
        emptyTiles = new ArrayList<Block>();
        letterTiles = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                "N", "O", "P", "Qu", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p",
                "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        // One empty bucket per letter; loadWordList fills them later, so word checks find nothing
        // until it has run.
        wordBuckets = new ArrayList[letters.length];
        for (int i = 0; i < wordBuckets.length; i++) {
            wordBuckets[i] = new ArrayList<String>();
        }
        randomOrder = GamePrefs.u();
        // Score per letter, aligned with letterTiles: submitWord turns 1 or 2 into 15 points, 3
        // into 30 and 4 into 45.
        letterScores = new int[]{1, 2, 2, 2, 1, 3, 2, 3, 1, 4, 3, 2, 2, 2, 1, 2, 4, 2, 1, 2, 2, 3,
                3, 4, 3, 4};
        wordPaths = new ArrayList<int[]>();
        foundWords = new ArrayList<String>();
        tileNames = new HashMap<Integer, String>();
        tileHashes = new HashMap<Integer, Integer>();
        randomIndex = GamePrefs.v();
        tileCounts = new int[5];
        // Starting at 5 matches the highest o0() value an odd group reaches, so the first burn
        // stage works on that level.
        fireStage = 5;
        checkPending = true;
        fadeIn = true;
        upFading = true;
        scrambleFade = true;
        burnAlpha = 1.0f;
        selectAlpha = 1.0f;
        scrambleAlpha = 1.0f;

        this.game = game;
        this.screen = screen;
        this.callbacks = callbacks;
        background = new BackgroundRenderer(game.getBatch());
        // The board renderer receives the background instance, so background must be built first.
        boardRenderer = new BoardRenderer(game.getBatch(), background);
        scoreFont = new ScoreFontRenderer(game.getBatch(),
                Gdx.files.a("font/scorer_go.png"),
                Gdx.files.a("font/scorer_go.fnt"), 1.0f);
        // Each atlas is loaded into a static field that other classes may read; dispose2 disposes
        // and nulls every one.
        fireAtlas = new TextureAtlas("images\\tile_fire\\tile\\fire.pack");
        fireLightAtlas = new TextureAtlas("images\\tile_fire\\tile_light\\fire.pack");
        fireGlowAtlas = new TextureAtlas("images\\fire_glow\\glow.pack");
        burnAtlas = new TextureAtlas("images\\burn_anim\\burn_down.pack");
        lightGlowAtlas = new TextureAtlas("images\\glower\\light_glow.pack");
        greenGlowAtlas = new TextureAtlas("images\\glower\\green_glow.pack");
        hintGlowAtlas = new TextureAtlas("images\\glower\\hint_glow.pack");
        loadingAtlas = new TextureAtlas("images\\progress\\loading.pack");
        sparkAtlas = new TextureAtlas("images\\level-up-spark\\spark.pack");
        smokeAtlas = new TextureAtlas("images\\smoke\\smoke.pack");
        smokeBustAtlas = new TextureAtlas("images\\smoke_bust\\smoke.pack");
        wordPopup = new ScoreConstants(game.getBatch(), screen, this, callbacks);
        overlayRenderer = new ScoreRules(game.getBatch());
        messageRenderer = new MessageRenderer(game.getBatch(), this);
        blocks = new ArrayList<Block>();
        upText = new UpTextRenderer(game.getBatch());
        initGameOverAnimation();
        // running is set before the poller starts; if it were still false, the thread's outer loop
        // would end at once.
        running = true;
        // Hands the board renderer's result to the background once both exist; the thread starts
        // only after all renderers, wordPopup included, are built.
        background.e(boardRenderer.f());
        loopThread.start();
    }

    /**
     * Grows each path by one neighbour of its last tile that the path does not already contain,
     * and returns only the longer paths. Every input path must have length recursionDepth-1 after
     * the increment, because the new array is sized from recursionDepth. Example: from {0} with
     * depth raised to 2, the neighbours 1, 6 and 5 give {0,1}, {0,6} and {0,5}.
     */
    private List<int[]> extendPaths(List<int[]> paths) {
        recursionDepth++;
        int[] next;
        List<int[]> newPaths = new ArrayList<int[]>();
        for (int i = 0; i < paths.size(); i++) {
            int[] path = paths.get(i);
            int lastTile = path[path.length - 1];
            int[] neighbors = getNeighbors(lastTile);
            for (int n : neighbors) {
                boolean valid = true;
                for (int k = 0; k < path.length; k++) {
                    if (path[k] == n) {
                        valid = false;
                    }
                }
                if (valid) {
                    next = new int[recursionDepth];
                    for (int m = 0; m < path.length; m++) {
                        next[m] = path[m];
                    }
                    next[recursionDepth - 1] = n;
                    newPaths.add(next);
                }
            }
        }
        return newPaths;
    }

    /**
     * Static helper over the shared list: every block whose b0() equals col and whose o0() equals
     * row gets S0(true, fire) unless z0() is already set, and, when C0() holds and D0() does not,
     * g1 with g0() plus one.
     */
    public static void igniteAt(int col, int row, Block fire) {
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).b0() == col
                    && WorldManager.blocks.get(i).o0() == row) {
                if (!WorldManager.blocks.get(i).z0())
                    WorldManager.blocks.get(i).S0(true, fire);
                if (WorldManager.blocks.get(i).C0()
                        && !WorldManager.blocks.get(i).D0())
                    WorldManager.blocks.get(i).g1(WorldManager.blocks.get(i).g0() + 1);
            }
        }
    }

    /**
     * Synchronized on the class like refillBoard and reindexBlocks, so it does not read blocks in
     * the middle of a refill. It returns false unless clearingBlocks is empty, exactly 27 blocks
     * exist, and each block has t0 and z0 false, s0 true and D not 1. It also returns false during
     * a tile selection or scramble, and otherwise returns the last computed board-clear flag.
     */
    public static synchronized boolean isBoardSettled() {
        boolean condition = isBoardClear();
        if (WorldManager.selectingTile) condition = false;
        if (scrambleActive) condition = false;
        if (WorldManager.clearingBlocks.isEmpty() && WorldManager.blocks.size() == 27) {
            for (int i = 0; i < WorldManager.blocks.size(); i++) {
                if (WorldManager.blocks.get(i).t0
                        || WorldManager.blocks.get(i).z0
                        || !WorldManager.blocks.get(i).s0
                        || WorldManager.blocks.get(i).D == 1) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return condition;
    }

    public static boolean isLevelComplete() {
        return levelCompleteFlag;
    }

    public static boolean isBoardClear() {
        return boardClearFlag;
    }

    /**
     * Returns false as soon as an even-b0 block at o0() 4 or an odd-b0 block at o0() 5 has x0 set;
     * those are the highest values that five- and six-block groups reach. An
     * IndexOutOfBoundsException from a list changing underneath is treated as a false result.
     */
    private static boolean hasNoBlockedTiles() {
        synchronized (WorldManager.class) {
            try {
                for (int i = 0; i < blocks.size(); i++) {
                    if (WorldManager.blocks.get(i).b0() % 2 == 0) {
                        if (WorldManager.blocks.get(i).o0() == 4) {
                            if (WorldManager.blocks.get(i).x0) {
                                return false;
                            }
                        }
                    } else {
                        if (WorldManager.blocks.get(i).o0() == 5) {
                            if (WorldManager.blocks.get(i).x0) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }
    }

    /**
     * Looks at the first block in list order with the same b0(), a lower o0(), z0() set and u not
     * "tile_fire". If its A0 flag is set, the flag is consumed and true is returned, so a second
     * call returns false. With no such block the result is true.
     */
    public static boolean checkBurningBelow(int col, int row) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).b0() == col
                    && blocks.get(i).o0() < row
                    && blocks.get(i).z0()
                    && blocks.get(i).u != "tile_fire") {
                if (blocks.get(i).A0) {
                    blocks.get(i).A0 = false;
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every block at the given b0()/o0() gets S0(false, null), and h1() as well when D0() holds.
     */
    public static void extinguishAt(int col, int row) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).b0() == col
                    && blocks.get(i).o0() == row) {
                blocks.get(i).S0(false, null);
                if (blocks.get(i).D0())
                    blocks.get(i).h1();
            }
        }
    }

    /**
     * Resets every block with o0() equal to the given value whose u is neither "tile_fire" nor
     * "tile": F0() if z0() holds, then u "tile" through f1, then h1(). updateAnimations calls it
     * level by level while a transition runs in tile-fire mode.
     */
    private void convertFireTiles(int row) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).o0() == row
                    && blocks.get(i).u != "tile_fire"
                    && blocks.get(i).u != "tile") {
                if (blocks.get(i).z0()) blocks.get(i).F0();
                blocks.get(i).f1("tile", false);
                blocks.get(i).h1();
            }
        }
    }

    public static void activateAt(int col, int row) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).b0() == col
                    && blocks.get(i).o0() == row) {
                blocks.get(i).I0();
            }
        }
    }

    /**
     * Restores full capacity per group: even indexes 5 and odd indexes 6, giving 27 in total
     * across the five groups.
     */
    public static void resetTileCounts() {
        for (int index = 0; index < WorldManager.tileCounts.length; index++) {
            if (index % 2 == 0) {
                WorldManager.tileCounts[index] = 5;
            } else {
                WorldManager.tileCounts[index] = 6;
            }
        }
    }

    /**
     * Sets alpha on every non-fire block whose o0() matches, and on its l0() child, plus j0() when
     * A0() holds or n0() when C0() holds, so one level of the board fades as a unit.
     */
    private void fadeColumn(float alpha, int column) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).o0() == column
                    && blocks.get(i).u != "tile_fire") {
                blocks.get(i).N(alpha, 1.0f);
                blocks.get(i).l0().N(alpha, 1.0f);
                if (blocks.get(i).A0()) {
                    blocks.get(i).j0().N(alpha, 1.0f);
                } else if (blocks.get(i).C0()) {
                    blocks.get(i).n0().N(alpha, 1.0f);
                }
            }
        }
    }

    /**
     * Rebuilds wordPaths from the words findWords found: it starts with all 27 single-tile paths
     * and keeps any path whose text prefixes a found word. The first path that spells each word
     * exactly is recorded, and the survivors grow by one tile through extendPaths. It stops at the
     * first level where no path prefixes any word.
     */
    private void buildWordPaths() {
        StringBuilder tileString = new StringBuilder();
        List<String> found = new ArrayList<String>();
        List<String> possible = foundWords;
        List<int[]> generated = new ArrayList<int[]>();
        wordPaths.clear();
        // extendPaths increments this before building, so the single-tile paths made below grow to
        // length 2 on the first call.
        recursionDepth = 1;
        for (int i = 0; i < tileNames.size(); i++) {
            int[] path = new int[]{i};
            generated.add(path);
        }
        List<int[]> nextPaths = new ArrayList<int[]>();
        do {
            nextPaths.clear();
            Iterator<int[]> pathIterator = generated.iterator();
            while (pathIterator.hasNext()) {
                int[] pathIndices = pathIterator.next();
                for (int tileIndex : pathIndices) {
                    tileString.append(tileNames.get(tileIndex));
                }
                Iterator<String> wordIterator = possible.iterator();
                while (wordIterator.hasNext()) {
                    String word = wordIterator.next();
                    if (word.startsWith(tileString.toString())) {
                        if (!nextPaths.contains(pathIndices))
                            nextPaths.add(pathIndices);
                        if (word.equals(tileString.toString())) {
                            if (!found.contains(tileString.toString())) {
                                wordPaths.add(pathIndices);
                                found.add(tileString.toString());
                            }
                        }
                    }
                }
                // The builder is reused for every path, so it is emptied before the next path's
                // text is appended.
                tileString.replace(0, tileString.length(), "");
            }
            generated = extendPaths(nextPaths);
            // Shuffled each level so the order of playable words in wordPaths varies from one call
            // to the next.
            Collections.shuffle(wordPaths);
        } while (!nextPaths.isEmpty());
    }

    /**
     * Searches the board for every dictionary word that can be spelled along a chain of adjacent
     * tiles, without using a tile twice. Each round grows every surviving path by one tile and
     * narrows the dictionary with matchPrefixes; paths whose text no longer prefixes any word are
     * dropped. The search ends when no candidate text survives. It does nothing unless all 27
     * blocks are present, and it needs tileNames built beforehand.
     */
    private void findWords() {
        if (blocks.size() != 27)
            return;
        List<String> possible = new ArrayList<String>();
        for (int i = 0; i < wordBuckets.length; i++) {
            possible.addAll(wordBuckets[i]);
        }
        List<int[]> currentPaths = new ArrayList<int[]>();
        for (int i = 0; i < tileNames.size(); i++) {
            int[] path = new int[]{i};
            currentPaths.add(path);
        }
        List<String> possibleWords;
        do {
            Object[] expanded = expandPaths(currentPaths);
            possibleWords = (List<String>) expanded[0];
            List<int[]> expandedPaths = (ArrayList<int[]>) expanded[1];
            if (expanded != null) {
                // matchPrefixes walks both lists in step and needs the candidate strings in
                // ascending order.
                Collections.sort(possibleWords);
                ArrayList[] matched = matchPrefixes(possible, possibleWords);
                // The dictionary is replaced by only those words that start with a surviving
                // candidate, so each round compares against a smaller list.
                possible = matched[0];
                possibleWords = matched[1];
                currentPaths = new ArrayList<int[]>();
                for (int i = 0; i < expandedPaths.size(); i++) {
                    StringBuilder sb = new StringBuilder();
                    for (int j : expandedPaths.get(i)) {
                        sb.append(tileNames.get(j));
                    }
                    if (possibleWords.contains(sb.toString())) {
                        currentPaths.add(expandedPaths.get(i));
                    }
                }
            } else {
                currentPaths = expandedPaths;
            }
        } while (possibleWords.size() != 0);
        // matchPrefixes records exact matches in foundWords; with none, the board has no playable
        // word and a non-fire transition is started instead of building paths.
        if (foundWords.size() > 0) {
            buildWordPaths();
        } else {
            startTransition(false, null);
            InputDetection.i0 = true;
        }
        foundWords.size();
        // Emptied after buildWordPaths has consumed it, so the next search starts fresh.
        foundWords.clear();
    }

    /**
     * Snaps top so it rests exactly one step above bottom when it has fallen to within c()/100 of
     * bottom's e0(), and fires callbacks.m() the first time bottom's v0 is set. Example: with c()
     * at 100 the step is 1.0, so a top at 3.9 over a bottom at 3.0 is moved to 4.0. When top is
     * higher, v0 is cleared only while the board counts as clear.
     */
    private boolean stackOnBlock(Block bottom, Block top) {
        if (top.e0() <= (bottom.e0() + ((float) BookwormGame.RATIO_POSITION.c() / 100))) {
            top.R0(bottom.e0() + ((float) BookwormGame.RATIO_POSITION.c() / 100));
            if (!bottom.v0) {
                bottom.v0 = true;
                callbacks.m();
            }
            return true;
        } else {
            if (bottom.v0 && WorldManager.isBoardClear()) {
                bottom.v0 = false;
            }
            return false;
        }
    }

    public static void markLayoutChanged() {
        layoutChanged = true;
    }

    /**
     * Calls Z() on every non-fire block whose o0() equals the given value; updateAnimations calls
     * it when a transition stage has faded out completely.
     */
    public static void igniteRow(int row) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).o0() == row
                    && blocks.get(i).u != "tile_fire") {
                blocks.get(i).Z();
            }
        }
    }

    /**
     * For each clearing block whose q0() has w equal to 0.3f: blocks with s0 false that share
     * q0()'s b0() get L0(true), q0() gets K0(false), and the clearing block is released with X()
     * and dropped from the list.
     */
    public static void removeFinishedBlocks() {
        for (int i = 0; i < clearingBlocks.size(); i++) {
            if (clearingBlocks.get(i).q0().w == .3f) {
                for (int j = 0; j < blocks.size(); j++) {
                    if (!WorldManager.blocks.get(j).s0) {
                        if (clearingBlocks.get(i).q0().b0()
                                == blocks.get(j).b0()) {
                            blocks.get(j).L0(true);
                        }
                    }
                }
                clearingBlocks.get(i).q0().K0(false);
                clearingBlocks.get(i).X();
                clearingBlocks.remove(i);
            }
        }
    }

    /**
     * Fisher-Yates shuffle in place; each pass swaps position i with a random position from 0 to
     * i, giving every ordering equal chance.
     */
    public static void shuffleArray(int[] array) {
        Random rand = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int index = rand.nextInt(i + 1);
            int temp = array[index];
            array[index] = array[i];
            array[i] = temp;
        }
    }

    /**
     * Per-frame step of the board, run from update in this order: clearing copies and effects, the
     * selection and scramble fades, the burn transition and block motion. Then come the settled
     * and end-of-transition hooks, removal of burnt tiles with a refill, falling, floor clamping
     * and stacking, and finally the two status flags. Later steps depend on the earlier ones in
     * the same frame.
     */
    private void updateAnimations(float delta) {
        for (int i = 0; i < clearingBlocks.size(); i++) {
            clearingBlocks.get(i).i1(delta);
        }
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).g()) effects.get(i).r(delta);
        }
        // Two-phase fade of one block: alpha drops 8 per second to 0, then rises back. At 60
        // frames per second each half takes about 8 frames. The new name is applied at full alpha,
        // so the swap happens while the block is invisible and then shown.
        if (selectingTile) {
            if (upFading) {
                selectAlpha -= 8f * delta;
                if (selectAlpha <= 0) {
                    selectAlpha = 0f;
                    upFading = false;
                }
                selectedBlock.N(selectAlpha, selectedBlock.x());
                selectedBlock.l0().N(selectAlpha, selectedBlock.x());
            } else {
                selectAlpha += 8f * delta;
                if (selectAlpha >= 1f) {
                    selectAlpha = 1f;
                    selectedBlock.N(selectAlpha, selectedBlock.x());
                    selectedBlock.l0().N(selectAlpha, selectedBlock.x());
                    switch (selectedTile) {
                        case "tile_green":
                            selectedBlock.f1("tile_green", false);
                            break;
                        case "tile_gold":
                            selectedBlock.f1("tile_gold", false);
                            break;
                        case "tile_sapphire":
                            selectedBlock.f1("tile_sapphire", false);
                            break;
                        case "tile_diamond":
                            selectedBlock.f1("tile_diamond", false);
                            break;
                    }
                    // A block with z0() set that became anything but tile_green has g1 raised by
                    // one.
                    if (selectedBlock.z0()
                            && selectedBlock.u != "tile_green") {
                        selectedBlock.g1(selectedBlock.g0() + 1);
                    }
                    selectedBlock = null;
                    upFading = true;
                    selectingTile = false;
                } else {
                    selectedBlock.N(selectAlpha, selectedBlock.x());
                    selectedBlock.l0().N(selectAlpha, selectedBlock.x());
                }
            }
        }
        // The same fade-out and fade-in as the selection above, applied to every non-null
        // pendingBlocks entry at once. Entries left null by setupScramble are skipped.
        if (scrambleActive) {
            if (scrambleFade) {
                scrambleAlpha -= 8f * delta;
                if (scrambleAlpha <= 0) {
                    scrambleAlpha = 0f;
                    scrambleFade = false;
                }
                for (int i = 0; i < pendingBlocks.length; i++) {
                    if (pendingBlocks[i] != null) {
                        pendingBlocks[i].N(scrambleAlpha, pendingBlocks[i].x());
                        pendingBlocks[i].l0().N(scrambleAlpha, pendingBlocks[i].x());
                    }
                }
            } else {
                // The fade-out ends by clamping alpha to exactly 0, so this callback runs once, on
                // the first frame of the fade-in, before alpha moves.
                if (scrambleAlpha == 0) {
                    callbacks.n();
                }
                scrambleAlpha += 8f * delta;
                if (scrambleAlpha >= 1f) {
                    scrambleAlpha = 1f;
                    for (int i = 0; i < pendingBlocks.length; i++) {
                        if (pendingBlocks[i] != null) {
                            pendingBlocks[i].N(scrambleAlpha, pendingBlocks[i].x());
                            pendingBlocks[i].l0().N(scrambleAlpha, pendingBlocks[i].x());
                            switch (pendingTileNames[i]) {
                                case "tile_green":
                                    pendingBlocks[i].f1("tile_green", false);
                                    break;
                                case "tile_gold":
                                    pendingBlocks[i].f1("tile_gold", false);
                                    break;
                                case "tile_sapphire":
                                    pendingBlocks[i].f1("tile_sapphire", false);
                                    break;
                                case "tile_diamond":
                                    pendingBlocks[i].f1("tile_diamond", false);
                                    break;
                            }
                            if (pendingBlocks[i].z0()
                                    && pendingBlocks[i].u != "tile_green") {
                                pendingBlocks[i].g1(pendingBlocks[i].g0() + 1);
                            }
                        }
                    }
                    // Clearing the arrays lets setupScramble accept a new scramble, since it
                    // returns early while pendingBlocks is non-null.
                    for (int i = 0; i < pendingBlocks.length; i++) {
                        pendingBlocks[i] = null;
                        pendingTileNames[i] = null;
                    }
                    pendingBlocks = null;
                    pendingTileNames = null;
                    scrambleFade = true;
                    scrambleActive = false;
                } else {
                    for (int j = 0; j < pendingBlocks.length; j++) {
                        if (pendingBlocks[j] != null) {
                            pendingBlocks[j].N(scrambleAlpha, pendingBlocks[j].x());
                            pendingBlocks[j].l0().N(scrambleAlpha, pendingBlocks[j].x());
                        }
                    }
                }
            }
        }
        // Burn transition over one level at a time, with fireStage counting from 5 down to 0.
        // Alpha moves 0.3 per frame regardless of delta: 1.0, 0.7, 0.4, about 0.1, then below
        // zero, clamped to 0 on the fourth frame, when igniteRow runs. It then climbs back to 1 in
        // four frames, and the next level starts.
        if (transitionActive) {
            if (fadeIn) {
                burnAlpha -= 0.3f;
                if (burnAlpha <= 0) {
                    igniteRow(fireStage);
                    burnAlpha = 0f;
                    callbacks.p();
                    fadeIn = false;
                }
                fadeColumn(burnAlpha, fireStage);
            } else {
                burnAlpha += 0.3f;
                if (burnAlpha >= 1f) {
                    burnAlpha = 1f;
                    fadeColumn(burnAlpha, fireStage);
                    if (tileFireMode) convertFireTiles(fireStage);
                    // After level 0 the transition ends and endPending is set, so the
                    // end-of-transition handling below runs once the board is settled.
                    if (fireStage == 0) {
                        endPending = true;
                        transitionActive = false;
                        InputDetection.j0 = true;
                        if (tileFireMode) {
                            applyToTiles(false, true);
                            tileFireMode = false;
                        }
                        fireStage = 5;
                    } else {
                        // fireFlags are applied at two stages only: at 5 for b0 values 1 and 3
                        // (and clearBlockAt on o0() 4 of those groups), and at 4 for b0 values 0,
                        // 2 and 4 (clearing at o0() 3). Each flag is zeroed after use so it
                        // applies once.
                        if (fireFlags != null) {
                            if (fireStage == 5) {
                                for (int i = 0; i < getBlocks().size(); i++) {
                                    if (getBlocks().get(i).b0() == 1
                                            && getBlocks().get(i).o0() == 5) {
                                        if (fireFlags[1] == 1) {
                                            getBlocks().get(i).f1("tile_fire", false);
                                            clearBlockAt(1, 4);
                                            fireFlags[1] = 0;
                                        }
                                    } else if (getBlocks().get(i).b0() == 3
                                            && getBlocks().get(i).o0() == 5) {
                                        if (fireFlags[3] == 1) {
                                            getBlocks().get(i).f1("tile_fire", false);
                                            clearBlockAt(3, 4);
                                            fireFlags[3] = 0;
                                        }
                                    }
                                }
                            } else if (fireStage == 4) {
                                for (int i = 0; i < getBlocks().size(); i++) {
                                    if (getBlocks().get(i).b0() == 0
                                            && getBlocks().get(i).o0() == 4) {
                                        if (fireFlags[0] == 1) {
                                            getBlocks().get(i).f1("tile_fire", false);
                                            clearBlockAt(0, 3);
                                            fireFlags[0] = 0;
                                        }
                                    } else if (getBlocks().get(i).b0() == 2
                                            && getBlocks().get(i).o0() == 4) {
                                        if (fireFlags[2] == 1) {
                                            getBlocks().get(i).f1("tile_fire", false);
                                            clearBlockAt(2, 3);
                                            fireFlags[2] = 0;
                                        }
                                    } else if (getBlocks().get(i).b0() == 4
                                            && getBlocks().get(i).o0() == 4) {
                                        if (fireFlags[4] == 1) {
                                            getBlocks().get(i).f1("tile_fire", false);
                                            clearBlockAt(4, 3);
                                            fireFlags[4] = 0;
                                        }
                                    }
                                }
                            }
                        }
                        // Re-entered each stage with the same mode and flags, which also keeps
                        // InputDetection.j0 false until the final stage.
                        startTransition(tileFireMode, fireFlags);
                        fireStage--;
                    }
                    fadeIn = true;
                }
                // Runs after fireStage may have been decremented, so the next level is drawn at
                // the alpha just reached.
                fadeColumn(burnAlpha, fireStage);
            }
        }
        for (int k = 0; k < blocks.size(); k++) {
            blocks.get(k).i1(delta);
        }
        // Runs once per settled board, chosen by InputDetection flags. With c0 set, resetBoard
        // runs. With b0 set, the block whose hashCode() equals the saved GamePrefs.h() is redrawn
        // through f1 with its own u and true and handed to screen.n().d(). Otherwise resetBoard
        // runs and either C(true) is requested or c0 is set.
        if (checkPending && WorldManager.isBoardSettled()) {
            if (InputDetection.c0) {
                resetBoard();
            } else if (InputDetection.b0) {
                screen.n().Y();
                if (GamePrefs.h() != 0) {
                    for (int j = 0; j < blocks.size(); j++) {
                        if (blocks.get(j).hashCode() == GamePrefs.h()) {
                            blocks.get(j).f1(blocks.get(j).u, true);
                            screen.n().d(blocks.get(j));
                            break;
                        }
                    }
                }
                InputDetection.b0 = false;
            } else if (!InputDetection.c0) {
                resetBoard();
                if (InputDetection.f0) {
                    if (!InputDetection.e0) {
                        screen.n().C(true);
                    }
                } else {
                    InputDetection.c0 = true;
                }
            }
            // A pending rewardable flag on screen.p() is honoured here and cleared so it is not
            // proceeded twice.
            if (screen.p().A()) {
                screen.j().gameService.proceedRewardableAd();
                screen.p().K(false);
            }
            checkPending = false;
        }
        // End-of-transition work, done once the board settles after level 0. When a tile burn
        // happened, k0 counts endings and every second one raises m0 by one while m0 is below 5.
        // Example: m0 at 3 and k0 at 1 gives k0 2, then m0 4 and k0 0. The board is then saved
        // through GamePrefs.N.
        if (endPending && isBoardSettled()) {
            if (!InputDetection.f0) {
                ignitePendingFire();
                if (tileBurning) {
                    InputDetection.l0 = 0;
                    InputDetection.k0++;
                    if (InputDetection.m0 < 5) {
                        if (InputDetection.k0 == 2) {
                            InputDetection.m0++;
                            InputDetection.k0 = 0;
                        }
                    }
                }
                markLayoutChanged();
                FirePattern.b();
                InputDetection.b0();
                GamePrefs.N(blocks);
                InputDetection.P();
                System.out.println("RUN 12");
            }
            if (screen.p().A()) {
                screen.j().gameService.proceedRewardableAd();
                screen.p().K(false);
            }
            endPending = false;
        }
        if (!checkPending) {
            if (!isLevelComplete())
                checkPending = true;
        }
        if (isBoardClear()) {
            for (int i = 0; i < WorldManager.blocks.size(); i++) {
                WorldManager.blocks.get(i).W();
            }
        }
        // Blocks with t0 set leave the board. A one-off copy is built at the same spot, given the
        // burner h0() with a slower speed for richer tiles (0.06 plain, down to 0.04 diamond),
        // drawn once, and moved to clearingBlocks. The group count is decremented, the original is
        // released, and refillBoard tops the group back up in the same frame.
        for (int i = 0; i < blocks.size(); i++) {
            if (WorldManager.blocks.get(i).t0) {
                if (!burnerPending) burnerPending = true;
                lightBlockBelow(WorldManager.blocks.get(i).o0(), WorldManager.blocks.get(i).b0());
                float speed = 0.06f;
                if (WorldManager.blocks.get(i).u == "tile_green") {
                    speed = 0.055f;
                } else if (WorldManager.blocks.get(i).u == "tile_gold") {
                    speed = 0.05f;
                } else if (WorldManager.blocks.get(i).u == "tile_sapphire") {
                    speed = 0.045f;
                } else if (WorldManager.blocks.get(i).u == "tile_diamond") {
                    speed = 0.04f;
                }
                if (WorldManager.blocks.get(i).h0() != null) {
                    System.out.println(WorldManager.blocks.get(i).h0().toString() + " WAS THE BURNER");
                    WorldManager.blocks.get(i).h0().w = speed;
                }
                // Converts the block's A() and B() to pixel units and adds half of c(), using
                // integer division, to place the copy.
                int x = (int) ((WorldManager.blocks.get(i).A() * 100)
                        + BookwormGame.RATIO_POSITION.c() / 2);
                int y = (int) ((WorldManager.blocks.get(i).B() * 100)
                        + BookwormGame.RATIO_POSITION.c() / 2);
                Block dup = new Block(x, y, 0, 0,
                        blocks.get(i).u, blocks.get(i).toString(), false, false);
                dup.i1(0);
                dup.e1(blocks.get(i).h0());
                game.getBatch().begin();
                dup.draw(game.getBatch());
                dup.e0.q(game.getBatch());
                if (blocks.get(i).z0()) {
                    dup.S0(true, null);
                    dup.c0.q(game.getBatch());
                }
                if (WorldManager.blocks.get(i).C0()
                        && WorldManager.blocks.get(i).D0()) {
                    dup.g1(WorldManager.blocks.get(i).g0() + 1);
                }
                game.getBatch().end();
                clearingBlocks.add(dup);
                tileCounts[WorldManager.blocks.get(i).b0()]--;
                WorldManager.blocks.get(i).X();
                WorldManager.blocks.remove(i);
                refillBoard();
            }
        }
        if (burnerPending) {
            callbacks.s();
            burnerPending = false;
        }
        // Blocks with s0 set move down by their w each frame. A block at o0() 0 is clamped to the
        // floor, which is k()/100 higher for even b0 groups than for odd ones, and fires
        // callbacks.m() once through w0.
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).s0) {
                WorldManager.blocks.get(i).y -= WorldManager.blocks.get(i).w;
            }
            if (WorldManager.blocks.get(i).b0() % 2 == 0) {
                if (WorldManager.blocks.get(i).o0() == 0) {
                    if (WorldManager.blocks.get(i).e0() <= (BookwormGame.RATIO_POSITION.f()
                            + (float) BookwormGame.RATIO_POSITION.k()) / 100) {
                        if (!WorldManager.blocks.get(i).w0) {
                            WorldManager.blocks.get(i).w0 = true;
                            callbacks.m();
                        }
                        WorldManager.blocks.get(i).R0((BookwormGame.RATIO_POSITION.f()
                                + (float) BookwormGame.RATIO_POSITION.k()) / 100);
                    }
                }
            } else {
                if (WorldManager.blocks.get(i).o0() == 0) {
                    if (WorldManager.blocks.get(i).e0() <= (BookwormGame.RATIO_POSITION.f() / 100.0f)) {
                        if (!WorldManager.blocks.get(i).w0) {
                            WorldManager.blocks.get(i).w0 = true;
                            callbacks.m();
                        }
                        WorldManager.blocks.get(i).R0(BookwormGame.RATIO_POSITION.f() / 100.0f);
                    }
                }
            }
        }
        // Checks every ordered pair (702 pairs for 27 blocks); where two blocks share b0() and
        // their o0() differ by one, the higher one is stacked on the lower.
        for (int i = 0; i < blocks.size(); i++) {
            for (int j = 0; j < WorldManager.blocks.size(); j++) {
                if (i != j) {
                    if (WorldManager.blocks.get(i).b0()
                            == WorldManager.blocks.get(j).b0()) {
                        if ((WorldManager.blocks.get(i).o0() + 1)
                                == WorldManager.blocks.get(j).o0()) {
                            stackOnBlock(WorldManager.blocks.get(i), WorldManager.blocks.get(j));
                        }
                    }
                }
            }
        }
        if (layoutChanged) {
            if (WorldManager.isLevelComplete()) {
                updateHintState();
                layoutChanged = false;
            }
        }
        screen.n().n(delta);
        wordPopup.m(delta);
        // boardClearFlag is updated first because isBoardSettled reads it, so levelCompleteFlag
        // reflects this frame's clear state.
        if (hasNoBlockedTiles()) {
            if (!boardClearFlag) boardClearFlag = true;
        } else {
            if (boardClearFlag) boardClearFlag = false;
        }
        if (WorldManager.isBoardSettled()) {
            if (!levelCompleteFlag) levelCompleteFlag = true;
        } else {
            if (levelCompleteFlag) levelCompleteFlag = false;
        }
    }

    /**
     * For each group of blocks sharing a b0(), numbers the members 0, 1, 2 and so on in list order
     * through a1, and gives each its list index through X0. The outer loop repeats the same
     * numbering once per member, which gives the same result each time. Synchronized with
     * refillBoard, which calls it last.
     */
    public static synchronized void reindexBlocks() {
        for (int i = 0; i < blocks.size(); i++) {
            int indexCounter = 0;
            for (int j = 0; j < blocks.size(); j++) {
                if (blocks.get(i).b0() == WorldManager.blocks.get(j).b0()) {
                    blocks.get(j).a1(indexCounter);
                    blocks.get(j).X0(j);
                    indexCounter++;
                }
            }
        }
    }

    // Walks both sorted lists together, keeping dictionary words that start with a candidate prefix.
    private ArrayList[] matchPrefixes(List<String> possibleWords, List<String> words) {
        String prefix;
        String word;
        Iterator<String> word_iter = words.iterator();
        Iterator<String> word_iter2 = possibleWords.iterator();
        // With an empty dictionary a one-character sentinel stands in; lowercase letters sort
        // after it, so nothing matches and both result lists come back empty.
        if (word_iter2.hasNext()) {
            prefix = word_iter2.next();
        } else {
            prefix = "^";
        }
        int compare;
        ArrayList<String> matchedWords = new ArrayList<String>();
        ArrayList<String> possibleMatchedWords = new ArrayList<String>();
        // Outer walk over the sorted candidates; prefix is the current dictionary word.
        while (word_iter.hasNext()) {
            word = word_iter.next();
            // The dictionary word starts with the candidate: it is kept, the candidate is marked
            // as live, and an exact match is recorded in foundWords. The inner loop then takes
            // every following dictionary word that shares the candidate as a prefix.
            if (prefix.startsWith(word)) {
                if (prefix.equals(word)) {
                    if (!foundWords.contains(prefix))
                        foundWords.add(prefix);
                }
                matchedWords.add(prefix);
                if (!possibleMatchedWords.contains(word))
                    possibleMatchedWords.add(word);
                if (word_iter2.hasNext()) {
                    prefix = word_iter2.next();
                }
                while (prefix.startsWith(word)) {
                    if (prefix.equals(word)) {
                        if (!foundWords.contains(prefix))
                            foundWords.add(prefix);
                    }
                    matchedWords.add(prefix);
                    if (!possibleMatchedWords.contains(word))
                        possibleMatchedWords.add(word);
                    if (word_iter2.hasNext()) {
                        prefix = word_iter2.next();
                    } else {
                        break;
                    }
                }
            } else {
                // The dictionary side is behind: it is skipped forward until it reaches or passes
                // the candidate, then any words that start with the candidate are taken as above.
                compare = word.compareTo(prefix);
                while (compare > 0) {
                    if (word_iter2.hasNext()) {
                        prefix = word_iter2.next();
                        compare = word.compareTo(prefix);
                    } else {
                        break;
                    }
                }
                while (prefix.startsWith(word)) {
                    if (prefix.equals(word)) {
                        if (!foundWords.contains(prefix))
                            foundWords.add(prefix);
                    }
                    matchedWords.add(prefix);
                    if (!possibleMatchedWords.contains(word))
                        possibleMatchedWords.add(word);
                    if (word_iter2.hasNext()) {
                        prefix = word_iter2.next();
                    } else {
                        break;
                    }
                }
            }
        }
        // Index 0 holds the narrowed dictionary and index 1 the candidates that still prefix some
        // word; findWords reads them in that order.
        return new ArrayList[]{matchedWords, possibleMatchedWords};
    }

    /**
     * Synchronized with isBoardSettled and reindexBlocks because the shared lists are rebuilt
     * here. It tops up each of the five groups to its capacity of 5 or 6 with new "tile" blocks.
     * Each spawn takes the group's current count as its index, and the count is then raised.
     * Example: odd group 3 with 4 blocks gets two spawns at i 0 and 1, numbered 4 and 5, raised by
     * 63 in the normal stagger. The call ends with reindexBlocks.
     */
    public static synchronized void refillBoard() {
        // Passes to each new Block whether clearingBlocks is empty.
        boolean settled = WorldManager.clearingBlocks.size() != 0 ? false : true;
        int rise;
        int index;
        int index1 = 0;
        int columnSpacing = 0;
        for (index = 0; index < WorldManager.tileCounts.length; index++) {
            if (index % 2 == 0) {
                rise = 0;
                columnSpacing = 5 - WorldManager.tileCounts[index];
            } else {
                rise = 63;
                columnSpacing = 6 - WorldManager.tileCounts[index];
            }
            // The combined test leaves rise at 63 only for odd groups while oddOffset is false;
            // the oddOffset branch below ignores rise and staggers by index * 150 instead.
            if (!((rise == 0 && WorldManager.oddOffset)
                    || rise != 0 && !WorldManager.oddOffset)) {
                rise = 0;
            }
            if (!WorldManager.oddOffset) {
                for (int i = 0; i < columnSpacing; i++) {
                    Block spawn = new Block(
                            BookwormGame.RATIO_POSITION.e() + (BookwormGame.RATIO_POSITION.c() * index) + 111,
                            BookwormGame.RATIO_POSITION.d() + (BookwormGame.RATIO_POSITION.c() * i) + 148 + rise,
                            index,
                            WorldManager.tileCounts[index]++,
                            "tile",
                            null,
                            settled,
                            true);
                    // When a refill was requested, queued names are applied to the spawns in order
                    // through index1; once the queue is empty, the remaining spawns are collected
                    // for the random picks below.
                    if (WorldManager.refillNeeded) {
                        if (tileQueue.size() > 0) {
                            switch (tileQueue.get(index1)) {
                                case "tile_fire":
                                    spawn.f1("tile_fire", false);
                                    break;
                                case "tile_green":
                                    spawn.f1("tile_green", false);
                                    break;
                                case "tile_gold":
                                    spawn.f1("tile_gold", false);
                                    break;
                                case "tile_sapphire":
                                    spawn.f1("tile_sapphire", false);
                                    break;
                                case "tile_diamond":
                                    spawn.f1("tile_diamond", false);
                                    break;
                                case "tile":
                                    spawn.f1("tile", false);
                            }
                            index1++;
                        } else {
                            emptyTiles.add(spawn);
                        }
                    }
                    WorldManager.blocks.add(spawn);
                }
            } else {
                for (int i = 0; i < columnSpacing; i++) {
                    WorldManager.blocks.add(new Block(
                            BookwormGame.RATIO_POSITION.e() + (BookwormGame.RATIO_POSITION.c() * index) + 111,
                            BookwormGame.RATIO_POSITION.d() + (BookwormGame.RATIO_POSITION.c() * i) + 148
                                    + index * 150,
                            index,
                            WorldManager.tileCounts[index]++,
                            "tile",
                            null,
                            settled,
                            true));
                }
            }
        }
        if (WorldManager.oddOffset) {
            WorldManager.oddOffset = false;
        }
        // With the queue empty and spawns collected, one random spawn gets T(), a different one
        // gets U() if Block.L0 is non-zero, and a third gets V() if Block.M0 is non-zero. The
        // third is distinct only when more than two spawns exist; otherwise V() is skipped and
        // Block.O0(0) is called. The resulting u values are saved through GamePrefs.X before the
        // queue is emptied.
        if (WorldManager.refillNeeded) {
            int i;
            if (tileQueue.size() == 0) {
                if (emptyTiles.size() > 0) {
                    Random rand = new Random();
                    int manaBall = rand.nextInt(emptyTiles.size());
                    emptyTiles.get(manaBall).T();
                    System.out.println("#____________1");
                    while (true) {
                        i = rand.nextInt(emptyTiles.size());
                        if (!(i == manaBall)) {
                            break;
                        }
                    }
                    System.out.println("#____________2");
                    int timeBall;
                    do {
                        timeBall = rand.nextInt(emptyTiles.size());
                    } while ((timeBall == manaBall || timeBall == i) && emptyTiles.size() > 2);
                    System.out.println("#____________3");
                    if (Block.L0 != 0) {
                        emptyTiles.get(i).U();
                    }
                    if (Block.M0 != 0) {
                        if (emptyTiles.size() > 2) {
                            emptyTiles.get(timeBall).V();
                        } else {
                            Block.O0(0);
                        }
                    }
                    for (int k = 0; k < WorldManager.emptyTiles.size(); k++) {
                        tileQueue.add(emptyTiles.get(k).u);
                    }
                    GamePrefs.X(tileQueue);
                }
            }
            if (tileQueue.size() > 0)
                tileQueue.clear();
            emptyTiles.clear();
            refillNeeded = false;
        }
        System.out.println("#____________5");
        WorldManager.reindexBlocks();
    }

    /**
     * Like extendPaths, but sizes each new path from its parent and returns two parallel lists:
     * the text of each longer path (index 0) and the path itself (index 1), so entry k of one
     * matches entry k of the other.
     */
    private Object[] expandPaths(List<int[]> currentPaths) {
        ArrayList<String> nextWords = new ArrayList<String>();
        Object[] expanded = new Object[2];
        ArrayList<int[]> nextPaths = new ArrayList<int[]>();
        for (int i = 0; i < currentPaths.size(); i++) {
            int[] path = currentPaths.get(i);
            StringBuilder currentWordSB = new StringBuilder();
            for (int k = 0; k < path.length; k++) {
                currentWordSB.append(tileNames.get(path[k]));
            }
            int[] neighbors = getNeighbors(path[path.length - 1]);
            for (int j = 0; j < neighbors.length; j++) {
                boolean valid = true;
                int[] nextPath = new int[path.length + 1];
                int m = 0;
                int p;
                for (p = 0; p < path.length; p++) {
                    // A neighbour already on the path marks the extension invalid; the copy is
                    // then discarded.
                    if (path[p] == neighbors[j]) {
                        valid = false;
                    } else {
                        nextPath[m] = path[p];
                        m++;
                    }
                }
                if (valid) {
                    nextPath[m] = neighbors[j];
                    nextPaths.add(nextPath);
                    nextWords.add(currentWordSB.toString() + tileNames.get(neighbors[j]));
                }
            }
        }
        expanded[0] = nextWords;
        expanded[1] = nextPaths;
        return expanded;
    }

    /**
     * Returns the next value of randomOrder and advances the cursor. When the cursor reaches the
     * end, the array is reshuffled and the cursor wraps to 0, so with n entries every n calls
     * start a new random order.
     */
    public static int nextRandomIndex() {
        int value = WorldManager.randomOrder[WorldManager.randomIndex];
        WorldManager.randomIndex++;
        if (WorldManager.randomIndex >= WorldManager.randomOrder.length) {
            WorldManager.shuffleArray(WorldManager.randomOrder);
            WorldManager.randomIndex = 0;
        }
        return value;
    }

    // Adjacent tile indices on the 27-tile board.
    public int[] getNeighbors(int tile) {
        // Indices follow buildTileNames: 0-4 are the first five-tile group, 5-10 the next six,
        // then 11-15, 16-21 and 22-26. Each tile links to its neighbours in its own group and to
        // the two adjacent groups. Any index outside 0-26 returns null.
        switch (tile) {
            case 0:
                return new int[]{1, 6, 5};
            case 1:
                return new int[]{2, 7, 6, 0};
            case 2:
                return new int[]{3, 8, 7, 1};
            case 3:
                return new int[]{4, 9, 8, 2};
            case 4:
                return new int[]{10, 9, 3};
            case 5:
                return new int[]{0, 6, 11};
            case 6:
                return new int[]{7, 12, 11, 5, 0, 1};
            case 7:
                return new int[]{8, 13, 12, 6, 1, 2};
            case 8:
                return new int[]{9, 14, 13, 7, 2, 3};
            case 9:
                return new int[]{10, 15, 14, 8, 3, 4};
            case 10:
                return new int[]{15, 9, 4};
            case 11:
                return new int[]{12, 17, 16, 5, 6};
            case 12:
                return new int[]{13, 18, 17, 11, 6, 7};
            case 13:
                return new int[]{14, 19, 18, 12, 7, 8};
            case 14:
                return new int[]{15, 20, 19, 13, 8, 9};
            case 15:
                return new int[]{21, 20, 14, 9, 10};
            case 16:
                return new int[]{17, 22, 11};
            case 17:
                return new int[]{18, 23, 22, 16, 11, 12};
            case 18:
                return new int[]{19, 24, 23, 17, 12, 13};
            case 19:
                return new int[]{20, 25, 24, 18, 13, 14};
            case 20:
                return new int[]{21, 26, 25, 19, 14, 15};
            case 21:
                return new int[]{26, 20, 15};
            case 22:
                return new int[]{23, 16, 17};
            case 23:
                return new int[]{24, 22, 17, 18};
            case 24:
                return new int[]{25, 23, 18, 19};
            case 25:
                return new int[]{26, 24, 19, 20};
            case 26:
                return new int[]{25, 20, 21};
            default:
                return null;
        }
    }

    public BoardRenderer getBoardRenderer() {
        return boardRenderer;
    }

    public ScoreFontRenderer getScoreFont() {
        return scoreFont;
    }

    public ScoreConstants getWordPopup() {
        return wordPopup;
    }

    /**
     * Loads with mipmaps enabled and applies the game's shared min/mag filters, as
     * reloadSpriteTexture does.
     */
    public Texture loadTexture(String file) {
        Texture texture = new Texture(Gdx.files.a(file), true);
        texture.setFilter(BookwormGame.minFilter,
                BookwormGame.magFilter);
        return texture;
    }

    /**
     * Pairs each given tile name with a distinct random plain "tile" block. If there are fewer
     * plain blocks than names, the extra entries stay null and updateAnimations skips them. The
     * scramble starts only if at least one block was paired, and a call is ignored while earlier
     * pending blocks are still held.
     */
    public void setupScramble(String[] letters) {
        int count = letters.length;
        if (pendingBlocks != null)
            return;
        pendingTileNames = new String[count];
        pendingBlocks = new Block[count];
        List<Block> candidates = new ArrayList<Block>();
        boolean foundAny = false;
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).u == "tile")
                candidates.add(blocks.get(i));
        }
        Collections.shuffle(candidates);
        for (int i = 0; i < count; i++) {
            pendingTileNames[i] = letters[i];
            if (i < candidates.size()) {
                pendingBlocks[i] = candidates.get(i);
                if (pendingBlocks[i] != null)
                    foundAny = true;
            }
        }
        if (foundAny) {
            scrambleActive = true;
            candidates.clear();
        }
    }

    public boolean isBurnMode() {
        return tileFireMode;
    }

    public MessageRenderer getMessageRenderer() {
        return messageRenderer;
    }

    public void initGameOverAnimation() {
        gameOverAtlas = new TextureAtlas("images\\game_over\\fire.pack");
        TextureAtlas.AtlasRegion region = gameOverAtlas.findRegion("fire");
        Array<TextureRegion> frames = new Array<TextureRegion>();
        // Cuts the region into 18 horizontal strips of 600 by 62, stacked top to bottom, each
        // shown for 0.045 s, so one full cycle lasts 0.81 s.
        for (int i = 0; i < 18; i++) {
            TextureRegion frame = new TextureRegion(region, 0, i * 62, 600, 62);
            frame.getTexture().setFilter(BookwormGame.minFilter,
                    BookwormGame.magFilter);
            frames.add(frame);
        }
        burnAnimation = new Animation<TextureRegion>(0.045f, frames);
        burnSprite = new Sprite();
        frames.clear();
        burnSprite = new Sprite();
        // The sprite is sized and given frame 0 here; setUpPosition places it and render draws it.
        burnSprite.G(0f, 0f, 6f, 1f);
        burnSprite.setRegion(getBurnFrame(0f));
    }

    /**
     * Takes a one-letter (or "qu") input to choose which dictionary bucket later calls search, and
     * returns false for it. A longer word found in that bucket is scored and returns true. Each
     * block adds 15 points per letter-score step above one (minimum 15) plus a tile bonus: 50 for
     * plain, 90/130/170/210 for green/gold/sapphire/diamond, 20 otherwise. Example: CAT on plain
     * tiles gives 3*15 + 3*50 = 195 before the extras.
     */
    public boolean submitWord(String currentWord, Block[] blocks) {
        wordLength = 0;
        bonusCount = 0;
        String word = currentWord.toLowerCase();
        // So the first letter must be submitted on its own before the full word is checked, or the
        // wrong bucket is searched.
        if (word.length() == 1 || word.equals("qu")) {
            for (int i = 0; i < letters.length; i++) {
                if (word.startsWith(letters[i].toLowerCase())) {
                    letterIndex = i;
                    break;
                }
            }
        } else if (wordBuckets[letterIndex].contains(word)) {
            WorldManager.wordScore = 0;
            for (int k = 0; k < blocks.length; k++) {
                for (int i = 0; i < letterTiles.length; i++) {
                    if (letterTiles[i].equals(blocks[k].toString())) {
                        if ((WorldManager.letterScores[i] - 1) == 0) {
                            WorldManager.wordScore += 15L;
                        } else {
                            WorldManager.wordScore += (WorldManager.letterScores[i] - 1) * 15L;
                        }
                    }
                }
                if (blocks[k].u == "tile") {
                    wordScore += 50L;
                } else if (blocks[k].u == "tile_green") {
                    wordScore += 90L;
                    bonusCount += 2;
                } else if (blocks[k].u == "tile_gold") {
                    wordScore += 130L;
                    bonusCount += 4;
                } else if (blocks[k].u == "tile_sapphire") {
                    wordScore += 170L;
                    bonusCount += 7;
                } else if (blocks[k].u == "tile_diamond") {
                    wordScore += 210L;
                    bonusCount += 10;
                } else {
                    wordScore += 20L;
                }
                wordLength++;
            }
            System.out.println(wordLength + " -- " + bonusCount + " -- ");
            // A word equal to the board renderer's text earns (BoardRenderer.i + 1) * 50 extra.
            if (boardRenderer.toString().equals(currentWord.toUpperCase())) {
                wordScore += (BoardRenderer.i + 1) * 50L;
            }
            // Integer division happens first: with ScoreRules.h at 7500 and a three-letter word
            // this adds 7500/3000 = 2, times 3 = 6.
            wordScore += ScoreRules.h / 3000L * wordLength;
            wordPopup.l(wordScore, currentWord.toUpperCase());
            messageRenderer.l(String.format("%,d", wordScore) + " pts.");
            return true;
        }
        // Failed or one-letter submissions leave wordScore at 0, so applyWordResult after a
        // rejection reports no score.
        WorldManager.wordScore = 0;
        return false;
    }

    public boolean isWordsLoaded() {
        return wordsLoaded;
    }

    /**
     * Rebuilds the buckets from the word file, lowercasing each non-empty line and placing it by
     * its first letter. The search for a line's bucket starts at the previous line's bucket, so
     * the file has to be in alphabetical order; a line whose letter comes earlier, or that starts
     * with no letter a-z, is not stored. The finally block runs boardRenderer.g() and sets
     * wordsLoaded even after an IOException.
     */
    public void loadWordList() {
        for (int i = 0; i < wordBuckets.length; i++) {
            wordBuckets[i].clear();
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(Gdx.files.a("words_box_infinity.zet").read()), 2048);
            try {
                int start = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        for (int m = start; m < letters.length; m++) {
                            if (line.toLowerCase().startsWith(letters[m])) {
                                WorldManager.wordBuckets[m].add(line.toLowerCase());
                                start = m;
                                break;
                            }
                        }
                    }
                }
                reader.close();
            } finally {
                reader.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            boardRenderer.g();
            wordsLoaded = true;
        }
    }

    public void clearBlockAt(int col, int row) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).b0() == col
                    && blocks.get(i).o0() == row) {
                blocks.get(i).F0();
            }
        }
    }

    /**
     * Picks the block to upgrade to tileType: the one whose hashCode() equals the saved
     * GamePrefs.z() when that is not -1, otherwise a random plain "tile" block, in which case
     * callbacks.r() also runs. Setting selectingTile starts the fade in updateAnimations; with no
     * plain block available nothing starts.
     */
    public void selectTile(String tileType) {
        selectedTile = tileType;
        int hash = GamePrefs.z();
        if (hash != -1) {
            for (int i = 0; i < blocks.size(); i++) {
                if (WorldManager.blocks.get(i).hashCode() == hash) {
                    selectedBlock = WorldManager.blocks.get(i);
                    GamePrefs.k0(WorldManager.blocks.get(i));
                    selectingTile = true;
                    System.out.println("1111");
                    break;
                }
            }
        } else {
            List<Block> regularTiles = new ArrayList<Block>();
            for (int i = 0; i < blocks.size(); i++) {
                if (WorldManager.blocks.get(i).u == "tile") {
                    regularTiles.add(WorldManager.blocks.get(i));
                }
            }
            if (regularTiles.size() > 0) {
                Collections.shuffle(regularTiles);
                selectedBlock = regularTiles.get(0);
                regularTiles.clear();
            } else {
                return;
            }
            if (selectedBlock == null) return;
            GamePrefs.k0(selectedBlock);
            callbacks.r();
            selectingTile = true;
            System.out.println("2222");
        }
    }

    public void update(float delta) {
        // Block.E0 always advances, but Block.F0 only while clearing copies exist; resetBoard
        // zeroes E0 when none remain.
        Block.E0 += delta;
        if (clearingBlocks.size() != 0) Block.F0 += delta;
        updateAnimations(delta);
    }

    public void render(float delta) {

        // Each stage's viewport matrix is set on the batch before that stage draws, so every
        // renderer keeps its own camera.
        game.getBatch().D(wordPopup.a.R().f);
        wordPopup.a.N();
        game.getBatch().D(boardRenderer.a.R().f);
        boardRenderer.a.N();
        game.getBatch().D(background.a.R().f);
        background.a.N();
        game.getBatch().D(overlayRenderer.a.R().f);

        overlayRenderer.a.N();
        game.getBatch().D(messageRenderer.a.R().f);
        messageRenderer.a.N();
        if (effects.size() > 0) {
            game.getBatch().D(screen.r().f);
            game.getBatch().begin();
            // Finished effects are disposed and removed here, inside the draw pass; the others
            // draw with this frame's delta.
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i).q()) {
                    effects.get(i).dispose();
                    effects.remove(i);
                } else {
                    effects.get(i).e(delta);
                }
            }
            game.getBatch().end();
        }
        // The "UP AT" text fades as upAnimTimer climbs 250 per frame toward 14000: alpha is 1 -
        // timer/14000, so it is 0.5 at 7000 and hidden after 56 frames. While screen.o() holds,
        // the timer stops and the text is refreshed instead.
        if (upVisible) {
            upText.f(upAnimTimer);
            float max = 14000;
            float min = 0;
            float upAlpha = 1 - (((float) upAnimTimer - min) / (max - min));
            ((com.badlogic.gdx.scenes.scene2d.b) upText.a.Q().get(0))
                    .setColor(215 / 255f, 186 / 255f, 120 / 255f, upAlpha);
            if (upAnimTimer >= 14000)
                setUpVisible(false);
            else {
                if (!screen.o()) upAnimTimer += 250;
                else
                    upText.e(
                            String.format("UP AT %,d", ScoreRules.g()));
            }
            game.getBatch().D(upText.a.R().f);
            upText.a.N();
        }
        game.getBatch().D(screen.r().f);
        // Plays the burn strip until its key frame reaches 15 or 17 of 0-17, about 0.675 s in. It
        // then marks burnAnimDone and stops advancing, so the sprite stays on that frame until
        // resetBurnAnimation.
        if (animPlaying) {
            if (!screen.o()) {
                int frame = burnAnimation.getKeyFrameIndex(animTime);
                int skipFast = burnAnimation.getKeyFrames().length - 3;
                int lastFrame = burnAnimation.getKeyFrames().length - 1;
                if (frame == skipFast || frame == lastFrame) {
                    burnAnimDone = true;
                } else if (!burnAnimDone || screen.p().z()) {
                    if (burnAnimation.getKeyFrameIndex(animTime) <= burnAnimation.getKeyFrames().length - 1) {
                        animTime += delta;
                        burnSprite.setRegion(getBurnFrame(animTime));
                        game.getBatch().begin();
                        burnSprite.draw(game.getBatch());
                        game.getBatch().end();
                    }
                }
            }
        }
    }

    /**
     * Saves the board, clears the stored selection and tile queue, and resets the board renderer.
     * When InputDetection.g0 is set it also resets the popup and stored values. While m0 is above
     * 1 it counts l0 up to 20; the call after that lowers m0 by one and restarts l0. Example: m0 3
     * with l0 20 becomes m0 2 and l0 0.
     */
    public void resetBoard() {
        if (clearingBlocks.size() == 0) Block.E0 = 0;
        markLayoutChanged();
        GamePrefs.N(blocks);
        GamePrefs.k0(null);
        GamePrefs.X(null);
        boardRenderer.r();
        if (InputDetection.g0) {
            wordPopup.g();
            GamePrefs.Z(false);
            GamePrefs.O(0);
            GamePrefs.T(ScoreConstants.p);
            if (InputDetection.m0 > 1) {
                if (InputDetection.l0 < 20) {
                    InputDetection.l0++;
                    GamePrefs.V(InputDetection.l0);
                } else {
                    if (InputDetection.m0 > 1) {
                        InputDetection.m0--;
                        GamePrefs.U(InputDetection.m0);
                    }
                    InputDetection.l0 = 0;
                    GamePrefs.V(0);
                }
            }
            if (InputDetection.f0) {
                if (!InputDetection.e0)
                    screen.n().C(true);
            } else {
                ignitePendingFire();
            }
            InputDetection.g0 = false;
        }
        InputDetection.P();
    }

    public void resetBurnAnimation() {
        burnSprite.setRegion(getBurnFrame(0f));
        animTime = 0f;
    }

    /**
     * Switches the play screen between two art sets by reloading each sprite's texture from
     * matching files. GRAYSCALE also turns every block to "tile_ash", calling S0(false, null)
     * where z0() holds and h1() where D0() holds.
     */
    public void setColorMode(MODE mode) {
        switch (mode) {
            case COLORED:
                screen.p().L(false);
                overlayRenderer.m();
                wordPopup.I();
                boardRenderer.E();
                background.f();
                screen.p().J(loadTexture("images//Background.png"));
                screen.p().G(loadTexture(BookwormGame.RATIO_POSITION.i()));
                reloadSpriteTexture(screen.p().s(), BookwormGame.RATIO_POSITION.F());
                reloadSpriteTexture(screen.p().q(), "images//return.png");
                reloadSpriteTexture(screen.p().l(), "images//pause.png");
                reloadSpriteTexture(screen.p().d(), "images//end.png");
                reloadSpriteTexture(screen.p().m(), "images//rewardable_green_tile.png");
                reloadSpriteTexture(screen.p().r(), "images//scramble.png");
                reloadSpriteTexture(screen.p().g(), "images//hammer.png");
                if (BookwormGame.RATIO_POSITION.L()) {
                    reloadSpriteTexture(screen.p().o(), "images//rect1.png");
                }
                if (BookwormGame.RATIO_POSITION.M()) {
                    reloadSpriteTexture(screen.p().p(), "images//rect2.png");
                }
                break;
            case GRAYSCALE:
                for (int i = 0; i < blocks.size(); i++) {
                    blocks.get(i).f1("tile_ash", false);
                    if (blocks.get(i).z0()) blocks.get(i).S0(false, null);
                    if (blocks.get(i).D0()) blocks.get(i).h1();
                }
                screen.p().S();
                getOverlayRenderer().q();
                getWordPopup().J();
                getBoardRenderer().F();
                getBackground().g();
                screen.p().J(loadTexture("images//Background_GRAY.png"));
                screen.p().G(loadTexture(BookwormGame.RATIO_POSITION.h()));
                reloadSpriteTexture(screen.p().s(), BookwormGame.RATIO_POSITION.E());
                reloadSpriteTexture(screen.p().q(), "images//return_gray.png");
                reloadSpriteTexture(screen.p().l(), "images//pause_gray.png");
                reloadSpriteTexture(screen.p().d(), "images//end_gray.png");
                reloadSpriteTexture(screen.p().r(), "images//scramble_gray.png");
                reloadSpriteTexture(screen.p().g(), "images//hammer_gray.png");
                reloadSpriteTexture(screen.p().m(), "images//rewardable_green_tile_gray.png");
                if (BookwormGame.RATIO_POSITION.L()) {
                    reloadSpriteTexture(screen.p().o(), "images//rect1_GRAY.png");
                }
                if (BookwormGame.RATIO_POSITION.M()) {
                    reloadSpriteTexture(screen.p().p(), "images//rect2_GRAY.png");
                }
                break;
        }
    }

    /**
     * Lights every tile_fire block at o0() 0 that is not yet E0(), with d1(true) and g1(2). The
     * two callbacks fire whenever fireBurning is set and InputDetection.a0 is not, even if this
     * call lit nothing new.
     */
    public void ignitePendingFire() {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).o0() == 0
                    && blocks.get(i).u == "tile_fire") {
                if (!blocks.get(i).E0()) {
                    blocks.get(i).d1(true);
                    blocks.get(i).g1(2);
                    if (!fireBurning) fireBurning = true;
                }
            }
        }
        if (fireBurning && !InputDetection.a0) {
            callbacks.f();
            callbacks.t();
        }
    }

    /**
     * Forwards both arguments to Y on every block with z0() set, fire tiles excepted;
     * updateAnimations calls it with (false, true) when a tile-fire transition ends.
     */
    public void applyToTiles(boolean remove, boolean disableSound) {
        for (int i = 0; i < getBlocks().size(); i++) {
            if (getBlocks().get(i).z0()
                    && getBlocks().get(i).u != "tile_fire") {
                getBlocks().get(i).Y(remove, disableSound);
            }
        }
    }

    /**
     * Offsets x by half of burnSprite.z() so the sprite is centred on the given point.
     */
    public void setUpPosition(float x, float y) {
        burnSprite.L(
                x - burnSprite.z() / 2,
                y);
    }

    /**
     * The old texture is disposed before the replacement is loaded; a sprite without a texture is
     * left unchanged.
     */
    public void reloadSpriteTexture(Sprite sprite, String fileName) {
        if (sprite.getTexture() != null) {
            sprite.getTexture().dispose();
            Texture texture = new Texture(Gdx.files.a(fileName), true);
            texture.setFilter(BookwormGame.minFilter,
                    BookwormGame.magFilter);
            sprite.p(texture);
        }
    }

    /**
     * Parameters are the block's o0() then b0(), the reverse of the other helpers; if such a block
     * exists, the block one o0() higher in the same group gets K0(true).
     */
    public void lightBlockBelow(int row, int col) {
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).o0() == row
                    && blocks.get(i).b0() == col) {
                for (int j = 0; j < blocks.size(); j++) {
                    if (blocks.get(j).o0() == row + 1
                            && blocks.get(j).b0() == col) {
                        blocks.get(j).K0(true);
                    }
                }
            }
        }
    }

    /**
     * Showing sets the text from ScoreRules.g(); hiding also restarts upAnimTimer so the next
     * showing fades from full alpha.
     */
    public void setUpVisible(boolean visible) {
        if (visible) {
            upText.e(
                    String.format("UP AT %,d", ScoreRules.g()));
        } else {
            upAnimTimer = 0;
            upText.e("");
        }
        this.upVisible = visible;
    }

    /**
     * tileNames must be built before findWords reads it; an OutOfMemoryError while searching paths
     * shows a message and exits the app.
     */
    public void initWords() {
        buildTileNames();
        try {
            findWords();
        } catch (OutOfMemoryError e) {
            game.gameService.showMessage("OUT OF MEMORY ERROR", "Insufficient memory space to allocate word lists.");

            Gdx.app.exit();
        }
    }

    /**
     * Stops and joins the poller first, so it cannot call wordPopup.w() after the popup is
     * disposed below. Then it releases blocks, empties and nulls the shared lists, disposes
     * renderers and atlases, and resets every flag. Static helpers such as refillBoard or
     * isBoardSettled need a new WorldManager after this.
     */
    public void dispose2() {
        Block.E0 = 0f;
        if (running) running = false;
        if (loopThread != null) {
            try {
                loopThread.join();
                loopThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                blocks.get(i).X();
            }
            blocks.clear();
            blocks = null;
        }
        if (clearingBlocks != null) {
            clearingBlocks.clear();
            clearingBlocks = null;
        }
        if (effects != null) {
            effects.clear();
            effects = null;
        }
        if (blockIds != null) {
            blockIds.clear();
            blockIds = null;
        }
        if (tileQueue != null) {
            tileQueue.clear();
            tileQueue = null;
        }
        if (emptyTiles != null) {
            emptyTiles.clear();
            emptyTiles = null;
        }
        if (wordBuckets != null) {
            for (int i = 0; i < wordBuckets.length; i++) {
                wordBuckets[i].clear();
            }
            wordBuckets = null;
        }
        if (wordPaths != null) {
            wordPaths.clear();
            wordPaths = null;
        }
        if (foundWords != null) {
            foundWords.clear();
            foundWords = null;
        }
        if (tileNames != null) {
            tileNames.clear();
            tileNames = null;
        }
        if (tileHashes != null) {
            tileHashes.clear();
            tileHashes = null;
        }
        if (game != null) {
            game = null;
        }
        if (letterTiles != null) {
            letterTiles = null;
        }
        if (letters != null) {
            letters = null;
        }
        if (randomOrder != null) {
            randomOrder = null;
        }
        if (letterScores != null) {
            letterScores = null;
        }
        if (wordPopup != null) {
            wordPopup.dispose();
            wordPopup = null;
        }
        if (overlayRenderer != null) {
            overlayRenderer.dispose();
            overlayRenderer = null;
        }
        if (messageRenderer != null) {
            messageRenderer.dispose();
            messageRenderer = null;
        }

        wordsLoaded = false;

        if (fireAtlas != null) {

            fireAtlas.dispose();
            fireAtlas = null;
        }
        if (fireLightAtlas != null) {

            fireLightAtlas.dispose();
            fireLightAtlas = null;
        }
        if (fireGlowAtlas != null) {

            fireGlowAtlas.dispose();
            fireGlowAtlas = null;
        }
        if (burnAtlas != null) {

            burnAtlas.dispose();
            burnAtlas = null;
        }
        if (lightGlowAtlas != null) {

            lightGlowAtlas.dispose();
            lightGlowAtlas = null;
        }
        if (greenGlowAtlas != null) {

            greenGlowAtlas.dispose();
            greenGlowAtlas = null;
        }
        if (hintGlowAtlas != null) {

            hintGlowAtlas.dispose();
            hintGlowAtlas = null;
        }
        if (loadingAtlas != null) {

            loadingAtlas.dispose();
            loadingAtlas = null;
        }
        if (sparkAtlas != null) {

            sparkAtlas.dispose();
            sparkAtlas = null;
        }
        if (gameOverAtlas != null) {

            gameOverAtlas.dispose();
            gameOverAtlas = null;
        }
        if (smokeAtlas != null) {

            smokeAtlas.dispose();
            smokeAtlas = null;
        }
        if (smokeBustAtlas != null) {

            smokeBustAtlas.dispose();
            smokeBustAtlas = null;
        }
        if (screen != null) {
            screen = null;
        }
        if (background != null) {
            background.dispose();
            background = null;
        }
        if (boardRenderer != null) {
            boardRenderer.dispose();
            boardRenderer = null;
        }
        if (scoreFont != null) {
            scoreFont.dispose();
            scoreFont = null;
        }
        wordScore = 0;
        randomIndex = 0;
        wordLength = 0;
        bonusCount = 0;
        letterIndex = 0;

        if (tileCounts != null) tileCounts = null;
        fireStage = 0;
        upAnimTimer = 0;
        recursionDepth = 0;
        if (fireFlags != null) {
            fireFlags = null;
        }
        if (oddOffset) {
            oddOffset = false;
        }
        if (animPlaying) {
            animPlaying = false;
        }
        if (transitionActive) {
            transitionActive = false;
        }
        if (refillNeeded) {
            refillNeeded = false;
        }
        if (endPending) {
            endPending = false;
        }
        if (tileBurning) {
            tileBurning = false;
        }
        if (selectingTile) {
            selectingTile = false;
        }
        if (scrambleActive) {
            scrambleActive = false;
        }
        if (burnAnimDone) {
            burnAnimDone = false;
        }
        if (levelCompleteFlag) {
            levelCompleteFlag = false;
        }
        if (boardClearFlag) {
            boardClearFlag = false;
        }
        if (checkPending) {
            checkPending = false;
        }
        if (layoutChanged) {
            layoutChanged = false;
        }
        if (fadeIn) {
            fadeIn = false;
        }
        if (burnerPending) {
            burnerPending = false;
        }
        if (upVisible) {
            upVisible = false;
        }
        if (upFading) {
            upFading = false;
        }
        if (scrambleFade) {
            scrambleFade = false;
        }
        if (tileFireMode) {
            tileFireMode = false;
        }
        if (hintActive) {
            hintActive = false;
        }
        if (hintShown) {
            hintShown = false;
        }
        if (fireBurning) {
            fireBurning = false;
        }
        burnAlpha = 0f;
        selectAlpha = 0f;
        scrambleAlpha = 0f;
        animTime = 0f;
        if (callbacks != null) {
            callbacks = null;
        }
        if (upText != null) {
            upText.dispose();
            upText = null;
        }
        if (burnAnimation != null) {
            burnAnimation = null;
        }
        if (burnSprite != null) {
            burnSprite = null;
        }
        if (selectedTile != null) {
            selectedTile = null;
        }
        if (pendingTileNames != null) {
            for (int i = 0; i < pendingTileNames.length; i++) {
                if (pendingTileNames[i] != null) {
                    pendingTileNames[i] = null;
                }
            }
            selectedTile = null;
        }
        if (selectedBlock != null) {
            selectedBlock.X();
            selectedBlock = null;
        }
        if (pendingBlocks != null) {
            for (int i = 0; i < pendingBlocks.length; i++) {
                if (pendingBlocks[i] != null) {
                    pendingBlocks[i].X();
                    pendingBlocks[i] = null;
                }
            }
            pendingBlocks = null;
        }
    }

    public enum MODE {
        GRAYSCALE,
        COLORED
    }

    /**
     * Draw order gives the layering: clearing copies sit lowest, then blocks with D0() set, then
     * the remaining blocks with their e0 child unless y0 is set, and the a0 child of B0() blocks
     * last on top.
     */
    public void drawBlocks(Batch batch, float delta) {
        for (int i = 0; i < clearingBlocks.size(); i++) {
            clearingBlocks.get(i).draw(batch);
            clearingBlocks.get(i).e0.q(batch);
            if (clearingBlocks.get(i).z0()) {
                clearingBlocks.get(i).c0.q(batch);
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).D0()) {
                WorldManager.blocks.get(i).draw(batch);
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (!WorldManager.blocks.get(i).D0()) {
                WorldManager.blocks.get(i).draw(batch);
            }
            if (!WorldManager.blocks.get(i).y0) {
                WorldManager.blocks.get(i).e0.q(batch);
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).B0()) {
                WorldManager.blocks.get(i).a0.q(batch);
            }
        }
    }

    /**
     * Seven separate passes so each overlay kind draws above the previous kind on every block,
     * rather than block by block; e0 children of y0 blocks, skipped in drawBlocks, are drawn here.
     */
    public void drawOverlays(Batch batch) {
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).z0()) {
                if (!WorldManager.blocks.get(i).C0()) {
                    WorldManager.blocks.get(i).c0.q(batch);
                }
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).C0()) {
                WorldManager.blocks.get(i).Y.q(batch);
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).A0()) {
                WorldManager.blocks.get(i).Z.q(batch);
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).y0) {
                WorldManager.blocks.get(i).e0.q(batch);
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).y0()) {
                WorldManager.blocks.get(i).X.q(batch);
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).E0()) {
                WorldManager.blocks.get(i).b0.q(batch);
            }
        }
        for (int i = 0; i < WorldManager.blocks.size(); i++) {
            if (WorldManager.blocks.get(i).x0()) {
                WorldManager.blocks.get(i).d0.q(batch);
            }
        }
    }

    /**
     * A hint is shown only when screen.n().k() holds and screen.p().e() is null; otherwise both
     * the flag and the screen's hint state are turned off.
     */
    public void updateHintState() {
        if (screen.n().k()
                && screen.p().e() == null) {
            hintActive = true;
            screen.p().N(true);
        } else {
            hintActive = false;
            screen.p().N(false);
        }
    }

    /**
     * Acts on the last submitWord counts. Three-, four- and five-letter words with no bonus tiles
     * set Block timers, some only when muted is true; values are larger when ScoreRules.g is a
     * multiple of 5. Other words earn an upgraded tile: diamond at 8+ letters or bonus 14+,
     * sapphire at 7 or 8+, gold at 6 or 6+, else Block.W0(50). Example: four letters with one gold
     * (4) and one sapphire (7) tile totals 11, giving sapphire.
     */
    public void applyWordResult(boolean muted) {
        wordPopup.f(wordScore);
        System.out.println(bonusCount);
        if (wordLength == 3 && bonusCount == 0) {
            if (muted) {
                if (ScoreRules.g % 5L == 0L) {
                    Block.P0(35);
                    Block.N0(35);
                    Block.O0(35);
                } else {
                    Block.P0(10);
                    Block.N0(10);
                    Block.O0(10);
                }
            }
        } else if (wordLength == 4 && bonusCount == 0) {
            if (muted) {
                if (ScoreRules.g % 5L == 0L) {
                    Block.P0(30);
                    Block.N0(30);
                    Block.O0(30);
                } else {
                    Block.P0(7);
                    Block.N0(7);
                    Block.O0(7);
                }
            }
        } else if (wordLength == 5 && bonusCount == 0) {
            if (ScoreRules.g % 5L == 0L) {
                if (muted) {
                    Block.P0(25);
                    Block.N0(25);
                    Block.O0(25);
                }
            } else {
                Block.W0(70);
            }
        } else {
            if (wordLength >= 8 || bonusCount >= 14) {
                selectTile("tile_diamond");
                callbacks.n();
            } else {
                if (wordLength >= 7 || bonusCount >= 8) {
                    selectTile("tile_sapphire");
                    callbacks.n();
                } else {
                    if (wordLength >= 6 || bonusCount >= 6) {
                        selectTile("tile_gold");
                        callbacks.n();
                    } else {
                        Block.W0(50);
                    }
                }
            }
        }
    }

    /**
     * Gives each block a stable index 0-26 by sorting "b0 w o0" strings. With single-digit values
     * the sort groups by b0() then o0(), which is the numbering getNeighbors expects. It records
     * each index's lowercase text and hashCode(). tileHashes is not cleared, so indices are
     * overwritten in place.
     */
    public synchronized void buildTileNames() {
        int row = 0;
        int col = 0;
        tileNames.clear();
        List<String> identifiers = new ArrayList<String>();
        for (int i = 0; i < blocks.size(); i++) {
            identifiers.add(blocks.get(i).b0() + "w" + blocks.get(i).o0());
        }
        Collections.sort(identifiers);
        for (int i = 0; i < identifiers.size(); i++) {
            String[] values = identifiers.get(i).split("w");
            col = Integer.parseInt(values[0]);
            row = Integer.parseInt(values[1]);
            for (int j = 0; j < blocks.size(); j++) {
                if (blocks.get(j).b0() == col
                        && blocks.get(j).o0() == row) {
                    tileNames.put(i, blocks.get(j).toString().toLowerCase());
                    tileHashes.put(i, blocks.get(j).hashCode());
                    break;
                }
            }
        }
    }

    /**
     * fires is kept by reference and its entries are zeroed as they are applied; burn sets both
     * the tile-fire mode and tileBurning, which the end-of-transition handling reads.
     */
    public void startTransition(boolean burn, int[] fires) {
        tileBurning = burn;
        InputDetection.j0 = false;
        fireFlags = fires;
        tileFireMode = burn;
        transitionActive = true;
    }

    /**
     * Returns the transition to idle with full alpha and stage 5, without applying any fireFlags
     * still held.
     */
    public void resetState() {
        transitionActive = false;
        tileFireMode = false;
        burnAlpha = 1f;
        endPending = false;
        InputDetection.j0 = false;
        tileFireMode = false;
        FirePattern.b();
        fireStage = 5;
    }

    public BackgroundRenderer getBackground() {
        return background;
    }

    public BookwormGame getGame() {
        return game;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public boolean isHintActive() {
        return hintActive;
    }

    /**
     * Looping lookup, so any time past 0.81 s wraps back to the start of the strip.
     */
    public TextureRegion getBurnFrame(float animeTime) {
        TextureRegion frame = (TextureRegion) burnAnimation.getKeyFrame(animeTime, true);
        frame.getTexture().setFilter(BookwormGame.minFilter,
                BookwormGame.magFilter);
        return frame;
    }

    public ScoreRules getOverlayRenderer() {
        return overlayRenderer;
    }
}
