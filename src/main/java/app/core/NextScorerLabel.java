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
 * Shows the next scorer text on its own 720-wide stage, placed above the level label's padding.
 */
public class NextScorerLabel implements Disposable {

	/** The text returned by toString */
	private String text;

	/** The viewport and stage for the next scorer display */
	private Viewport viewport;
	public Stage stage;

	/** The table and label to show the next scorer text */
	private Table table;
	private Label label;

	/** The score of the current level when the text was last set */
	private long lastScore;

	/**
	 * Constructor for the next scorer display instance.
	 */
	public NextScorerLabel(SpriteBatch batch) {
		text = "";

		viewport = new FitViewport(720f, BookwormGame.config.getHeight(), new OrthographicCamera());
		stage = new Stage(viewport, batch);

		// Create the table for the label
		table = new Table();
		table.bottom();
		table.setFillParent(true);

		Texture texture = new Texture(Gdx.files.internal("font/next_scorer.png"), true);
		texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		BitmapFont font = new BitmapFont(Gdx.files.internal("font/next_scorer.fnt"), new TextureRegion(texture), false);
		font.setOwnsTexture(true);

		LabelStyle labelStyle = new LabelStyle(font, Color.WHITE);

		// Set up the label for in the table
		label = new Label("", labelStyle);
		label.setFontScale(BookwormGame.config.getLevelFontScale() + .14f);
		// The padding is computed once, from the label's preferred height while its text is still
		// empty.
		table.add(label).expandX().padBottom(BookwormGame.config.getLevelPadBottom() + label.getPrefHeight() / 2)
				.padRight(BookwormGame.config.getLevelPadRight());

		stage.addActor(table);
	}

	/**
	 * Sets the label text when the score of the current level has changed.
	 * 
	 * @param text the text to be displayed
	 */
	public void setText(String text) {
		// Only update the text when the level score changed
		if (lastScore != LevelDisplay.scoreForCurrentLevel())
			label.setText(text);
		// The threshold is recorded after the check so that repeated calls at the same level skip
		// the update. The first call always updates, because lastScore starts at 0 and every
		// threshold is at least 3125. Each call also recomputes levelProgress.
		lastScore = LevelDisplay.scoreForCurrentLevel();
	}

	/**
	 * Adjusts the vertical position of the held label.
	 * 
	 * @param pos the vertical position, scaled down by 100
	 */
	public void setVerticalPosition(int pos) {
		// The table is the only actor added to the stage, so index 0 moves it; a pos of 5000 puts
		// its y at 50.
		stage.getActors().get(0).setPosition(stage.getActors().get(0).getX(), pos / 100f);
	}

	/**
	 * Dispose any allocated resources.
	 * 
	 * @see com.badlogic.gdx.utils.Disposable
	 */
	@Override
	public void dispose() {
		if (text != null)
			text = null;
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
		if (viewport != null)
			viewport = null;
		if (table != null) {
			table.clear();
			table = null;
		}
		if (label != null) {
			label.getStyle().font.dispose();
			label = null;
		}
		// Clearing lastScore lets the first setText after a rebuild update the label.
		lastScore = 0;
	}

	/** Overridden toString returns the held text */
	@Override
	public String toString() {
		return text;
	}
}
