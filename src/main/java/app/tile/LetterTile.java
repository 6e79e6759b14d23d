/*
 * Represents one letter tile on the board as a libGDX sprite whose own region is the tile
 * background. A separate block sprite carries the letter, and further overlay sprites carry the
 * glow, light, green, hint, bust, burn and arrow effects. Each frame, updateTile recentres the
 * tile and its overlays and runs the wobble slide. For an active tile it also counts steps while
 * the tile glows, until the tile type's threshold sets clearReady; checkMatch then turns the
 * pending result into burnt or landed. Type changes go through setTileType, which frees and
 * reloads textures, and static chance fields shared by all tiles drive the roll methods.
 */
package app.tile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

import app.BookwormGame;

public class LetterTile extends Sprite
{
	/**
	 * Shared by every tile, so all looping overlay, glow, hint and fire animations pick the same
	 * frame at once; nothing in this class advances it.
	 */
	public static float stateTime = 0;
	/**
	 * Separate shared clock read only by getBurnFrame; it is also not advanced in this class.
	 */
	public static float burnStateTime = 0;
	
	//probabilities for special tile generation
	public static int fireChance = 0, fireChanceB= 0, fireChanceC= 0;
	/**
	 * Compared against a dice from 1 to 100 in rollSpread; each is set back to 0 after any roll,
	 * and because they are static, one roll uses them up for every tile.
	 */
	private static int greenChance = 0, goldChance= 0, sapphireChance= 0, diamondChance= 0;
	
	//all animations
	private Animation burnAnimation;
	private Animation lightAnimation;
	private Animation greenAnimation;
	private Animation hintAnimation;
	private Animation bustAnimation;
	private Animation glowAnimation;
	private Animation fireAnimation;
	
	//sprites for animations
	public Sprite burnSprite;
	public Sprite lightSprite;
	public Sprite greenSprite;
	public Sprite hintSprite;
	public Sprite bustSprite;
	
	//boolean flags
	private boolean skipNext, hintVisible, bustVisible, sliding, lightVisible, burnVisible, greenVisible, arrowVisible, expanding, retracting, shrinking, reverting, glowVisible;
	
	public boolean burnt;
	/**
	 * Set once a glowing tile has been handled in a clear period; it blocks further counting until
	 * the tile is released or the board stops being clear.
	 */
	public boolean touched;
	/**
	 * tileY as of the previous active update; when it equals tileY, the tile is standing still.
	 */
	public float prevY;
	
	//arrow shifts
	private float arrowOffsetX, arrowOffsetY, animTime;
	
	//set true if tile is white (_light) variant
	public boolean lightVariant;
	
	/**
	 * Value 1 means a step is armed by armStep; updateTile counts it once while the tile glows and
	 * then sets it back to 0.
	 */
	public int stepState;
	public boolean hovering;
	
	//set true if all conditions have been met for clearing
	public boolean clearReady;
	
	//set in checkMatch when a glowing tile is not yet ready to clear
	public boolean landed;
	
	/**
	 * Tile passed to setGlowWithSource; a fire tile lighting itself passes null.
	 */
	private LetterTile sourceTile;
	
	private LetterTile linkedTile;

	//set when a glowing tile is touched; resolved in checkMatch
	private boolean pendingCheck;
	
	//number of steps counted while glowing
	private int stepCount;

	//column of tile
	private int column;
	
	/**
	 * Background texture owned by this tile and replaced by setTileType; fire tiles leave it null
	 * and take their region from fire frames instead.
	 */
	private Texture tileTexture;
	private Texture blockTexture;
	private Texture arrowTexture;
	
	//size of tile
	private int tileSize = BookwormGame.config.getTileSize();
	
	//speed at which the tile slides
	private int speed = 1;
	
	public boolean spawnEnabled = true;
	public boolean blinkOn = true;
	
	private Random random = new Random();

	//tile position in world coordinates
	public float tileX, tileY;
	
	/**
	 * Current wobble offset in hundredths of a unit, added to the sprite position while sliding.
	 */
	private int slideX,  slideY;
	private int row, tileIndex;
	
	//is tile even active
	public boolean active;
	
	/**
	 * Draws the letter texture over the background; updateTile gives it the tile's position but it
	 * keeps its own region.
	 */
	public Sprite blockSprite;
	
	//the glow sprite
	public Sprite glowSprite;
	
	//the tile type
	public String tileType;

	//the letter on the tile
	private String blockLetter;
	
	//flag only used for column 0
	public boolean frozen;

	//glow pulse value
	public float pulse;
	
	public Sprite arrowSprite;
	
	/**
	 * NONE makes setArrow hide the arrow instead of loading a texture.
	 */
	public enum Direction {
		NORTH, SOUTH, NORTH_EAST,  SOUTH_EAST,  NORTH_WEST, SOUTH_WEST, NONE
	}

	public LetterTile(int x, int y, int row, int column, String startingTileType, String letter, boolean isActive, boolean isSpawnEnabled)
	{
		super();
		// Coordinates arrive in hundredths, so x = 250 becomes tileX 2.5; tileX and tileY are the
		// tile centre, since every setPosition call subtracts half the width and height.
		tileX = x/100.0f; tileY = y/100.0f; 
		this.row = row;
		this.column = column;
		this.active = isActive;
		blockSprite = new Sprite();
		glowSprite = new Sprite();
		blockSprite.setBounds(0, 0, tileSize/100f, tileSize/100f);
		blockSprite.setOriginCenter();
		// Square bounds of tileSize hundredths per side, so a tileSize of 100 gives a 1 by 1 unit
		// tile.
		setBounds(0, 0, tileSize/100f, tileSize/100f);
		tileType = startingTileType;
		// A null letter draws the next shuffled letter from BoardScreen.
		if(letter == null){
			this.blockLetter = BoardScreen.letters[BoardScreen.nextShuffleIndex()];
		}else{blockLetter = letter;}
		if(column==0&!isSpawnEnabled){ frozen = true; }
		initLight();
		initGreen();
		initHint();
		initBust();
		// Needs blockLetter and blockSprite set above, because it loads the letter texture into
		// blockSprite.
		setTileType(tileType, false);
		initGlow();
		initBurn();
		
		//initialize glow pulse value
		pulse = 0.3f;
		
		//sprite for showing directional arrows
		arrowSprite = new Sprite();
		
		setOriginCenter();
		
	}
	
	/**
	 * Unlike the other overlays, the bust runs on its own animTime advanced by delta, so each bust
	 * plays from the start set by setBustVisible rather than from the shared clock.
	 */
	private void updateBust(float delta)
	{
		if (bustVisible) {
			animTime += delta;
			TextureRegion frame = getBustFrame(animTime);
			bustSprite.setPosition(tileX - getWidth()/2 - 0.20f, tileY - getHeight()/2 - 0.35f);
			bustSprite.setRegion(frame);
		}
	}
	
	/**
	 * Slices the glow atlas region into 9 stacked 145 by 145 frames, frame i starting at y =
	 * i*145, at 0.1 s each. The sprite is 20 hundredths larger than the tile and shifted by 0.1,
	 * so it overhangs evenly by 0.1 on every side.
	 */
	private void initGlow(){
		Array<TextureRegion> glowKeyFrames = new Array<TextureRegion>();
		AtlasRegion glow = BoardScreen.fireGlowAtlas.findRegion("glow");
		for(int i = 0; i< 9; i++){
			glowKeyFrames.add(new TextureRegion(glow, 0, i*145, 145, 145));
		}
		glowAnimation = new Animation(.1f,glowKeyFrames);
		glowKeyFrames.clear();
		glowSprite.setBounds(0, 0, (BookwormGame.config.getTileSize()+20)/100f, (BookwormGame.config.getTileSize()+20)/100f);
		glowSprite.setPosition(tileX - getWidth()/2 - .1f, tileY - getHeight()/2 - .1f);
		glowSprite.setRegion(getGlowFrame(0));
	}
	
	/**
	 * Zeros every chance, so no later roll converts a tile until a setter raises one again.
	 */
	public static void resetChances(){
		fireChance = 0;
		greenChance = 0;
		goldChance= 0;
		sapphireChance= 0;
		diamondChance= 0;
		fireChanceB= 0;
		fireChanceC= 0;
	}
	
	public static void setDiamondChance(int diamondChance) {
		LetterTile.diamondChance = diamondChance;
	}
	
	public static void setFireChanceB(int fireChanceB) {
		LetterTile.fireChanceB = fireChanceB;
	}
	
	public static void setFireChanceC(int fireChanceC) {
		LetterTile.fireChanceC = fireChanceC;
	}

	public static void setFireChance(int fireChance) {
		LetterTile.fireChance = fireChance;
	}
	
	public static void setGoldChance(int goldChance) {
		LetterTile.goldChance = goldChance;
	}

	public static void setGreenChance(int greenChance) {
		LetterTile.greenChance = greenChance;
	}
	
	/**
	 * Compares with the previous frame's tileY: a still tile turns blinkOn off and a moving one
	 * turns it on, and each branch writes only when the flag differs.
	 */
	private void updateBlink(){
		if(prevY == tileY){
			if(!blinkOn){ return; }
			blinkOn = false;
		}else{
			if(!blinkOn){ blinkOn = true; }else{ return;}
		}
	}

	public static void setSapphireChance(int sapphireChance) {
		LetterTile.sapphireChance = sapphireChance;
	}
	
	/**
	 * The delta is not used for timing, because getBurnFrame reads the shared burnStateTime; the y
	 * offset uses getWidth, which equals the height for this square tile.
	 */
	private void updateBurn(float delta)
	{
		if (burnVisible) {
			burnSprite.setPosition(tileX - getWidth()/2 - 0.4f, tileY - getWidth()/2 - 0.24f);
			burnSprite.setRegion(getBurnFrame(delta));
		}
	}
	
	private void updateGlow(float delta)
	{
			if(isGlowVisible()){
				glowSprite.setPosition(tileX - getWidth()/2 - .1f, tileY - getHeight()/2 - .1f);
				glowSprite.setRegion(getGlowFrame(delta));
			}

	}
	
	/**
	 * Same as updateGlow, but adds the wobble offset so the glow follows the tile while it slides;
	 * updateLightOffset does the same for the light.
	 */
	private void updateGlowOffset(float delta, float x, float y){
		if(isGlowVisible()){
			glowSprite.setPosition(tileX - getWidth()/2 - .1f + x, tileY - getHeight()/2 - .1f + y);
			glowSprite.setRegion(getGlowFrame(delta));
		}
	}
	
	private void updateGreen(float delta)
	{
		if (greenVisible) {
			greenSprite.setPosition(tileX - getWidth()/2 - .1f, tileY - getHeight()/2 - .1f);
			greenSprite.setRegion(getGreenFrame(delta));
		}
	}
	  
	private void updateHint(float delta)
	{
		if (hintVisible) {
			hintSprite.setPosition(tileX - getWidth()/2, tileY - getHeight()/2);
			hintSprite.setRegion(getHintFrame(delta));
		}
	}
	
	private void updateLight(float delta)
	{
		if (lightVisible) {
			lightSprite.setPosition(tileX - getWidth()/2 - 0.2F, tileY - getHeight()/2 - 0.2F);
			lightSprite.setRegion(getLightFrame(delta));
		}
	}
	
	private void updateLightOffset(float delta, float x, float y)
	{
		if (lightVisible) {
			lightSprite.setPosition(tileX - getWidth()/2 - 0.2F + x, tileY - getHeight()/2 - 0.2F + y);
			lightSprite.setRegion(getLightFrame(delta));
		}
	}
	
	public LetterTile getLinkedTile(){
		return linkedTile;
	}
	
	/**
	 * The burn strip has 24 frames of 205 by 50 pixels at 0.005 s each. The sprite is 2.05 by 0.5
	 * units, the frame size in hundredths, placed 0.4 left of and 0.24 below the tile's lower-left
	 * corner.
	 */
	public void initBurn(){
		Array<TextureRegion> burnKeyFrames = new Array<TextureRegion>();
		AtlasRegion burnR = BoardScreen.burnAtlas.findRegion("burn_down");
		for(int i = 0; i < 24; i++){
			burnKeyFrames.add(new TextureRegion(burnR, 0, i*50, 205, 50));
		}
		burnAnimation = new Animation(.005f,burnKeyFrames);
		burnKeyFrames.clear();
		burnSprite = new Sprite();
		burnSprite.setBounds(0, 0, 2.05f, .5f);
		burnSprite.setPosition(tileX - getWidth()/2 - 0.4f, tileY - getWidth()/2 - 0.24f);
		burnSprite.setRegion(getBurnFrame(0));
	}

	/**
	 * Builds 9 frames of 145 pixels at 0.15 s, sized and placed like the glow so that both
	 * overhang by 0.1. All frames share the atlas texture, so setting the filter on each one sets
	 * it on that same texture.
	 */
	public void initGreen(){
		AtlasRegion greenR = BoardScreen.greenGlowAtlas.findRegion("green_glow");
		Array<TextureRegion> greenKeyFrames = new Array<TextureRegion>();
		for(int i = 0; i < 9; i++){
				greenKeyFrames.add(new TextureRegion(greenR, 0, i*145, 145, 145));
				greenKeyFrames.peek().getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			}
			greenAnimation = new Animation(.15f,greenKeyFrames);
			greenKeyFrames.clear();
			greenSprite = new Sprite();
			greenSprite.setBounds(0, 0, (BookwormGame.config.getTileSize()+20)/100f, (BookwormGame.config.getTileSize()+20)/100f);
			greenSprite.setPosition(tileX - getWidth()/2 - .1f, tileY - getHeight()/2 - .1f);
			greenSprite.setOriginCenter();
			greenSprite.setRegion(getGreenFrame(0));
		}
	
	/**
	 * Builds 10 frames of 125 pixels; the hint sprite is exactly tile sized and sits on the tile
	 * with no overhang.
	 */
	public void initHint(){
		AtlasRegion hintR = BoardScreen.hintGlowAtlas.findRegion("hint_glow");
		Array<TextureRegion> hintKeyFrames = new Array<TextureRegion>();
		for(int i = 0; i < 10; i++){
				hintKeyFrames.add(new TextureRegion(hintR, 0, i*125, 125, 125));
				hintKeyFrames.peek().getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			}
			hintAnimation = new Animation(.15f,hintKeyFrames);
			hintKeyFrames.clear();
			hintSprite = new Sprite();
			hintSprite.setBounds(0, 0, BookwormGame.config.getTileSize()/100f, BookwormGame.config.getTileSize()/100f);
			hintSprite.setPosition(tileX - getWidth()/2, tileY - getHeight()/2);
			hintSprite.setRegion(getHintFrame(0));
		}
	
	/**
	 * Builds 9 frames of 165 pixels; the sprite is 40 hundredths larger than the tile and shifted
	 * by 0.2, so it overhangs by 0.2 on each side.
	 */
	public void initLight(){
		AtlasRegion lightR = BoardScreen.lightGlowAtlas.findRegion("light_glow");
		Array<TextureRegion> lightKeyFrames = new Array<TextureRegion>();
		for(int i = 0; i < 9; i++){
				lightKeyFrames.add(new TextureRegion(lightR, 0, i*165, 165, 165));
				lightKeyFrames.peek().getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			}
			lightAnimation = new Animation(.15f,lightKeyFrames);
			lightKeyFrames.clear();
			lightSprite = new Sprite();
			lightSprite.setBounds(0, 0, (BookwormGame.config.getTileSize()+40)/100f, (BookwormGame.config.getTileSize()+40)/100f);
			lightSprite.setPosition(tileX - getWidth()/2 - 0.2F, tileY - getHeight()/2 - 0.2F);
			lightSprite.setRegion(getLightFrame(0));
			lightSprite.setOriginCenter();
		}
	/**
	 * Builds 13 frames of 150 pixels at 0.06 s, drawn 1.2 units square; one pass lasts 13 × 0.06 =
	 * 0.78 s before the looping lookup starts over.
	 */
	public void initBust(){
		AtlasRegion bustR = BoardScreen.smokeAtlas.findRegion("bust");
		Array<TextureRegion> bustKeyFrames = new Array<TextureRegion>();
		for(int i = 0; i < 13; i++){
			bustKeyFrames.add(new TextureRegion(bustR, 0, i*150, 150, 150));
			bustKeyFrames.peek().getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		}
		bustAnimation = new Animation(.06f,bustKeyFrames);
		bustKeyFrames.clear();
		bustSprite = new Sprite();
		bustSprite.setBounds(0, 0, 1.2f, 1.2f);
		bustSprite.setPosition(tileX - getWidth()/2 - 0.2F, tileY - getHeight()/2 - 0.35f);
		bustSprite.setRegion(getBustFrame(0));
	}
	
	public boolean isArrowVisible() {
		return arrowVisible;
	}
	
	public boolean isBurnVisible() {
		return burnVisible;
	}
	
	public boolean isGlowVisible() {
		return glowVisible;
	}
	
	public boolean isGreenVisible() {
		return greenVisible;
	}
	
	public boolean isHintVisible() {
		return hintVisible;
	}
	
	public boolean isLightVisible() {
		return lightVisible;
	}

	public boolean isSliding() {
		return sliding;
	}
	
	public boolean isBustVisible() {
		return bustVisible;
	}
		
	/**
	 * Makes the next handleTouch call do nothing except clear this flag.
	 */
	public void setSkipNext() {
		skipNext = true;
	}
	
	public void armStep(){
		stepState = 1;
	}

	public void resetStepCount() {
		stepCount = 0;
	}
	
	/**
	 * Does nothing on an inactive tile. Otherwise it frees any previous arrow, then picks the file
	 * suffix and an offset in hundredths from the centre: NORTH with (-25, -87) puts the 0.5 unit
	 * arrow at tileX - 0.25, tileY - 0.87. NONE hides the arrow and returns without loading a
	 * texture.
	 */
	public void setArrow(Direction direction){
		if(this.active){
			if(arrowTexture!=null){
				arrowTexture.dispose();
				arrowTexture = null;
			}
			arrowVisible = true;
			String dir = "";
			switch(direction){
			case NORTH: dir = "n"; arrowOffsetX = -25; arrowOffsetY = -87; break;
			case SOUTH: dir = "s"; arrowOffsetX = -25; arrowOffsetY = 43; break;
			case NORTH_EAST: dir = "ne"; arrowOffsetX = -87; arrowOffsetY = -53; break;
			case NORTH_WEST: dir = "nw"; arrowOffsetX = 38; arrowOffsetY = -53; break;
			case SOUTH_EAST: dir = "se"; arrowOffsetX = -87; arrowOffsetY = 5; break;
			case SOUTH_WEST: dir = "sw"; arrowOffsetX = 38; arrowOffsetY = 5; break;
			default: arrowVisible = false; return;
			}
			// Loaded with mipmaps enabled; this tile owns the texture and frees it in the next
			// setArrow or in resetTile.
			arrowTexture = new Texture(Gdx.files.internal("images//arrows//arrow_" + dir + ".png"), true);
			arrowTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			arrowSprite.setRegion(arrowTexture);
			arrowSprite.setBounds(0, 0, 0.5f, 0.5f);
				arrowSprite.setPosition(tileX + arrowOffsetX/100, tileY + arrowOffsetY/100);
		}
	}
	
	/**
	 * Turning the burn on snaps its sprite to the tile and its first frame, so it is not left at
	 * an old position; turning it off only clears the flag.
	 */
	public void setBurnVisible(boolean val) {
		if(val){
			burnSprite.setPosition(tileX - getWidth()/2 - .4f, tileY - getWidth()/2 - .24f);
			burnSprite.setRegion(getBurnFrame(0));
		}
		burnVisible = val;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setTileX(float tileX) {
		this.tileX = tileX;
	}

	public void setTileY(float tileY) {
		this.tileY = tileY;
	}
	
	/**
	 * Records the source even when the glow is switched off, so passing false with null also
	 * clears it.
	 */
	public void setGlowWithSource(boolean val,  LetterTile source){
		this.sourceTile = source;
		if(val){
			glowSprite.setRegion(getGlowFrame(0));
			glowSprite.setPosition(tileX - getWidth()/2 - .1f, tileY - getHeight()/2 - .1f);
		}
		glowVisible = val;
	}
	
	/**
	 * Draws one dice from 1 to 100 and tests it against each chance in turn: with fireChance 30,
	 * dice 1 to 29 hit, which is 29 of 100 outcomes. A later hit overwrites an earlier one, so
	 * diamond wins over gold if both hit. Every chance is zeroed afterwards, hit or not.
	 */
	public void rollSpread(){
		int dice = random.nextInt(100) + 1;
		if(dice<fireChance){
			setTileType("tile_fire", false);
		}
		setFireChance(0);
		if(dice<greenChance){ setTileType("tile_green", false); }
		setGreenChance(0);
		if(dice<goldChance){ setTileType("tile_gold",  false); }
		setGoldChance(0);
		if(dice<sapphireChance){  setTileType("tile_sapphire",  false); }
		setSapphireChance(0);
		if(dice<diamondChance){ setTileType("tile_diamond",  false); }
		setDiamondChance(0);
	}
	
	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	/**
	 * Same single-chance test as rollSpread, for fireChanceB only; rollFireC does the same with
	 * fireChanceC.
	 */
	public void rollFireB(){
		int dice = random.nextInt(100) + 1;
		if(dice<fireChanceB){
			setTileType("tile_fire", false);
		}
		setFireChanceB(0);
		
	}
	
	public void rollFireC(){
		int dice = random.nextInt(100) + 1;
		if(dice<fireChanceC){
			setTileType("tile_fire", false);
		}
		setFireChanceC(0);
		
	}
	
	public void setGreenVisible(boolean val) {
		if(val){
			greenSprite.setPosition(tileX - getWidth()/2 - .1f, tileY - getHeight()/2 - .1f);
			greenSprite.setRegion(getGreenFrame(0));
		}
		greenVisible = val;
	}

	/**
	 * Resolves the pendingCheck left by updateTile, so it has an effect only after updateTile
	 * handled a glowing tile. A clear-ready glowing non-fire tile becomes burnt only if
	 * BoardScreen reports its cell burnable, and loses landed; a glowing non-fire tile that is not
	 * yet ready is marked landed.
	 */
	public void checkMatch() {
		if(pendingCheck){
			if(clearReady){
				//glowing tile in a burnable position, but not the fire tile itself
				if (isGlowVisible() && this.tileType!="tile_fire"&& BoardScreen.isBurnable(getRow(), getColumn())){
					burnt = true;
				}
				landed = false;
			}else{
				if(this.isGlowVisible()&& this.tileType!="tile_fire"){ landed = true; }
			}
			pendingCheck = false;
		}
	}

	/**
	 * The fire case must run first because it still needs the row and column to unlock the cell to
	 * its left, column - 1. Afterwards the sprites, animations and random are null and tileType is
	 * null; updateTile switches on tileType, and a switch on a null String throws, so a reset tile
	 * must not be updated.
	 */
	public void resetTile() {
		if(this.tileType=="tile_fire"){
			BoardScreen.unlockTiles(getRow(), getColumn()-1);
		}
		tileType = null;
		blockLetter = null;
		pulse = 0;
		 tileX = 0; tileY = 0;
		prevY = 0;
		arrowOffsetX = 0; arrowOffsetY = 0; animTime = 0;
		stepState = 0;row = 0; column = 0;
		speed = 0; slideX = 0; slideY = 0;
		stepCount = 0; tileIndex = 0; tileSize = 0;
		
		if(tileTexture!= null){
			tileTexture.dispose();
		}
		if(blockTexture!= null){
			blockTexture.dispose();
			blockTexture = null;
		}
		if(arrowTexture!= null){
			arrowTexture.dispose();
			arrowTexture = null;
		}
		
		random = null;
		burnAnimation = null;
		lightAnimation = null;
		greenAnimation = null;
		hintAnimation = null;
		bustAnimation = null;
		glowAnimation = null;
		fireAnimation = null;
		burnSprite = null;
		lightSprite = null;
		greenSprite = null;
		hintSprite = null;
		bustSprite = null;
		glowSprite = null;
		arrowSprite = null;
		blockSprite = null;
		
		skipNext = false;  hintVisible = false; bustVisible = false; sliding = false; lightVisible = false;
		burnVisible = false; greenVisible = false; arrowVisible = false; expanding = false; retracting = false; shrinking = false; reverting = false; glowVisible = false;
		active = false; burnt = false; touched = false; spawnEnabled = false; frozen = false; blinkOn = false; lightVariant = false; hovering = false; clearReady = false; landed = false;
		
		if(this.sourceTile!= null){
		sourceTile = null;
		}
		if(this.linkedTile!= null){
		linkedTile = null;
		}
		pendingCheck = false;
	}

	public void setIndex(int index) {
		tileIndex = index;
	}
	
    /**
     * The hash is the board index from setIndex; it is 0 until set and again after resetTile.
     */
    public int hashCode() {
        return tileIndex;
    }

	/**
	 * A pending skipNext swallows this call and is cleared. Otherwise a release clears touched,
	 * letting updateTile handle this glowing tile again, and armOnPress arms the step that
	 * updateTile counts.
	 */
	public void handleTouch(boolean pressed, boolean armOnPress) {
		if(!skipNext){
			if(!pressed){ touched = false; } //unpressed
			if(armOnPress){ armStep(); } //just pressed
		}else{ skipNext = false; }
		
	}

	public void setLightVisible(boolean val) {
		if(val){
			lightSprite.setPosition(tileX - getWidth()/2 - 0.2F, tileY - getHeight()/2 - 0.2F);
		lightSprite.setRegion(getLightFrame(0));
		}
		lightVisible = val;
	}
	
	/**
	 * Picks the new letter at once, but swaps the texture inside Gdx.app.postRunnable, which runs
	 * on the rendering thread where GL textures are created and freed. The runnable disposes
	 * blockTexture without a null check, so a block texture from setTileType must exist.
	 */
	public void refreshBlockTexture(){
		blockLetter= BoardScreen.letters[BoardScreen.nextShuffleIndex()];
		Gdx.app.postRunnable(new Runnable(){
	        @Override
	        public void run() {
	        	blockTexture.dispose();
		    	blockTexture = null;
		    	LetterTile.this.blockTexture = new Texture(Gdx.files.internal("images//letters//BLOCK_"+LetterTile.this.blockLetter+".png"), true);
		    	LetterTile.this.blockTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			// Uses tileX and tileY directly as the corner; the next updateTile recentres the block
			// sprite.
			blockSprite.setBounds(tileX, tileY, BookwormGame.config.getTileSize()/100f, BookwormGame.config.getTileSize()/100f);
			blockSprite.setRegion(blockTexture);
	        }
		});
	}
	
	/**
	 * The time argument is ignored and every tile loops on burnStateTime; the fire, glow and hint
	 * getters likewise ignore it and read stateTime.
	 */
	public TextureRegion getBurnFrame(float time) {
		return (TextureRegion) burnAnimation.getKeyFrame(burnStateTime, true);
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}
	
	public TextureRegion getFireFrame(float time) {
		return (TextureRegion) fireAnimation.getKeyFrame(stateTime, true);
	}


	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public float getTileX() {
		return tileX;
	}

	/**
	 * Restarts the bust at animTime 0 so it plays from its first frame; only updateBust advances
	 * animTime, and only while the bust is visible.
	 */
	public void setBustVisible(boolean val) {
		if(val){
			animTime = 0;
			bustSprite.setPosition(tileX - getWidth()/2 - 0.2F, tileY - getHeight()/2 - 0.35F);
			bustSprite.setRegion(getBustFrame(0));
		}
		bustVisible = val;
	}

	public float getTileY() {
		return tileY;
	}

	public void setLinkedTile(LetterTile linkedTile) {
		this.linkedTile = linkedTile;
	}

	public TextureRegion getGlowFrame(float time) {
		return (TextureRegion) glowAnimation.getKeyFrame(stateTime, true);
	}

	/**
	 * Hides light and green, picks the letter file (the _WHITE one for the light version), frees
	 * both old textures and loads new ones. Fire builds 16 frames of 125 pixels at 0.11 s and sets
	 * no background, leaving updateTile to supply the region. Ash picks one of two images and the
	 * gray letter; any other type loads images/<type>/tile or tile_light/BLOCK.png.
	 */
	public void setTileType(String tileType, boolean lightVersion) {
		this.lightVariant = lightVersion;
		setLightVisible(false);
		setGreenVisible(false);
		FileHandle tileFile, letterFile;
		letterFile = lightVersion?
				Gdx.files.internal("images//letters//BLOCK_" + blockLetter + "_WHITE.png"): 
					Gdx.files.internal("images//letters//BLOCK_" + blockLetter + ".png");
			String lightSuffix = lightVersion?"_light":"";

			if(tileTexture!= null){
			tileTexture.dispose();
				tileTexture = null;
			}
				
			if(blockTexture!= null){
				blockTexture.dispose();
					blockTexture = null;
				}
				
			switch(tileType) 
			{ 
			    case "tile_fire": 
			    	Array<TextureRegion> fireKeyFrames = new Array<TextureRegion>();
			    	AtlasRegion fireRegion = lightVersion? BoardScreen.fireLightAtlas.findRegion("fire"): BoardScreen.fireAtlas.findRegion("fire");
			    	for(int i = 0; i < 16; i++){
			    		fireKeyFrames.add(new TextureRegion(fireRegion, 0, i*125, 125, 125));
			    		fireKeyFrames.peek().getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			    	}
			    	fireAnimation = new Animation(.11f, fireKeyFrames);
			    	fireKeyFrames.clear();
			        break; 
			    case "tile_ash": 
			    	// this.tileType still holds the previous type here, so a gold, sapphire or
			    	// diamond tile turns into the second ash image.
			    	FileHandle ashFile = this.tileType == "tile_gold" || this.tileType == "tile_sapphire" || this.tileType == "tile_diamond"?
							Gdx.files.internal("images//BLOCK_ASH_2" + ".png"):
								Gdx.files.internal("images//BLOCK_ASH" + ".png");
			    	tileTexture = new Texture(ashFile, true);
				tileTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			        setRegion(tileTexture);
			        letterFile = Gdx.files.internal("images//letters//BLOCK_" + blockLetter + "_GRAY.png");
				break; 
			    default:
			    	tileFile = Gdx.files.internal("images//" + tileType + "//tile" + lightSuffix + "//BLOCK.png");
			    	tileTexture = new Texture(tileFile, true);
					tileTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			        setRegion(tileTexture);
			} 
			blockTexture = new Texture(letterFile, true);
			blockTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			blockSprite.setRegion(blockTexture);
			// A white tint gives full colour for the light version; the other path leaves the
			// block sprite's colour unchanged.
			if(lightVersion){blockSprite.setColor(new Color(1, 1, 1, 1));}
			// Assigned last because the ash branch reads the previous type.
			this.tileType = tileType;
	}

	public int getStepCount() {
		return stepCount;
	}

	/**
	 * Starts the wobble at offset (-5, -3) in hundredths of a unit with step speed, beginning in the
	 * expanding phase.
	 */
	public void startSlide(int speed) {
		setSpeed(speed);
		slideX = -5; slideY = -3;
			expanding = true;  retracting = false;  shrinking = false;  reverting = false;
			sliding = true;
	}

	public LetterTile getSourceTile() {
		return sourceTile;
	}

	/**
	 * Puts the offset back to the startSlide values and clears every phase, so a later startSlide
	 * runs the same loop again.
	 */
	public void stopSlide() {
		sliding = false;
		slideX = -5; slideY = -3;
			expanding = false;  retracting = false;  shrinking = false;  reverting = false;
	}
	
	/**
	 * Reads the shared stateTime and sets the filter again on the frame's texture on every call;
	 * getLightFrame does the same.
	 */
	public TextureRegion getGreenFrame(float time) {
		TextureRegion toReturn = (TextureRegion) greenAnimation.getKeyFrame(stateTime, true);
		toReturn.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		return toReturn;
	}


	/**
	 * Runs once per frame. Position and overlay updates happen for every tile, while step counting
	 * and the fire and light logic run only while the tile is active.
	 */
	public void updateTile(float delta) {
		switch(tileType) 
		{ 
		    case "tile_fire": 
		    	setRegion(getFireFrame(delta));
				break; 
		    default: 
		} 
			// The offset is applied first and then advanced. With speed 1 from (-5, -3), expanding
			// adds (1, 1) until slideY reaches 1 at (-1, 1); retracting then reaches (1, -1),
			// shrinking (0, -1) and reverting (-1, 0). After that the offset cycles (0, 1), (1,
			// 0), (0, -1), (-1, 0), a diamond of radius speed around the centre.
			if(sliding){
				float tileXSlide = slideX/100f, tileYSlide = slideY/100f;
				float newPosX = tileX - getWidth()/2 + tileXSlide, newPosY = tileY - getHeight()/2 + tileYSlide;
				setPosition(newPosX,newPosY);
				blockSprite.setPosition(newPosX,newPosY);
				updateGlowOffset(delta, tileXSlide, tileYSlide);
				updateLightOffset(delta, tileXSlide, tileYSlide);
				if(expanding){
						slideX+=speed; slideY+=speed;
					if(slideY >= speed){ slideY = speed; 
						expanding = false;  retracting = true; }
				}else if (retracting){
						slideX+=speed; slideY-=speed; 
					if(slideX >= speed){ slideX = speed; 
						retracting = false; shrinking = true; }
				}else if (shrinking){
						slideX-=speed; slideY-=speed; 
					if(slideY <= -speed){ slideY = -speed; 
						shrinking = false; reverting = true; }
				}else if(reverting){
						slideX-=speed; slideY+=speed;
					if(slideX <= -speed){ slideX = -speed; 
						reverting = false; expanding = true; }
				}
			}else{
				// When not sliding, the tile and block sit exactly centred on tileX, tileY, and
				// the glow and light use their plain offsets.
				setPosition(tileX - getWidth()/2, tileY - getHeight()/2);
				blockSprite.setPosition(tileX - getWidth()/2, tileY - getHeight()/2);
				updateGlow(delta);
				updateLight(delta);
			}
			updateGreen(delta);
			updateHint(delta);
			updateBurn(delta);
			updateBust(delta);

			if (active){ 
				//blink flag is on while the tile moves vertically
				updateBlink();
				
				// Counting happens only while BoardScreen reports the board clear; on any frame
				// where it is not clear, touched is cleared so the tile can count in a later clear
				// period.
				if(!BoardScreen.isClear()){
					//board not clear: reset the touch flag
					if (touched){touched = false;}
				}else{
					//board clear: count a step for an untouched glowing tile
					if (!touched && this.isGlowVisible()){
						// stepState is 1 only after armStep; without it, the tile still sets
						// pendingCheck and touched, so checkMatch runs but no step is counted.
						if (stepState == 1){
							stepCount++;
							//if sliding, speed up the slide
							if(sliding){ speed = stepCount+1; }
							//stepped for required amount of rounds
							if (tileType == "tile"){
								if (stepCount >= 1){
									clearReady = true;
								}
							}else if (tileType == "tile_green"){
								if (stepCount >= 2){
									clearReady = true;
								}
							}else if (tileType == "tile_gold"){
								if (stepCount >= 3){
									clearReady = true;
								}
							}else if (tileType == "tile_sapphire"){
								if (stepCount >= 4){
									clearReady = true;
								}
							}else if (tileType == "tile_diamond"){
								if (stepCount >= 5){
									clearReady = true;
								}
							}
							stepState = 0;
						}
						// Set for every glowing tile handled here, counted or not; touched keeps
						// this from repeating until the board stops being clear or the tile is
						// released.
						pendingCheck = true;
						touched = true;
					}
				}
				
				//fire tile glows while it stands still
				  if(tileType == "tile_fire"){
					  // When a fire tile has stopped and is not yet glowing, it removes done
					  // tiles, refills columns, lights itself with no source and activates the
					  // tile at column - 1. Its own glow prevents a repeat until it moves again.
					  if(prevY == tileY){
						  if(!glowVisible){
							  pulse = 0.3f;
							  BoardScreen.removeDoneTiles();
							  BoardScreen.refillColumns();
							  this.setGlowWithSource(true, null);
							  BoardScreen.activateTile(this.getRow(), this.getColumn()-1, this);
						  }
					  }else{
						  // Once the fire tile moves again, it drops its glow, and a slide is
						  // stopped except in column 0.
						  if(glowVisible){
							  this.setGlowWithSource(false, null);
						  } if(this.isSliding() && this.column!=0){
							  this.stopSlide();
						  }
					  }
				  }else{
					  // A stationary gold, sapphire or diamond tile shows the light overlay and a
					  // green tile shows the green one; setTileType hides both on a type change.
					  if(prevY == tileY){
						  if(tileType == "tile_diamond" || tileType == "tile_sapphire" || tileType == "tile_gold"){
							  if(!lightVisible)
							  setLightVisible(true);
						  } if(tileType == "tile_green"){
							  if(!greenVisible)
							  setGreenVisible(true);
						  }
					  }
				  }
				  // Must stay at the end, since updateBlink and the rest checks above compare
				  // against the previous frame's tileY.
				  prevY = tileY;
				  
				  
			}
	}
	
	public Sprite getGreenSprite() {
		return greenSprite;
	}
	
	/**
	 * Returns the letter, so printing a tile shows it; it is null after resetTile.
	 */
	public String toString()
	{
		return blockLetter;
	}

	public TextureRegion getHintFrame(float time) {
		return (TextureRegion) hintAnimation.getKeyFrame(stateTime, true);
	}

	public Sprite getBlockSprite() {
		return blockSprite;
	}

	public TextureRegion getLightFrame(float time) {
		TextureRegion toReturn = (TextureRegion) lightAnimation.getKeyFrame(stateTime, true);
		toReturn.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter); 
		return toReturn;
	}

	public Sprite getLightSprite() {
		return lightSprite;
	}

	public int getColumn() {
		return column;
	}

	/**
	 * The only frame getter that uses its argument, which is the tile's own animTime.
	 */
	public TextureRegion getBustFrame(float time) {
		TextureRegion toReturn = (TextureRegion) bustAnimation.getKeyFrame(time, true);
		toReturn.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter); 
		return toReturn;
	}
}
