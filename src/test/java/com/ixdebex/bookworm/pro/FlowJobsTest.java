/*
 * Drives whole user flows through the Device helper from GameRun, starting at the main menu its
 * setup reached, and checks them through the game's static fields and screen getters. restart()
 * runs that setup again and replaces device, launcher and screen, so a test fetches menus and
 * views anew afterwards. state() folds board, score and level into one string for comparing, and
 * submitAWord() scores a word the board found itself.
 */
package com.ixdebex.bookworm.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import app.core.LevelDisplay;
import app.core.ScoreView;
import app.game2.GameInputController;
import app.game2.GameInputController.GameState;
import app.menu.MainMenu;
import app.tile.BoardScreen;
import app.tile.LetterTile;

public class FlowJobsTest extends GameRun {

    // Job 3
    @Test
    public void speakerAndMusicTogglesSwapIconsMuteAdsAndAreKeptAfterARestart() {
        MainMenu menu = screen.getMainMenu();
        assertEquals("speaker-on.png music-on.png", icons(menu));
        tap(menu.getSpeakerSprite());
        tap(menu.getMusicSprite());
        assertEquals("speaker-off.png music-off.png", icons(menu));
        // With both toggles off the ads are expected muted; after the restart, turning only the
        // speaker back on unmutes them while music stays off.
        assertTrue(MobileAds.isAppMuted());

        // restart() builds a new activity and screen, so the menu is fetched again before the
        // icons, which must still be off, are read.
        restart();
        menu = screen.getMainMenu();
        assertEquals("speaker-off.png music-off.png", icons(menu));
        tap(menu.getSpeakerSprite());
        assertEquals("speaker-on.png music-off.png", icons(menu));
        assertFalse(MobileAds.isAppMuted());
    }

    // Job 11
    @Test
    public void pauseButtonAndAppPauseOpenThePauseDialogResumeClosesItReturnGoesToTheMenu() {
        playToRest();
        tap(screen.getGameplay().getPauseSprite());
        assertEquals(GameState.PAUSE_DIALOG, GameInputController.gameState);
        assertTrue(screen.isOverlayActive());
        tap(screen.getResumeSprite());
        assertEquals(GameState.GAME, GameInputController.gameState);
        assertFalse(screen.isOverlayActive());

        // The activity's pause waits until a drawn frame has run the game's pause, so it goes
        // through whileDrawing; called directly, with no frame being drawn, it would not return.
        // Three frames after resume come before the pause dialog is checked.
        device.whileDrawing(() -> device.controller.pause());
        device.controller.resume();
        device.frames(3);
        assertEquals(GameState.PAUSE_DIALOG, GameInputController.gameState);
        tap(screen.getResumeSprite());
        assertEquals(GameState.GAME, GameInputController.gameState);

        tap(screen.getGameplay().getReturnSprite());
        waitFor(() -> screen.getMainMenu().isPaused() && !screen.isTransitioning(), 5);
        assertEquals(GameState.MAIN, GameInputController.gameState);
        assertFalse(screen.getGameplay().isVisible());
    }

    // Job 11
    @Test
    public void backOnTheMenuAsksToExitNoStaysYesEndsTheApp() {
        device.back();
        device.frames(2);
        assertEquals(GameState.EXIT_DIALOG, GameInputController.gameState);
        assertTrue(screen.isOverlayActive());
        tap(screen.getNoSprite());
        assertEquals(GameState.MAIN, GameInputController.gameState);
        assertFalse(screen.isOverlayActive());
        assertFalse(device.finishing());

        device.back();
        device.frames(2);
        assertEquals(GameState.EXIT_DIALOG, GameInputController.gameState);
        tap(screen.getYesSprite());
        device.frames(2);
        assertTrue(device.finishing());
    }

    // Job 12
    @Test
    public void aGameLeftAndStartedAgainComesBackWithTheSameBoardScoreAndLevel() {
        playToRest();
        String before = state();
        // Any word scoring at least one point then crosses the threshold.
        ScoreView.score = LevelDisplay.scoreForCurrentLevel() - 1; // one word from the next level
        submitAWord();
        waitFor(() -> GameInputController.gameState == GameState.LEVEL_UP_DIALOG, 3);
        // The back key closes the level-up dialog; the board must then finish resolving and come
        // to rest before its state is read.
        device.back();
        waitFor(() -> !GameInputController.resolving && atRest(), 10);
        String played = state();
        // The stats tracker's text comes last in state(), so the level ends the string; passing
        // played as the message prints it on failure.
        assertTrue(played, played.endsWith("LEVEL 2"));
        assertFalse(before.equals(played));

        tap(screen.getGameplay().getReturnSprite());
        waitFor(() -> screen.getMainMenu().isPaused() && !screen.isTransitioning(), 5);
        playToRest();
        assertEquals(played, state());

        restart();
        playToRest();
        assertEquals(played, state());
    }

    // Job 12: leaving the game frees the textures of its label fonts.
    @Test
    @SuppressWarnings("unchecked")
    public void closingTheGameFreesTheTexturesOfItsFonts() throws Exception {
        // libGDX keeps managed textures in a private static map keyed by application, read here by
        // reflection after the dispose; no texture still listed for Gdx.app may have a description
        // starting with font/.
        screen.dispose();
        Field managed = Texture.class.getDeclaredField("managedTextures");
        managed.setAccessible(true);
        for (Texture left : ((Map<Application, Array<Texture>>) managed.get(null)).get(Gdx.app)) {
            assertFalse(left.toString(), left.toString().startsWith("font/"));
        }
    }

    /** Drags over the tiles of a word the board found (its own word paths) and lets go on the last one. */
    private void submitAWord() {
        BoardScreen board = screen.getGameplay().getBoard();
        waitFor(() -> !board.wordPaths.isEmpty(), 5);
        int[] path = board.wordPaths.get(0);
        List<Vector2> points = new ArrayList<>();
        for (int slot : path) {
            // tileIds gives the hash code of the tile in a slot, so the tile is found by comparing
            // hash codes; its centre, in world units, goes through px and py.
            int id = board.tileIds.get(slot);
            for (LetterTile tile : BoardScreen.tiles) {
                if (tile.hashCode() == id) points.add(tile.getBoundingRectangle().getCenter(new Vector2()));
            }
        }
        long score = ScoreView.score;
        for (int i = 0; i < points.size(); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            device.touch(action, px(points.get(i).x), py(points.get(i).y));
        }
        Vector2 last = points.get(points.size() - 1);
        // Releasing on the last tile submits; the score must have risen within the one frame the
        // release draws.
        device.touch(MotionEvent.ACTION_UP, px(last.x), py(last.y));
        assertTrue(ScoreView.score > score);
    }

    /** Letters and kinds of the tiles by stack/level, the score and the level shown. */
    private String state() {
        device.frames(2); // the score label is set by a posted runnable
        // A TreeMap sorts the stack/level keys, so the text doesn't depend on the order of
        // BoardScreen.tiles and equal boards give equal strings.
        Map<String, String> board = new TreeMap<>();
        for (LetterTile tile : BoardScreen.tiles) {
            board.put(tile.getRow() + "/" + tile.getColumn(), tile + " " + tile.tileType);
        }
        return board + " score " + ScoreView.score + " " + text(screen.getGameplay().getBoard().getResultPanel().stage)
                + " " + text(screen.getGameplay().getBoard().getStatsTracker().stage);
    }

    private static String icons(MainMenu menu) {
        return name(menu.getSpeakerSprite()) + " " + name(menu.getMusicSprite());
    }

    /**
     * Keeps what follows the last '/' of the texture's description, so folders don't matter; with
     * no '/' lastIndexOf gives -1 and the whole text is kept.
     */
    private static String name(Sprite sprite) {
        String file = sprite.getTexture().toString();
        return file.substring(file.lastIndexOf('/') + 1);
    }

    /** Ends the app and starts it again on the same preferences, back to the menu. */
    private void restart() {
        device.finish();
        startGame();
    }
}
