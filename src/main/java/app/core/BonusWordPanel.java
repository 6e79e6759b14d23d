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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.BookwormGame;
import app.tile.BoardScreen;

/**
 * Shows the selected bonus word and walks a persisted, group-shuffled order of word indexes. The
 * word list and index are static.
 */
public class BonusWordPanel implements Disposable {

	/** The stage and its viewport for the selected word display */
	private Viewport viewport;
	public Stage stage;

	/** The selected word label */
	private Label wordLabel;

	/** The currently selected word */
	private String selectedWord;

	/**
	 * The ordered sequence of word indexes, shuffled within the groups
	 * 0 - 708, 709 - 1615, 1616 - 2227, 2228 - 2827, 2828 - 3407 and
	 * 3408 - 3908
	 */
	private int[] wordOrder;

	/** A list of bonus words */
	public static List<String> bonusWords;

	/** The current index of the bonus words */
	public static int wordIndex;

	/** The listener notified of the word index */
	private WordIndexListener listener;

	/** The styles for the word label */
	private LabelStyle whiteStyle;
	private LabelStyle grayStyle;

	/**
	 * Constructor for the selected word display instance.
	 */
	public BonusWordPanel(SpriteBatch batch, WordIndexListener listener) {

		this.listener = listener;
		selectedWord = "";
		// The static list is replaced with an empty one, and loadBonusWords must fill it before
		// refresh is called.
		bonusWords = new ArrayList<String>();

		wordIndex = GamePrefs.getIndexPlugBonus();
		// The listener hears the saved index before the stage is built.
		this.listener.onWordIndexChanged(wordIndex);

		viewport = new FitViewport(720f, BookwormGame.config.getHeight(), new OrthographicCamera());
		stage = new Stage(viewport, batch);

		// Create the table for the word label
		Table table = new Table();
		table.bottom();
		table.setFillParent(true);

		Texture texture = new Texture(Gdx.files.internal("font/selected_word.png"), true);
		texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		BitmapFont font = new BitmapFont(Gdx.files.internal("font/selected_word.fnt"), new TextureRegion(texture),
				false);
		font.setOwnsTexture(true);

		whiteStyle = new LabelStyle(font, Color.WHITE);

		texture = new Texture(Gdx.files.internal("font/selected_word_gray.png"), true);
		texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
		BitmapFont grayFont = new BitmapFont(Gdx.files.internal("font/selected_word_gray.fnt"),
				new TextureRegion(texture), false);
		grayFont.setOwnsTexture(true);

		grayStyle = new LabelStyle(grayFont, Color.WHITE);

		whiteStyle = new LabelStyle(font, Color.WHITE);

		// Set up the string for in the table
		wordLabel = new Label("", whiteStyle);
		wordLabel.setFontScale(BookwormGame.config.getWordFontScale());
		table.add(wordLabel).expandX().padBottom(BookwormGame.config.getWordPadBottom())
				.padLeft(BookwormGame.config.getWordPadLeft());
		stage.addActor(table);

		// The saved order is used as it is; loadBonusWords rebuilds it only when its length
		// differs from the word count.
		wordOrder = GamePrefs.getPlayerOrder();

	}

	/**
	 * Randomizes the word indexes within each group of words
	 */
	public void shuffleWordOrder() {

		// clear the old word order
		if (wordOrder != null) {
			for (int ii = 0; ii < wordOrder.length; ii++) {
				wordOrder[ii] = 0;
			}
			wordOrder = null;
		}
		// There are 3910 slots: 3909 grouped indexes (709 + 907 + 612 + 600 + 580 + 501) plus one
		// final slot.
		wordOrder = new int[3910];

		int[] six = new int[709];
		int sixIndex = 0;

		int[] seven = new int[907];
		int sevenIndex = 0;

		int[] eight = new int[612];
		int eightIndex = 0;

		int[] nine = new int[600];
		int nineIndex = 0;

		int[] ten = new int[580];
		int tenIndex = 0;

		int[] eleven = new int[501];
		int elevenIndex = 0;

		// split the word indexes into their groups
		for (int ii = 0; ii < bonusWords.size(); ii++) {
			if (ii < six.length) {
				six[sixIndex] = ii;
				sixIndex++;
			} else if (ii < six.length + seven.length) {
				seven[sevenIndex] = ii;
				sevenIndex++;
			} else if (ii < six.length + seven.length + eight.length) {
				eight[eightIndex] = ii;
				eightIndex++;
			} else if (ii < six.length + seven.length + eight.length + nine.length) {
				nine[nineIndex] = ii;
				nineIndex++;
			} else if (ii < six.length + seven.length + eight.length + nine.length + ten.length) {
				ten[tenIndex] = ii;
				tenIndex++;
			} else if (ii < six.length + seven.length + eight.length + nine.length + ten.length + eleven.length) {
				eleven[elevenIndex] = ii;
				elevenIndex++;
			}
		}

		// randomize word order
		int wordOrderIndex = 0;
		// Each group is shuffled on its own, so all of one group's indexes come before those of
		// the next group.
		BoardScreen.shuffleArray(six);
		for (int ii = 0; ii < six.length; ii++) {
			wordOrder[wordOrderIndex] = six[ii];
			wordOrderIndex++;
		}
		BoardScreen.shuffleArray(seven);
		for (int ii = 0; ii < seven.length; ii++) {
			wordOrder[wordOrderIndex] = seven[ii];
			wordOrderIndex++;
		}
		BoardScreen.shuffleArray(eight);
		for (int ii = 0; ii < eight.length; ii++) {
			wordOrder[wordOrderIndex] = eight[ii];
			wordOrderIndex++;
		}
		BoardScreen.shuffleArray(nine);
		for (int ii = 0; ii < nine.length; ii++) {
			wordOrder[wordOrderIndex] = nine[ii];
			wordOrderIndex++;
		}
		BoardScreen.shuffleArray(ten);
		for (int ii = 0; ii < ten.length; ii++) {
			wordOrder[wordOrderIndex] = ten[ii];
			wordOrderIndex++;
		}
		BoardScreen.shuffleArray(eleven);
		for (int ii = 0; ii < eleven.length; ii++) {
			wordOrder[wordOrderIndex] = eleven[ii];
			wordOrderIndex++;
		}

		// the last slot holds the final word index
		wordOrder[wordOrderIndex] = 3909;

		// save the word order to preferences
		GamePrefs.saveOrderArray(wordOrder);
	}

	/**
	 * Returns the next selection index.
	 * 
	 * @return the next selection index
	 */
	public int getWordIndex() {
		return wordIndex;
	}

	/**
	 * Loads the word list from the provided bonus words file.
	 */
	public void loadBonusWords() {
		bonusWords.clear();
		try (BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(Gdx.files.internal("bonus_words.txt").read()), 2048)) {

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				// Blank lines are skipped and words are stored in lowercase; refresh
				// uppercases them for display.
				if (!line.isEmpty())
					bonusWords.add(line.toLowerCase());
			}
			bufferedReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs even after a read error. A saved order whose length equals the word count
			// is kept, so the shuffle persists across restarts.
			if (bonusWords.size() != GamePrefs.getPlayerOrder().length)
				shuffleWordOrder();
		}
	}

	/**
	 * Increments the word index.
	 */
	public void markFound() {
		// 3909 is the last slot of wordOrder, so the index stays in range. The new index is not
		// persisted here; persistIndex does that.
		if (wordIndex < 3909) {
			wordIndex++;
			listener.onWordIndexChanged(wordIndex);
		}
	}

	/**
	 * Dispose any allocated resources.
	 * 
	 * @see com.badlogic.gdx.utils.Disposable
	 */
	@Override
	public void dispose() {
		if (bonusWords != null) {
			bonusWords.clear();
			bonusWords = null;
		}
		if (wordOrder != null)
			wordOrder = null;
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
		if (wordLabel != null) {
			wordLabel.getStyle().font.dispose();
			wordLabel = null;
		}
		if (viewport != null)
			viewport = null;
		if (selectedWord != null)
			selectedWord = null;
		if (grayStyle != null) {
			grayStyle.font.dispose();
			grayStyle = null;
		}
		if (whiteStyle != null) {
			whiteStyle.font.dispose();
			whiteStyle = null;
		}
		// This resets the static state, and bonusWords stays null until the next instance is
		// built.
		wordIndex = 0;
	}

	/**
	 * Clears the display and passes the word index to the listener.
	 */
	public void clear() {
		wordLabel.setText("");
		listener.onWordIndexChanged(wordIndex);
	}

	/**
	 * Reset the plug word index to 0 and persist it.
	 */
	public void reset() {
		wordIndex = 0;
		persistIndex();
	}

	/**
	 * Writes the word index to the GamePrefs.
	 */
	public void persistIndex() {
		GamePrefs.setIndexPlugBonus(wordIndex);
	}

	/**
	 * Choose a selection word from the list and display it for the user.
	 */
	public void refresh() {
		// This needs a loaded list with an entry for every stored index; index 3909 needs the
		// 3910th word.
		selectedWord = bonusWords.get(wordOrder[wordIndex]).toUpperCase();
		wordLabel.setText(String.format("%s", selectedWord));
	}

	/**
	 * Reset the word label style to white.
	 */
	public void useWhiteStyle() {
		wordLabel.setStyle(whiteStyle);
	}

	/**
	 * Reset the word label font style to light gray.
	 */
	public void useGrayStyle() {
		wordLabel.setStyle(grayStyle);
	}

	/** Overridden toString returns the held word */
	@Override
	public String toString() {
		return selectedWord;
	}
}
