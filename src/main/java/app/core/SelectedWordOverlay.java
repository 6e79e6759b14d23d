/*
 * Builds the overlay's stage on the caller's batch with a 720-wide FitViewport whose height, font
 * scales and score padding all come from BookwormGame.config. setText() and setScore() keep the
 * labels in step with the board: each new word zeroes the static BoardScreen.score and switches
 * the board's stats tracker between the level line and empty text. setTileStyle() changes only
 * colour, so it can be called at any time after construction. dispose() releases the stage and the
 * font and drops the board reference.
 */
package app.core;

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
import app.tile.BoardScreen;

import com.badlogic.gdx.Gdx;

/**
 * Shows the selected word and its score. Both labels share one font, and setTileStyle tints them by
 * tile type.
 */
public class SelectedWordOverlay implements Disposable {
    public Stage stage;
    private Viewport viewport;
    private Label wordLabel;
    private Label scoreLabel;
    /**
     * Used only to reach the board's stats tracker in setText().
     */
    private BoardScreen board;
    /**
     * Kept as a field so that dispose() can release it directly.
     */
    private BitmapFont font;

    public SelectedWordOverlay(SpriteBatch batch, BoardScreen screen)
    {
        this.board = screen;

        viewport = new FitViewport(720, BookwormGame.config.getHeight(), new OrthographicCamera());
        stage = new Stage(viewport, batch);

        // Add the table
        Table table = new Table();
        table.bottom();
        table.setFillParent(true);

        Texture texture = new Texture(Gdx.files.internal("font/selected_word_2.png"), true); // true enables mipmaps
        texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        this.font = new BitmapFont(Gdx.files.internal("font/selected_word_2.fnt"), new TextureRegion(texture), false);
        font.setOwnsTexture(true);
        Label.LabelStyle white = new Label.LabelStyle(font, new Color(0.8627451f, 0.8627451f, 0.8627451f, 1));

        // Create word label
        wordLabel = new Label("", white);
        // The scale comes from the layout, so label size follows the chosen aspect ratio.
        wordLabel.setFontScale(BookwormGame.config.getSelectedWordFontScale());

        // Create score label
        scoreLabel = new Label("", white);
        scoreLabel.setFontScale(BookwormGame.config.getSelectedScoreFontScale());

        // Add labels to table
        table.add(wordLabel).expandX().padBottom(-5);
        // The word row sits above the score row. Its padding of -5 lets the two rows sit slightly
        // closer than their heights would allow.
        table.row();

        // Add labels to table
        table.add(scoreLabel).expandX().padBottom(BookwormGame.config.getSelectedScorePadBottom()).padRight(BookwormGame.config.getSelectedScorePadRight());

        // A label's colour is multiplied by the style's 0.8627 grey when drawn. setTileStyle replaces
        // this tint.
        wordLabel.setColor(215 / 255f, 183 / 255f, 116 / 255f, 1);
        scoreLabel.setColor(215 / 255f, 183 / 255f, 116 / 255f, 1);

        // Add to stage
        stage.addActor(table);
    }

    public void setTileStyle(String tileType) {
        // This tan is used for any tile type without its own case, including unknown strings. A
        // null tileType throws NullPointerException, as any Java switch on a null String does.
        Color colour = new Color(0.81960785f, 0.67058825f, 0.47843137f, 1);

        switch(tileType)
        {
            // Fire only replaces the colour and breaks out, so it reaches the shared setColor
            // calls below. The other named cases colour both labels themselves and return.
            case "tile_fire":
                colour = new Color(0.99607843f, 0.4627451f, 0.14901961f, 1);
                break;
            case "tile_gold":
                wordLabel.setColor(0.90588236f, 0.90588236f, 0.078431375f, 1);
                scoreLabel.setColor(0.90588236f, 0.90588236f, 0.078431375f, 1);
                return;
            case "tile_diamond":
                wordLabel.setColor(0.9529412f, 0.9529412f, 0.9529412f, 1);
                scoreLabel.setColor(0.9529412f, 0.9529412f, 0.9529412f, 1);
                return;
            case "tile_sapphire":
                wordLabel.setColor(0.34901962f, 0.6431373f, 1, 1);
                scoreLabel.setColor(0.34901962f, 0.6431373f, 1, 1);
                return;
            case "tile_green":
                wordLabel.setColor(0.05882353f, 0.8156863f, 0.05882353f, 1);
                scoreLabel.setColor(0.05882353f, 0.8156863f, 0.05882353f, 1);
                return;
        }

        wordLabel.setColor(colour.r, colour.g, colour.b, 1);
        scoreLabel.setColor(colour.r, colour.g, colour.b, 1);
    }

    /**
     * When the frame is shown this is the upper-cased word. Otherwise it is whatever text the
     * label last held.
     */
    public String getText() {
        return wordLabel.getText().toString();
    }

    public void setText(String text) {
        // Clearing the score first also resets BoardScreen.score to 0, so every new word starts
        // unscored.
        setScore("");

        // An empty word brings back the level line, and %,d adds the default locale's grouping:
        // level 12345 gives "LEVEL 12,345" with a comma separator.
        if (text.isEmpty())
            board.getStatsTracker().setText(String.format("LEVEL %,d", LevelDisplay.currentLevel));

        else {
            // The level line is hidden while a word is selected.
            board.getStatsTracker().setText("");

            if (!BookwormGame.config.isShowFrame()) {
                // Without a frame, a non-empty word shows "0 pts." while BoardScreen.score is 0,
                // which the setScore("") call above has just set.
                if (BoardScreen.score == 0)
                    setScore("0 pts.");
            }
        }

        // The word label changes only when the frame is shown. Otherwise it keeps its earlier
        // text.
        if (BookwormGame.config.isShowFrame())
            wordLabel.setText(String.format("%s", text.toUpperCase()));
    }

    public void setScore(String text)
    {
        // Only empty text zeroes BoardScreen.score. Non-empty text changes the label alone.
        if (text.isEmpty())
            BoardScreen.score = 0;

        scoreLabel.setText(String.format("%s", text));
    }

    @Override
    public void dispose() {
        if (stage != null) {
            stage.dispose();
            stage = null;
        }

        if (viewport != null)
            viewport = null;

        if (scoreLabel != null) {
            scoreLabel.getStyle().font.dispose();
            scoreLabel = null;
        }

        if (wordLabel != null) {
            wordLabel.getStyle().font.dispose();
            wordLabel = null;
        }

        // Dropping the reference keeps the overlay from holding on to the board after disposal.
        if (board != null)
            board = null;

        if (font != null) {
            font.dispose();
            font = null;
        }
    }
}
