/*
 * Runs the board of a letter-tile word game: 27 LetterTiles in five stacks of 5, 6, 5, 6 and 5 are
 * animated, burnt, refilled, searched for spellable words, scored and drawn with their panels.
 * advanceTime feeds updateAnimations, which moves burnt tiles into settledTiles, refills stacks
 * through refillColumns and recomputes the boardClear and boardFull flags that isBoardSettled
 * reads. prepareWords numbers the tiles into slots and walks neighbour paths from neighborsOf
 * against the word buckets filled by load, so load has to run first. Much state is static and
 * shared with GameInputController, LetterTile and GamePrefs, and a background thread counts play
 * seconds until dispose stops it.
 */
package app.tile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.BookwormGame;
import app.core.BonusWordPanel;
import app.core.BustAnimation;
import app.core.FlagHolder;
import app.core.GamePrefs;
import app.core.LabelPanel;
import app.core.LevelDisplay;
import app.core.LevelLabel;
import app.core.NextScorerLabel;
import app.core.ScoreView;
import app.core.SelectedWordOverlay;
import app.core.SoundManager;
import app.game.GameScreen;
import app.game2.GameInputController;

/**
 * Most lists and flags are static, so static helpers and other classes can reach them; each new
 * instance's constructor replaces the static lists, and dispose sets them to null.
 */
public class BoardScreen {
/**
 * Slot paths, one per distinct word found by buildWordPaths, each an array of slot numbers in
 * spelling order; the list is shuffled, so its order carries no meaning.
 */
public List<int[]> wordPaths;
/**
 * Maps each slot number from rebuildTileLetters to the hashCode of the tile in that slot; entries
 * are overwritten on each rebuild, not cleared first.
 */
public HashMap<Integer, Integer> tileIds;

    private BookwormGame game;
    private GameScreen gameScreen;
    private int currentColumn;
    /**
     * Number of words rebuildWordList found on the last full board; zero means no word could be
     * spelt and a row fall was started instead.
     */
    public static int wordCount;
    private float columnScale;
    /**
     * Live board tiles. Their order within one stack is their bottom-to-top order, because
     * renumberColumns assigns levels by list position.
     */
    public static List<LetterTile> tiles;
    /**
     * Removal copies of burnt tiles that still play their burn-out; they are drawn beneath the
     * live tiles, and while any exist isBoardSettled returns false.
     */
    public static List<LetterTile> settledTiles;
    public static List<BustAnimation> bustAnimations;
    public static List<Integer> selectedHashes;
    private LevelLabel levelLabel;
    private BonusWordPanel infoPanel;
    private LabelPanel scoreLabel;
    private ScoreView resultPanel;
    private LevelDisplay statsTracker;
    private SelectedWordOverlay messageLabel;
    private NextScorerLabel bonusLabel;
    /**
     * Progress of the floating bonus label in drawOverlays: it grows by 250 per call while no
     * overlay shows, and the label is hidden once it reaches 14000.
     */
    private int bonusTimer;
    /**
     * Path length produced by the latest expandPaths call; buildWordPaths resets it to 1 before
     * building its single-slot paths.
     */
    private int generation;
    /**
     * Per-stack flags for the row fall, indexed by stack; a 1 turns that stack's top tile into
     * fire when the fall finishes that top level, and is then set back to 0.
     */
    private int[] pendingColumns;
    /**
     * When set, the next refillColumns adds 150 more pixels of spawn height per stack index,
     * assigns no saved kinds, and clears the flag.
     */
    public static boolean columnsShifted;
    public static boolean hintVisible;
    /**
     * Elapsed time of the fire hint animation; resetHintSprite rewinds it to 0 so it plays again.
     */
    public static float animTime = 0f;
    private String selectedType;
    public boolean nextReady;
    public static boolean tutorialDone=false;
    /**
     * Set by requestFinish and consumed by updateAnimations once the board was full in the
     * previous frame, which then calls updateNextReady.
     */
    private static boolean finishRequested;
    public static boolean pendingBonusAward;
    /**
     * Saved tile kinds, handed in order to new tiles by refillColumns while refillPending is set,
     * so a resumed game rebuilds the same kinds.
     */
    private static List<String> tileQueue;
    /**
     * New tiles from a pending refill that found no saved kind left; they are the candidates for
     * the random kind rolls.
     */
    private static List<LetterTile> spareTiles;

// textures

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


  /**
   * Picks which branch of applyColorMode runs.
   */
  public enum ColorMode {
            GRAYSCALE,COLORED

        }

    private SoundManager soundManager;
    /**
     * True while the pendingTiles shrink-and-grow reveal runs in updateAnimations; isBoardSettled
     * returns false meanwhile.
     */
    private static boolean revealActive = false;
    /**
     * True while selectedTile shrinks and regrows into selectedType; isBoardSettled returns false
     * meanwhile.
     */
    public static boolean tileSwapActive = false;
    public static boolean hintReady;
    /**
     * Armed when the board was not full in the previous frame, and consumed by the first settled
     * frame, which runs the round-end checks.
     */
    public static boolean checkPending = false;
    /**
     * isBoardSettled as computed at the end of the previous updateAnimations call.
     */
    private static boolean boardFull;
    /**
     * Result of stackTopsClear as computed at the end of the previous updateAnimations call.
     */
    private static boolean boardClear;
    /**
     * True while the level-by-level scramble runs; levels shrink and regrow from currentColumn 5
     * down to 0.
     */
    public static boolean columnFalling;
    public static boolean refillPending;
    /**
     * Set when the fall finishes level 0; handled by updateAnimations once the board next settles.
     */
    public static boolean cascadeNeeded;
    /**
     * Phase of the level scramble: true while the current level shrinks, false while it regrows.
     * growing and revealing play the same role for the swap and the reveal.
     */
    private boolean rising;
    private boolean newMatch;
    private boolean bonusActive;
    private boolean growing;
    private boolean revealing;
    private boolean gameOverPending;
    public static long score;
    /**
     * Cursor into shuffleOrder; nextShuffleIndex advances it and wraps to 0 after reshuffling.
     */
    public static int shuffleIndex;
    public static int[] shuffleOrder;
    private boolean loaded;
    private LetterTile selectedTile;
    private String[] pendingTypes;
    private LetterTile[] pendingTiles;
    /**
     * Points per letter, index-aligned with letters, so index 16, the Qu tile, is worth 4.
     */
    public static int[] letterScores;
    /**
     * Sum of the kind bonuses in the last scored word: 2 per green, 4 per gold, 7 per sapphire and
     * 10 per diamond tile.
     */
    private int wordBonus;
    /**
     * Tile count per stack, indexed by stack; full counts are 5 for even and 6 for odd stacks.
     */
    public static int[] columnCounts;
    /**
     * Bucket index of the first letter last sent to submitWord; longer words are looked up only in
     * that bucket.
     */
    private int letterIndex;
    /**
     * Tile count of the last word scored by submitWord, read by awardWordBonus.
     */
    private int wordLength;
    /**
     * Slot number to the lowercase text of that slot's tile, rebuilt by rebuildTileLetters.
     */
    private HashMap<Integer, String> tileLetters;
    public static String[] letters;
    /**
     * Words the current board can spell, collected by splitWordPrefixes during rebuildWordList and
     * cleared at its end.
     */
    private List<String> foundWords;
    private float selectScale;
    public static boolean fireActive;
    private float revealScale;
    /**
     * Single lowercase letters; the index of the one a word starts with picks its bucket in
     * wordsByLetter.
     */
    private String[] alphabet;
    private Sprite hintSprite;
    private Thread timerThread;
    /**
     * Loop condition of the timer thread; volatile so the thread sees dispose clear it.
     */
    private volatile boolean running;

    private Animation fireAnimation;
    /**
     * Twenty-six lowercase word buckets, one per first letter, filled by load.
     */
    private static List<String>[] wordsByLetter;

    /**
     * Builds the board state, loads the atlases and panels, and starts the timer thread last.
     * tiles starts empty; refillColumns is what adds tiles to it.
     */
    public BoardScreen(BookwormGame game, GameScreen screen, SoundManager soundManager) {
        letterIndex = 0;
        wordLength = 0;
        wordBonus = 0;

        // Counts seconds of play. While the reward check has passed, the game is running and no
        // transition is under way, resultPanel.incrementTime is called once a second;
        // otherwise the state is polled every 100 ms. The thread ends when running goes false.
        this.timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // The inner loop reads gameScreen and resultPanel, both assigned before
                        // the thread is started at the end of the constructor.
                        while (GameInputController.rewardChecked && GameInputController.gameState== GameInputController.GameState.GAME && !gameScreen.isTransitioning() && running) {
                            Thread.sleep(1000);
                            resultPanel.incrementTime();
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // These lists are static, so the assignments replace any lists left from an earlier
        // instance.
        settledTiles = new ArrayList<LetterTile>();
        bustAnimations = new ArrayList<BustAnimation>();
        selectedHashes = new ArrayList<Integer>();
        // Restores the saved kind queue so a resumed game's first refill reuses the same kinds.
        tileQueue = GamePrefs.getTileTypeList();
        spareTiles = new ArrayList<LetterTile>();

        // Tile texts compared in submitWord; the Q tile reads "Qu", which letters index 16 matches
        // exactly.
        this.letters = new String[]{"A","B","C" , "D" , "E", "F", "G", "H", "I", "J", "K", "L", "M" , "N" , "O", "P", "Qu", "R", "S", "T", "U" , "V" ,"W" , "X" , "Y", "Z"};
        this.alphabet = new String[]{"a","b","c" , "d" , "e", "f", "g", "h", "i", "j", "k", "l", "m" , "n" , "o", "p", "q", "r", "s", "t", "u" , "v" ,"w" , "x" , "y", "z"};
        // The generic array is created raw, holding one list per entry of alphabet.
        this.wordsByLetter = new ArrayList[alphabet.length];


        for(int i=0;i<wordsByLetter.length;++i)
        {
            this.wordsByLetter[i] = new ArrayList<String>();
        }
        // shuffleOrder and shuffleIndex are restored together so nextShuffleIndex continues the
        // saved sequence.
        this.shuffleOrder = GamePrefs.getScrabDistribution();
        // Letter values aligned with letters; submitWord uses each value minus 1, so a 1-point
        // letter still earns 15.
        this.letterScores = new int[] {1, 2, 2, 2, 1, 3, 2, 3, 1, 4, 3, 2, 2, 2, 1, 2, 4, 2, 1, 2, 2, 3, 3, 4, 3, 4};
        this.wordPaths = new ArrayList<int[]>();
        this.foundWords = new ArrayList<String>();
        this.tileLetters = new HashMap<Integer,String>();
        this.tileIds = new HashMap<Integer,Integer>();
        this.shuffleIndex = GamePrefs.getScrabIndex();
        // All counts start at 0, so the first refillColumns fills every stack to 5 or 6.
        this.columnCounts = new int[5];
        // The row fall starts at level 5, the top level of the odd stacks.
        this.currentColumn = 5;
        // Armed so the first settled board runs the round-end checks.
        this.checkPending = true;
        // Each shrink-and-grow animation starts in its shrinking phase at full scale.
        this.rising = true;
        this.growing = true;
        this.revealing = true;
        this.columnScale = 1.0f;
        this.selectScale = 1.0f;
        this.revealScale = 1.0f;
        this.game = game;
        this.gameScreen = screen;
        this.soundManager = soundManager;
        this.levelLabel = new LevelLabel(game.getBatch());
        this.infoPanel = new BonusWordPanel(game.getBatch(),levelLabel);
        this.scoreLabel = new LabelPanel(game.getBatch(), Gdx.files.internal("font/scorer_go.png"), Gdx.files.internal("font/scorer_go.fnt"),1.0f);
        this.fireAtlas = new TextureAtlas("images\\tile_fire\\tile\\fire.pack");
        this.fireLightAtlas = new TextureAtlas("images\\tile_fire\\tile_light\\fire.pack");
        this.fireGlowAtlas = new TextureAtlas("images\\fire_glow\\glow.pack");
        this.burnAtlas = new TextureAtlas("images\\burn_anim\\burn_down.pack");
        this.lightGlowAtlas = new TextureAtlas("images\\glower\\light_glow.pack");
        this.greenGlowAtlas = new TextureAtlas("images\\glower\\green_glow.pack");
        this.hintGlowAtlas = new TextureAtlas("images\\glower\\hint_glow.pack");
        this.loadingAtlas = new TextureAtlas("images\\progress\\loading.pack");
        this.sparkAtlas = new TextureAtlas("images\\level-up-spark\\spark.pack");
        this.smokeAtlas = new TextureAtlas("images\\smoke\\smoke.pack");
         this.smokeBustAtlas = new TextureAtlas("images\\smoke_bust\\smoke.pack");
        this.resultPanel = new ScoreView(game.getBatch(),screen,this,soundManager);
        this.statsTracker = new LevelDisplay(game.getBatch());
        this.messageLabel = new SelectedWordOverlay(game.getBatch(),this);
        this.tiles = new ArrayList<LetterTile>();
        this.bonusLabel = new NextScorerLabel(game.getBatch());
        loadFireAnimation();
        // Must be true before start, or the loop at the top of run exits at once.
        this.running = true;
        this.levelLabel.setLevel(this.infoPanel.getWordIndex());
        timerThread.start();
    }

    /**
     * Returns each one-slot extension of each path by a neighbour of its last slot that the path
     * does not already hold. All results get length generation after the increment, which holds
     * only while every input path has generation minus 1 slots; buildWordPaths keeps this by
     * starting at 1 with single-slot paths. Example: generation 1 and path {0} give {0,1}, {0,6}
     * and {0,5}.
     */
    private List<int[]> expandPaths(List<int[]> paths) {
        this.generation++;
        List<int[]> result = new ArrayList();

        for(int i = 0; i < paths.size(); ++i) {
            int[] path = paths.get(i);
            int last = path[path.length - 1];
            int[] neighbors = this.neighborsOf(last);

            for (int j : neighbors) {
                boolean available = true;

                // Any earlier visit of j rules it out, so a path never reuses a tile.
                for (int value : path) {
                    if (value == j) {
                        available = false;
                    }
                }

                if (available) {
                    int[] newPath = new int[this.generation];

                    int k;
                    for (k = 0; k < path.length; ++k) {
                        newPath[k] = path[k];
                    }

                    newPath[this.generation - 1] = j;
                    result.add(newPath);
                }
            }
        }

        return result;
    }

    /**
     * The first argument is matched against getRow and the second against getColumn. A matching
     * tile gets its glow with sourceTile unless already glowing, and a lit tile that is not
     * sliding starts a slide one step longer than its current step count.
     */
    public static void activateTile(int column, int row, LetterTile sourceTile) {
        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).getRow() == column && (tiles.get(i)).getColumn() == row) {
                if (!(tiles.get(i)).isGlowVisible()) {
                    (tiles.get(i)).setGlowWithSource(true,sourceTile);
                }

                if ((tiles.get(i)).isLightVisible() && !(tiles.get(i)).isSliding()) {
                    (tiles.get(i)).startSlide((tiles.get(i)).getStepCount() + 1);
                }
            }
        }

    }

    /**
     * Settled means: tops were clear last frame, no swap or reveal runs, no removal copy remains,
     * exactly 27 tiles exist and none is burnt, clearReady, inactive or in stepState 1.
     * Synchronized on the class, like refillColumns and renumberColumns, so it does not read the
     * list while those run.
     */
    public static synchronized boolean isBoardSettled() {
        boolean settled = isClear();
        if (tileSwapActive) {
            settled = false;
        }

        if (revealActive) {
            settled = false;
        }

        // Any missing tile, or a removal copy still animating, makes the board unsettled before
        // the per-tile checks.
        if (settledTiles.isEmpty() && tiles.size() == 27) {
            for(int i = 0; i < tiles.size(); ++i) {
                if ((tiles.get(i)).burnt || (tiles.get(i)).clearReady || !(tiles.get(i)).active || (tiles.get(i)).stepState == 1) {
                    return false;
                }
            }
        } else {
            settled = false;
        }

        return settled;
    }

    public static boolean wasBoardFull() {
        return boardFull;
    }

    public static boolean isClear() {
        return boardClear;
    }

    /**
     * Checks only the top slot of each stack, level 4 on even and level 5 on odd stacks; a
     * blinking tile there makes the tops unclear. An index error thrown while iterating counts as
     * unclear instead of escaping.
     */
    private static boolean stackTopsClear() {
        synchronized(BoardScreen.class) {
            try {
                for(int i = 0; i < tiles.size(); ++i) {
                    if ((tiles.get(i)).getRow() % 2 == 0) {
                        if ((tiles.get(i)).getColumn() == 4 && (tiles.get(i)).blinkOn) {
                            return false;
                        }
                    } else if ((tiles.get(i)).getColumn() == 5 && (tiles.get(i)).blinkOn) {
                        return false;
                    }
                }

                return true;
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }
    }

    /**
     * Looks in the stack given by the first argument for the first glowing, non-fire tile below
     * the given level. With none the answer is true; if that tile has landed, landed is cleared
     * and the answer is true; otherwise false. Because landed is consumed, a repeat call for the
     * same tile returns false.
     */
    public static boolean isBurnable(int column, int row) {
        for(int i = 0; i < tiles.size(); ++i) {
            if (tiles.get(i).getRow() == column && tiles.get(i).getColumn() < row && tiles.get(i).isGlowVisible() && tiles.get(i).tileType != "tile_fire") {
                if (tiles.get(i).landed) {
                    tiles.get(i).landed = false;
                    return true;
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Reverses activateTile at one position: glow off with no source, and any slide stopped.
     */
    public static void unlockTiles(int row, int column) {
        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).getRow() == row && (tiles.get(i)).getColumn() == column) {
                (tiles.get(i)).setGlowWithSource(false,null);
                if ((tiles.get(i)).isSliding()) {
                    (tiles.get(i)).stopSlide();
                }
            }
        }

    }

    /**
     * Turns each special tile on one level back into a plain tile; the argument is compared with
     * getColumn, so it names a level. A glowing tile first gets setSkipNext. Runs after each level
     * regrows during a game-over fall.
     */
    private void burnRow(int row) {
        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).getColumn() == row && (tiles.get(i)).tileType != "tile_fire" && (tiles.get(i)).tileType != "tile") {
                if ((tiles.get(i)).isGlowVisible()) {
                    (tiles.get(i)).setSkipNext();
                }

                (tiles.get(i)).setTileType("tile",false);
                (tiles.get(i)).stopSlide();
            }
        }

    }

    /**
     * Resets the step count of the tile at a position; the first argument is matched against
     * getRow.
     */
    public static void stopTiles(int row, int column) {
        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).getRow() == row && (tiles.get(i)).getColumn() == column) {
                (tiles.get(i)).resetStepCount();
            }
        }

    }

    /**
     * Marks each stack as full, 5 tiles on even and 6 on odd indexes, so a refill right after adds
     * nothing.
     */
    public static void resetColumnCounts() {
        for(int j = 0; j < columnCounts.length; ++j) {
            if (j % 2 == 0) {
                columnCounts[j] = 5;
            } else {
                columnCounts[j] = 6;
            }
        }

    }

    /**
     * Squeezes one level horizontally: each non-fire tile and its block sprite take the x scale,
     * as does its green overlay when shown, or else its light overlay. Fire tiles keep full width
     * during the scramble.
     */
    private void scaleRow(float scaleValue, int row) {
        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).getColumn() == row && (tiles.get(i)).tileType != "tile_fire") {
                (tiles.get(i)).setScale(scaleValue, 1.0F);
                ((tiles.get(i)).getBlockSprite()).setScale(scaleValue, 1.0F);
                if ((tiles.get(i)).isGreenVisible()) {
                    ((tiles.get(i)).getGreenSprite()).setScale(scaleValue, 1.0F);
                } else if ((tiles.get(i)).isLightVisible()) {
                    ((tiles.get(i)).getLightSprite()).setScale(scaleValue, 1.0F);
                }
            }
        }

    }

    /**
     * Records one slot path for each word in foundWords, so foundWords must be filled, which
     * rebuildWordList does before calling this and before clearing it. Paths that spell a prefix
     * of some word survive and are extended by expandPaths; the loop ends when no path spells a
     * prefix. For a word spelt by several paths, only the first one found is kept.
     */
    private void buildWordPaths() {
        // This local list only stops a word from being recorded twice. The foundWords field
        // is read through words.
        List<String> recordedWords = new ArrayList();
        List<int[]> expanded = new ArrayList();
        List<String> words = this.foundWords;
        List<int[]> paths = new ArrayList();
        this.wordPaths.clear();
        // Starting at 1 matches the single-slot paths built below, so expandPaths sizes the next
        // paths to 2.
        this.generation = 1;

        for(int i = 0; i < this.tileLetters.size(); ++i) {
            paths.add(new int[]{i});
        }

        List<String> wordsPool = words;
        do {
           expanded.clear();

            for (int i = 0; i < paths.size(); ++i) {
                int[] p=paths.get(i);

                StringBuilder word = new StringBuilder();

                // Concatenating tile texts means a Qu tile contributes "qu", two letters from one
                // slot.
                for (int k : p) {
                    word.append(this.tileLetters.get(k));
                }

                for (int j = 0; j < wordsPool.size(); ++j) {
                    String poolWord = wordsPool.get(j);

                    if (poolWord.startsWith(word.toString())) {
                        // contains compares array references, so each path object is kept once
                        // even when it prefixes many words.
                        if (!expanded.contains(paths.get(i))) {
                            expanded.add(paths.get(i));
                        }

                        if (poolWord.equals(word.toString())) {
                            if (!recordedWords.contains(word.toString())) {
                                this.wordPaths.add(paths.get(i));
                                recordedWords.add(word.toString());

                            }
                        }
                    }
                }

                word.replace(0, word.length(), "");
            }

            paths = this.expandPaths(expanded);
            // Reshuffled each round, leaving wordPaths in random order.
            Collections.shuffle(this.wordPaths);
        } while(!expanded.isEmpty());

    }

    /**
     * Finds each word the full board can spell by narrowing the dictionary and the tile paths
     * together, one slot at a time. Each round extends the surviving paths by one slot, keeps only
     * words starting with one of the new path strings, keeps only paths whose strings lead some
     * kept word, and stops when none remain. Exact matches collect in foundWords through
     * splitWordPrefixes. The first round already yields two-slot paths, so a single tile is never
     * checked as a whole word.
     */
    private void rebuildWordList() {
        // Runs only on a complete board of 27 tiles, the count that the slots of neighborsOf
        // assume.
        if (tiles.size() != 27) return;
        List<String> wordPrefixes = new ArrayList();
        List<String> wordPrefixesSub = new ArrayList();

        // Buckets are joined from a to z; splitWordPrefixes walks this list in step with sorted
        // prefixes, so it relies on the order each bucket got from load.
        for (int j = 0; j < wordsByLetter.length; j++)
        {
            wordPrefixes.addAll(wordsByLetter[j]);
        }

        List<int[]> paths = new ArrayList();

        for (int i = 0; i < tileLetters.size(); i++)
        {
            paths.add(new int[]{i});
        }

        List<String> tilePrefixes =null;
        List<int[]> tilePaths = null;

        do {


            //extends every path by one neighbouring tile and returns the new prefixes and the new paths
            Object[] results = expandTilePaths(paths);
            tilePrefixes = (List) results[0];
            tilePaths = (ArrayList) results[1];
            // Sorted because splitWordPrefixes advances through both lists in ascending order.
            // After sorting, tilePrefixes no longer lines up with tilePaths, which is why each
            // path's string is rebuilt below.
            Collections.sort(tilePrefixes);

            //matches the word list against the new prefixes (splits the results into a word prefix list and a tile prefix list)
            results = splitWordPrefixes(wordPrefixes, tilePrefixes);
            wordPrefixes = (ArrayList) results[0];
            wordPrefixesSub = (ArrayList) results[1];
            paths = new ArrayList();
            for (int i = 0; i < tilePaths.size(); i++)
            {
                StringBuilder word = new StringBuilder();

                int[] path = tilePaths.get(i);

                for (int k : path)
                {
                    word.append(tileLetters.get(k));
                }

                // A path survives only when its string prefixes at least one kept word;
                // wordPrefixesSub holds exactly those strings.
                if (wordPrefixesSub.contains(word.toString()))
                {
                    paths.add(tilePaths.get(i));

                }


            }



        } while (wordPrefixesSub.size() != 0);

        // With words found, their paths are recorded; with none, a row fall without game over
        // starts and pendingTick is set.
        if (foundWords.size() > 0)
        {
            buildWordPaths();
        }
        else
        {
            startRowFall(false, null);
            GameInputController.pendingTick = true;
        }

        // The count is taken before foundWords is cleared, and buildWordPaths has already read the
        // full list.
        wordCount = foundWords.size();
        foundWords.clear();

    }

    /**
     * Holds the target, the next level up in the same stack, at least one tile height above the
     * source, that height being tileSize/100 world units. Example: tileSize 100 gives 1.0, so a
     * source at y 2.0 and a target at 2.6 moves the target to 3.0 and returns true. The first
     * contact plays a hit and sets spawnEnabled; once apart, with tops clear, spawnEnabled is
     * cleared.
     */
    private boolean keepAbove(LetterTile sourceTile, LetterTile targetTile) {
        if (targetTile.getTileY() <= sourceTile.getTileY() + (float)BookwormGame.config.getTileSize() / 100f) {

            targetTile.setTileY(sourceTile.getTileY() + (float)BookwormGame.config.getTileSize() / 100f);

            if (!sourceTile.spawnEnabled) {
                sourceTile.spawnEnabled = true;
                soundManager.playPieceHit();
            }

            return true;
        } else {
            if (sourceTile.spawnEnabled && isClear()) {
                sourceTile.spawnEnabled = false;
            }

            return false;
        }
    }

    /**
     * The work waits until updateAnimations sees a board that was full in the previous frame.
     */
    public static void requestFinish() {
        finishRequested = true;
    }

    /**
     * Refreshes block textures of all non-fire tiles on one level; the scramble calls it when that
     * level has shrunk to zero width, so the change is hidden.
     */
    public static void activateRow(int i) {
        for(int j = 0; j < tiles.size(); ++j) {
            if ((tiles.get(j)).getColumn() == i && (tiles.get(j)).tileType != "tile_fire") {
                (tiles.get(j)).refreshBlockTexture();
            }
        }

    }

    /**
     * A removal copy is done when its linked tile's pulse equals 0.3. Then inactive tiles in the
     * linked tile's stack become active, the linked tile's burn overlay is hidden, and the copy is
     * reset and dropped from settledTiles.
     */
    public static void removeDoneTiles() {
        for(int i = 0; i < settledTiles.size(); ++i) {
            if ((settledTiles.get(i)).getLinkedTile().pulse == 0.3F) {
                for(int j = 0; j < tiles.size(); ++j) {
                    if (!(tiles.get(j)).active && (settledTiles.get(i)).getLinkedTile().getRow() == (tiles.get(j)).getRow()) {
                        (tiles.get(j)).setActive(true);
                    }
                }

                (settledTiles.get(i)).getLinkedTile().setBurnVisible(false);
                (settledTiles.get(i)).resetTile();
                settledTiles.remove(i);
            }
        }

    }

    /**
     * In-place Fisher–Yates shuffle with a new Random each call. Example: for length 3, index 2
     * swaps with a random index from 0 to 2, then index 1 with 0 or 1.
     */
    public static void shuffleArray(int[] array) {
        Random rng = new Random();

        for(int i = array.length - 1; i > 0; --i) {
            int j = rng.nextInt(i + 1);
            int temp = array[j];
            array[j] = array[i];
            array[i] = temp;
        }

    }

    /**
     * One frame of board logic, and the order matters. Tile updates run before the settle checks,
     * and removals run before the fall step. boardClear and boardFull are recomputed last, so isClear
     * and wasBoardFull report the previous frame inside this method.
     */
    private void updateAnimations(float delta) {
        int i;
        // Removal copies update first, so their burn-out advances even while the board is not
        // settled.
        for(i = 0; i < settledTiles.size(); ++i) {
            (settledTiles.get(i)).updateTile(delta);
        }

        // Only visible bust animations move.
        for(i = 0; i < bustAnimations.size(); ++i) {
            if ((bustAnimations.get(i)).isVisible()) {
                (bustAnimations.get(i)).move(delta);
            }
        }

        // The swap runs two phases at 8 scale units per second, so shrinking from 1 to 0 takes an
        // eighth of a second. Example: delta 0.016 changes the scale by 0.128, about 8 frames each
        // way.
        if (tileSwapActive) {
            if (growing) {
                selectScale -= delta * 8.0F;
                if (selectScale <= 0.0F) {
                    selectScale = 0.0F;
                    growing = false;
                }

                selectedTile.setScale(selectScale, selectedTile.getScaleY());
                (selectedTile.getBlockSprite()).setScale(selectScale, this.selectedTile.getScaleY());
            } else {
                selectScale += delta * 8.0F;
                if (selectScale >= 1.0F) {
                    selectScale = 1.0F;
                    selectedTile.setScale(1.0F, this.selectedTile.getScaleY());
                    (selectedTile.getBlockSprite()).setScale(selectScale, this.selectedTile.getScaleY());
                    // The new kind is applied at full width; a kind other than the four listed
                    // leaves the tile's type as it was.
                    switch(this.selectedType) {
                        case "tile_gold":
                            selectedTile.setTileType("tile_gold",false);
                            break;
                        case "tile_green":
                            selectedTile.setTileType("tile_green",false);
                            break;
                        case "tile_sapphire":
                            selectedTile.setTileType("tile_sapphire",false);
                            break;
                        case "tile_diamond":
                            selectedTile.setTileType("tile_diamond",false);
                    }

                    // A tile that became green does not start a slide; other glowing tiles extend
                    // theirs by one step.
                    if (selectedTile.isGlowVisible() && selectedTile.tileType!="tile_green") {
                        selectedTile.startSlide(selectedTile.getStepCount() + 1);
                    }

                    // Clearing selectedTile and restoring growing readies the next swap from
                    // selectTileType.
                    selectedTile = null;
                    growing = true;
                    tileSwapActive = false;
                } else {
                    selectedTile.setScale(selectScale, selectedTile.getScaleY());
                    (selectedTile.getBlockSprite()).setScale(selectScale, this.selectedTile.getScaleY());
                }
            }
        }

        // The reveal uses the swap's two-phase timing for all pending tiles together; null
        // entries, left when too few plain tiles existed, are skipped.
        if (revealActive) {
            if (revealing) {
                revealScale -= delta * 8.0F;
                if (revealScale <= 0.0F) {
                    revealScale = 0.0F;
                    revealing = false;
                }

                for(i = 0; i < pendingTiles.length; ++i) {
                    if (pendingTiles[i] != null) {
                        pendingTiles[i].setScale(revealScale, pendingTiles[i].getScaleY());
                        (pendingTiles[i].getBlockSprite()).setScale(revealScale, pendingTiles[i].getScaleY());
                    }
                }
            } else {
                // revealScale is exactly 0 only on the first regrow frame after the clamp above,
                // so the sound plays once per reveal.
                if (revealScale == 0.0F) {
                    soundManager.playTileAppeared();
                }

                revealScale += delta * 8.0F;
                if (revealScale >= 1.0F) {
                    revealScale = 1.0F;

                    int j;
                    for(j = 0; j < pendingTiles.length; ++j) {
                        if (pendingTiles[j] != null) {
                            pendingTiles[j].setScale(revealScale, pendingTiles[j].getScaleY());
                            (pendingTiles[j].getBlockSprite()).setScale(revealScale, pendingTiles[j].getScaleY());
                            switch(pendingTypes[j]) {
                                case "tile_gold":
                                    pendingTiles[j].setTileType("tile_gold",false);
                                    break;
                                case "tile_green":
                                    pendingTiles[j].setTileType("tile_green",false);
                                    break;
                                case "tile_sapphire":
                                    pendingTiles[j].setTileType("tile_sapphire",false);
                                    break;
                                case "tile_diamond":
                                    pendingTiles[j].setTileType("tile_diamond",false);
                            }

                            if (pendingTiles[j].isGlowVisible() && pendingTiles[j].tileType!="tile_green") {
                                pendingTiles[j].startSlide(pendingTiles[j].getStepCount() + 1);
                            }
                        }
                    }

                    // Nulling pendingTiles lets preparePendingTiles prepare the next reveal, since
                    // it only acts when pendingTiles is null.
                    for(j = 0; j < pendingTiles.length; ++j) {
                        pendingTiles[j] = null;
                        pendingTypes[j] = null;
                    }

                    pendingTiles = null;
                    pendingTypes = null;
                    revealing = true;
                    revealActive = false;
                } else {
                    for(i = 0; i < pendingTiles.length; ++i) {
                        if (pendingTiles[i] != null) {
                            pendingTiles[i].setScale(revealScale, pendingTiles[i].getScaleY());
                            (pendingTiles[i].getBlockSprite()).setScale(revealScale, pendingTiles[i].getScaleY());
                        }
                    }
                }
            }
        }

        // Level scramble: the scale moves by a fixed 0.3 per call, not scaled by delta: 1.0, 0.7,
        // 0.4, 0.1, then clamped to 0 on the fourth call, and back through 0.3, 0.6 and 0.9 to a
        // clamped 1.0.
        if (columnFalling) {
            if (rising) {
                columnScale -= 0.3F;
                if (columnScale <= 0.0F) {
                    // Block textures are refreshed while the level is invisible.
                    activateRow(currentColumn);
                    columnScale = 0.0F;
                    soundManager.playScramble();
                    rising = false;
                }
            } else {
                columnScale += 0.3F;
                if (columnScale >= 1.0F) {
                    columnScale = 1.0F;
                    scaleRow(1.0F, currentColumn);
                    if (gameOverPending) {
                        burnRow(currentColumn);
                    }

                    // Level 0 is the last of six levels, 5 down to 0; finishing it re-enables the
                    // board, arms cascadeNeeded and resets the level for the next fall.
                    if (currentColumn == 0) {
                        cascadeNeeded = true;
                        columnFalling = false;
                        GameInputController.boardEnabled = true;
                        if (gameOverPending) {
                            flagTiles(false,true);
                            gameOverPending = false;
                        }

                        currentColumn = 5;
                    } else {
                        // Pending fire is applied at each stack's top level: level 5 for stacks 1
                        // and 3, level 4 for stacks 0, 2 and 4. Each converted tile's lower
                        // neighbour gets setSkipNext through igniteTiles, and the flag drops to 0
                        // so it applies once.
                        if (pendingColumns != null) {
                            int j;
                            if (currentColumn == 5) {
                                for(j = 0; j < getTiles().size(); ++j) {
                                    if (getTiles().get(j).getRow() == 1 && getTiles().get(j).getColumn() == 5) {
                                        if (pendingColumns[1] == 1) {
                                            (getTiles().get(j)).setTileType("tile_fire",false);
                                            igniteTiles(1, 4);
                                            pendingColumns[1] = 0;
                                        }
                                    } else if (getTiles().get(j).getRow() == 3 && getTiles().get(j).getColumn() == 5 && pendingColumns[3] == 1) {
                                        (getTiles().get(j)).setTileType("tile_fire",false);
                                        igniteTiles(3, 4);
                                        pendingColumns[3] = 0;
                                    }
                                }
                            } else if (currentColumn == 4) {
                                for(j = 0; j < getTiles().size(); ++j) {
                                    if (getTiles().get(j).getRow() == 0 && getTiles().get(j).getColumn() == 4) {
                                        if (pendingColumns[0] == 1) {
                                            (getTiles().get(j)).setTileType("tile_fire",false);
                                            igniteTiles(0, 3);
                                            pendingColumns[0] = 0;
                                        }
                                    } else if (getTiles().get(j).getRow() == 2 && getTiles().get(j).getColumn() == 4) {
                                        if (pendingColumns[2] == 1) {
                                            (getTiles().get(j)).setTileType("tile_fire",false);
                                            igniteTiles(2, 3);
                                            pendingColumns[2] = 0;
                                        }
                                    } else if (getTiles().get(j).getRow() == 4 && getTiles().get(j).getColumn() == 4 && pendingColumns[4] == 1) {
                                        (getTiles().get(j)).setTileType("tile_fire",false);
                                        igniteTiles(4, 3);
                                        pendingColumns[4] = 0;
                                    }
                                }
                            }
                        }

                        // Reissuing startRowFall with the same arguments keeps the fall running
                        // and its flags unchanged before moving one level down.
                        startRowFall(gameOverPending,pendingColumns);
                        --currentColumn;
                    }

                    rising = true;
                }
            }

            // Each call reapplies the current scale to the current level, so the shrink and regrow
            // show frame by frame.
            scaleRow(columnScale, currentColumn);
        }

        // Live tiles update after the animations above and before the settle checks read their
        // state.
        for(i = 0; i < tiles.size(); ++i) {
            (tiles.get(i)).updateTile(delta);
        }

        // Round-end checks, once per settle. A passed reward check ends the round directly; a
        // resumed game instead replays stored touches and re-applies the type of the tile whose
        // hashCode equals the saved break-block hash; otherwise the round ends and either a new
        // game starts, when fire remains and the game has not ended, or the reward check is marked
        // passed.
        if (checkPending && isBoardSettled()) {
            if (GameInputController.rewardChecked) {
                endRound();
            } else if (GameInputController.resumedGame) {
                gameScreen.getInputHandler().replayTouches();
                if (GamePrefs.getBreakBlockHash() != 0) {
                    for(i = 0; i < tiles.size(); ++i) {
                        if ((tiles.get(i)).hashCode() == GamePrefs.getBreakBlockHash()) {
                            (tiles.get(i)).setTileType((tiles.get(i)).tileType,true);
                            gameScreen.getInputHandler().releaseHover(tiles.get(i));
                            break;
                        }
                    }
                }

                GameInputController.resumedGame = false;
            } else if (!GameInputController.rewardChecked) {
                endRound();
                if (GameInputController.fireRemaining) {
                    if (!GameInputController.gameEnded) {
                        gameScreen.getInputHandler().startNewGame(true);
                    }
                } else {
                    GameInputController.rewardChecked = true;
                }
            }

            // A pending reward request is shown only once the board settles, and its loading
            // indicator is hidden.
            if (gameScreen.getGameplay().hasPendingRequest()) {
                gameScreen.getGame().platform.showRewardAd();
                gameScreen.getGameplay().setLoadingVisible(false);
            }

            // Stays consumed until a frame after the board stopped being full re-arms it below.
            checkPending = false;
        }

        // Follows a finished row fall. When no fire remains, bottom fire tiles are lit. After a
        // game-over fall, every second award adds a free tile while there are fewer than 5. For
        // example, with twiceToFireCount at 1, the next award makes it 2, raises freeTiles and resets
        // twiceToFireCount to 0.
        if (cascadeNeeded && isBoardSettled()) {
            if (!GameInputController.fireRemaining) {
                igniteFireTiles();
                if (pendingBonusAward) {
                    GameInputController.decayCount = 0;
                    ++GameInputController.twiceToFireCount;
                    if (GameInputController.freeTiles < 5 && GameInputController.twiceToFireCount == 2) {
                        ++GameInputController.freeTiles;
                        GameInputController.twiceToFireCount = 0;
                    }
                }

               // These run only when no fire remains: a finish is requested, the mode flag is
               // dropped and the board layout is saved so a resumed game restores it.
               requestFinish();
                FlagHolder.disableMode();
                GameInputController.storeCachedPrefs();
                GamePrefs.saveTiles(tiles);
                GameInputController.requestTick();
                System.out.println("RUN 12");
            }

            if (gameScreen.getGameplay().hasPendingRequest()) {
                gameScreen.getGame().platform.showRewardAd();
                gameScreen.getGameplay().setLoadingVisible(false);
            }

            cascadeNeeded = false;
        }

        // Re-arms the round-end check after any frame where the board was not full last time.
        if (!checkPending && !wasBoardFull()) {
            checkPending = true;
        }

        // Tiles look for matches only while the stack tops were clear in the previous frame.
        if (isClear()) {
            for(i = 0; i < tiles.size(); ++i) {
                (tiles.get(i)).checkMatch();
            }
        }

        // Each burnt tile becomes a drawn removal copy and leaves the board, and its stack is
        // refilled at once.
        for(i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).burnt) {
                if (!newMatch) {
                    newMatch = true;
                }

                // The tile one level above in the same stack shows its burn overlay.
                markNextRow((tiles.get(i)).getColumn(), (tiles.get(i)).getRow());
                // The burnt tile's kind sets the per-call drop given to its source tile: 0.06 for
                // plain and other kinds, 0.055 green, 0.05 gold, 0.045 sapphire and 0.04 diamond.
                // The drop is applied to active tiles below.
                float pulse;
                if ((tiles.get(i)).tileType == "tile_green") {
                    pulse = 0.055F;
                } else if ((tiles.get(i)).tileType == "tile_gold") {
                    pulse = 0.05F;
                } else if ((tiles.get(i)).tileType == "tile_sapphire") {
                    pulse = 0.045F;
                } else if ((tiles.get(i)).tileType == "tile_diamond") {
                    pulse = 0.04F;
                } else {
                    pulse = 0.06F;
                }

                if ((tiles.get(i)).getSourceTile() != null) {
                    System.out.println((tiles.get(i)).getSourceTile().toString()+" WAS THE BURNER");
                    (((tiles.get(i)).getSourceTile())).pulse = pulse;
                }

                // Tile positions are world units of 100 pixels; the copy is built at pixel
                // coordinates offset by half a tile on both axes. Example: tileSize 100 and x 2.5
                // give 300.
                int xoff = BookwormGame.config.getTileSize() / 2;

                int x = (int) ((tiles.get(i)).getX() * 100F + xoff);
                int y = (int) ((tiles.get(i)).getY() * 100F+  xoff);

                LetterTile removalCopy = new LetterTile(x,y,0, 0, (tiles.get(i)).tileType, (tiles.get(i)).toString(),false,false);
                removalCopy.updateTile(0.0F);
                removalCopy.setLinkedTile((tiles.get(i)).getSourceTile());
                // The copy is drawn once right away, inside its own batch begin and end, so it
                // shows on this frame.
                game.getBatch().begin();
                removalCopy.draw(game.getBatch());
                (removalCopy.blockSprite).draw(game.getBatch());
                if ((tiles.get(i)).isGlowVisible()) {
                    removalCopy.setGlowWithSource(true,null);
                    (removalCopy.glowSprite).draw(game.getBatch());
                }

                if ((tiles.get(i)).isLightVisible() && (tiles.get(i)).isSliding()) {
                    removalCopy.startSlide((tiles.get(i)).getStepCount() + 1);
                }

                game.getBatch().end();
                settledTiles.add(removalCopy);
                // The stack count drops before refillColumns, which then creates exactly the
                // missing tile; for a full odd stack, 6 becomes 5 and one tile is added.
                --columnCounts[(tiles.get(i)).getRow()];
                (tiles.get(i)).resetTile();
                tiles.remove(i);
                refillColumns();
            }
        }

        if (newMatch) {
            soundManager.playTileBurn();
            newMatch = false;
        }

        // Active tiles fall by their pulse per call. Level-0 tiles stop at the floor, raised by
        // the floor offset on even stacks, and play a hit once, guarded by frozen.
        for(i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).active) {
                (tiles.get(i)).tileY -= (tiles.get(i)).pulse;
            }

            if ((tiles.get(i)).getRow() % 2 == 0) {
                if ((tiles.get(i)).getColumn() == 0 && (tiles.get(i)).getTileY() <= (float)(BookwormGame.config.getFloorY() + BookwormGame.config.getFloorOffset()) / 100.0F) {
                    if (!(tiles.get(i)).frozen) {
                        (tiles.get(i)).frozen = true;
                        soundManager.playPieceHit();
                    }

                    (tiles.get(i)).setTileY((float)(BookwormGame.config.getFloorY() + BookwormGame.config.getFloorOffset()) / 100.0F );

                }
            } else if ((tiles.get(i)).getColumn() == 0 && (tiles.get(i)).getTileY() <= (float)BookwormGame.config.getFloorY() / 100.0F) {
                if (!(tiles.get(i)).frozen) {
                    (tiles.get(i)).frozen = true;
                    soundManager.playPieceHit();
                }

                (tiles.get(i)).setTileY((float)BookwormGame.config.getFloorY() / 100.0F );

            }
        }

        // Each ordered pair is tested, 702 pairs for 27 tiles, to find each tile's upper neighbour
        // in its stack and keep the stack from overlapping.
        for(i = 0; i < tiles.size(); ++i) {
            for(int j = 0; j < tiles.size(); ++j) {
                if (i != j && (tiles.get(i)).getRow() == (tiles.get(j)).getRow() && (tiles.get(i)).getColumn() + 1 == (tiles.get(j)).getColumn()) {
                    keepAbove(tiles.get(i), tiles.get(j));
                }
            }
        }

        // A requested finish waits for a board that was full in the previous frame.
        if (finishRequested && wasBoardFull()) {
            updateNextReady();
            finishRequested = false;
        }

        gameScreen.getInputHandler().update(delta);
        resultPanel.update(delta);
        // The flags are recomputed last, boardClear first, because isBoardSettled below starts
        // from boardClear.
        if (stackTopsClear()) {
            if (!boardClear) {
                boardClear = true;
            }
        } else if (boardClear) {
            boardClear = false;
        }

        if (isBoardSettled()) {
            if (!boardFull) {
                boardFull = true;
            }
        } else if (boardFull) {
            boardFull = false;
        }

    }

    /**
     * Lights every bottom-level fire tile that is not yet showing its bust, with a 2-step slide.
     * fireActive stays true until dispose, so once any fire has started, the fire sounds play on
     * every call unless muted.
     */
    public void igniteFireTiles() {
        for(int i = 0; i < tiles.size(); ++i) {
            // Only level-0 fire tiles not yet busting are started, so repeat calls do not restart
            // them.
            if ((tiles.get(i)).getColumn() == 0 && (tiles.get(i)).tileType == "tile_fire" && !(tiles.get(i)).isBustVisible()) {
                (tiles.get(i)).setBustVisible(true);
                (tiles.get(i)).startSlide(2);
                if (!fireActive) {
                    fireActive = true;
                }
            }
        }

        // Suppressed on first launch.
        if (fireActive && !GameInputController.firstLaunch) {
            soundManager.startSpeedupMusic();
            soundManager.playDanger();
        }

    }

    /**
     * Gives each tile a level equal to its position among same-stack tiles in the list, and its
     * list index. Example: stack 2 tiles at list positions 3, 10 and 15 become levels 0, 1 and 2.
     * The outer loop repeats this once per tile of a stack with the same result, so appended tiles
     * become the top levels.
     */
    public static synchronized void renumberColumns() {
        for(int i = 0; i < tiles.size(); ++i) {
            int count = 0;

            for(int j = 0; j < tiles.size(); ++j) {
                if ((tiles.get(i)).getRow() == (tiles.get(j)).getRow()) {
                    (tiles.get(j)).setColumn(count);
                    (tiles.get(j)).setIndex(j);
                    ++count;
                }
            }
        }

    }

    // walks the sorted word list alongside the sorted tile prefixes and keeps the words that start with one of them
    private ArrayList[] splitWordPrefixes(List<String> masterPrefixes, List<String> tilePrefixes) {
        Iterator<String> tilePrefixesIter = tilePrefixes.iterator();
        Iterator<String> masterPrefixesIter = masterPrefixes.iterator();
        // With no words, element starts as "^" and the loop runs against that placeholder.
        String element = masterPrefixesIter.hasNext() ? masterPrefixesIter.next() : "^";
        ArrayList keptWords = new ArrayList();
        ArrayList foundPrefixes = new ArrayList();

        top:
        while(tilePrefixesIter.hasNext()) {
            String pref = tilePrefixesIter.next();
            // A match keeps this word and then, in the inner loop, each following word that shares
            // the prefix; continue top leaves element at the first word that did not match, ready
            // for the next prefix. Example: words cat, cater and dog with prefixes ca and do keep
            // cat and cater, then dog.
            if (element.startsWith(pref)) {
                if (element.equals(pref) && !foundWords.contains(element)) {
                    foundWords.add(element);
                }

                keptWords.add(element);
                if (!foundPrefixes.contains(pref)) {
                    foundPrefixes.add(pref);
                }

                // with no further word the current one is checked once more
                boolean advance = masterPrefixesIter.hasNext();
                while (true) {
                    if (advance) {
                        element = masterPrefixesIter.next();
                    }

                    if (!element.startsWith(pref)) {
                        continue top;
                    }

                    if (element.equals(pref) && !foundWords.contains(element)) {
                        foundWords.add(element);
                    }

                    keptWords.add(element);
                    if (!foundPrefixes.contains(pref)) {
                        foundPrefixes.add(pref);
                    }

                    if (!masterPrefixesIter.hasNext()) {
                        continue top;
                    }

                    advance = true;
                }
            }

            // Skips words that sort before the prefix; both lists must be ascending for this to
            // reach the matching run.
            while (pref.compareTo(element) > 0 && masterPrefixesIter.hasNext()) {
                element = masterPrefixesIter.next();
            }

            // Keeps the run of words starting with the prefix, adding exact matches to foundWords,
            // and stops at the end of the list.
            while (element.startsWith(pref)) {
                if (element.equals(pref) && !foundWords.contains(element)) {
                    foundWords.add(element);
                }

                keptWords.add(element);
                if (!foundPrefixes.contains(pref)) {
                    foundPrefixes.add(pref);
                }

                if (!masterPrefixesIter.hasNext()) {
                    break;
                }

                element = masterPrefixesIter.next();
            }
        }

        // The kept words become the next round's word list; the matching prefixes select the
        // surviving paths.
        return new ArrayList[]{keptWords, foundPrefixes};
    }

    /**
     * Tops up each stack to its full count and renumbers levels. New tiles get the next level from
     * columnCounts and a spawn point above the board: x is boardX plus stack index times tileSize
     * plus 111, y is boardY plus q tiles plus 148, with 63 more on odd stacks. Example: boardX 0,
     * tileSize 100, stack 1 and q 0 give x 211 and y boardY plus 211. While refillPending is set,
     * new tiles take saved kinds or become spares.
     */
    public static synchronized void refillColumns() {

        // Passed to each new tile; true when no removal copy is animating.
        boolean columnsEmpty = settledTiles.size() == 0;

        int tileSize = BookwormGame.config.getTileSize() ;
        int queueIndex = 0;

        for(int index = 0; index < columnCounts.length; ++index) {
            int maxTile = 0;
            boolean evenStack = false;
            if (index % 2 == 0) {
                maxTile = 5 - columnCounts[index];
                evenStack = true;
            } else {
                maxTile = 6 - columnCounts[index];
            }

            // Only the unshifted branch below uses shift, where it is 63 for odd stacks and 0 for
            // even ones.
            int  shift = (!evenStack && !columnsShifted || evenStack && columnsShifted) ? 63 : 0;


            if(!columnsShifted)
            {
                for(int q = 0; q < maxTile; ) {

                    LetterTile newTile = new LetterTile(BookwormGame.config.getBoardX() + index * tileSize + 111, BookwormGame.config.getBoardY() + q * tileSize + shift + 148, index, columnCounts[index]++, "tile", null,columnsEmpty,true);

                    if (refillPending) {
                        if (tileQueue.size() > 0) {
                            // Saved kinds are taken in queue order across all stacks, the order in
                            // which they were saved; an unknown kind maps to -1 and leaves the
                            // tile plain.
                            String head = tileQueue.get(queueIndex++);
                            int queueTypeCode = -1;
                            switch(head) {
                                case "tile":
                                    queueTypeCode = 0;
                                    break;
                                case "tile_fire":
                                    queueTypeCode = 1;
                                    break;
                                case "tile_green":
                                    queueTypeCode = 2;
                                    break;
                                case "tile_gold":
                                    queueTypeCode = 3;
                                    break;
                                case "tile_sapphire":
                                    queueTypeCode = 4;
                                    break;
                                case "tile_diamond":
                                    queueTypeCode = 5;
                            }

                            switch(queueTypeCode) {
                                case 0:
                                    newTile.setTileType("tile",false);
                                    break;
                                case 1:
                                    newTile.setTileType("tile_fire",false);
                                    break;
                                case 2:
                                    newTile.setTileType("tile_green",false);
                                    break;
                                case 3:
                                    newTile.setTileType("tile_gold",false);
                                    break;
                                case 4:
                                    newTile.setTileType("tile_sapphire",false);
                                    break;
                                case 5:
                                    newTile.setTileType("tile_diamond",false);
                            }
                        } else {
                            // No saved kind is available, so this tile joins the spares for the
                            // random rolls below.
                            spareTiles.add(newTile);
                        }
                    }

                    tiles.add(newTile);

                    ++q;


                }
            }
            else
            {

                // In shifted mode no kinds are assigned, and each stack spawns 150 pixels higher
                // than the one before it.
                for(int q = 0; q < maxTile; ++q) {

                    LetterTile newTile = new LetterTile(BookwormGame.config.getBoardX() + (index * tileSize) + 111, BookwormGame.config.getBoardY() + q * tileSize + 148 +(index*  150), index, columnCounts[index]++, "tile", null,columnsEmpty,true);
                    tiles.add(newTile);

                }
            }



        }

        if (columnsShifted) {
            columnsShifted = false;
        }

        if (refillPending) {

            int pickSpread;
            // When no saved kinds were left, up to three distinct spares are rolled: rollSpread on
            // one, rollFireB on a second and rollFireC on a third. With only one spare, pickB is that
            // spare too. With only two spares, pickC may repeat another pick, so the C chance is
            // cleared instead of used. The resulting kinds are saved so that a resumed game
            // rebuilds the same tiles through the constructor's tileQueue.
            if (tileQueue.size() == 0 && spareTiles.size() > 0 ) {
                Random rng = new Random();
                pickSpread = rng.nextInt(spareTiles.size());
                (spareTiles.get(pickSpread)).rollSpread();
                System.out.println("#____________1");

                int pickB;
                do {
                    pickB = rng.nextInt(spareTiles.size());
                } while(pickB == pickSpread && spareTiles.size() > 1);
                System.out.println("#____________2");
                int pickC;
                do {
                    pickC = rng.nextInt(spareTiles.size());
                } while((pickC == pickSpread || pickC == pickB) && spareTiles.size() > 2);
                System.out.println("#____________3");
                if (LetterTile.fireChanceB != 0) {
                    (spareTiles.get(pickB)).rollFireB();

                }

                if (LetterTile.fireChanceC != 0) {
                    if (spareTiles.size() > 2) {
                        (spareTiles.get(pickC)).rollFireC();

                    } else {
                        LetterTile.setFireChanceC(0);
                    }
                }

                // All spare kinds, rolled or plain, are appended in refill order and saved.
                for(int q = 0; q < spareTiles.size(); ++q) {
                    tileQueue.add((spareTiles.get(q)).tileType);

                }

                GamePrefs.saveTileTypeList(tileQueue);

            }

            // The queue is used up by this refill, whether it was read or just built.
            if (tileQueue.size() > 0) {
                tileQueue.clear();

            }

            spareTiles.clear();
            // Cleared so only one refill applies kinds per request.
            refillPending = false;
        }

        System.out.println("#____________5");
        // New tiles were appended to tiles, so renumbering puts them at the top levels.
        renumberColumns();

    }

    /**
     * Extends each path by each unvisited neighbour of its last slot and returns the new paths
     * with their strings, in matching order. Example: slot 0 reading "c" and slot 1 reading "a"
     * give path {0,1} with prefix "ca". rebuildWordList sorts the strings, so it rebuilds each
     * path's string itself instead of relying on that order.
     */
    private Object[] expandTilePaths(List<int[]> paths) {
        List<String> tilePrefixes = new ArrayList();
        Object[] result = new Object[2];

        List<int[]> tilePaths = new ArrayList();

        for(int i = 0; i < paths.size(); ++i) {
            int[] path = paths.get(i);
            StringBuilder word = new StringBuilder();

            int k;
            for(k = 0; k < path.length; ++k) {
                word.append(tileLetters.get(path[k]));
            }

            k = path[path.length - 1];
            int[] neighbors = this.neighborsOf(k);

            for (int neighbor : neighbors) {

                int[] newPath = new int[path.length + 1];
                boolean available = true;
                int vertIndex = 0;


                // A copy that meets the neighbour already in the path is discarded, so only
                // complete copies are added.
                for(int q = 0; q < path.length; ++q) {
                    int value = path[q];
                    if (value == neighbor) {
                        available = false;
                    } else {
                        newPath[vertIndex] = value;
                        ++vertIndex;
                    }
                }

                if (available) {
                    newPath[vertIndex] = neighbor;
                    tilePaths.add(newPath);
                    tilePrefixes.add(word.toString() + tileLetters.get(neighbor));

                }
            }
        }

        result[0] = tilePrefixes;
        result[1] = tilePaths;
        return result;
    }

    /**
     * Returns the next saved distribution value. After the last one the array is reshuffled in
     * place and the cursor restarts; for length 3, cursor 2 returns the third value and resets the
     * cursor to 0.
     */
    public static int nextShuffleIndex() {
        int value = shuffleOrder[shuffleIndex];
        ++shuffleIndex;
        if (shuffleIndex >= shuffleOrder.length) {
            shuffleArray(shuffleOrder);
            shuffleIndex = 0;
        }

        return value;
    }

    // slots of the tiles next to the given board slot
    public int[] neighborsOf(int i) {
        // Slots are numbered bottom to top per stack: 0 to 4, 5 to 10, 11 to 15, 16 to 21 and 22
        // to 26. Each list names the slots above and below in the same stack and the touching
        // slots in the side stacks; slot 0 touches 1 above it and 5 and 6 in stack 1. Any other
        // value returns null.
        switch(i) {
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

    public BonusWordPanel getInfoPanel() {
        return this.infoPanel;
    }

   public LabelPanel getScoreLabel() {
        return this.scoreLabel;
    }

    public ScoreView getResultPanel() {
        return this.resultPanel;
    }

    /**
     * Loads a mipmapped texture with the game's filters; the caller owns it and must dispose it.
     */
    public Texture loadTexture(String resource) {
        Texture texture = new Texture(Gdx.files.internal(resource), true);
        texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        return texture;
    }

    /**
     * Sets up a reveal that turns random plain tiles into the given kinds, one tile per kind, and
     * does nothing while a reveal is already prepared. With fewer plain tiles than kinds, the
     * extra entries stay null and are skipped; with no plain tile at all, revealActive stays
     * false.
     */
    public void preparePendingTiles(String[] types) {
        int count = types.length;
        if (pendingTiles == null) {
            pendingTypes = new String[count];
            pendingTiles = new LetterTile[count];
            List<LetterTile> available = new ArrayList();

            // Candidates are plain tiles only, so special and fire tiles are never replaced.
            for(int i = 0; i < tiles.size(); ++i) {
                if ((tiles.get(i)).tileType == "tile") {
                    available.add(tiles.get(i));
                }
            }

            Collections.shuffle(available);
            boolean success = false;

            for(int i = 0; i < count; ++i) {
                pendingTypes[i] = types[i];
                if (i < available.size()) {
                    pendingTiles[i] = available.get(i);
                    if (pendingTiles[i] != null) {
                        success = true;
                    }
                }
            }

            if (success) {
                revealActive = true;
                available.clear();
            }
        }

    }

    public boolean isGameOverPending() {
        return gameOverPending;
    }

    public SelectedWordOverlay getMessageLabel() {
        return this.messageLabel;
    }

    /**
     * Cuts 18 frames of 600 by 62 pixels, stacked top to bottom in the fire region, into an
     * animation of 0.045 s per frame, 0.81 s in all. The hint sprite is 6 by 1 world units and
     * starts on frame 0.
     */
    public void loadFireAnimation() {
       gameOverAtlas  = new TextureAtlas("images\\game_over\\fire.pack");
        TextureAtlas.AtlasRegion fire = gameOverAtlas.findRegion("fire");
        Array<TextureRegion> animationFrames = new Array();

        for(int i = 0; i < 18; ++i) {
            TextureRegion frame = new TextureRegion(fire, 0,i*62, 600, 62);
            frame.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            animationFrames.add(frame);
        }

        fireAnimation = new Animation(0.045F, animationFrames);
        hintSprite = new Sprite();
        animationFrames.clear();
        hintSprite = new Sprite();
        hintSprite.setBounds(0F, 0F, 6F, 1F);
        (hintSprite).setRegion(getFireFrame(0f));
    }

    /**
     * Two modes. A single letter or "qu" only records that letter's bucket and returns false. A
     * longer text counts only if found in that bucket, so the first letter must be sent first; it
     * is then scored, offered to resultPanel and shown. Per tile: 15 times its letter value minus
     * 1, or 15 when that is 0, plus a kind amount. Example: cat on plain tiles scores 3 × 15 + 3 ×
     * 50 = 195.
     */
    public boolean submitWord(String text, LetterTile[] tiles) {
        this.wordLength = 0;
        this.wordBonus = 0;
        String glyph = text.toLowerCase();
        if (glyph.length() == 1 || glyph.equals("qu")) {
            for(int i = 0; i < this.alphabet.length; ++i) {
                // Matching by startsWith lets "qu" resolve to the q bucket.
                if (glyph.startsWith(this.alphabet[i].toLowerCase())) {
                    this.letterIndex = i;
                    break;
                }
            }
        } else if ((this.wordsByLetter[this.letterIndex]).contains(glyph)) {
            this.score = 0L;

            // Letters are matched by the tile's full text, so a Qu tile is scored once as letters
            // index 16.
            for(int i = 0; i < tiles.length; ++i) {
                for(int j = 0; j < letters.length; ++j) {
                    if (this.letters[j].equals((tiles[i]).toString())) {
                        int points = this.letterScores[j] - 1;
                        if (points == 0) {
                            this.score += 15L;
                        } else {
                            this.score += 15L * points;
                        }
                    }
                }
                // Kind amounts: 50 plain, 90 green, 130 gold, 170 sapphire, 210 diamond, 20 for
                // any other kind; only the four special kinds add to wordBonus.
                if((tiles[i]).tileType == "tile") {
                    score = score+50;
                }
                else if((tiles[i]).tileType == "tile_green") {
                    score = score+90;
                    wordBonus = wordBonus+2;
                }
                else if((tiles[i]).tileType == "tile_gold") {
                    score = score+130;
                    wordBonus = wordBonus+4;
                }
                else if((tiles[i]).tileType == "tile_sapphire") {
                    score = score+170;
                    wordBonus = wordBonus+7;
                }
                else if((tiles[i]).tileType == "tile_diamond") {
                    score = score+210;
                    wordBonus = wordBonus+10;
                } else {
                    score = score+20;
                }



                // Counts tiles, not letters, so a Qu tile adds one.
                ++this.wordLength;

            }

            System.out.println(this.wordLength+" -- "+wordBonus+" -- ");
            // Spelling the current bonus word adds 50 times the bonus word index plus one.
            if (infoPanel.toString().equals(text.toUpperCase())) {
                this.score += (BonusWordPanel.wordIndex + 1) * 50L;
            }

            // Integer division: levelProgress 7500 adds 2 points per tile, and anything below 3000
            // adds nothing.
            this.score += LevelDisplay.levelProgress / 3000L * (long)this.wordLength;

            resultPanel.offerScore(score,text.toUpperCase());

            // Formatted with grouping separators of the default locale, for example 1,250 pts. in
            // English.
            messageLabel.setScore(String.format("%,d", this.score) + " pts.");
            return true;
        }

        // Every path that does not score a word, including the single-letter mode, leaves score at
        // 0.
        this.score = 0L;
        return false;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Refills the 26 buckets from the word file, lowercasing each non-empty line into the bucket
     * of its first letter. The bucket search starts at the last bucket used, so the file must be
     * ordered by first letter: after a line starting with b, a later line starting with a is
     * dropped, as is any line not starting with a to z.
     */
    public void load() {
        int currentLetter = 0;
        for(int i = 0; i < wordsByLetter.length; ++i) {
            wordsByLetter[i].clear();
        }

        try {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(Gdx.files.internal("words_box_infinity.zet").read()),2048)) {
                while(true) {
                    String currentLine;

                    if ((currentLine = reader.readLine()) == null) {
                        break;
                    }

                    if (!currentLine.isEmpty()) {
                        for(int i = currentLetter; i < this.alphabet.length; ++i) {
                            if (currentLine.toLowerCase().startsWith(this.alphabet[i])) {
                               (this.wordsByLetter[i]).add(currentLine.toLowerCase());
                                currentLetter = i;
                                break;
                            }
                        }
                    }
                }

                reader.close();
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            // Bonus words are loaded and loaded is set even when reading failed, leaving the
            // buckets empty or partly filled.
            infoPanel.loadBonusWords();
            this.loaded = true;
        }

    }

    /**
     * Marks the tile at a position with setSkipNext; the first argument is matched against getRow,
     * the second against getColumn.
     */
    public void igniteTiles(int column, int row) {
        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).getRow() == column && (tiles.get(i)).getColumn() == row) {
                (tiles.get(i)).setSkipNext();
            }
        }

    }

    /**
     * Picks the tile the swap in updateAnimations turns into type. A saved special tile hash other
     * than -1 means a resumed game, and the tile with that hash is picked silently; otherwise a
     * random plain tile is picked, saved and announced with a sound. Nothing starts when no tile
     * matches or no plain tile exists. selectedType is set first because the swap reads it when it
     * ends.
     */
    public void selectTileType(String type) {
        this.selectedType = type;
        int hash=GamePrefs.getSpecialTileHash();
        if(hash!=-1)
        {
            for(int i=0;i<tiles.size();i++)
            {
                if(tiles.get(i).hashCode()==hash)
                {
                    selectedTile=tiles.get(i);
                    GamePrefs.saveSpecialTile(tiles.get(i));
                    tileSwapActive = true;
                    System.out.println("1111");
                    return;
                }
            }
        }
        else {
            List<LetterTile> replaceTiles = new ArrayList();

            for (int i = 0; i < tiles.size(); ++i) {
                if ((tiles.get(i)).tileType == "tile") {
                    replaceTiles.add(tiles.get(i));
                }
            }

            if (replaceTiles.size() > 0) {
                Collections.shuffle(replaceTiles);
                selectedTile = replaceTiles.get(0);
                replaceTiles.clear();

                if (selectedTile != null) {
                    GamePrefs.saveSpecialTile(selectedTile);
                    soundManager.playSuperBonus();
                    tileSwapActive = true;
                    System.out.println("2222");
                }
            }
        }

    }

    /**
     * Advances the shared tile clock, and the burn clock only while removal copies exist, before
     * running the board logic.
     */
    public void advanceTime(float delta) {
        LetterTile.stateTime += delta;
        if (settledTiles.size() != 0) {
            LetterTile.burnStateTime += delta;
        }

        updateAnimations(delta);
    }

    /**
     * Draws the five panel stages, each with its own camera, then the bust animations with the
     * game camera.
     */
    public void drawOverlays(float delta) {

        game.getBatch().setProjectionMatrix(resultPanel.stage.getCamera().combined);
         resultPanel.stage.draw();
        game.getBatch().setProjectionMatrix(infoPanel.stage.getCamera().combined);
         infoPanel.stage.draw();
        game.getBatch().setProjectionMatrix(levelLabel.stage.getCamera().combined);
         levelLabel.stage.draw();
        game.getBatch().setProjectionMatrix(statsTracker.stage.getCamera().combined);
         statsTracker.stage.draw();
        game.getBatch().setProjectionMatrix(messageLabel.stage.getCamera().combined);
         messageLabel.stage.draw();

        if (bustAnimations.size() > 0) {
            game.getBatch().setProjectionMatrix(gameScreen.getCamera().combined);
            game.getBatch().begin();


            // Finished bust animations are disposed and dropped in the same pass that renders the
            // others.
            for(int i = 0; i < bustAnimations.size(); ++i) {
                if ((bustAnimations.get(i)).isFinished()) {
                    (bustAnimations.get(i)).dispose();
                    bustAnimations.remove(i);
                } else {
                    (bustAnimations.get(i)).render(delta);
                }
            }

            game.getBatch().end();
        }

        // The bonus label rises and fades with bonusTimer: alpha is 1 minus bonusTimer over 14000,
        // so 7000 gives 0.5. It advances 250 per call, 56 calls in all, and is held while an
        // overlay shows, which refreshes its text instead.
        if (bonusActive) {
            bonusLabel.setVerticalPosition(bonusTimer);
            float alpha = 1.0F - (float)bonusTimer / 14000.0F;
            bonusLabel.stage.getActors().get(0).setColor(215.0F / 255f, 186.0F / 255f, 120.0F / 255f, alpha);
            if (bonusTimer >= 14000) {
                setBonusActive(false);
            } else if (!gameScreen.isOverlayActive()) {
                bonusTimer += 250;
            } else {
                bonusLabel.setText(String.format("UP AT %,d", LevelDisplay.scoreForCurrentLevel()));
            }

            game.getBatch().setProjectionMatrix(bonusLabel.stage.getCamera().combined);
            bonusLabel.stage.draw();
        }

        game.getBatch().setProjectionMatrix(gameScreen.getCamera().combined);

        // The hint fire plays until its frame index reaches the third-last or last frame, 15 or 17
        // of 18; there it is no longer drawn and hintReady is set. It advances only while
        // hintReady is false or the hint is held, and resetHintSprite rewinds it.
        if (hintVisible && !gameScreen.isOverlayActive()) {

            int frameIndex= fireAnimation.getKeyFrameIndex(animTime);

            if (frameIndex != fireAnimation.getKeyFrames().length - 3 && frameIndex != fireAnimation.getKeyFrames().length - 1) {
                if ((!hintReady || gameScreen.getGameplay().isHintHeld()) && fireAnimation.getKeyFrameIndex(animTime) <= fireAnimation.getKeyFrames().length - 1) {
                    animTime += delta;
                    (hintSprite).setRegion(getFireFrame(animTime));

                    game.getBatch().begin();
                    (hintSprite).draw(game.getBatch());


                    game.getBatch().end();
                }
            } else {
                hintReady = true;
            }

        }




    }

    /**
     * Saves the board and clears the saved special tile and kind queue, so a resumed game does not
     * apply them again. For a resolved round, the score is stored and free tiles decay. While
     * there is more than one free tile, each round counts decayCount up to 20, and the following
     * round removes a free tile and restarts the count. With 3 free tiles, the 21st round leaves
     * 2.
     */
    public void endRound() {
       // The shared animation clock is reset only when no removal copy is still animating.
       if(settledTiles.size()==0)
       {
           LetterTile.stateTime=0;
       }

            requestFinish();

            GamePrefs.saveTiles(tiles);
           GamePrefs.saveSpecialTile(null);
           GamePrefs.saveTileTypeList(null);

        infoPanel.persistIndex();

        // Only a round being resolved commits its pending score, clears the saved block choice and
        // break hash, stores the score and ages free tiles.
        if(GameInputController.resolving) {
            resultPanel.commitPending();
            GamePrefs.saveBlockSelection(false);
            GamePrefs.setBreakBlockHash(0);
            GamePrefs.setScore64(ScoreView.score);


            if (GameInputController.freeTiles > 1) {
                if (GameInputController.decayCount < 20) {

                    ++GameInputController.decayCount;
                    GamePrefs.setShuffleUtilTemp(GameInputController.decayCount);

                } else {
                    if (GameInputController.freeTiles > 1) {
                        --GameInputController.freeTiles;
                        GamePrefs.setShuffleFireLevel(GameInputController.freeTiles);
                    }
                    GameInputController.decayCount = 0;
                    GamePrefs.setShuffleUtilTemp(GameInputController.decayCount);

                }
            }

            if (GameInputController.fireRemaining) {
                if (!GameInputController.gameEnded) {
                    gameScreen.getInputHandler().startNewGame(true);
                }
            } else {
                igniteFireTiles();
            }

            // Cleared so the same round is not committed twice.
            GameInputController.resolving = false;
        }

       GameInputController.requestTick();

    }

    /**
     * Rewinds the hint fire so drawOverlays plays it from frame 0 again.
     */
    public void resetHintSprite() {
        (hintSprite).setRegion(getFireFrame(0.0f));
        animTime = 0;
    }



    /**
     * GRAYSCALE turns each tile to ash, removing glows and slides, and switches panels and button
     * textures to gray; COLORED switches panels and textures back but leaves tile kinds as they
     * are. Background and GUI textures are newly loaded on each call, while button sprites change
     * through swapTexture.
     */
    public void applyColorMode(ColorMode mode) {
        switch(mode) {
            case GRAYSCALE:

                for(int i = 0; i < tiles.size(); ++i) {
                    (tiles.get(i)).setTileType("tile_ash",false);
                    if ((tiles.get(i)).isGlowVisible()) {
                        (tiles.get(i)).setGlowWithSource(false,null);
                    }

                    if ((tiles.get(i)).isSliding()) {
                        (tiles.get(i)).stopSlide();
                    }
                }
               
                gameScreen.getGameplay().setGrayMode(true);

                getStatsTracker().useGrayStyle();
                getResultPanel().useGrayStyle();
                getInfoPanel().useGrayStyle();
                getWordBox().useGrayStyle();

                gameScreen.getGameplay().setBackgroundTexture(loadTexture("images//Background_GRAY.png"));

                gameScreen.getGameplay().setGuiTexture(loadTexture(BookwormGame.config.getGrayGuiTexture()));

               swapTexture(gameScreen.getGameplay().getFrameSprite(), BookwormGame.config.getGrayButtonTexture());
                swapTexture(gameScreen.getGameplay().getReturnSprite(), "images//return_gray.png");
               swapTexture(gameScreen.getGameplay().getPauseSprite(), "images//pause_gray.png");
               swapTexture(gameScreen.getGameplay().getEndSprite(), "images//end_gray.png");
               swapTexture(gameScreen.getGameplay().getScrambleSprite(), "images//scramble_gray.png");
                swapTexture(gameScreen.getGameplay().getHammerSprite(), "images//hammer_gray.png");
                swapTexture(gameScreen.getGameplay().getGreenSprite(),"images//rewardable_green_tile_gray.png");

                if(BookwormGame.config.hasLeftRect())
                {
                    swapTexture(gameScreen.getGameplay().getLeftRectSprite(), "images//rect1_GRAY.png");

                }
                if(BookwormGame.config.hasRightRect())
                {
                    swapTexture(gameScreen.getGameplay().getRightRectSprite(), "images//rect2_GRAY.png");

                }

                return;
            case COLORED:


                gameScreen.getGameplay().setGrayMode(false);

                statsTracker.useWhiteStyle();
                resultPanel.useWhiteStyle();
                infoPanel.useWhiteStyle();
                levelLabel.useWhiteStyle();



                 gameScreen.getGameplay().setBackgroundTexture(loadTexture("images//Background.png"));
                gameScreen.getGameplay().setGuiTexture(loadTexture(BookwormGame.config.getGuiTexture()));
                swapTexture(gameScreen.getGameplay().getFrameSprite(),BookwormGame.config.getFrameTexture());
                swapTexture(gameScreen.getGameplay().getReturnSprite(), "images//return.png");
               swapTexture(gameScreen.getGameplay().getPauseSprite(), "images//pause.png");
               swapTexture(gameScreen.getGameplay().getEndSprite(), "images//end.png");
                swapTexture(gameScreen.getGameplay().getGreenSprite(),"images//rewardable_green_tile.png");

                swapTexture(gameScreen.getGameplay().getScrambleSprite(), "images//scramble.png");
                swapTexture(gameScreen.getGameplay().getHammerSprite(), "images//hammer.png");
                if(BookwormGame.config.hasLeftRect())
                {
                    swapTexture(gameScreen.getGameplay().getLeftRectSprite(), "images//rect1.png");

                }
                if(BookwormGame.config.hasRightRect())
                {
                    swapTexture(gameScreen.getGameplay().getRightRectSprite(), "images//rect2.png");

                }




        }
    }

    /**
     * Passes both flags to handleTouch on each glowing non-fire tile; the game-over fall calls it
     * with false and true.
     */
    public void flagTiles(boolean first, boolean second) {
        for(int i = 0; i < getTiles().size(); ++i) {
            if ((getTiles().get(i)).isGlowVisible() && (getTiles().get(i)).tileType != "tile_fire") {
                (getTiles().get(i)).handleTouch(first, second);
            }
        }

    }

    /**
     * Centres the hint horizontally on x with its bottom at y; a 6-unit sprite starts at x minus
     * 3.
     */
    public void positionHint(float x, float y) {
        Sprite sprite = hintSprite;
        sprite.setPosition(x - sprite.getWidth() / 2.0F, y);
    }

    /**
     * Draws in layers, later ones on top: removal copies, then sliding tiles, then resting tiles
     * with the block sprites of tiles that are not light variants, then hint sprites.
     * Light-variant blocks are drawn by drawOverlayTiles instead.
     */
    public void drawTiles(Batch batch, float delta) {
        for(int i = 0; i < settledTiles.size(); ++i) {
            (settledTiles.get(i)).draw(batch);
            (settledTiles.get(i)).blockSprite.draw(batch);
            if ((settledTiles.get(i)).isGlowVisible()) {
                (settledTiles.get(i)).glowSprite.draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).isSliding()) {
                (tiles.get(i)).draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if (!(tiles.get(i)).isSliding()) {
                (tiles.get(i)).draw(batch);
            }

            if (!(tiles.get(i)).lightVariant) {
                (tiles.get(i)).blockSprite.draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).isHintVisible()) {
                (tiles.get(i)).hintSprite.draw(batch);
            }
        }
    }

    /**
     * Draws tile overlays in fixed layers, each above the one before: glows of unlit tiles,
     * lights, greens, light-variant blocks, burns, busts and arrows.
     */
    public void drawOverlayTiles(Batch batch) {
        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).isGlowVisible() && !(tiles.get(i)).isLightVisible()) {
                (tiles.get(i)).glowSprite.draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).isLightVisible()) {
                (tiles.get(i)).lightSprite.draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).isGreenVisible()) {
                (tiles.get(i)).greenSprite.draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).lightVariant) {
                (tiles.get(i)).blockSprite.draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).isBurnVisible()) {
                (tiles.get(i)).burnSprite.draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).isBustVisible()) {
                (tiles.get(i)).bustSprite.draw(batch);
            }
        }

        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).isArrowVisible()) {
                (tiles.get(i)).arrowSprite.draw(batch);
            }
        }

    }

    /**
     * Scramble is offered only when fire can spawn and no transition is set.
     */
    public void updateNextReady() {
        this.nextReady = this.gameScreen.getInputHandler().canSpawnFire() && this.gameScreen.getGameplay().getTransition() == null;
        this.gameScreen.getGameplay().setScrambleVisible(this.nextReady);
    }

    /**
     * Adds the last word's score and grants a reward from its length and wordBonus, both set by
     * submitWord. Words of 3, 4 or 5 tiles with no bonus raise fire or green chances, with higher
     * fire chances on levels divisible by 5; outside easy mode 3- and 4-tile words get nothing.
     * Other words get a diamond for 8 tiles or bonus 14, sapphire for 7 or bonus 8, gold for 6 or
     * bonus 6, else a green chance of 50. Example: 3 tiles with two sapphires give bonus 14, a
     * diamond.
     */
    public void awardWordBonus(boolean easyMode) {
        resultPanel.addScore(score);
        System.out.println(wordBonus);
        if (wordLength == 3 && wordBonus == 0) {
            if (!easyMode) {
                return;
            }

            int chance = LevelDisplay.currentLevel % 5L == 0L ? 35 : 10;
            LetterTile.setFireChance(chance);
            LetterTile.setFireChanceB(chance);
            LetterTile.setFireChanceC(chance);
        } else if (wordLength == 4 && wordBonus == 0) {
           if (!easyMode) {
                return;
            } else if (LevelDisplay.currentLevel % 5L == 0L) {
                LetterTile.setFireChance(30);
                LetterTile.setFireChanceB(30);
                LetterTile.setFireChanceC(30);
            } else {
                LetterTile.setFireChance(7);
                LetterTile.setFireChanceB(7);
                LetterTile.setFireChanceC(7);
            }

        } else if (wordLength == 5 && wordBonus == 0) {
           if (LevelDisplay.currentLevel % 5L != 0L) {
                LetterTile.setGreenChance(70);
            } else if (easyMode) {
               LetterTile.setFireChance(25);
                LetterTile.setFireChanceB(25);
                LetterTile.setFireChanceC(25);
            }

        } else {
           if (wordLength >= 8) {
                selectTileType("tile_diamond");
                soundManager.playTileAppeared();
            } else if (wordBonus >= 14) {
                selectTileType("tile_diamond");
                soundManager.playTileAppeared();
            } else if (wordLength >= 7 || wordBonus >= 8) {
                selectTileType("tile_sapphire");
                soundManager.playTileAppeared();
            } else if (wordLength >= 6 || wordBonus >= 6) {
                selectTileType("tile_gold");
                soundManager.playTileAppeared();
            } else {
                LetterTile.setGreenChance(50);
            }

        }
    }

    /**
     * Numbers tiles into the slots neighborsOf uses by sorting keys of the form stack, w, level as
     * strings; this matches numeric order because stacks run 0 to 4 and levels 0 to 5, all single
     * digits. Example: on a full board the key 1w0 sorts to slot 5. Each slot stores the tile's
     * lowercased text and hashCode.
     */
    public synchronized void rebuildTileLetters() {
        tileLetters.clear();
        List<String> slotKeys = new ArrayList();

        for(int i = 0; i < tiles.size(); ++i) {
            slotKeys.add(""+((tiles.get(i)).getRow()) + "w" + (tiles.get(i)).getColumn());
        }


        Collections.sort(slotKeys);
        for(int o = 0; o < slotKeys.size(); ++o) {

            String[] keyParts = slotKeys.get(o).split("w");
            int stack = Integer.parseInt(keyParts[0]);
            int level = Integer.parseInt(keyParts[1]);

            // A slot takes the first tile found at that position.
            for(int l = 0; l < tiles.size(); ++l) {

                if ((tiles.get(l)).getRow() == stack && (tiles.get(l)).getColumn() == level) {

                    tileLetters.put(o, (tiles.get(l)).toString().toLowerCase());
                    tileIds.put(o, (tiles.get(l)).hashCode());
                    break;
                }
            }
        }

    }

    /**
     * Starts, or keeps running, the level scramble from currentColumn with input disabled. columns
     * holds per-stack fire flags or null, and pendingBonusAward mirrors gameOver.
     */
    public void startRowFall(boolean gameOver,int[] columns) {
        GameInputController.boardEnabled = false;
        pendingColumns = columns;
        gameOverPending = gameOver;
        columnFalling = true;
        pendingBonusAward =  gameOver;
    }

    /**
     * Stops the scramble and resets its level and scale, but input stays disabled, cascadeNeeded
     * is dropped and tiles keep whatever width they had.
     */
    public void cancelFall() {
        columnFalling = false;
        columnScale = 1.0F;
        cascadeNeeded = false;
        GameInputController.boardEnabled = false;
        gameOverPending = false;
        FlagHolder.disableMode();
        currentColumn = 5;
    }

    public LevelLabel getWordBox() {
        return this.levelLabel;
    }

    public BookwormGame getGame() {
        return this.game;
    }

    public List<LetterTile> getTiles() {
        return tiles;
    }

    public boolean isNextReady() {
        return this.nextReady;
    }

    /**
     * Returns a looping frame; the filter is set on the shared texture on each call.
     */
    public TextureRegion getFireFrame(float time) {
        TextureRegion frame = (TextureRegion) fireAnimation.getKeyFrame(time, true);
        frame.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        return frame;
    }

    public LevelDisplay getStatsTracker() {
        return this.statsTracker;
    }

    /**
     * Disposes the sprite's current texture and loads a mipmapped replacement; a sprite with no
     * texture is left unchanged.
     */
    public void swapTexture(Sprite sprite, String resource) {
        if (sprite.getTexture() != null) {
            sprite.getTexture().dispose();
            Texture tex = new Texture(Gdx.files.internal(resource), true);
            tex.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            sprite.setTexture(tex);
        }
    }

    /**
     * Shows the burn overlay on the tile one level above the given position; here the first
     * argument is matched to getColumn and the second to getRow, the reverse of activateTile.
     */
    public void markNextRow(int column, int row) {
        for(int i = 0; i < tiles.size(); ++i) {
            if ((tiles.get(i)).getColumn() == column && (tiles.get(i)).getRow() == row) {
                for(int j = 0; j < tiles.size(); ++j) {
                    if ((tiles.get(j)).getColumn() == column + 1 && (tiles.get(j)).getRow() == row) {
                        (tiles.get(j)).setBurnVisible(true);
                    }
                }
            }
        }

    }

    /**
     * Turning on shows the score needed for the next level; turning off rewinds the timer and
     * clears the text.
     */
    public void setBonusActive(boolean value) {
        if (value) {
            bonusLabel.setText(String.format("UP AT %,d", LevelDisplay.scoreForCurrentLevel()));
        } else {
            bonusTimer = 0;
            bonusLabel.setText("");
        }

        this.bonusActive = value;
    }

    /**
     * tileLetters is rebuilt before the word search, which spells paths through it. Running out of
     * memory during the search shows an error and exits the app.
     */
    public void prepareWords() {
        this.rebuildTileLetters();


        try {
            this.rebuildWordList();
        } catch (OutOfMemoryError memoryEx) {
            this.game.platform.showError("OUT OF MEMORY ERROR", "Insufficient memory space to allocate word lists.");
            Gdx.app.exit();
        }

    }

    /**
     * Stops the timer thread first, then releases panels, atlases and lists and resets the flags.
     * The join may wait about a second when the thread is in its one-second sleep. Static lists
     * stay null until a new instance is constructed.
     */
    public void dispose() {
        LetterTile.stateTime = 0.0F;
        int n=0;

        if (running) {
            running = false;
        }

        if (timerThread != null) {
            try {
                timerThread.join();
                timerThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Each tile is reset before the list is cleared and dropped.
        if (tiles != null) {
            for(n = 0; n < tiles.size(); ++n) {
                (tiles.get(n)).resetTile();
            }

            tiles.clear();
            tiles = null;
        }

        if (settledTiles != null) {
            settledTiles.clear();
            settledTiles = null;
        }

        if (bustAnimations != null) {
            bustAnimations.clear();
            bustAnimations = null;
        }

        if (selectedHashes != null) {
            selectedHashes.clear();
            selectedHashes = null;
        }

        if (tileQueue != null) {
          tileQueue.clear();
          tileQueue = null;
        }

        if (spareTiles != null) {
           spareTiles.clear();
            spareTiles = null;
        }

        if (wordsByLetter != null) {
            for(n = 0; n < wordsByLetter.length; ++n) {
                wordsByLetter[n].clear();
            }

            wordsByLetter = null;
        }

        if (wordPaths != null) {
            wordPaths.clear();
            wordPaths = null;
        }

        if (foundWords != null) {
            foundWords.clear();
            foundWords = null;
        }

        if (tileLetters != null) {
            tileLetters.clear();
            tileLetters = null;
        }

        if (tileIds != null) {
            tileIds.clear();
            tileIds = null;
        }

        if (game != null) {
            game = null;
        }

        if (letters != null) {
            letters = null;
        }

        if (alphabet != null) {
            alphabet = null;
        }

        if (shuffleOrder != null) {
           shuffleOrder = null;
        }

        if (letterScores != null) {
            letterScores = null;
        }

        if (resultPanel != null) {
            resultPanel.dispose();
            resultPanel = null;
        }

        if (statsTracker != null) {
            statsTracker.dispose();
            statsTracker = null;
        }

        if (messageLabel != null) {
            messageLabel.dispose();
            messageLabel = null;
        }

        loaded = false;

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

        if (gameScreen != null) {
            gameScreen = null;
        }

       if (levelLabel != null) {
           levelLabel.dispose();
            levelLabel = null;
        }

       if (infoPanel != null) {
           infoPanel.dispose();
            infoPanel = null;
        }

       if (scoreLabel != null) {
            scoreLabel.dispose();
            scoreLabel = null;
        }

        score = 0;
       wordCount = 0;
       shuffleIndex = 0;
        wordLength = 0;
        wordBonus = 0;
       letterIndex = 0;
         if (columnCounts != null) {
            columnCounts = null;
        }

        currentColumn = 0;
       bonusTimer = 0;
        generation = 0;
        if (pendingColumns != null) {
            pendingColumns = null;
        }

        if (columnsShifted) {
            columnsShifted = false;
        }

       if (hintVisible) {
           hintVisible = false;
        }

        if (columnFalling) {
            columnFalling = false;
        }

        if (refillPending) {
           refillPending = false;
        }

        if (cascadeNeeded) {
            cascadeNeeded = false;
        }

        if (pendingBonusAward) {
            pendingBonusAward = false;
        }

        if (tileSwapActive) {
            tileSwapActive = false;
        }

        if (revealActive) {
            revealActive = false;
        }

        if (hintReady) {
            hintReady = false;
        }

        if (boardFull) {
          boardFull = false;
        }

        if (boardClear) {
            boardClear = false;
        }

        if (checkPending) {
           checkPending = false;
        }

        if (finishRequested) {
            finishRequested = false;
        }

        if (rising) {
          rising = false;
        }

        if (newMatch) {
            newMatch = false;
        }

        if (bonusActive) {
            bonusActive = false;
        }

        if (growing) {
            growing = false;
        }

        if (revealing) {
            revealing = false;
        }

        if (gameOverPending) {
           gameOverPending = false;
        }

        if (nextReady) {
            nextReady = false;
        }

        if (tutorialDone) {
           tutorialDone = false;
        }

        if (fireActive) {
            fireActive = false;
        }

        // Scales are left at 0; a new instance sets them back to 1 in its constructor.
        columnScale = 0.0F;
       selectScale = 0.0F;
        revealScale = 0.0F;
        animTime = 0.0F;

       if (soundManager != null) {
       soundManager = null;
       }


        if (bonusLabel != null) {
            bonusLabel.dispose();
            bonusLabel = null;
        }

        if (fireAnimation != null) {
          fireAnimation = null;
        }

        if (hintSprite != null) {
            hintSprite = null;
        }

        if (selectedType != null) {
            selectedType = null;
        }

        if (pendingTypes != null) {
            for(n = 0; n < pendingTypes.length; ++n) {
                if (pendingTypes[n] != null) {
                    pendingTypes[n] = null;
                }
            }

            selectedType = null;
        }

        if (selectedTile != null) {
            selectedTile.resetTile();
            selectedTile = null;
        }

        if (pendingTiles != null) {
            for(n = 0; n < pendingTiles.length; ++n) {
                if (pendingTiles[n] != null) {
                    pendingTiles[n].resetTile();
                    pendingTiles[n] = null;
                }
            }

            pendingTiles = null;
        }

    }

}
