/*
 * Builds a scene2d stage with two empty labels anchored to the bottom of the screen for level-up
 * text, drawn with the caller's sprite batch. It reads BookwormGame.config and the texture
 * filters, so it can only be built after the game's create() has run. Callers reach the public
 * stage to draw it and to change the labels. dispose() releases the stage and the label font.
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

public class LevelUpOverlay implements Disposable {
    public Stage stage;
    private Viewport viewport;
    private Label topLabel;
    private Label bottomLabel;
    private String text;

    public LevelUpOverlay(SpriteBatch batch)
    {
        this.text = "";

        // FitViewport keeps the 720 by config-height aspect and letterboxes instead of stretching.
        viewport = new FitViewport(720, BookwormGame.config.getHeight(), new OrthographicCamera());
        // Because the stage uses the passed-in batch, Stage.dispose() leaves that batch alive for
        // the game.
        stage = new Stage(viewport, batch);

        // Add the table
        Table table = new Table();
        // bottom() together with setFillParent anchors the rows to the screen's bottom edge, so
        // the padBottom values below are measured upward from there.
        table.bottom();
        table.setFillParent(true);

        Texture texture = new Texture(Gdx.files.internal("font/level_up_label.png"), true); // true enables mipmaps
        // The texture was created with mipmaps, which the MipMapLinearLinear minification filter
        // needs.
        texture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        BitmapFont font = new BitmapFont(Gdx.files.internal("font/level_up_label.fnt"), new TextureRegion(texture), false);
        // The font owns the texture, so disposing the font also frees the texture.
        font.setOwnsTexture(true);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);

        topLabel = new Label("", style);
        topLabel.setFontScale(0.69f);
        // The 8 units of padding separate the top label from the bottom label's row.
        table.add(topLabel).expandX().padBottom(8);
        table.row();

        bottomLabel = new Label("", style);
        bottomLabel.setFontScale(0.69f);
        // Example: with height 1280 the padding is 587; with height 1080 it is -(200 / 2) + 587 =
        // 487. Integer division drops a half, so height 1081 also gives 487.
        table.add(bottomLabel).expandX().padBottom(-((1280 - BookwormGame.config.getHeight()) / 2) + 587);

        // Add to stage
        stage.addActor(table);
    }

    @Override
    public void dispose() {
        if (stage != null) {
            // The stage is disposed before the label fonts it draws with.
            stage.dispose();
            stage = null;
        }

        if (viewport != null)
            viewport = null;

        if (topLabel != null) {
            topLabel.getStyle().font.dispose();
            topLabel = null;
        }

        if (bottomLabel != null) {
            bottomLabel.getStyle().font.dispose();
            bottomLabel = null;
        }

        if (this.text != null)
            this.text = null;
    }

    @Override
    public String toString()
    {
        // Returns the text field, which is "" from construction and null after dispose().
        return this.text;
    }
}
