/*
 * Checks the start on the main menu with a saved high score and the PLAY transition into the
 * board; the score is written to the game's preferences in beforeStart, before the launcher reads
 * them.
 */
package com.ixdebex.bookworm.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.ScoreView;
import app.game2.GameInputController;
import app.tile.BoardScreen;

public class MenuJobsTest extends GameRun {
    @Override
    protected void beforeStart() {
        // commit() writes synchronously, so the value is stored before Device.start creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("game.prefs", Context.MODE_PRIVATE)
                .edit().putLong("_nullhighestScore64", 1234567L).commit();
    }

    @Test
    public void startShowsTheMenuWithTheSavedHighScore() {
        assertTrue(screen.getMainMenu().isPaused());
        assertEquals(GameInputController.GameState.MAIN, GameInputController.gameState);
        assertEquals(1234567L, ScoreView.highScore);
        // The menu overlay shows the score with grouping commas.
        assertEquals("1,234,567", text(screen.getMainMenu().getOverlay().stage));
    }

    @Test
    public void playSlidesOutFadesAndShowsTheBoard() {
        tap(screen.getMainMenu().getPlaySprite());
        // The menu is already exiting within the frames the tap draws, before the fade begins.
        assertTrue(screen.getMainMenu().isExiting());
        waitFor(() -> screen.isTransitioning(), 3);
        waitFor(() -> !screen.isTransitioning(), 5);
        assertFalse(screen.getMainMenu().isPaused());
        assertTrue(screen.getGameplay().isVisible());
        assertEquals(GameInputController.GameState.GAME, GameInputController.gameState);
        assertFalse(BoardScreen.tiles.isEmpty());
    }
}
