/*
 * Shows a splash image every frame while start-up work runs, then passes control to the main menu.
 * The first frame draws the splash and only afterwards builds the game and starts the word list
 * loading, so the image is on screen before that work begins. Later frames poll the board until it
 * reports loaded, join the load thread, turn input on and start the menu entering. Setting itself
 * inactive ends its turn.
 */
package app.loading;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import app.BookwormGame;
import app.game.GameScreen;
import app.screen.ScreenManager;

/**
 * The start-up screen: shows the splash while the game is built and the word list loads, then
 * hands over to the main menu.
 */
public class BackgroundLoader extends ScreenManager {
    private final BookwormGame game;
    private final GameScreen screen;
    private Texture splashTexture;
    private boolean started;

    public BackgroundLoader(BookwormGame game, GameScreen screen) {
        this.game = game;
        this.screen = screen;
        // The second constructor argument makes libGDX build mipmaps for the texture.
        splashTexture = new Texture(Gdx.files.internal("images//WORD_BUST_SPLASH.png"), true);
        splashTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);
    }

    @Override
    public void render(float delta) {
        game.getBatch().begin();
        // The splash is drawn 7.2 world units wide and one hundredth of the configured height
        // tall, so a height of 1280 gives 12.8 units.
        game.getBatch().draw(splashTexture, 0, 0, 7.2f, BookwormGame.config.getHeight() / 100.0f);
        game.getBatch().end();
        // The game is built on the render thread once the splash has been drawn; the word list
        // then loads on the screen's load thread.
        if (!started) {
            started = true;
            screen.initialize();
            screen.startLoading();
            return;
        }
        if (screen.getGameplay().getBoard().isLoaded()) {
            // The join comes only after isLoaded, so the load thread has finished before its
            // results are used.
            screen.joinLoadThread();
            screen.updateViewport();
            screen.setInputActive(true);
            screen.getMainMenu().setPaused(true);
            screen.getMainMenu().startEntering();
            // Clearing the flag hands drawing back to the game.
            setActive(false);
            Gdx.app.log("BackgroundLoader", "Loaded: main menu shown");
        }
    }

    @Override
    public void dispose() {
        // The null check lets dispose run more than once without error.
        if (splashTexture != null) {
            splashTexture.dispose();
            splashTexture = null;
        }
    }
}
