/*
 * Holds the game-wide settings as static fields: aspect ratio, the layout, texture filters, title
 * and a running flag. Other classes read these fields, including the overlays, which take the
 * layout and filters from here. The constructor sets the filters and title. create() then builds
 * the layout, the sprite batch and the single GameScreen, in that order. dispose() releases the
 * batch and the screen, clears the shared fields and drops the running flag last.
 */
package app;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.core.AspectLayout;
import app.core.PlatformServices;
import app.game.GameScreen;

public class BookwormGame extends Game
{
    /**
     * Read once in create() to pick the layout; dispose() sets it back to 0.
     */
    public static double aspectRatio;
    public static int screenHeight = 1280;
    public static String title;
    public static int viewportWidth;
    public static int viewportHeight;
    public static String layoutSuffix;
    public static AspectLayout config;
    public static Texture.TextureFilter minFilter;
    public static Texture.TextureFilter magFilter;
    /**
     * True from construction until the end of dispose(), so it shows whether an instance is live
     * between those two points.
     */
    public static boolean running = false;
    private SpriteBatch batch;
    private GameScreen screen;

    public PlatformServices platform;

    public BookwormGame(String title, PlatformServices platform) {
        this.platform = platform;
        BookwormGame.running = true;
        // Overlay textures are loaded with mipmaps because this minification filter needs them.
        BookwormGame.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        BookwormGame.magFilter = Texture.TextureFilter.Linear;
        BookwormGame.title = title;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    public GameScreen getScreen() { return screen; }

    @Override
    public void create() {
        // With the back key caught, Android's back button reaches the game's input handling
        // instead of closing the activity.
        Gdx.input.setCatchBackKey(true);
        // aspectRatio must be assigned before create() runs, because AspectLayout takes it here.
        BookwormGame.config = new AspectLayout(aspectRatio);
        // Replaces the 1280 default with the height chosen by the layout.
        BookwormGame.screenHeight = BookwormGame.config.getHeight();
        batch = new SpriteBatch();
        // The batch is created first, so getBatch() is non-null if the screen reads it while it is
        // being built.
        screen = new GameScreen(this);
        setScreen(screen);
    }

    @Override
    public void dispose() {
        System.out.println("DISPOSING");
        System.out.println("DISPOSE BOOKWORM");

        if (batch != null)
            batch.dispose();

        aspectRatio = 0;
        BookwormGame.screenHeight = 0;

        if (title != null)
            title = null;

        if (layoutSuffix != null)
            layoutSuffix = null;

        if (config != null) {
            config.reset();
            config = null;
        }

        if (screen != null) {
            screen.dispose();
            screen = null;
        }

        if (minFilter != null)
            minFilter = null;

        System.out.println("DISPOSED COMPLETE");
        // Cleared only after every resource above has been released.
        running = false;
    }

    @Override
    public void render() {
        super.render();
    }
}
