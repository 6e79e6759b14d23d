/*
 * Models one letter tile on the board as a libGDX Sprite that carries its own letter sprite plus
 * optional glow, hint, burn, smoke and arrow overlays, each drawn from a looping Animation cut
 * from a WorldManager atlas. The constructor builds every overlay up front. update is then called
 * each frame to place the tile and its overlays, run the wobble cycle, count steps toward a burn
 * threshold while WorldManager reports the board clear, and handle a fire tile coming to rest.
 * Class-wide static chances are set and then used up by a single roll, while the static stateTime
 * and burnStateTime keep every block's animations on the same frame. checkBurn turns a pending
 * check raised in update into tileBurning or ignitePending, and reset tears the block down.
 */
package com.ixdebex.bookworm.engine.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.ixdebex.bookworm.pro.BookwormGame;

import java.util.Random;

public class Block extends Sprite {
    /**
     * Animation clocks shared by every Block, so all fire, glow and hint overlays show the same
     * key frame at the same moment. This class only reads these clocks, so frames change only when
     * the caller advances them.
     */
    public static float stateTime = 0;
    /**
     * Drives only the burn overlay, so the burn cycle can run at a different pace from the other
     * animations.
     */
    public static float burnStateTime = 0;

    private Animation burnAnim;
    private Animation lightGlowAnim;
    private Animation greenGlowAnim;
    private Animation hintGlowAnim;
    private Animation bustAnim;
    private Animation glowAnim;
    private Animation fireAnim;

    public Sprite burnSprite;
    public Sprite lightGlowSprite;
    public Sprite greenGlowSprite;
    public Sprite hintGlowSprite;
    public Sprite bustSprite;
    /**
     * When set, the next updateFlags call does nothing except clear this flag.
     */
    private boolean skipNextUpdate;
    private boolean hintGlowOn;
    private boolean bustOn;
    private boolean bouncing;
    private boolean lightGlowOn;
    private boolean burning;
    private boolean greenGlowOn;
    /**
     * Cleared by reset. Nothing in this class reads it.
     */
    public boolean visible = true;
    /**
     * Recomputed by updateMoving on each update of an active block: true when y differs from
     * lastY.
     */
    public boolean moving = true;
    public boolean active;

    public enum ARROW {NORTH, SOUTH, NORTH_EAST, SOUTH_EAST, NORTH_WEST, SOUTH_WEST, NONE}

    public Sprite letterSprite;
    public Sprite glowSprite;
    public String tileType;
    /**
     * Chance values read by the roll methods. A roll of 1..100 succeeds only when it is strictly
     * below the chance, so a chance of 30 succeeds on 29 rolls out of 100 and a chance of 1 or
     * less never succeeds. Each roll sets its chance back to 0.
     */
    public static int fireChance;
    private static int greenChance;
    private static int goldChance;
    private static int sapphireChance;
    private static int diamondChance;
    public static int rowFireChance;
    public static int colFireChance;
    private String letter;
    /**
     * While bouncing, exactly one of these four flags is true. update advances them in the order
     * 1, 2, 3, 4, then back to 1.
     */
    private boolean bouncePhase1;
    private boolean bouncePhase2;
    private boolean bouncePhase3;
    private boolean bouncePhase4;
    public boolean spawned;
    public float scale;
    private boolean onBlock;

    public Sprite arrowSprite;

    /**
     * Cell size in hundredths of a world unit; the sprites use size / 100. reset sets it to 0.
     */
    private int size = BookwormGame.RATIO_POSITION.getValue();
    private boolean arrowVisible;
    private float arrowOffsetX;
    private float arrowOffsetY;
    /**
     * Added to the wobble offset each frame, and also used as the limit of each phase, so a larger
     * speed gives a faster and wider wobble.
     */
    private int bounceSpeed = 1;
    private Random random = new Random();
    private int column;
    private int row;
    /**
     * Wobble offsets in hundredths of a unit. startBounce and stopBounce set them to -5 and -3.
     */
    private int bounceX;
    private int bounceY;
    private Texture tileTexture;
    private Texture letterTexture;
    private Texture arrowTexture;
    private int id;
    public float x;
    public float y;
    private float sparkTime;
    /**
     * Number of steps counted in update. It is compared against the threshold for the tile's type.
     */
    private int tileStep;
    /**
     * Neighbour links. setOnBlock replaces blockBelow and reset clears both links.
     */
    private Block blockBelow;
    private Block blockAbove;

    /**
     * x and y are given in hundredths and stored divided by 100, so 250 becomes 2.5. The light,
     * green, hint and bust overlays must exist before setTileType runs, because it switches off
     * the light and green glows. The glow and burn overlays are built after it. A null letter
     * takes a random entry from WorldManager.letterTiles. A block created in row 0 that is not
     * preset is marked spawned.
     */
    public Block(int x, int y, int column, int row, String tileType, String letter, boolean active, boolean preset) {
        this.x = x / 100f;
        this.y = y / 100f;
        this.column = column;
        this.row = row;
        this.active = active;
        letterSprite = new Sprite();
        glowSprite = new Sprite();
        letterSprite.G(0f, 0f, size / 100f, size / 100f);
        letterSprite.K();
        G(0f, 0f, size / 100f, size / 100f);
        this.tileType = tileType;
        if (letter == null) {
            this.letter = WorldManager.letterTiles[WorldManager.nextRandomIndex()];
        } else {
            this.letter = letter;
        }
        if (row == 0 && !preset) spawned = true;
        initLightGlow();
        initGreenGlow();
        initHintGlow();
        initBust();
        setTileType(this.tileType, false);
        initGlowAnim();
        initBurn();
        scale = 0.3f;
        arrowSprite = new Sprite();
        K();

    }

    /**
     * Clears all seven static chances so that no roll can succeed until a setter raises one again.
     */
    public static void resetChances() {
        fireChance = 0;
        greenChance = 0;
        goldChance = 0;
        sapphireChance = 0;
        diamondChance = 0;
        rowFireChance = 0;
        colFireChance = 0;
    }

    public static void setDiamondChance(int chance) {
        diamondChance = chance;
    }

    public static void setRowFireChance(int chance) {
        rowFireChance = chance;
    }

    public static void setColFireChance(int chance) {
        colFireChance = chance;
    }

    public static void setFireChance(int chance) {
        fireChance = chance;
    }

    public static void setGoldChance(int chance) {
        goldChance = chance;
    }

    public static void setGreenChance(int chance) {
        greenChance = chance;
    }

    /**
     * The comparison is against the y recorded at the end of the previous update, because lastY is
     * refreshed last in update and only for active blocks.
     */
    private void updateMoving() {
        if (lastY == y) {
            if (moving) moving = false;
        } else {
            if (!moving) moving = true;
        }
    }

    public static void setSapphireChance(int chance) {
        sapphireChance = chance;
    }

    /**
     * Runs only while burning. It keeps the same -0.40 / -0.24 offset used by initBurn and
     * setBurning, so the overlay stays in one place relative to the block.
     */
    private void updateBurnSprite(float deltaTime) {
        if (burning) {
            burnSprite.L(x - (z() / 2) - 0.40f, y - (z() / 2) - 0.24f);
            burnSprite.setRegion(getBurnFrame(deltaTime));
        }
    }

    /**
     * The base glow follows the block only while it sits on another block. Otherwise the glow
     * keeps its last position.
     */
    private void updateGlowSprite(float deltaTime) {
        if (isOnBlock()) {
            glowSprite.L(x - (z() / 2) - 0.10f, y - (t() / 2) - 0.10f);
            glowSprite.setRegion(getGlowFrame(deltaTime));
        }
    }

    /**
     * Used while bouncing, so the glow wobbles by the same offset as the tile and its letter.
     */
    private void updateGlowSpriteOffset(float deltaTime, float offsetX, float offsetY) {
        if (isOnBlock()) {
            glowSprite.L(x - (z() / 2) - 0.10f + offsetX, y - (t() / 2) - 0.10f + offsetY);
            glowSprite.setRegion(getGlowFrame(deltaTime));
        }
    }

    /**
     * Unlike the base and light glows, the green glow has no bouncing variant, so it does not
     * follow the wobble.
     */
    private void updateGreenGlow(float deltaTime) {
        if (greenGlowOn) {
            greenGlowSprite.L(x - (z() / 2) - 0.10f, y - (t() / 2) - 0.10f);
            greenGlowSprite.setRegion(getGreenGlowFrame(deltaTime));
        }
    }

    private void updateHintGlow(float deltaTime) {
        if (hintGlowOn) {
            hintGlowSprite.L(x - (z() / 2), y - (t() / 2));
            hintGlowSprite.setRegion(getHintGlowFrame(deltaTime));
        }
    }

    private void updateLightGlow(float deltaTime) {
        if (lightGlowOn) {
            lightGlowSprite.L(x - (z() / 2) - 0.20f, y - (t() / 2) - 0.20f);
            lightGlowSprite.setRegion(getLightGlowFrame(deltaTime));
        }
    }

    private void updateLightGlowOffset(float deltaTime, float offsetX, float offsetY) {
        if (lightGlowOn) {
            lightGlowSprite.L(x - (z() / 2) - 0.20f + offsetX, y - (t() / 2) - 0.20f + offsetY);
            lightGlowSprite.setRegion(getLightGlowFrame(deltaTime));
        }
    }

    /**
     * sparkTime grows by each delta, so the smoke plays from its first frame after
     * setBustOn(true). At 0.06 s per frame, the 13 frames loop every 0.78 s.
     */
    private void updateBustGlow(float deltaTime) {
        if (bustOn) {
            sparkTime += deltaTime;
            bustSprite.L((x - (z() / 2) - 0.20f), y - (t() / 2) - 0.35f);
            bustSprite.setRegion(getBustFrame(sparkTime));
        }
    }

    /**
     * Cuts nine 145x145 frames stacked down the "glow" atlas region, at 0.10 s each for a 0.9 s
     * loop. The sprite is 20 hundredths larger than the block on each axis and is offset by 0.10,
     * half of that extra. With a size of 100 it is 1.2 square.
     */
    private void initGlowAnim() {
        Array<TextureRegion> frames = new Array<TextureRegion>();
        TextureAtlas.AtlasRegion region = WorldManager.fireGlowAtlas.f("glow");
        for (int i = 0; i < 9; i++) {
            frames.add(new TextureRegion(region, 0, i * 145, 145, 145));
        }
        glowAnim = new Animation<TextureRegion>(0.10F, frames);
        frames.clear();

        glowSprite.G(0f, 0f, ((BookwormGame.RATIO_POSITION.getValue() + 20) / 100f), ((BookwormGame.RATIO_POSITION.getValue() + 20) / 100f));
        glowSprite.L((x - (z() / 2) - 0.10f), y - (t() / 2) - 0.10f);
        glowSprite.setRegion(getGlowFrame(0));
    }

    public boolean isGreenGlowOn() {
        return greenGlowOn;
    }

    public boolean isHintGlowOn() {
        return hintGlowOn;
    }

    public boolean isLightGlowOn() {
        return lightGlowOn;
    }

    public boolean isBouncing() {
        return bouncing;
    }

    public boolean isBustOn() {
        return bustOn;
    }

    /**
     * Makes the next updateFlags call a no-op. It only holds for one call.
     */
    public void skipNextUpdate() {
        this.skipNextUpdate = true;
    }

    /**
     * Arms step counting. The next update where the board is clear, the block is on a block and it
     * has not yet been checked adds one to tileStep, then stepMode goes back to 0.
     */
    public void markStep() {
        this.stepMode = 1;
    }

    public int stepMode;

    public boolean hasArrow() {
        return arrowVisible;
    }

    /**
     * Only tileStep is cleared. thresholdReached keeps its value.
     */
    public void resetTileStep() {
        this.tileStep = 0;
    }

    /**
     * On an inactive block this returns before anything changes, so any existing arrow stays.
     * Otherwise the old arrow texture is disposed first, so NONE leaves no texture and
     * arrowVisible false. Offsets are in hundredths: SOUTH places the arrow at x - 0.25, y + 0.43.
     * The position is set once here, and update never moves the arrow.
     */
    public void setArrow(ARROW direction) {
        String tex;
        if (!active) return;
        if (arrowTexture != null) {
            arrowTexture.dispose();
            arrowTexture = null;
        }

        arrowVisible = true;

        switch (direction) {
            case NORTH:
                arrowOffsetX = -25;
                arrowOffsetY = -87;
                tex = "n";
                break;
            case SOUTH:
                arrowOffsetX = -25;
                arrowOffsetY = 43;
                tex = "s";
                break;
            case NORTH_EAST:
                arrowOffsetX = -87;
                arrowOffsetY = -53;
                tex = "ne";
                break;
            case NORTH_WEST:
                arrowOffsetX = 38;
                arrowOffsetY = -53;
                tex = "nw";
                break;
            case SOUTH_EAST:
                arrowOffsetX = -87;
                arrowOffsetY = 5;
                tex = "se";
                break;
            case SOUTH_WEST:
                arrowOffsetX = 38;
                arrowOffsetY = 5;
                tex = "sw";
                break;
            default:
                arrowVisible = false;
                return;
        }

        // The path comes from the direction code, for example "images//arrows//arrow_ne.png". The
        // new texture belongs to this block and is disposed by the next setArrow or by reset.
        FileHandle arrowFile = Gdx.e.a("images//arrows//arrow_" + tex + ".png");
        arrowTexture = new Texture(arrowFile, true);
        arrowTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        arrowSprite.m(arrowTexture);
        arrowSprite.G(0f, 0f, 0.5f, 0.5f);
        arrowSprite.L(x + (arrowOffsetX / 100), y + (arrowOffsetY / 100));
    }

    public boolean isBurning() {
        return burning;
    }

    /**
     * The overlay is moved into place and given its first frame before the flag is set, so the
     * first drawn frame is not stale.
     */
    public void setBurning(boolean burning) {
        if (burning) {
            burnSprite.L(x - (z() / 2) - 0.40f, y - (z() / 2) - 0.24f);
            burnSprite.setRegion(getBurnFrame(0));
        }
        this.burning = burning;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isOnBlock() {
        return onBlock;
    }

    /**
     * blockBelow is replaced even when onBlock is false, and fire tiles pass null. The glow is
     * placed and reset to its first frame only when the block lands.
     */
    public void setOnBlock(boolean onBlock, Block block) {
        blockBelow = block;
        if (onBlock) {
            glowSprite.setRegion(getGlowFrame(0));
            glowSprite.L(x - (z() / 2) - 0.10f, y - (t() / 2) - 0.10f);
        }
        this.onBlock = onBlock;
    }

    /**
     * All five checks share one roll, and a later match overrides an earlier one. With fireChance
     * 30, goldChance 10 and a roll of 5, the tile becomes fire and then gold, ending as gold; each
     * match reloads textures. Every chance is set to 0 afterwards, so only the first block rolled
     * after the setters can gain a special type.
     */
    public void rollSpecialTiles() {
        int diceRoll = random.nextInt(100) + 1;

        if (diceRoll < fireChance) {
            setTileType("tile_fire", false);
        }
        setFireChance(0);

        if (diceRoll < greenChance) {
            setTileType("tile_green", false);
        }
        setGreenChance(0);

        if (diceRoll < goldChance) {
            setTileType("tile_gold", false);
        }
        setGoldChance(0);

        if (diceRoll < sapphireChance) {
            setTileType("tile_sapphire", false);
        }
        setSapphireChance(0);

        if (diceRoll < diamondChance) {
            setTileType("tile_diamond", false);
        }
        setDiamondChance(0);
    }

    public void setTileStep(int tileStep) {
        this.tileStep = tileStep;
    }

    /**
     * Rolls separately from rollSpecialTiles and uses rowFireChance once, setting it to 0 whatever
     * the outcome.
     */
    public void rollRowFire() {
        if (random.nextInt(100) + 1 < rowFireChance) {
            setTileType("tile_fire", false);
        }
        setRowFireChance(0);
    }

    /**
     * Same rule as rollRowFire, but for colFireChance.
     */
    public void rollColFire() {
        if (random.nextInt(100) + 1 < colFireChance) {
            setTileType("tile_fire", false);
        }
        setColFireChance(0);
    }

    /**
     * Turning the glow on places it and resets it to its first frame. Turning it off only clears
     * the flag.
     */
    public void setGreenGlow(boolean on) {
        if (on) {
            greenGlowSprite.L(x - (z() / 2) - 0.10f, y - (t() / 2) - 0.10f);
            greenGlowSprite.setRegion(getGreenGlowFrame(0));
        }
        this.greenGlowOn = on;
    }

    /**
     * Set by checkBurn when the threshold is reached and WorldManager.isBurnableAt allows it.
     * Cleared only by reset.
     */
    public boolean tileBurning;
    /**
     * Ensures a step is counted at most once per period while the board is clear. It is cleared
     * when the board is no longer clear, or by updateFlags for a row that is not active.
     */
    public boolean checkedOnce;

    /**
     * Records the lighting argument from the last setTileType call.
     */
    public boolean lightTile;

    /**
     * The y from the previous update of an active block. Comparing it with y is how this class
     * detects that the block has stopped falling.
     */
    public float lastY;
    /**
     * Set in update once tileStep reaches the threshold for the tile's type. Cleared only by
     * reset.
     */
    public boolean thresholdReached;

    /**
     * Consumes the pendingCheck raised in update, so each check is handled once. At the threshold,
     * a non-fire block resting on a block becomes tileBurning if WorldManager.isBurnableAt agrees,
     * and ignitePending is cleared. Below the threshold, the same kind of block gets ignitePending
     * instead.
     */
    public void checkBurn() {
        if (pendingCheck) {
            if (thresholdReached) {
                if (this.isOnBlock() && tileType != "tile_fire" && WorldManager.isBurnableAt(getColumn(), getRow())) {
                    tileBurning = true;
                }
                ignitePending = false;
            } else {
                if (this.isOnBlock() && tileType != "tile_fire") {
                    ignitePending = true;
                }
            }
            pendingCheck = false;
        }
    }

    /**
     * Raised in update each time checkedOnce is set, even when no step was counted. Cleared by
     * checkBurn.
     */
    private boolean pendingCheck;

    /**
     * Set by checkBurn for a resting non-fire block below its threshold. Cleared when a later
     * check finds the threshold reached.
     */
    public boolean ignitePending;

    /**
     * The fire check must come first because it needs column and row before they are zeroed. After
     * reset, every sprite, animation and the random source are null and tileType is null, so
     * update and any method that touches a sprite will throw NullPointerException. The block must
     * not be used again.
     */
    public void reset() {
        if (tileType == "tile_fire") WorldManager.extinguishAt(getColumn(), getRow() - 1);
        this.tileType = null;
        this.letter = null;
        this.scale = 0f;
        this.x = 0f;
        this.y = 0f;
        this.lastY = 0f;
        this.arrowOffsetX = 0f;
        this.arrowOffsetY = 0f;
        this.sparkTime = 0f;
        this.stepMode = 0;
        this.column = 0;
        this.row = 0;
        this.bounceSpeed = 0;
        this.bounceX = 0;
        this.bounceY = 0;
        this.tileStep = 0;
        this.id = 0;
        this.size = 0;
        if (this.tileTexture != null) this.tileTexture.dispose();
        if (this.letterTexture != null) {
            this.letterTexture.dispose();
            this.letterTexture = null;
        }
        if (this.arrowTexture != null) {
            this.arrowTexture.dispose();
            this.arrowTexture = null;
        }
        this.random = null;
        this.burnAnim = null;
        this.lightGlowAnim = null;
        this.greenGlowAnim = null;
        this.hintGlowAnim = null;
        this.bustAnim = null;
        this.glowAnim = null;
        this.fireAnim = null;
        this.burnSprite = null;
        this.lightGlowSprite = null;
        this.greenGlowSprite = null;
        this.hintGlowSprite = null;
        this.bustSprite = null;
        this.glowSprite = null;
        this.arrowSprite = null;
        this.letterSprite = null;
        this.skipNextUpdate = false;
        this.hintGlowOn = false;
        this.bustOn = false;
        this.bouncing = false;
        this.lightGlowOn = false;
        this.burning = false;
        this.greenGlowOn = false;
        this.arrowVisible = false;
        this.bouncePhase1 = false;
        this.bouncePhase2 = false;
        this.bouncePhase3 = false;
        this.bouncePhase4 = false;
        this.onBlock = false;
        this.active = false;
        this.tileBurning = false;
        this.checkedOnce = false;
        this.visible = false;
        this.spawned = false;
        this.lightTile = false;
        this.thresholdReached = false;
        this.moving = false;
        this.ignitePending = false;
        if (blockBelow != null) blockBelow = null;
        if (blockAbove != null) blockAbove = null;
        this.pendingCheck = false;
    }

    /**
     * The id becomes the hashCode. It is 0 until set and after reset.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * For an inactive row, this re-arms step checking. A restart also arms a step through
     * markStep. Both actions are skipped once after skipNextUpdate.
     */
    public void updateFlags(boolean activeRow, boolean restart) {
        if (!skipNextUpdate) {
            if (!activeRow) this.checkedOnce = false;
            if (restart) this.markStep();
        } else {
            skipNextUpdate = false;
        }
    }

    /**
     * Turning the glow on places it 0.20 outside the block and resets it to its first frame.
     */
    public void setLightGlow(boolean on) {
        if (on) {
            lightGlowSprite.L(x - (z() / 2) - 0.20f, y - (t() / 2) - 0.20f);
            lightGlowSprite.setRegion(getLightGlowFrame(0));
        }
        this.lightGlowOn = on;
    }

    /**
     * The letter changes at once on the calling thread, but the texture swap is deferred. run
     * reads letter when it executes, so two quick calls both load the latest letter. run disposes
     * letterTexture without a null check, so a letter texture must be loaded by then.
     */
    public void reloadLetterTexture() {
        this.letter = WorldManager.letterTiles[WorldManager.nextRandomIndex()];

        // Texture work has to happen on the render thread
        Gdx.a.postRunnable(new Runnable() {
            @Override
            public void run() {
                letterTexture.dispose();
                letterTexture = null;
                FileHandle letterFile = Gdx.e.a("images//letters//BLOCK_" + letter + ".png");
                letterTexture = new Texture(letterFile, true);
                letterTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                letterSprite.G(x, y, BookwormGame.RATIO_POSITION.getValue() / 100f, BookwormGame.RATIO_POSITION.getValue() / 100f);
                letterSprite.m(letterTexture);
            }
        });

    }

    /**
     * The frame comes from the shared burnStateTime, so every burning block shows the same frame.
     * The 24 frames at 0.005 s loop every 0.12 s.
     */
    public TextureRegion getBurnFrame(float deltaTime) {
        return (TextureRegion) (burnAnim.getKeyFrame(burnStateTime, true));
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    /**
     * fireAnim is built only when setTileType receives "tile_fire", so call this only for fire
     * tiles. The 16 frames at 0.11 s loop every 1.76 s.
     */
    public TextureRegion getFireFrame(float deltaTime) {
        return (TextureRegion) (fireAnim.getKeyFrame(stateTime, true));
    }

    public void setSpeed(int speed) {
        this.bounceSpeed = speed;
    }

    public float getX() {
        return x;
    }

    /**
     * Turning the smoke on restarts sparkTime at 0, so the smoke animation replays from its first
     * frame.
     */
    public void setBustOn(boolean on) {
        if (on) {
            sparkTime = 0f;
            bustSprite.L((x - (z() / 2) - 0.20f), y - (t() / 2) - 0.35f);
            bustSprite.setRegion(getBustFrame(0));
        }
        this.bustOn = on;
    }

    public float getY() {
        return y;
    }

    public void setBlockAbove(Block block) {
        blockAbove = block;
    }

    /**
     * The frame comes from the shared stateTime. The glow loop lasts 0.9 s.
     */
    public TextureRegion getGlowFrame(float deltaTime) {
        return (TextureRegion) (glowAnim.getKeyFrame(stateTime, true));
    }

    /**
     * Both glows are switched off and the old tile and letter textures are disposed before new
     * ones load, so each call replaces what this block owns. lighting picks the "_WHITE" letter
     * image and the "_light" tile folder.
     */
    public void setTileType(final String type, boolean lighting) {
        this.lightTile = lighting;
        setLightGlow(false);
        setGreenGlow(false);
        FileHandle letterFile;
        String tile = "";
        if (lighting) {
            tile = "_light";
            letterFile = Gdx.e.a("images//letters//BLOCK_" + letter + "_WHITE.png");
        } else {
            letterFile = Gdx.e.a("images//letters//BLOCK_" + letter + ".png");
        }

        if (tileTexture != null) {
            tileTexture.dispose();
            tileTexture = null;
        }

        if (letterTexture != null) {
            letterTexture.dispose();
            letterTexture = null;
        }

        switch (type) {
            // A fire tile loads no tile texture. update sets this sprite's region from fireAnim
            // each frame instead. The 16 frames of 125x125 are stacked down the atlas region.
            case "tile_fire": {
                Array<TextureRegion> frames = new Array<TextureRegion>();
                TextureAtlas.AtlasRegion region;
                if (lighting) {
                    region = WorldManager.fireLightAtlas.f("fire");
                } else {
                    region = WorldManager.fireAtlas.f("fire");
                }
                for (int i = 0; i < 16; i++) {
                    TextureRegion frame = new TextureRegion(region, 0, i * 125, 125, 125);
                    frame.f().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                    frames.add(frame);
                }
                fireAnim = new Animation<TextureRegion>(0.11F, frames);
                frames.clear();
                break;
            }
            // this.tileType still holds the previous type here, because it is assigned at the end
            // of the method. A block that was gold, sapphire or diamond gets the second ash image.
            // An ash tile also uses the gray letter image.
            case "tile_ash": {
                FileHandle tileFile;
                if (this.tileType == "tile_gold" || this.tileType == "tile_sapphire" || this.tileType == "tile_diamond") {
                    tileFile = Gdx.e.a("images//BLOCK_ASH_2.png");
                } else {
                    tileFile = Gdx.e.a("images//BLOCK_ASH.png");
                }
                tileTexture = new Texture(tileFile, true);

                tileTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                m(tileTexture);

                letterFile = Gdx.e.a("images//letters//BLOCK_" + letter + "_GRAY.png");
                break;
            }
            // Builds the tile path from the type and suffix. For example, "tile_gold" with
            // lighting loads "images//tile_gold//tile_light//BLOCK.png".
            default: {
                FileHandle tileFile = Gdx.e.a("images//" + type + "//tile" + tile + "//BLOCK.png");
                tileTexture = new Texture(tileFile, true);
                tileTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
                m(tileTexture);
                break;
            }
        }

        // The letter texture loads after the switch because the ash case replaces letterFile.
        letterTexture = new Texture(letterFile, true);
        letterTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

        letterSprite.m(letterTexture);

        // Only the lighting case sets the letter tint.
        if (lighting) letterSprite.setColor(new Color(1.0F, 1.0F, 1.0F, 1.0F));

        // Assigned last so that the ash case could read the old type.
        this.tileType = type;
    }

    public int getTileStep() {
        return this.tileStep;
    }

    /**
     * With speed 1, phase 1 steps (-5,-3) to (-1,1) in four frames. Phase 2 goes to (1,-1). Phase
     * 3 clamps at (0,-1). Phase 4 reaches (-1,0). From then on the offset circles within plus or
     * minus speed.
     */
    public void startBounce(int speed) {
        setSpeed(speed);
        bounceX = -5;
        bounceY = -3;
        bouncePhase1 = true;
        bouncePhase2 = false;
        bouncePhase3 = false;
        bouncePhase4 = false;
        this.bouncing = true;
    }

    public Block getBlockBelow() {
        return blockBelow;
    }

    /**
     * The offsets and phases are reset, but nothing is moved here. The next update takes the
     * non-bouncing branch, which puts the tile back at its plain position.
     */
    public void stopBounce() {
        this.bouncing = false;
        bounceX = -5;
        bounceY = -3;
        bouncePhase1 = false;
        bouncePhase2 = false;
        bouncePhase3 = false;
        bouncePhase4 = false;
    }

    /**
     * Blocks with the same id give the same hash. The id is 0 until setId and after reset.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public TextureRegion getGreenGlowFrame(float deltaTime) {
        TextureRegion frame = (TextureRegion) (greenGlowAnim.getKeyFrame(stateTime, true));
        frame.f().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        return frame;
    }

    /**
     * Each frame runs in this order: fire region, then placement with or without wobble, then the
     * overlays, then step counting and landing logic for active blocks. lastY is updated at the
     * very end, so comparisons against it inside this method see the previous frame's y.
     */
    public void update(float deltaTime) {
        // Only fire tiles change this sprite's region every frame, because they are the only
        // animated tile face.
        switch (tileType) {
            case "tile_fire": {
                setRegion(getFireFrame(deltaTime));
                break;
            }
            default: {
                break;
            }
        }

        if (bouncing) {
            // The offset is applied before the phase advances, so each frame draws the offset
            // computed on the previous frame.
            float bounceXPixels = bounceX / 100f;
            float bounceYPixels = bounceY / 100f;
            float newX = (x - (z() / 2) + bounceXPixels);
            float newY = (y - (t() / 2) + bounceYPixels);
            L(newX, newY);
            letterSprite.L(newX, newY);
            updateGlowSpriteOffset(deltaTime, bounceXPixels, bounceYPixels);
            updateLightGlowOffset(deltaTime, bounceXPixels, bounceYPixels);
            // Move the wobble offset through four diagonal phases
            if (bouncePhase1) {
                // Phase 1 moves the offset diagonally until y reaches speed. Each later phase
                // moves along the other diagonal until its axis reaches plus or minus speed.
                bounceX += bounceSpeed;
                bounceY += bounceSpeed;
                if (bounceY >= bounceSpeed) {
                    bounceY = bounceSpeed;
                    bouncePhase1 = false;
                    bouncePhase2 = true;
                }
            } else if (bouncePhase2) {
                bounceX += bounceSpeed;
                bounceY -= bounceSpeed;

                if (bounceX >= bounceSpeed) {
                    bounceX = bounceSpeed;
                    bouncePhase2 = false;
                    bouncePhase3 = true;
                }
            } else if (bouncePhase3) {
                bounceX -= bounceSpeed;
                bounceY -= bounceSpeed;
                if (bounceY <= -bounceSpeed) {
                    bounceY = -bounceSpeed;
                    bouncePhase3 = false;
                    bouncePhase4 = true;
                }
            } else if (bouncePhase4) {
                bounceX -= bounceSpeed;
                bounceY += bounceSpeed;
                if (bounceX <= -bounceSpeed) {
                    bounceX = -bounceSpeed;
                    bouncePhase4 = false;
                    bouncePhase1 = true;
                }
            }
        } else {
            L(x - (z() / 2), y - (t() / 2));
            letterSprite.L(x - (z() / 2), y - (t() / 2));
            updateGlowSprite(deltaTime);
            updateLightGlow(deltaTime);
        }

        updateGreenGlow(deltaTime);
        updateHintGlow(deltaTime);
        updateBurnSprite(deltaTime);
        updateBustGlow(deltaTime);

        if (active) {
            updateMoving();
            // Steps are counted only while WorldManager reports the board clear, and checkedOnce
            // limits counting to once per clear period.
            if (WorldManager.isBoardClear()) {
                if (!checkedOnce && isOnBlock()) {
                    if (stepMode == 1) {
                        this.tileStep += 1;
                        // The wobble speed grows with each step: reaching step 2 sets speed 3, so
                        // a tile closer to its threshold shakes harder.
                        if (bouncing) setSpeed(this.tileStep + 1);
                        // Each tile type needs a different number of steps to reach its threshold
                        if (tileType == "tile") {
                            // A plain tile needs 1 step, green 2, gold 3, sapphire 4 and diamond
                            // 5. Other types, such as fire or ash, never reach a threshold.
                            if (tileStep >= 1) {
                                thresholdReached = true;
                            }
                        } else if (tileType == "tile_green") {
                            if (tileStep >= 2) {
                                thresholdReached = true;
                            }
                        } else if (tileType == "tile_gold") {
                            if (tileStep >= 3) {
                                thresholdReached = true;
                            }
                        } else if (tileType == "tile_sapphire") {
                            if (tileStep >= 4) {
                                thresholdReached = true;
                            }
                        } else if (tileType == "tile_diamond") {
                            if (tileStep >= 5) {
                                thresholdReached = true;
                            }
                        }
                        stepMode = 0;
                    }
                    // The check is raised even when stepMode was 0, so checkBurn still runs for a
                    // resting block that had no step counted.
                    pendingCheck = true;
                    checkedOnce = true;
                }
            } else {
                // Leaving the clear state re-arms the block so it can be counted in the next clear
                // period.
                if (checkedOnce) checkedOnce = false;
            }

            // A fire tile that stops falling is handled once, because onBlock becomes true. The
            // order is: finished blocks are removed, the board is refilled, the tile is marked as
            // resting, then WorldManager.igniteAt is called for the cell at row - 1.
            if (tileType == "tile_fire") {
                if (lastY == y) {
                    if (!onBlock) {
                        scale = 0.30f;
                        WorldManager.removeFinishedBlocks();
                        WorldManager.refillBoard();
                        setOnBlock(true, null);
                        WorldManager.igniteAt(getColumn(), getRow() - 1, this);
                    }
                } else {
                    // While a fire tile falls, it stops counting as resting, so it runs the
                    // landing logic again when it stops. It also stops wobbling unless it is in
                    // row 0.
                    if (onBlock) setOnBlock(false, null);
                    if (isBouncing()) {
                        if (row != 0) stopBounce();
                    }
                }
            } else {
                if (lastY == y) {
                    // Non-fire special tiles switch on their glow the first frame they are
                    // stationary. The isOn checks prevent resetting the glow animation on every
                    // frame.
                    if (tileType == "tile_diamond" || tileType == "tile_sapphire" || tileType == "tile_gold") {
                        if (!lightGlowOn) setLightGlow(true);
                    }
                    if (tileType == "tile_green") {
                        if (!greenGlowOn) setGreenGlow(true);
                    }
                }
            }

            // Recorded last so that updateMoving and the landing checks on the next frame compare
            // against this frame's y.
            lastY = y;
        }
    }

    public Sprite getGreenGlowSprite() {
        return greenGlowSprite;
    }

    /**
     * The hint glow has 10 frames at 0.15 s, a 1.5 s loop driven by the shared stateTime.
     */
    public TextureRegion getHintGlowFrame(float deltaTime) {
        return (TextureRegion) (hintGlowAnim.getKeyFrame(stateTime, true));
    }

    public Sprite getLetterSprite() {
        return letterSprite;
    }

    /**
     * The light glow has 9 frames at 0.15 s, a 1.35 s loop driven by the shared stateTime.
     */
    public TextureRegion getLightGlowFrame(float deltaTime) {
        TextureRegion frame = (TextureRegion) (lightGlowAnim.getKeyFrame(stateTime, true));
        frame.f().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        return frame;
    }

    public Sprite getLightGlowSprite() {
        return lightGlowSprite;
    }

    public int getRow() {
        return row;
    }

    /**
     * Unlike the other frame getters, this one uses the time passed in. The caller passes
     * sparkTime, so each block's smoke runs on its own clock.
     */
    public TextureRegion getBustFrame(float deltaTime) {
        TextureRegion frame = (TextureRegion) (bustAnim.getKeyFrame(deltaTime, true));
        frame.f().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        return frame;
    }

    public Block getBlockAbove() {
        return blockAbove;
    }

    @Override
    public String toString() {
        // Returns null after reset, because reset clears letter.
        return this.letter;
    }

    /**
     * Cuts 24 strips of 205x50 stacked down the "burn_down" region. The sprite is 2.05 by 0.5,
     * matching the strip's shape in hundredths.
     */
    public void initBurn() {
        Array<TextureRegion> frames = new Array<TextureRegion>();
        TextureAtlas.AtlasRegion region = WorldManager.burnAtlas.f("burn_down");

        for (int i = 0; i < 24; i++) {
            frames.add(new TextureRegion(region, 0, i * 50, 205, 50));
        }

        burnAnim = new Animation<TextureRegion>(0.005F, frames);
        frames.clear();

        burnSprite = new Sprite();
        burnSprite.G(0f, 0f, 2.05f, 0.5f);
        burnSprite.L(x - (z() / 2) - 0.40f, y - (z() / 2) - 0.24f);
        burnSprite.setRegion(getBurnFrame(0));
    }

    /**
     * Nine 145x145 frames at 0.15 s each. Like the base glow, the sprite is 20 hundredths larger
     * than the block and offset by 0.10.
     */
    public void initGreenGlow() {
        TextureAtlas.AtlasRegion region = WorldManager.greenGlowAtlas.f("green_glow");
        Array<TextureRegion> frames = new Array<TextureRegion>();
        for (int i = 0; i < 9; i++) {
            TextureRegion frame = new TextureRegion(region, 0, i * 145, 145, 145);
            frame.f().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            frames.add(frame);
        }
        greenGlowAnim = new Animation<TextureRegion>(0.15F, frames);
        frames.clear();

        greenGlowSprite = new Sprite();

        greenGlowSprite.G(0f, 0f, ((BookwormGame.RATIO_POSITION.getValue() + 20) / 100f), ((BookwormGame.RATIO_POSITION.getValue() + 20) / 100f));
        greenGlowSprite.L((x - (z() / 2) - 0.10f), y - (t() / 2) - 0.10f);
        greenGlowSprite.K();
        greenGlowSprite.setRegion(getGreenGlowFrame(0));
    }

    /**
     * Ten 125x125 frames. The sprite is the same size as the block and has no offset, so the hint
     * sits directly over the tile.
     */
    public void initHintGlow() {
        TextureAtlas.AtlasRegion region = WorldManager.hintGlowAtlas.f("hint_glow");
        Array<TextureRegion> frames = new Array<TextureRegion>();
        for (int i = 0; i < 10; i++) {
            TextureRegion frame = new TextureRegion(region, 0, i * 125, 125, 125);
            frame.f().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            frames.add(frame);
        }
        hintGlowAnim = new Animation<TextureRegion>(0.15F, frames);
        frames.clear();

        hintGlowSprite = new Sprite();

        hintGlowSprite.G(0f, 0f, BookwormGame.RATIO_POSITION.getValue() / 100f, BookwormGame.RATIO_POSITION.getValue() / 100f);
        hintGlowSprite.L((x - (z() / 2)), y - (t() / 2));

        hintGlowSprite.setRegion(getHintGlowFrame(0));
    }

    /**
     * Nine 165x165 frames. The sprite is 40 hundredths larger than the block and offset by 0.20,
     * half of that extra, so the light glow spreads further than the green glow.
     */
    public void initLightGlow() {
        TextureAtlas.AtlasRegion region = WorldManager.lightGlowAtlas.f("light_glow");
        Array<TextureRegion> frames = new Array<TextureRegion>();
        for (int i = 0; i < 9; i++) {
            TextureRegion frame = new TextureRegion(region, 0, i * 165, 165, 165);
            frame.f().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            frames.add(frame);
        }
        lightGlowAnim = new Animation<TextureRegion>(0.15F, frames);
        frames.clear();

        lightGlowSprite = new Sprite();

        lightGlowSprite.G(0f, 0f, ((BookwormGame.RATIO_POSITION.getValue() + 40) / 100f), ((BookwormGame.RATIO_POSITION.getValue() + 40) / 100f));
        lightGlowSprite.L((x - (z() / 2) - 0.20f), y - (t() / 2) - 0.20f);
        lightGlowSprite.setRegion(getLightGlowFrame(0));
        lightGlowSprite.K();
    }

    /**
     * Thirteen 150x150 frames. The sprite is a fixed 1.2 square that does not depend on size,
     * offset by -0.20 and -0.35.
     */
    public void initBust() {
        TextureAtlas.AtlasRegion region = WorldManager.smokeAtlas.f("bust");
        Array<TextureRegion> frames = new Array<TextureRegion>();
        for (int i = 0; i < 13; i++) {
            TextureRegion frame = new TextureRegion(region, 0, i * 150, 150, 150);
            frame.f().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
            frames.add(frame);
        }

        bustAnim = new Animation<TextureRegion>(0.06F, frames);
        frames.clear();

        bustSprite = new Sprite();

        bustSprite.G(0f, 0f, 1.2f, 1.2f);
        bustSprite.L((x - (z() / 2) - 0.20f), y - (t() / 2) - 0.35f);
        bustSprite.setRegion(getBustFrame(0));
    }
}
