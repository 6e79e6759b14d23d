/*
 * Animates a hammer swinging over one tile for a set number of hits. The owner calls start and
 * then render once per frame. Rotation changes by a fixed step per call, not by elapsed time, and
 * advances only while the effect is active and the game screen shows no overlay, though the sprite
 * is drawn on every call. Each downswing that reaches -44 degrees plays the hammer sound and
 * counts one hit. After hitsRequired hits the effect deactivates and isFinished returns true.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Disposable;

import app.BookwormGame;
import app.game.GameScreen;
import app.tile.LetterTile;

public class HammerEffect implements Disposable
{
	private LetterTile tile;
	private Sprite hammerSprite;
	private boolean active;
	private int hitsRequired;
	private int hitCount;
	private boolean swingingDown;
	private boolean finished;
	private GameScreen gameScreen;
	private Texture hammerTexture;

	
    public HammerEffect(GameScreen gameScreen, LetterTile tile, int hitsRequired)
    {
    	this.gameScreen = gameScreen;
        this.tile = tile;
        this.hitsRequired = hitsRequired;
    	this.swingingDown = true;
    	this.hammerTexture = new Texture(Gdx.files.internal("images//hammer.png"), true);
		hammerTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
    	this.hammerSprite = new Sprite();
		hammerSprite.setBounds(tile.getX() + (tile.getWidth() / 5f), tile.getY() + (tile.getWidth() / 3f), 0.56f, 0.53f);
		hammerSprite.setRegion(hammerTexture);
    }
    
	public boolean isFinished()
	{
		return this.finished;
	}
    
	//RENDER ====================================================================
	public void render(Batch batch) 
	{
		if (active && !gameScreen.isOverlayActive())
		{
			if (swingingDown)
			{
				// Starting from rotation 0, the fourth call reaches -56 and scores the first hit.
				// The upswing from -56 then takes 21 calls of +5 to pass 45, and the next
				// downswing takes seven calls of -14.
				hammerSprite.rotate(-14);
				if (hammerSprite.getRotation() <= -44)
				{
					swingingDown = false;
					hitCount++;
					gameScreen.getSoundManager().playHammerSound();
					if (hitCount == hitsRequired)
					{
						active = false;
						hitCount = 0;
						this.finished = true;
					}
				}
			}
			else
			{
				hammerSprite.rotate(5);
				if (hammerSprite.getRotation() >= 45)
				{
					swingingDown = true;
				}
			}
		}
		
		hammerSprite.draw(batch);		
	}

	public LetterTile getTile() 
	{
		return tile;
	}

	public boolean isActive() 
	{
		return active;
	}

    @Override
    public void dispose() 
    {
    	if (hammerTexture != null)
    	{
    		hammerTexture.dispose();
    		hammerTexture = null;
    	}

    	if (hammerSprite != null)
    	{
    		hammerSprite = null;
    	}
    	
    	// Also clears finished, so isFinished returns false after disposal.
    	this.active = false;
    	this.swingingDown = false;
    	this.finished = false;
    	this.hitsRequired = 0;
    	this.hitCount = 0;
	}
    
	public void start() 
	{
		active = true;
	}
}
