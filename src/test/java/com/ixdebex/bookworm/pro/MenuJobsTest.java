package com.ixdebex.bookworm.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.ScoreView;
import app.game2.GameInputController;
import app.tile.BoardScreen;

public class MenuJobsTest extends GameRun {
    @Test
    public void startShowsTheMenuWithTheSavedHighScore() {
        assertTrue(screen.getMainMenu().isPaused());
        assertEquals(GameInputController.GameState.MAIN, GameInputController.gameState);
        assertEquals(String.format("%,d", ScoreView.lastScore), text(screen.getMainMenu().getOverlay().stage));
    }

    @Test
    public void playSlidesOutFadesAndShowsTheBoard() {
        tap(screen.getMainMenu().getPlaySprite());
        assertTrue(screen.getMainMenu().isExiting());
        waitFor(() -> screen.isTransitioning(), 3);
        waitFor(() -> !screen.isTransitioning(), 5);
        assertFalse(screen.getMainMenu().isPaused());
        assertTrue(screen.getGameplay().isLeftPanelVisible());
        assertEquals(GameInputController.GameState.GAME, GameInputController.gameState);
        assertFalse(BoardScreen.tiles.isEmpty());
    }
}
