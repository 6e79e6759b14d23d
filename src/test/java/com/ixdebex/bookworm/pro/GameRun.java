/*
 * Shared base for the game tests: each starts the real launcher under Robolectric through Device,
 * waits for the main menu, and finishes the activity afterwards. Tests drive the game with tap,
 * waitFor and px/py, which turn world units into window pixels, and read it through atRest, at and
 * text. Subclasses put saved preferences or accounts in place by overriding beforeStart, which
 * runs before the activity exists.
 */
package com.ixdebex.bookworm.pro;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.BookwormGame;
import app.game.GameScreen;
import app.game2.GameInputController;
import app.menu.GameView;
import app.tile.BoardScreen;
import app.tile.LetterTile;
import host.Device;

/** Starts the launcher on the device stand-in and brings the game to its main menu. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
    protected Device device;
    protected AndroidLauncher launcher;
    protected GameScreen screen;

    @Before
    public void startGame() {
        beforeStart();
        device = Device.start(AndroidLauncher.class);
        launcher = (AndroidLauncher) device.app;
        screen = ((BookwormGame) device.app.getApplicationListener()).getScreen();
        // The menu exists only after the game's create has run; up to 20 seconds of real-time
        // frames are allowed for loading.
        waitFor(() -> screen.getMainMenu() != null && screen.getMainMenu().isPaused() && screen.isInputActive(), 20);
        device.frames(25); // the play button slides in
    }

    /** The text of the labels on a stage, in drawing order, joined by "|". */
    protected static String text(Stage stage) {
        StringBuilder out = new StringBuilder();
        collect(stage.getRoot(), out);
        return out.toString();
    }

    private static void collect(Actor actor, StringBuilder out) {
        if (actor instanceof Label) {
            // A separator goes before every label but the first; a group's children are walked in
            // order, and actors that are neither add nothing, so an empty stage gives "".
            out.append(out.length() > 0 ? "|" : "").append(((Label) actor).getText());
        } else if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, out);
            }
        }
    }

    /** Runs before the launcher starts: the place to put saved preferences or device accounts. */
    protected void beforeStart() {
    }

    @After
    public void endGame() {
        device.finish();
    }

    /** Draws real-time frames until the condition holds, failing after the given seconds. */
    protected void waitFor(java.util.function.BooleanSupplier condition, double seconds) {
        // Real-time pacing lets libGDX's delta time, which is real time, advance about 16 ms a
        // frame so animations run as on a device; the condition is checked before every frame, so
        // one already true draws none, and 5 seconds allow at most about 310 frames.
        device.realTime = true;
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            device.frame();
        }
        device.realTime = false;
    }

    /** Taps PLAY and waits through the fade into the game. */
    protected GameView play() {
        tap(screen.getMainMenu().getPlaySprite());
        waitFor(screen::isTransitioning, 3);
        waitFor(() -> !screen.isTransitioning(), 5);
        return screen.getGameplay();
    }

    /** Plays, then waits until the board is at rest. */
    protected GameView playToRest() {
        play();
        waitFor(GameRun::atRest, 10);
        return screen.getGameplay();
    }

    /** Full, settled, its words found, and no tile moved in the last frame. */
    protected static boolean atRest() {
        if (!BoardScreen.wasBoardFull() || !BoardScreen.isBoardSettled() || GameInputController.tickReady) return false;
        for (LetterTile t : BoardScreen.tiles) {
            if (t.prevY != t.getTileY()) return false;
        }
        return true;
    }

    /** The tile at a stack (0-4) and level (0 = floor), or null. */
    protected static LetterTile at(int stack, int level) {
        for (LetterTile t : BoardScreen.tiles) {
            if (t.getRow() == stack && t.getColumn() == level) return t;
        }
        return null;
    }

    /** Taps the centre of a sprite drawn in world units (100 px a unit, y up). */
    protected void tap(Sprite sprite) {
        // device.tap draws a frame after both the down and the up, and three more follow, so a tap
        // costs five frames.
        device.tap(px(sprite.getX() + sprite.getWidth() / 2), py(sprite.getY() + sprite.getHeight() / 2));
        device.frames(3);
    }

    protected float px(float worldX) {
        // The world is 7.2 units wide whatever the window: on a 1080-pixel-wide window, world x
        // 3.6 gives pixel 540.
        return worldX * device.width / 7.2f;
    }

    protected float py(float worldY) {
        // World y grows upwards and window y downwards, hence the subtraction; the world is the
        // configured height over 100 units high, so with a height of 1280 world y 0 gives the
        // bottom edge and 12.8 gives 0.
        return device.height - worldY * device.height / (BookwormGame.config.getHeight() / 100f);
    }
}
