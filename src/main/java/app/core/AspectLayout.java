package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import app.BookwormGame;

/**
 * Layout values and assets chosen by the screen's aspect ratio.
 */
public class AspectLayout {

	private String bustImagePath;
	private String bustImageGrayPath;
	private String pressImagePath;
	private String submitImagePath;
	private String submitGrayPath;
	private Bounds frameBounds;
	private Texture bustTexture;
	private float hammerX;
	private int tileSize;
	private int floorOffset;
	
	private int wordPadBottom;
	private int padBottom;
	private float hammerY;
	
	private int floorY;
	private int height;
	
	private int boardY;
	private int boardX;
	
	private  int selectedScorePadBottom;
	private  int levelPadBottom;
	
	private float scrambleY;
	private float scrambleX;
	
	private int wordPadLeft;
	private int padLeft;
	
	private int scorePadTop;
	private int levelPadRight;
	private int levelCenterX;
	private int selectedScorePadRight;
	
	private float bottomY;
	private float xOffset;
	
	private int panelOffset;
	
	private float scoreFontScale;
	private boolean showFrame;
	private float selectedWordFontScale;
	private float wordFontScale;
	private float  fontScale;
	
	private float selectedScoreFontScale;
	private float levelFontScale;
	
	private float  rightRectY;

	private boolean hasLeftRect;
	private boolean hasRightRect;
	
	/**
	 * Picks one of six fixed layouts by testing ratio against 3/4, 2/3, 5/8, 3/5 and 9/16 in that
	 * order. The first threshold that ratio meets or exceeds wins. Anything below 9/16, including
	 * NaN, falls to the last branch. A Texture is created here, so construction must run where Gdx
	 * graphics is available.
	 */
	public AspectLayout(double ratio) {
		
		if (ratio >= 3.0 / 4.0) {
			// Every branch also writes the static BookwormGame.layoutSuffix, so building another
			// AspectLayout changes it for the whole game.
			BookwormGame.layoutSuffix = "_A";

			System.out.println("YOUR RATIO IS 3:4");
			
			height = 960;
			// The integer division runs before the float conversion: (1280 - 960) / 2 = 160, so
			// xOffset is -1.6.
			xOffset =  0f - Float.valueOf((1280 - height)/2)/100f;
			boardX = 17;
			floorY = 169;
			scorePadTop = 67;
			tileSize = 116;
			floorOffset = 58;
			
			scrambleY = 1.04f;
			scrambleX = 3.15f;
			hammerY = 1.03f;
			hammerX = 5.67f;
			// The float cast keeps the fraction: (960 - 165) / 100 = 7.95.
			bottomY = (float)(height - 165)/100;
			
			scoreFontScale = 0.73f;
			showFrame = false;
			hasLeftRect = true;
			hasRightRect = true;


			// bottom paddings .
			wordPadBottom = height - 167;
			padBottom = height - 167;
		
			//font scales
			wordFontScale = 0.53f;
			fontScale = 0.38f;
			
			selectedWordFontScale = 0.7f;
			selectedScoreFontScale = 0.42f;
			selectedScorePadBottom = 70;
			levelPadBottom = 67;
		
			levelFontScale = 0.46f;
			
			levelCenterX = 125;
			levelPadRight = 470;
			
			wordPadLeft = 470;
			padLeft = 480;
			selectedScorePadRight = 460;
			panelOffset = 60;
			
			rightRectY = 7.84f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE3isto4.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE3isto4_GRAY.png";
			// The true flag requests mipmaps. This branch and the two narrowest use fixed Linear
			// filtering, while the middle three take the game-wide filters.
			bustTexture = new Texture(Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
			submitImagePath = "images//submit3isto4.png";
			submitGrayPath = "images//submit3isto4_GRAY.png";
			pressImagePath = "images//press-buttons//submit3isto4-press.png";
			
			// The first three branches pass identical Bounds values.
			frameBounds = new Bounds(0.7f , 0.12f,  5.8f, 0.72f);

			
		} else if (ratio >= 2.0 / 3.0) {
			BookwormGame.layoutSuffix = "_B";

			System.out.println("YOUR RATIO IS 2:3");
	
			height = 1080;
			
			// (1280 - 1080) / 2 = 100, so xOffset is -1.0.
			xOffset =  0f - Float.valueOf((1280 -height)/2)/100f;
			boardX = 17;
			floorY = 264;
			scrambleY = 1.99f;
			scrambleX = 3.15f;
			hammerY = 1.98f;
			hammerX = 5.67f;
			bottomY = (float)(height - 183)/100;
			
			scorePadTop = 83;
			scoreFontScale = 0.73f;
			tileSize = 116;
		    
			floorOffset = 58;	
		
			// bottom paddings .
			wordPadBottom = height - 191;
			padBottom = height - 191;
		
			wordFontScale = 0.53f;
			fontScale = 0.38f;
			selectedWordFontScale = 0.53f;
			selectedScorePadBottom = 101;
			levelPadBottom = 108;
			showFrame = true;
			
			selectedScoreFontScale = 0.43f;
			levelFontScale = 0.65f;
			
			levelCenterX = 360;
			levelPadRight = 0;
			wordPadLeft = 470;
			padLeft = 480;
			selectedScorePadRight = 0;
			hasLeftRect = false;
			hasRightRect = true;
			
			panelOffset = 60;
			
			
			rightRectY= 8.8f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE2isto3.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE2isto3_GRAY.png";
			
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			
			submitImagePath = "images//submit2isto3.png";
			submitGrayPath = "images//submit2isto3_GRAY.png";
			
			pressImagePath = "images//press-buttons//submit2isto3-press.png";
			
			frameBounds = new Bounds(0.7f , 0.12f,  5.8f, 0.72f);

			
		} else if (ratio >=5/8.0) {
			BookwormGame.layoutSuffix = "_C";

			System.out.println("YOUR RATIO IS 5:8");
		
			height = 1152;
			floorOffset = 58;
	
			// (1280 - 1152) / 2 = 64, so xOffset is -0.64.
			xOffset =  0f - Float.valueOf((1280 -height)/2)/100f;
			
			tileSize = 116;
			boardX = 17;
		    
			floorY = 282;
			scorePadTop = 83;

			scrambleY  = 2.18f;
			scrambleX  = 3.15f;
			hammerY  = 2.16f;
			hammerX    = 5.67f;
			
			bottomY = (float)(height - 177)/100;
			scoreFontScale = 0.75f;
			
			// bottom paddings .
			wordPadBottom = height - 205;
			padBottom = height - 205;
			fontScale = 0.37f;
			wordFontScale = 0.52f;
			selectedScorePadBottom = 102;
			levelPadBottom = 111;
			
			showFrame = true;
			selectedWordFontScale =  0.65f ;
					
			selectedScoreFontScale = 0.47f;
			levelFontScale = 0.74f;
			
			levelCenterX = 360;
			levelPadRight = 0;
			wordPadLeft = 0;
			padLeft = 230;
			
			selectedScorePadRight = 0;
			panelOffset = 60;
			
			hasLeftRect = false;
			hasRightRect = false;
		
			rightRectY= 0f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE5isto8.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE5isto8_GRAY.png";
			
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			
			submitImagePath = "images//submit5isto8.png";
			submitGrayPath = "images//submit5isto8_GRAY.png";
			
			
			pressImagePath = "images//press-buttons//submit5isto8-press.png";
			
			frameBounds = new Bounds(0.7f , 0.12f,  5.8f, 0.72f);

			
		} else if (ratio >= 3.0/ 5.0) {
			BookwormGame.layoutSuffix = "_D";

			System.out.println("YOUR RATIO IS 3:5");
		
			height = 1200;
			floorOffset = 62;
		
			// (1280 - 1200) / 2 = 40, so xOffset is -0.4.
			xOffset =  0f - Float.valueOf((1280 -height)/2)/100f;
			
			tileSize = 125;
			boardX = -1;
			floorY = 288;
			scorePadTop = 79;

			scrambleY = 2.24f;
			scrambleX = 3.14f;
			hammerY = 2.23f;
			hammerX   = 5.85f;
			
			bottomY = (float)(height - 177)/100;
			scoreFontScale = 0.75f;
		
			// bottom paddings .
			wordPadBottom = height - 201;
			padBottom = height - 201;
			wordFontScale = 0.52f;
			fontScale = 0.37f;
			
			selectedScorePadBottom = 110;
			
			levelPadBottom = 118;
			
            showFrame = true;
            selectedWordFontScale = 0.65f;
            
			selectedScoreFontScale = 0.47f;
			levelFontScale = 0.74f;
		
			levelCenterX = 360;
			levelPadRight =  0;
			wordPadLeft = 0;
			padLeft = 230;
	
			selectedScorePadRight = 0;
			panelOffset = 60;
			
			hasLeftRect = false;
			hasRightRect = false;
		
			rightRectY= 0f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE3isto5.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE3isto5_GRAY.png";
			
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			
			submitImagePath = "images//submit3isto5.png";
			submitGrayPath = "images//submit3isto5_GRAY.png";
			
			
			pressImagePath = "images//press-buttons//submit3isto5-press.png";
			
			frameBounds = new Bounds(0.47f , 0.17f,  6.25f, 0.74f);

			
		} else if (ratio >= (9f / 16f)) {
			BookwormGame.layoutSuffix = "_E";

			System.out.println("YOUR RATIO IS 9 is to 16: " + ratio);
			
			height = 1280;
			// Height equals the 1280 base, so there is no horizontal shift.
			xOffset = 0f;
			boardX = -1;

			scorePadTop = 96;
			floorY = 321;
			tileSize = 125;
			floorOffset = 62;
			
			scrambleY = 2.56f;
			scrambleX = 3.14f;
			hammerY = 2.55f;
			hammerX = 5.85f;
			bottomY = (float)(height - 210)/100;
			
			scoreFontScale = 0.88f;
			showFrame = true;
			selectedWordFontScale = 0.72f;

			// bottom paddings .
			wordPadBottom = height - 239;
			padBottom = height - 239;
		
			//font scales
			wordFontScale = 0.6f;
			fontScale = 0.39f;
			selectedScorePadBottom = 126;
			levelPadBottom = 135;
	
			selectedScoreFontScale = 0.5f;
			levelFontScale = 0.8f;
		
			levelCenterX = 360;
			levelPadRight =  0;
			wordPadLeft = 0;
			padLeft = 230;
			selectedScorePadRight = 0;
			
			panelOffset = 60;
			hasLeftRect = false;
			hasRightRect = false;
			
			rightRectY= 0f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE9isto16.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE9isto16_GRAY.png";
			
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);			
							
			submitImagePath = "images//submit9isto16.png";
			submitGrayPath = "images//submit9isto16_GRAY.png";
				
			pressImagePath = "images//press-buttons//submit9isto16-press.png";
				
			frameBounds = new Bounds(0.47f , 0.17f,  6.26f, 0.81f);

		} else  {
			// Reached for every ratio below 9/16.
			BookwormGame.layoutSuffix = "_F";

			System.out.println("YOUR RATIO IS 9 is to 18: " + ratio);
		
			height = 1440;
			// The shared formula would give +0.8 for height 1440, but the offset is pinned to 0
			// here.
			xOffset = 0f;
			boardX = -1;
			scorePadTop = 136;
			floorY = 404;
			tileSize = 125;

			floorOffset = 62;
			scrambleY = 3.38f;
			scrambleX = 3.14f;
			hammerY =  3.38f;
			hammerX = 5.85f;
			bottomY = (float)(height - 253)/100;
			
			scoreFontScale = 0.88f;
			showFrame = true;
			selectedWordFontScale = 0.72f;
			// bottom paddings .
			wordPadBottom = height - 283;
			// This is the only branch where the two bottom paddings differ: 1157 and 1160.
			padBottom = height - 280;
			//font scales
			wordFontScale = 0.6f;
			fontScale  = 0.43f;
			
			
			selectedScorePadBottom = 208;
			levelPadBottom = 217;
					
			selectedScoreFontScale = 0.5f;
			levelFontScale = 0.8f;
		
			levelCenterX = 360;
			levelPadRight = 0;
			wordPadLeft = 0;
			padLeft = 230;
	
			selectedScorePadRight = 0;
			
			panelOffset = 67;
			hasLeftRect = false;
			hasRightRect = false;
			
			rightRectY= 0f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE9isto18.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE9isto18_GRAY.png";
					
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
			
			submitImagePath = "images//submit9isto18.png";
			submitGrayPath = "images//submit9isto18_GRAY.png";
			
	
			pressImagePath = "images//press-buttons//submit9isto18-press.png";
			
			frameBounds = new Bounds(0.47f , 0.99f,  6.26f, 0.81f);

		}
		
		   // Computed once after the branch, so it always matches the chosen tileSize. For 3:4,
		   // 169 + 116 * 6 = 865. For 9:16, 321 + 125 * 6 = 1071.
		   boardY = floorY + tileSize  * 6;
		
	}

	/**
	 * @return the scrambleX
	 */
	public float getScrambleX() {
		return scrambleX;
	}
	/**
	 * @return the scrambleY
	 */
	public float getScrambleY() {
		return scrambleY;
	}
	/**
	 * @return the pressImagePath
	 */
	public String getFramePressTexture() {
		return pressImagePath;
	}
	/**
	 * @return the frameBounds
	 */
	public Bounds getFrameBounds() {
		return frameBounds;
	}
	/**
	 * @return the submitGrayPath
	 */
	public String getGrayButtonTexture() {
		return submitGrayPath;
	}
	/**
	 * @return the submitImagePath
	 */
	public String getFrameTexture() {
		return submitImagePath;
	}
	/**
	 * @return the panelOffset
	 */
	public int getPanelOffset() {
		return panelOffset;
	}
	/**
	 * @return the selectedScoreFontScale
	 */
	public float getSelectedScoreFontScale() {
		return selectedScoreFontScale;
	}
	/**
	 * @return the selectedScorePadBottom
	 */
	public float getSelectedScorePadBottom() {
		// Widens the int field to float.
		return selectedScorePadBottom;
	}
	/**
	 * @return the selectedScorePadRight
	 */
	public int getSelectedScorePadRight() {
		return selectedScorePadRight;
	}
	/**
	 * @return the selectedWordFontScale
	 */
	public float getSelectedWordFontScale() {
		return selectedWordFontScale;
	}
	/**
	 * @return the hasLeftRect
	 */
	public boolean hasLeftRect() {
		return hasLeftRect;
	}
	/**
	 * @return the hasRightRect
	 */
	public boolean hasRightRect() {
		return hasRightRect;
	}
	
	public boolean isShowFrame() {
		return showFrame;
	}
	
	/**
	 * Returns every field to zero, null or false, and disposes the Bounds and the bust texture. A
	 * Texture fetched earlier through getBoardTexture is then disposed as well.
	 * BookwormGame.layoutSuffix keeps its value.
	 */
	public void reset() {
        // Reset all fields to 0 or null
        height = 0;
        tileSize = 0;
        boardX = 0;
        boardY = 0;
        scorePadTop = 0;
        wordPadBottom = 0;
        padBottom = 0;
        selectedScorePadBottom = 0;
        levelPadBottom = 0;
        wordPadLeft = 0;
        padLeft = 0;
        fontScale = 0.0f;
        selectedScorePadRight = 0;
        levelPadRight = 0;
        levelCenterX = 0;
        panelOffset = 0;
        floorOffset = 0;
    
        xOffset = 0;
        floorY = 0;
        scrambleY = 0;
        scrambleX = 0;
        hammerY = 0;
        hammerX = 0;
        bottomY = 0;
        scoreFontScale = 0;
        
        wordFontScale = 0;
        selectedWordFontScale = 0;
        selectedScoreFontScale = 0;
        levelFontScale = 0;
    
        rightRectY = 0;
    
        if(bustImagePath != null)
            bustImagePath = null;
        if(submitImagePath != null)
            submitImagePath = null;
        if(pressImagePath != null)
        	pressImagePath = null;
        
        if(submitGrayPath != null)
        	 submitGrayPath = null;
    
        if(bustImageGrayPath != null)
            bustImageGrayPath = null;

        if(showFrame)
            showFrame = false;
        if(hasLeftRect)
            hasLeftRect = false;
        if(hasRightRect)
            hasRightRect = false;
    
        // Dispose of resources if necessary
        if(frameBounds != null) {
            frameBounds.dispose();
            frameBounds = null;
        }
    
        if(bustTexture != null) {
            bustTexture.dispose();
            bustTexture = null;
        }
	}

	/**
	 * @return the bottomY
	 */
	public float getBottomY() {
		return bottomY;
	}
	/**
	 * @return the tileSize
	 */
	public int getTileSize() {
		return tileSize;
	}
	/**
	 * @return the boardY
	 */
	public int getBoardY() {
		return boardY;
	}
	/**
	 * @return the boardX
	 */
	public int getBoardX() {
		return boardX;
	}
	/**
	 * @return the floorY
	 */
	public int getFloorY() {
		return floorY;
	}
	/**
	 * @return the bustTexture
	 */
	public Texture getBoardTexture() {
		// This layout owns the texture. Callers must not dispose it or use it after reset.
		return bustTexture;
	}
	/**
	 * @return the bustImageGrayPath
	 */
	public String getGrayGuiTexture() {
		return bustImageGrayPath;
	}
	/**
	 * @return the bustImagePath
	 */
	public String getGuiTexture() {
		return bustImagePath;
	}
	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * @return the floorOffset
	 */
	public int getFloorOffset() {
		return floorOffset;
	}
	/**
	 * @return the hammerX
	 */
	public float getHammerX() {
		return hammerX;
	}
	/**
	 * @return the hammerY
	 */
	public float getHammerY() {
		return hammerY;
	}
	/**
	 * @return the fontScale
	 */
	public float getFontScale() {
		return fontScale;
	}
	/**
	 * @return the padLeft
	 */
	public int getPadLeft() {
		return padLeft;
	}
	/**
	 * @return the padBottom
	 */
	public int getPadBottom() {
		return padBottom;
	}
	/**
	 * @return the levelFontScale
	 */
	public float getLevelFontScale() {
		return levelFontScale;
	}
	/**
	 * @return the levelPadRight
	 */
	public int getLevelPadRight() {
		return levelPadRight;
	}
	/**
	 * @return the levelPadBottom
	 */
	public int getLevelPadBottom() {
		return levelPadBottom;
	}
	/**
	 * @return the levelCenterX
	 */
	public  int getLevelCenterX() {
		return levelCenterX;
	}
	/**
	 * @return the wordFontScale
	 */
	public  float getWordFontScale() {
		return wordFontScale;
	}
	
	/**
	 * @return the wordPadLeft
	 */
	public  int getWordPadLeft() {
		return wordPadLeft;
	}
	/**
	 * @return the wordPadBottom
	 */
	public  int getWordPadBottom() {
		return wordPadBottom;
	}

	public float getRightRectY() {
		return rightRectY;
	}

	public int getScorePadTop(){
		return scorePadTop;
	}

	public float getScoreFontScale() {
		return scoreFontScale;
	}

}
