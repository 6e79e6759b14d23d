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
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.BookwormGame;

/**
 * Shows the level-up splash text on its own 720-wide stage, which takes the configured world
 * height.
 */
public class LevelUpLabel implements Disposable {

	/** The viewport and stage for the level up display */
	private Viewport viewport;
	public Stage stage;

	/** The label to show the level up splash */
	private Label label;

	/**
	 * Constructor for the level up display instance.
	 */
	public LevelUpLabel(SpriteBatch batch) {
		viewport = new FitViewport(720f, BookwormGame.config.getHeight(), new OrthographicCamera());
		stage = new Stage(viewport, batch);

		// Create the table for the splash text
		Table table = new Table();
		table.bottom();
		table.setFillParent(true);

		Texture texture = new Texture(Gdx.files.internal("font/level_up_label_2.png"), true);
		texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		BitmapFont font = new BitmapFont(Gdx.files.internal("font/level_up_label_2.fnt"), new TextureRegion(texture),
				false);
		font.setOwnsTexture(true);

		LabelStyle labelStyle = new LabelStyle(font, Color.WHITE);

		// Set up the label for in the table
		label = new Label("", labelStyle);
		label.setFontScale(.687f);
		// This lowers the label by half of what the world height falls short of 1280; a height of
		// 1280 gives 587 and 1080 gives 487.
		table.add(label).expandX().padBottom(-((1280 - BookwormGame.config.getHeight()) / 2) + 587);

		stage.addActor(table);
	}

	/**
	 * Sets the label text.
	 * 
	 * @param text the text to be displayed
	 */
	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * Dispose any allocated resources.
	 * 
	 * @see com.badlogic.gdx.utils.Disposable
	 */
	@Override
	public void dispose() {
		if (stage != null) {
			stage.dispose();
			stage = null;
		}

		if (label != null) {
			// The font loaded in the constructor is reachable only through the label's style, so
			// it is released here.
			label.getStyle().font.dispose();
			label = null;
		}
		if (viewport != null)
			viewport = null;
	}
}
