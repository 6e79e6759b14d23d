/*
 * Cuts 13 frames from the atlas region named "bust" into a 0.05-second-per-frame animation and
 * draws it as a 1.35-unit sprite through a batch the caller supplies. show or setVisible(true)
 * rewinds the time and the sprite position. move advances the time, shifts the sprite and picks
 * the frame, and render draws only while the animation is visible. isFinished reports when the
 * time has reached the last frame index.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.BookwormGame;
import app.tile.BoardScreen;

/**
 * Plays the "bust" animation from the atlas at a given position.
 */
public class BustAnimation  implements Disposable{
	private Animation animation;
	
	private Sprite sprite;
	private Batch batch;
	private float startX;
	private float startY;
	private float stateTime;
	private boolean visible;
	
	public BustAnimation(float startX, float startY, Batch batch) {
		this.startX = startX;
		this.startY = startY;
		this.batch = batch;
		
		TextureRegion bustAtlasRegion = BoardScreen.smokeBustAtlas.findRegion("bust"); 
	
		
		Array<TextureRegion> animationFrames = new Array<>();
		

		// The loop runs from i = 0, giving 13 frames of 150x150 cells stepping 150 pixels down
		// the region. isFinished depends on this count.
		for(int i=0; i < 13; i++) {
				TextureRegion frame = new TextureRegion(bustAtlasRegion, 0, i * 150, 150, 150);
		frame.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
			animationFrames.add(frame);
		}
		
		// Create the animation with the frames
		animation = new Animation<TextureRegion>(0.05F, animationFrames);
		animationFrames.clear(); // Clear the frames array
		
		sprite = new Sprite();
		// The sprite is 1.35 world units square regardless of the 150-pixel source cells.
		sprite.setBounds(0, 0, 1.35f, 1.35f);
		sprite.setPosition(startX, startY);
		sprite.setRegion(getFrame(0));
		
	}
	
	/**
	 * Draws the current frame when visible.
	 */
		public void render(float delta) {
			if(visible){
			sprite.draw(batch);
		}
		}	
	
		public TextureRegion getFrame(float animationTime) {
			// Looping is true, so past 0.65 seconds the displayed frames start over from the
			// first.
			TextureRegion renderFrame = (TextureRegion) animation.getKeyFrame(animationTime, true); 
		    renderFrame.getTexture().setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		    
		    return renderFrame;
		}

		public boolean isVisible() {
	        return visible;
	    }

	    public void setVisible(boolean visible) {
	    	this.visible = visible;
	        if (visible) {
	            // Restarting the time here makes each show replay from frame 0 at the start
	            // position.
	            stateTime = 0f;
	            sprite.setPosition(startX, startY);
	            sprite.setRegion(getFrame(stateTime));
	        }
	    }

	@Override
	public void dispose() {
		  if(visible){
			  visible = false;
			  }
			  if (animation != null) {
			       animation= null;
			    }
			 if(sprite != null) {
			   sprite = null;
			   }
			 if(batch != null) {
				 batch = null;
			   }
			 startX = 0;
			 startY = 0;
			 stateTime = 0;
	}

	public void show() {
		setVisible(true);
	}

	public boolean isFinished() {
		// getKeyFrameIndex follows the play mode, which is not changed from its default here, so
		// the index stays capped at 12 once stateTime reaches 0.6 (0.6 / 0.05 = 12), and this
		// keeps returning true afterwards.
		int currentFrameIndex = animation.getKeyFrameIndex(stateTime);
	    return currentFrameIndex == animation.getKeyFrames().length - 1;
	}

	public void move(float delta) {
		if(visible) {
			stateTime = stateTime + delta;
			// Both coordinates drop by the elapsed time, so after 0.6 seconds the sprite sits 0.6
			// units left of and below its start.
			sprite.setPosition(startX - stateTime, startY - stateTime);
			sprite.setRegion(getFrame(stateTime));
		}
	}
	
	
	
}
