/*
 * Shows a one-based level number as a right-aligned label at the bottom of its own scene2d stage,
 * drawn through a shared sprite batch. The constructor builds two bitmap-font styles, white and
 * gray, and each font owns its texture. Callers switch between the styles with useWhiteStyle and
 * useGrayStyle. Word-index change notifications reach setLevel through onWordIndexChanged. dispose
 * tears down the stage and releases the fonts.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.BookwormGame;

public class LevelLabel implements Disposable, WordIndexListener {

  public Stage stage;

  private Label.LabelStyle grayStyle;
  private Label.LabelStyle whiteStyle;
  private Label levelLabel;
  private Viewport viewport;

  public LevelLabel(SpriteBatch spriteBatch) {
    // The viewport is fixed at 720 units wide with the configured height. FitViewport scales it to
    // the screen and keeps that aspect ratio.
    viewport = new FitViewport(720.0f, BookwormGame.config.getHeight(), new OrthographicCamera());
    stage = new Stage(viewport, spriteBatch);
    Table table = new Table();
    table.bottom();
    table.setFillParent(true);

    // The second argument true builds mipmaps, and the game-wide min/mag filters are applied to
    // them.
    Texture whiteLabelTexture = new Texture(Gdx.files.internal("font/selected_word.png"), true);
    whiteLabelTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
    BitmapFont whiteLabelFont = new BitmapFont(Gdx.files.internal("font/selected_word.fnt"), new TextureRegion(whiteLabelTexture), false);
    // Because the font owns its texture, disposing the font also disposes this texture.
    whiteLabelFont.setOwnsTexture(true);
    whiteStyle = new Label.LabelStyle(whiteLabelFont, Color.WHITE);

    Texture grayLabelTexture = new Texture(Gdx.files.internal("font/selected_word_gray.png"), true);
    grayLabelTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
    BitmapFont grayLabelFont = new BitmapFont(Gdx.files.internal("font/selected_word_gray.fnt"), new TextureRegion(grayLabelTexture), false);
    grayLabelFont.setOwnsTexture(true);
    grayStyle = new Label.LabelStyle(grayLabelFont, Color.WHITE);

    whiteStyle = new Label.LabelStyle(whiteLabelFont, Color.WHITE);

    levelLabel = new Label("", whiteStyle);
    levelLabel.setFontScale(BookwormGame.config.getFontScale());
    levelLabel.setAlignment(Align.right);
    // The label cell is 216 by 40 units and is padded by the configured bottom and left amounts.
    // Right alignment keeps the number against the cell's right edge.
    table.add(levelLabel).padBottom(BookwormGame.config.getPadBottom()).padLeft(BookwormGame.config.getPadLeft()).size(216, 40);

    stage.addActor(table);
  }

  public void setLevel(int index) {
    // The index is zero-based, so index 4 shows "5". %,d adds locale grouping separators: index
    // 1234 shows "1,235" in an English locale.
    levelLabel.setText(String.format("%,d", index + 1));

  }

  @Override
  public void onWordIndexChanged(int index) {
    setLevel(index);
  }

  public void useWhiteStyle() {
    levelLabel.setStyle(whiteStyle);
  }

  public void useGrayStyle() {
    levelLabel.setStyle(grayStyle);
  }

  @Override
  public void dispose() {
    if (stage != null) {
      stage.dispose();
      stage = null;
    }

    if (levelLabel != null) {
      levelLabel.getStyle().font.dispose();
      levelLabel = null;
    }

    if (viewport != null) {
      viewport = null;
    }

    if (grayStyle != null) {
      grayStyle.font.dispose();
      grayStyle = null;
    }

    if (whiteStyle != null) {
      whiteStyle.font.dispose();
      whiteStyle = null;
    }
  }
}
