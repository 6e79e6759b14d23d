package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.BookwormGame;

/**
 * Shows the player's level on its own 720-wide stage. The level and its progress are static, so
 * other classes read them without an instance.
 */
public class LevelDisplay implements Disposable {

	/** The stage and its viewport for the level display */
	private Viewport viewport;
	public Stage stage;

	/** The styles for the level display */
	private LabelStyle whiteStyle;
	private LabelStyle grayStyle;

	/** The level label display */
	private Label levelLabel;

	/** The bounds of the level label */
	private Rectangle bounds;

	/** The current level of the player */
	public static long currentLevel = 1;

	/** The score span of the player's current level */
	public static long levelProgress = 0;

	/**
	 * Constructor for the level display instance.
	 */
	public LevelDisplay(SpriteBatch batch) {

		// Restore the level from the saved score
		currentLevel = LevelDisplay.levelForScore(GamePrefs.getScore());

		viewport = new FitViewport(720f, BookwormGame.config.getHeight(), new OrthographicCamera());
		stage = new Stage(viewport, batch);

		// Create the table for the level label
		Table table = new Table();
		table.bottom();
		table.setFillParent(true);

		Texture texture = new Texture(Gdx.files.internal("font/level.png"), true);
		texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		BitmapFont font = new BitmapFont(Gdx.files.internal("font/level.fnt"), new TextureRegion(texture), false);
		font.setOwnsTexture(true);

		whiteStyle = new LabelStyle(font, Color.WHITE);

		texture = new Texture(Gdx.files.internal("font/level_gray.png"), true);
		texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		font = new BitmapFont(Gdx.files.internal("font/level_gray.fnt"), new TextureRegion(texture), false);
		font.setOwnsTexture(true);

		grayStyle = new LabelStyle(font, Color.WHITE);

		levelLabel = new Label("", whiteStyle);
		levelLabel.setFontScale(BookwormGame.config.getLevelFontScale());
		table.add(levelLabel).expandX().padBottom(BookwormGame.config.getLevelPadBottom())
				.padRight(BookwormGame.config.getLevelPadRight());
		stage.addActor(table);

		// Set up the bounds to locate the label in the table
		bounds = new Rectangle();
		// The level must be restored before this line, since the label text reads currentLevel.
		setText(String.format("LEVEL %,d", currentLevel));

		// This call is made only for its side effect, which sets levelProgress for the restored
		// level.
		scoreForCurrentLevel();
	}

	/**
	 * Returns the player's level given a score.
	 * 
	 * @param score the player's score
	 * @return the player's level
	 */
	public static long levelForScore(long score) {
		// The search starts at the current static level, so it never returns a lower level; any
		// score below that level's threshold returns the current level.
		long base = LevelDisplay.currentLevel;
		long step = 0;
		boolean back = false;
		while (true) {
			long chkScore = Long.MAX_VALUE;
			if (base >= Long.MAX_VALUE)
				return Long.MAX_VALUE;
			// Probes jump by step squared past the last level that fell short; from level 1 the
			// probes run 1, 3, 8, 18.
			long chkLvl = (step * step) + base;
			// The threshold for level L is 3125 * L plus half of L squared, rounded down to
			// hundreds; level 20 needs 62500 + 200 = 62700.
			long rawScore = (3125 * chkLvl) + ((((chkLvl * chkLvl) / 2) / 100) * 100);
			// An overflowed score counts as the maximum
			if (rawScore >= 0)
				chkScore = rawScore;
			// When a probe's threshold is above the score, the search restarts one above the last
			// short level. It returns the first level whose threshold is above the score, since a
			// score that reaches a threshold levels up. For example, a score of 7000 from level 1
			// probes 1, 3, 2, 7, 3 and returns 3, because level 2 needs 6250 and level 3 needs 9375.
			if (score < chkScore) {
				if (back)
					return chkLvl;
				// Step back and search again from just below the base level
				chkLvl = base - 2;
				step = 0;
				back = true;
			} else {
				back = false;
			}
			step++;
			base = chkLvl + 1;
		}
	}

	/**
	 * Returns the score needed for the player's current level. A side effect is
	 * the level progress reported changed.
	 * 
	 * @return the needed score
	 */
	public static long scoreForCurrentLevel() {
		long score = (3125 * currentLevel);
		long neededEarly = ((LevelDisplay.currentLevel - 1) * (LevelDisplay.currentLevel - 1) / 2) / 100 * 100;
		long neededNow = (LevelDisplay.currentLevel * LevelDisplay.currentLevel / 2) / 100 * 100;

		score += neededNow;
		// levelProgress is the span between the previous level's threshold and this one; level 20
		// gives 62700 - 59475 = 3225. It is set before the overflow clamp below.
		levelProgress = score - (neededEarly + (3125 * (currentLevel - 1)));
		// An overflowed threshold is reported as Long.MAX_VALUE, which matches levelForScore.
		if (score < 0)
			score = Long.MAX_VALUE;
		return score;
	}

	/**
	 * Returns the bounds rectangle defining the label position in the table.
	 * 
	 * @return the bounds rectangle
	 */
	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * Sets the levelLabel text and bounds rectangle defining the label position
	 * in the table.
	 * 
	 * @param text the text to be displayed
	 */
	public void setText(String text) {
		if (text.isEmpty()) {
			levelLabel.setText("");
			bounds.set(0f, 0f, 0f, 0f);
		} else {
			levelLabel.setText(text);
			// Bounds are in stage units divided by 100, centred on the configured centre x. Empty
			// text gives an all-zero rectangle.
			bounds.set((BookwormGame.config.getLevelCenterX() - levelLabel.getPrefWidth() / 2f) / 100f,
					BookwormGame.config.getLevelPadBottom() / 100f,
					levelLabel.getPrefWidth() / 100f,
					levelLabel.getPrefHeight() / 100f);
		}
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
		if (viewport != null)
			viewport = null;

		if (levelLabel != null) {
			levelLabel.getStyle().font.dispose();
			levelLabel = null;
		}
		if (bounds != null)
			bounds = null;
		if (grayStyle != null) {
			grayStyle.font.dispose();
			grayStyle = null;
		}
		if (whiteStyle != null) {
			whiteStyle.font.dispose();
			whiteStyle = null;
		}
		// The static state is reset so that the next instance restores the level from the saved
		// score, starting the search at level 1.
		currentLevel = 1;
		levelProgress = 0;
	}

	/**
	 * Reset the level label font style to white.
	 */
	public void useWhiteStyle() {
		levelLabel.setStyle(whiteStyle);
	}

	/**
	 * Reset the level label font style to light gray.
	 */
	public void useGrayStyle() {
		levelLabel.setStyle(grayStyle);
	}
}
