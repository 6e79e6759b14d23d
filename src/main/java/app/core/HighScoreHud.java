/*
 * Shows a single score line in its own scene2d Stage, using a FitViewport 720 units wide and the
 * SpriteBatch passed in. Callers change the text through setText and draw through the public stage
 * field. dispose frees the stage first and then the font, which also frees the font's texture.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.BookwormGame;

public class HighScoreHud implements Disposable
{
	public Stage stage;
	private Viewport viewport;
	private Label scoreLabel;

	public HighScoreHud(SpriteBatch sb) 
	{
		viewport = new FitViewport(720f, BookwormGame.config.getHeight(), new OrthographicCamera());
		stage = new Stage(viewport, sb);
		Table table = new Table();
		table.bottom();
		table.setFillParent(true);
		
		Texture fontTexture = new Texture(Gdx.files.internal("font/high_score.png"), true);
		fontTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		BitmapFont font =  new BitmapFont(Gdx.files.internal("font/high_score.fnt"), new TextureRegion(fontTexture), false);
		// Lets font.dispose() in dispose also free this texture, which nothing else here keeps.
		font.setOwnsTexture(true);
		Label.LabelStyle fontStyle = new Label.LabelStyle(font, Color.WHITE);			
		
		scoreLabel = new Label("", fontStyle);
		scoreLabel.setFontScale(1);

        // The label sits at the bottom of a full-screen table, raised by 54% of the configured
        // height. For a height of 1280 the padding is 691 after the int cast.
        table.add(scoreLabel).expandX().padBottom((int) (0.54d * BookwormGame.config.getHeight()));

        stage.addActor(table);
	}

	public void setText(String score) 
	{
		scoreLabel.setText(String.format("%s", score));		
	}

    @Override
    public void dispose() 
    {
    	if (stage != null)
    	{
    		stage.dispose();
    		stage = null;
    	}
    	
    	if (scoreLabel != null)
    	{
    		// Stage.dispose leaves fonts held by label styles alone, so the font is disposed here
    		// through the label's style.
    		scoreLabel.getStyle().font.dispose();
    		scoreLabel = null;
    	}
    	
    	if (viewport != null)
    	{
    		viewport = null;
    	}
	}
}
