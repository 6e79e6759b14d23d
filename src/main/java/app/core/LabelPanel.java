package app.core;

import com.badlogic.gdx.files.FileHandle;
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

/**
 * Three stacked labels, initially empty, anchored to the bottom of a fit-viewport stage. Disposing
 * the panel disposes that stage and its font.
 */
public class LabelPanel implements Disposable {
    private Viewport viewport;
    private Stage stage;
    private Label labelTop, labelMid, labelBottom;
    private Table table = new Table();

    public LabelPanel(SpriteBatch batch, FileHandle fontTex, FileHandle fontFile, float scaleFactor) {
        // The viewport is 720 wide and takes the layout height, so its size follows
        // the chosen aspect branch.
        viewport = new FitViewport(720, BookwormGame.config.getHeight(), new OrthographicCamera());
        stage = new Stage(viewport, batch);

        table.bottom();
        table.setFillParent(true);

        // Load font texture and bitmap font
        Texture fontTexture = new Texture(fontTex, true);
        fontTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
        BitmapFont font = new BitmapFont(
                fontFile,
                new TextureRegion(fontTexture),
                false
        );
        font.setOwnsTexture(true);

        // Apply a Label style
        Label.LabelStyle style = new Label.LabelStyle(font, new Color(133/255f, 84/255f, 49/255f, 1));

        // Top label
        labelTop = new Label("", style);
        labelTop.setFontScale(scaleFactor);
        table.add(labelTop).expandX().padBottom(83);
        table.row();

        // Mid label
        labelMid = new Label("", style);
        labelMid.setFontScale(scaleFactor);
        table.add(labelMid).expandX().padBottom(83);
        table.row();

        // Bottom label with padding adjusted to screen height
        labelBottom = new Label("", style);
        labelBottom.setFontScale(scaleFactor);
        // Integer arithmetic: height 960 gives -160 + 425 = 265, height 1280 gives 425, and height
        // 1440 gives 505.
        table.add(labelBottom).expandX().padBottom(-(1280 - BookwormGame.config.getHeight()) / 2 + 425);

        stage.addActor(table);
        
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * Must not be called after dispose, because dispose nulls the labels.
     */
    public void show(String top, String mid, String bottom) {
        labelTop.setText(top);
        labelMid.setText(mid);
        labelBottom.setText(bottom);
    }

	@Override
	public void dispose() {
		  if(stage != null) {
	   			stage.dispose();
	   		stage = null;
	   	  }
	         if(viewport != null) {
	         	viewport = null;
	         }
	         
	         if(table != null) {
	         	 table.clear();
	         	 table = null;
	         }
	         if(labelTop != null) {
	        	 // The three labels share one style, so its font is released once.
	        	 labelTop.getStyle().font.dispose();
	        	 labelTop =  null;
	         }
	         
	         if(labelMid != null) {
	        	 labelMid =  null;
	         }
	         
	         if(labelBottom != null) {
	        	 labelBottom =  null;
	         }
	}
	
	
}
