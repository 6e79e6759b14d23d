/*
 * Picks one of six fixed screen profiles from an aspect ratio and holds that profile's numbers,
 * image paths, a mipmapped bust texture and a Bounds object for the rest of the game to read. The
 * constructor walks down a chain of ratio thresholds and fills the fields in the matching branch,
 * then derives contentHeight from baseOffset and stepSize. The getters are plain reads whose names
 * often differ from the field they return, so check the returned field before using one. reset
 * tears the instance down and disposes the two owned resources, and no method here fills it again.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import app.BookwormGame;

/**
 * Layout values and assets chosen by the screen's aspect ratio.
 */
public class AspectLayout {

	/**
	 * Board image path for the chosen profile; the constructor loads bustTexture from it, and
	 * getGuiTexture returns it.
	 */
	private String bustImagePath;
	private String bustImageGrayPath;
	private String pressImagePath;
	private String submitImagePath;
	private String submitGrayPath;
	/**
	 * The first three profiles build it with the same four numbers and the last three with their
	 * own. getFrameBounds hands it out and reset disposes it.
	 */
	private Bounds layoutConfig;
	/**
	 * Created in the constructor with mipmaps enabled and disposed by reset, so any caller holding
	 * it from getBoardTexture must stop using it after reset.
	 */
	private Texture bustTexture;
	private float hudScale;
	private int stepSize;
	private int margin;
	
	private int buttonX;
	private int buttonXAlt;
	private float smallScale;
	
	private int baseOffset;
	private int height;
	
	/**
	 * The only derived value: baseOffset plus six steps of stepSize, computed once after the
	 * branch chain.
	 */
	private int contentHeight;
	private int topPadding;
	
	private  int bustY;
	private  int bustYAlt;
	
	private float scoreScale;
	private float labelScale;
	
	private int spawnX;
	private int spawnY;
	
	private int pressOffset;
	private int gapA;
	private int gapB;
	private int offsetB;
	
	/**
	 * Profile height minus a branch-specific amount, divided by 100 as a float, e.g. (960 - 165) /
	 * 100 = 7.95.
	 */
	private float textWidth;
	/**
	 * Half the gap between 1280 and the profile height, divided by 100 and negated; it is pinned
	 * to 0 in the last two profiles.
	 */
	private float xOffset;
	
	private int fontSize;
	
	private float titleScale;
	private boolean showFrame;
	private float fadeRatio;
	private float innerRatio;
	private float  outerRatio;
	
	private float offsetRatio;
	private float buttonScale;
	
	private float  shadowScale;

	private boolean hasStripe;
	private boolean hasBorder;
	
	/**
	 * The thresholds are tested from the largest down, so the first bound the ratio reaches wins:
	 * 0.7 fails 3/4, passes 2/3 and takes the second profile, while anything under 9/16, such as
	 * 0.5, falls to the last branch. Each branch assigns all the other fields, and contentHeight
	 * is set after the chain.
	 */
	public AspectLayout(double ratio) {
		
		// Ratios of 0.75 and above, the smallest of the six heights (960, 1080, 1152, 1200, 1280,
		// 1440).
		if (ratio >= 3.0 / 4.0) {
			// Every branch also writes the static BookwormGame.layoutSuffix, so building another
			// AspectLayout changes it for the whole game.
			BookwormGame.layoutSuffix = "_A";

			System.out.println("YOUR RATIO IS 3:4");
			
			height = 960;
			// The integer division runs before the float conversion: (1280 - 960) / 2 = 160, so
			// xOffset is -1.6.
			xOffset =  0f - Float.valueOf((1280 - height)/2)/100f;
			topPadding = 17;
			baseOffset = 169;
			pressOffset = 67;
			stepSize = 116;
			margin = 58;
			
			scoreScale = 1.04f;
			labelScale = 3.15f;
			smallScale = 1.03f;
			hudScale = 5.67f;
			textWidth = (float)(height - 165)/100;
			
			titleScale = 0.73f;
			showFrame = false;
			hasStripe = true;
			hasBorder = true;


			// button position .
			buttonX = height - 167;
			// Both bottom paddings are 960 - 167 = 793 in this profile.
			buttonXAlt = height - 167;
		
			//outer inner ratio
			innerRatio = 0.53f;
			outerRatio = 0.38f;
			
			fadeRatio = 0.7f;
			offsetRatio = 0.42f;
			bustY = 70;
			bustYAlt = 67;
		
			buttonScale = 0.46f;
			
			gapB = 125;
			gapA = 470;
			
			spawnX = 470;
			spawnY = 480;
			offsetB = 460;
			fontSize = 60;
			
			shadowScale = 7.84f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE3isto4.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE3isto4_GRAY.png";
			// The true flag builds mipmaps. This branch and the last two set Linear filtering
			// directly, while the middle three use BookwormGame.minFilter and magFilter.
			bustTexture = new Texture(Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
			submitImagePath = "images//submit3isto4.png";
			submitGrayPath = "images//submit3isto4_GRAY.png";
			pressImagePath = "images//press-buttons//submit3isto4-press.png";
			
			layoutConfig = new Bounds(0.7f , 0.12f,  5.8f, 0.72f);

			
		} else if (ratio >= 2.0 / 3.0) {
			// Covers ratios from 2/3 (about 0.667) up to just under 0.75.
			BookwormGame.layoutSuffix = "_B";

			System.out.println("YOUR RATIO IS 2:3");
	
			height = 1080;
			
			// (1280 - 1080) / 2 = 100, giving -1.0.
			xOffset =  0f - Float.valueOf((1280 -height)/2)/100f;
			topPadding = 17;
			baseOffset = 264;
			scoreScale = 1.99f;
			labelScale = 3.15f;
			smallScale = 1.98f;
			hudScale = 5.67f;
			// (1080 - 183) / 100 = 8.97.
			textWidth = (float)(height - 183)/100;
			
			pressOffset = 83;
			titleScale = 0.73f;
			stepSize = 116;
		    
			margin = 58;	
		
			// button position .
			buttonX = height - 191;
			buttonXAlt = height - 191;
		
			innerRatio = 0.53f;
			outerRatio = 0.38f;
			fadeRatio = 0.53f;
			bustY = 101;
			bustYAlt = 108;
			// showFrame is false only in the first profile and true in all five others.
			showFrame = true;
			
			offsetRatio = 0.43f;
			buttonScale = 0.65f;
			
			gapB = 360;
			gapA = 0;
			spawnX = 470;
			spawnY = 480;
			offsetB = 0;
			// hasStripe is true only in the first profile; hasBorder is true in the first two and
			// false from the 5:8 branch on.
			hasStripe = false;
			hasBorder = true;
			
			fontSize = 60;
			
			
			// shadowScale is nonzero only in the first two profiles (7.84 and 8.8) and 0 in the
			// other four.
			shadowScale= 8.8f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE2isto3.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE2isto3_GRAY.png";
			
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			
			submitImagePath = "images//submit2isto3.png";
			submitGrayPath = "images//submit2isto3_GRAY.png";
			
			pressImagePath = "images//press-buttons//submit2isto3-press.png";
			
			layoutConfig = new Bounds(0.7f , 0.12f,  5.8f, 0.72f);

			
		} else if (ratio >=5/8.0) {
			// Covers 0.625 up to just under 2/3.
			BookwormGame.layoutSuffix = "_C";

			System.out.println("YOUR RATIO IS 5:8");
		
			height = 1152;
			margin = 58;
	
			// (1280 - 1152) / 2 = 64, giving -0.64.
			xOffset =  0f - Float.valueOf((1280 -height)/2)/100f;
			
			stepSize = 116;
			topPadding = 17;
		    
			baseOffset = 282;
			pressOffset = 83;

			scoreScale  = 2.18f;
			labelScale  = 3.15f;
			smallScale  = 2.16f;
			hudScale    = 5.67f;
			
			textWidth = (float)(height - 177)/100;
			titleScale = 0.75f;
			
			// button position .
			buttonX = height - 205;
			buttonXAlt = height - 205;
			outerRatio = 0.37f;
			innerRatio = 0.52f;
			bustY = 102;
			bustYAlt = 111;
			
			showFrame = true;
			fadeRatio =  0.65f ;
					
			offsetRatio = 0.47f;
			buttonScale = 0.74f;
			
			gapB = 360;
			gapA = 0;
			// From this branch on, spawnX is 0 and spawnY is 230; the first two profiles use 470
			// and 480.
			spawnX = 0;
			spawnY = 230;
			
			offsetB = 0;
			fontSize = 60;
			
			hasStripe = false;
			hasBorder = false;
		
			shadowScale= 0f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE5isto8.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE5isto8_GRAY.png";
			
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			
			submitImagePath = "images//submit5isto8.png";
			submitGrayPath = "images//submit5isto8_GRAY.png";
			
			
			pressImagePath = "images//press-buttons//submit5isto8-press.png";
			
			layoutConfig = new Bounds(0.7f , 0.12f,  5.8f, 0.72f);

			
		} else if (ratio >= 3.0/ 5.0) {
			// Covers 0.6 up to just under 0.625.
			BookwormGame.layoutSuffix = "_D";

			System.out.println("YOUR RATIO IS 3:5");
		
			height = 1200;
			margin = 62;
		
			xOffset =  0f - Float.valueOf((1280 -height)/2)/100f;
			
			// stepSize 125 and margin 62 hold from here to the last profile; the earlier three use
			// 116 and 58.
			stepSize = 125;
			// topPadding is -1 from here on and 17 in the first three profiles.
			topPadding = -1;
			baseOffset = 288;
			pressOffset = 79;

			scoreScale = 2.24f;
			labelScale = 3.14f;
			smallScale = 2.23f;
			hudScale   = 5.85f;
			
			textWidth = (float)(height - 177)/100;
			titleScale = 0.75f;
		
			// button position .
			buttonX = height - 201;
			buttonXAlt = height - 201;
			innerRatio = 0.52f;
			outerRatio = 0.37f;
			
			bustY = 110;
			
			bustYAlt = 118;
			
            showFrame = true;
            fadeRatio = 0.65f;
            
			offsetRatio = 0.47f;
			buttonScale = 0.74f;
		
			gapB = 360;
			gapA =  0;
			spawnX = 0;
			spawnY = 230;
	
			offsetB = 0;
			fontSize = 60;
			
			hasStripe = false;
			hasBorder = false;
		
			shadowScale= 0f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE3isto5.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE3isto5_GRAY.png";
			
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			
			submitImagePath = "images//submit3isto5.png";
			submitGrayPath = "images//submit3isto5_GRAY.png";
			
			
			pressImagePath = "images//press-buttons//submit3isto5-press.png";
			
			// From this profile on, Bounds gets its own values instead of the set shared by the
			// first three.
			layoutConfig = new Bounds(0.47f , 0.17f,  6.25f, 0.74f);

			
		} else if (ratio >= (9f / 16f)) {
			// 9f / 16f is exactly 0.5625 in float, so a ratio of exactly 9/16 lands here and not
			// in the last branch.
			BookwormGame.layoutSuffix = "_E";

			System.out.println("YOUR RATIO IS 9 is to 16: " + ratio);
			
			height = 1280;
			// Height equals the 1280 base, so there is no horizontal shift.
			xOffset = 0f;
			topPadding = -1;

			pressOffset = 96;
			baseOffset = 321;
			stepSize = 125;
			margin = 62;
			
			scoreScale = 2.56f;
			labelScale = 3.14f;
			smallScale = 2.55f;
			hudScale = 5.85f;
			// (1280 - 210) / 100 = 10.7.
			textWidth = (float)(height - 210)/100;
			
			titleScale = 0.88f;
			showFrame = true;
			fadeRatio = 0.72f;

			// button position .
			buttonX = height - 239;
			buttonXAlt = height - 239;
		
			//outer inner ratio
			innerRatio = 0.6f;
			outerRatio = 0.39f;
			bustY = 126;
			bustYAlt = 135;
	
			offsetRatio = 0.5f;
			buttonScale = 0.8f;
		
			gapB = 360;
			gapA =  0;
			spawnX = 0;
			spawnY = 230;
			offsetB = 0;
			
			fontSize = 60;
			hasStripe = false;
			hasBorder = false;
			
			shadowScale= 0f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE9isto16.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE9isto16_GRAY.png";
			
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);			
							
			submitImagePath = "images//submit9isto16.png";
			submitGrayPath = "images//submit9isto16_GRAY.png";
				
			pressImagePath = "images//press-buttons//submit9isto16-press.png";
				
			layoutConfig = new Bounds(0.47f , 0.17f,  6.26f, 0.81f);

		} else  {
			// Catches every ratio below 9/16.
			BookwormGame.layoutSuffix = "_F";

			System.out.println("YOUR RATIO IS 9 is to 18: " + ratio);
		
			height = 1440;
			// The shared formula would give +0.8 for height 1440, but the offset is pinned to 0
			// here.
			xOffset = 0f;
			topPadding = -1;
			// The largest pressOffset of the six profiles; getScorePadTop returns it.
			pressOffset = 136;
			baseOffset = 404;
			stepSize = 125;

			margin = 62;
			scoreScale = 3.38f;
			labelScale = 3.14f;
			smallScale =  3.38f;
			hudScale = 5.85f;
			textWidth = (float)(height - 253)/100;
			
			titleScale = 0.88f;
			showFrame = true;
			fadeRatio = 0.72f;
			// button position .
			buttonX = height - 283;
			// This is the only branch where the two bottom paddings differ: 1157 and 1160.
			buttonXAlt = height - 280;
			//outer inner ratio
			innerRatio = 0.6f;
			outerRatio  = 0.43f;
			
			
			bustY = 208;
			bustYAlt = 217;
					
			offsetRatio = 0.5f;
			buttonScale = 0.8f;
		
			gapB = 360;
			gapA = 0;
			spawnX = 0;
			spawnY = 230;
	
			offsetB = 0;
			
			// fontSize is 67 only here and 60 in the other five profiles.
			fontSize = 67;
			hasStripe = false;
			hasBorder = false;
			
			shadowScale= 0f;
			
			bustImagePath = "images//WORD_BUST_GAME_UPDATE9isto18.png";
			bustImageGrayPath = "images//WORD_BUST_GAME_UPDATE9isto18_GRAY.png";
					
			bustTexture = new  Texture (Gdx.files.internal(bustImagePath), true);
			bustTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
			
			submitImagePath = "images//submit9isto18.png";
			submitGrayPath = "images//submit9isto18_GRAY.png";
			
	
			pressImagePath = "images//press-buttons//submit9isto18-press.png";
			
			// Same Bounds as the 9:16 profile except the second value, 0.99 instead of 0.17.
			layoutConfig = new Bounds(0.47f , 0.99f,  6.26f, 0.81f);

		}
		
		   // Runs after whichever branch matched: 169 + 116 * 6 = 865 in the first profile and 321
		   // + 125 * 6 = 1071 in the 9:16 one.
		   contentHeight = baseOffset + stepSize  * 6;
		
	}

	/**
	 * @return the labelScale
	 */
	public float getScrambleX() {
		// Returns labelScale: 3.15 in the first three profiles and 3.14 in the last three.
		return labelScale;
	}
	/**
	 * @return the scoreScale
	 */
	public float getScrambleY() {
		// Returns scoreScale, which rises with the profile height, from 1.04 up to 3.38.
		return scoreScale;
	}
	/**
	 * @return the pressImagePath
	 */
	public String getFramePressTexture() {
		return pressImagePath;
	}
	/**
	 * @return the layoutConfig
	 */
	public Bounds getFrameBounds() {
		return layoutConfig;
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
	 * @return the fontSize
	 */
	public int getPanelOffset() {
		// Returns fontSize, 60 or 67, even though the method name speaks of an offset.
		return fontSize;
	}
	/**
	 * @return the offsetRatio
	 */
	public float getSelectedScoreFontScale() {
		return offsetRatio;
	}
	/**
	 * @return the bustY
	 */
	public float getSelectedScorePadBottom() {
		// The int bustY widens to float here.
		return bustY;
	}
	/**
	 * @return the offsetB
	 */
	public int getSelectedScorePadRight() {
		// offsetB is 460 in the first profile and 0 in all the others.
		return offsetB;
	}
	/**
	 * @return the fadeRatio
	 */
	public float getSelectedWordFontScale() {
		return fadeRatio;
	}
	/**
	 * @return the hasStripe
	 */
	public boolean hasLeftRect() {
		return hasStripe;
	}
	/**
	 * @return the hasBorder
	 */
	public boolean hasRightRect() {
		return hasBorder;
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
        stepSize = 0;
        topPadding = 0;
        contentHeight = 0;
        pressOffset = 0;
        buttonX = 0;
        buttonXAlt = 0;
        bustY = 0;
        bustYAlt = 0;
        spawnX = 0;
        spawnY = 0;
        outerRatio = 0.0f;
        offsetB = 0;
        gapA = 0;
        gapB = 0;
        fontSize = 0;
        margin = 0;
    
        xOffset = 0;
        baseOffset = 0;
        scoreScale = 0;
        labelScale = 0;
        smallScale = 0;
        hudScale = 0;
        textWidth = 0;
        titleScale = 0;
        
        innerRatio = 0;
        fadeRatio = 0;
        offsetRatio = 0;
        buttonScale = 0;
    
        shadowScale = 0;
    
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
        if(hasStripe)
            hasStripe = false;
        if(hasBorder)
            hasBorder = false;
    
        // Dispose of resources if necessary
        if(layoutConfig != null) {
            // Disposing before nulling, with a null guard, makes a second reset call do nothing
            // here.
            layoutConfig.dispose();
            layoutConfig = null;
        }
    
        if(bustTexture != null) {
            // The same null guard keeps a repeated reset from disposing the texture twice.
            bustTexture.dispose();
            bustTexture = null;
        }
	}

	/**
	 * @return the textWidth
	 */
	public float getBottomY() {
		return textWidth;
	}
	/**
	 * @return the stepSize
	 */
	public int getTileSize() {
		return stepSize;
	}
	/**
	 * @return the contentHeight
	 */
	public int getBoardY() {
		// Returns contentHeight, e.g. 865 or 1071, not a y coordinate computed on demand.
		return contentHeight;
	}
	/**
	 * @return the topPadding
	 */
	public int getBoardX() {
		// Returns topPadding, 17 or -1 depending on the profile.
		return topPadding;
	}
	/**
	 * @return the baseOffset
	 */
	public int getFloorY() {
		return baseOffset;
	}
	/**
	 * @return the bustTexture
	 */
	public Texture getBoardTexture() {
		// Hands out the owned texture itself, so its lifetime stays tied to this object and reset.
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
	 * @return the margin
	 */
	public int getFloorOffset() {
		return margin;
	}
	/**
	 * @return the hudScale
	 */
	public float getHammerX() {
		return hudScale;
	}
	/**
	 * @return the smallScale
	 */
	public float getHammerY() {
		return smallScale;
	}
	/**
	 * @return the outerRatio
	 */
	public float getFontScale() {
		return outerRatio;
	}
	/**
	 * @return the spawnY
	 */
	public int getPadLeft() {
		return spawnY;
	}
	/**
	 * @return the buttonXAlt
	 */
	public int getPadBottom() {
		// buttonXAlt matches buttonX everywhere except the last profile.
		return buttonXAlt;
	}
	/**
	 * @return the buttonScale
	 */
	public float getLevelFontScale() {
		return buttonScale;
	}
	/**
	 * @return the gapA
	 */
	public int getLevelPadRight() {
		// gapA is 470 in the first profile and 0 elsewhere.
		return gapA;
	}
	/**
	 * @return the bustYAlt
	 */
	public int getLevelPadBottom() {
		return bustYAlt;
	}
	/**
	 * @return the gapB
	 */
	public  int getLevelCenterX() {
		// gapB is 125 in the first profile and 360 elsewhere.
		return gapB;
	}
	/**
	 * @return the innerRatio
	 */
	public  float getWordFontScale() {
		return innerRatio;
	}
	
	/**
	 * @return the spawnX
	 */
	public  int getWordPadLeft() {
		return spawnX;
	}
	/**
	 * @return the buttonX
	 */
	public  int getWordPadBottom() {
		return buttonX;
	}

	public float getRightRectY() {
		// Returns shadowScale, which is 0 for the 5:8 profile and narrower.
		return shadowScale;
	}

	public int getScorePadTop(){
		return pressOffset;
	}

	public float getScoreFontScale() {
		return titleScale;
	}

}
