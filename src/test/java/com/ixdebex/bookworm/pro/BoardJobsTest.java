/*
 * Plays whole game scenarios through GameRun's simulated device and checks how the board, the
 * screens and AndroidLauncher work together: a fire tile burning its stack until the game ends,
 * the level-up interstitial, the shuffle dialog, the hammer's drag, question and answers, and the
 * reward tile served at once or after the board settles. Tiles are found by at(stack, level), and
 * getRow gives the stack while getColumn gives the level. Most steps touch the device, advance
 * frames and wait on a condition before asserting.
 */
package com.ixdebex.bookworm.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.GamePrefs;
import app.core.LevelDisplay;
import app.core.ScoreView;
import app.game2.GameInputController;
import app.game2.GameInputController.GameState;
import app.menu.GameView;
import app.tile.BoardScreen;
import app.tile.LetterTile;

public class BoardJobsTest extends GameRun {
    /**
     * The four kinds a rewarded ad grants, matching the list in AndroidLauncher.showRewardAd.
     */
    private static final List<String> SPECIAL = Arrays.asList("tile_green", "tile_gold", "tile_sapphire", "tile_diamond");

    @Test
    public void fireBurnsDownItsStackAndEndsTheGameWithItsPanelAndHighScore() {
        GameView view = playToRest();
        LetterTile fire = at(2, 1), below = at(2, 0);
        // Once the fire is set, the tile right below it must glow before any word is played.
        fire.setTileType("tile_fire", false); // as a refill roll or a shuffle deals one
        waitFor(below::isGlowVisible, 3);
        // The word avoids stack 2, so the fire's own stack changes only by burning.
        String first = spellAvoiding(2);
        // Waiting for the fire to reach level 0 with the board at rest covers both the burn and
        // the fall.
        waitFor(() -> fire.getColumn() == 0 && atRest(), 10);
        assertFalse("the tile under the fire burnt away", onBoard(below));
        String second = spellAvoiding(2);
        waitFor(() -> GameInputController.gameState == GameState.GAME_OVER, 10);
        long score = ScoreView.score;
        assertTrue(score > 0);
        // The end panel's text is score, best word and time, joined by |; the score is compared
        // with %,d grouping, so 12345 reads as 12,345.
        String[] panel = text(view.getBoard().getScoreLabel().getStage()).split("\\|");
        assertEquals(String.format("%,d", score), panel[0]);
        // Either word may count as the best one, so both are accepted, uppercased as the panel
        // shows them.
        assertTrue(panel[1], panel[1].equals(first.toUpperCase()) || panel[1].equals(second.toUpperCase()));
        assertTrue(panel[2], panel[2].matches("\\d\\d:\\d\\d:\\d\\d"));

        tap(view.getHomeSprite());
        // Home returns to the main menu; the wait also covers the end of the screen transition.
        waitFor(() -> GameInputController.gameState == GameState.MAIN && !screen.isTransitioning(), 5);
        assertTrue(screen.getMainMenu().isPaused());
        assertEquals(String.format("%,d", score), text(screen.getMainMenu().getOverlay().stage));
        // The finished score has been stored as the highest score.
        assertEquals(score, GamePrefs.getHighestScore());
    }

    @Test
    public void levelUpShowsTheInterstitialOnceAdsAreReady() throws Exception {
        acceptConsent();
        GameView view = playToRest();
        // interstitialAd is private, so it is read by reflection to attach a callback that records
        // when the ad shows.
        Field field = AndroidLauncher.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(launcher);
        assertNotNull("an interstitial loads once consent starts the ads", ad);
        boolean[] shown = {false};
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                shown[0] = true;
            }
        });
        // Adding exactly the current level's score goal triggers the level-up dialog, and with it
        // the interstitial.
        view.getBoard().getResultPanel().addScore(LevelDisplay.scoreForCurrentLevel());
        waitFor(() -> GameInputController.gameState == GameState.LEVEL_UP_DIALOG, 3);
        assertTrue(shown[0]);
    }

    @Test
    public void shuffleAsksFirstAndDealsNewLettersOnlyOnYes() {
        GameView view = playToRest();
        String before = letters();
        tap(view.getScrambleSprite());
        // Shuffle only opens a dialog; letters stay untouched until yes.
        assertEquals(GameState.SCRAMBLE_DIALOG, GameInputController.gameState);
        tap(screen.getNoSprite());
        assertEquals(GameState.GAME, GameInputController.gameState);
        device.frames(10);
        // No leaves every letter in place even after frames run.
        assertEquals(before, letters());

        tap(view.getScrambleSprite());
        tap(screen.getYesSprite());
        assertEquals(GameState.GAME, GameInputController.gameState);
        // Yes starts the new columns falling at once.
        assertTrue(BoardScreen.columnFalling);
        waitFor(() -> !BoardScreen.columnFalling && atRest(), 5);
        assertNotEquals(before, letters());
        // The deal also drops one fire tile onto the top of a stack.
        long topFires = BoardScreen.tiles.stream().filter(t -> t.tileType == "tile_fire"
                && t.getColumn() == (t.getRow() % 2 == 0 ? 4 : 5)).count();
        assertEquals(1, topFires);
    }

    @Test
    public void hammerDraggedOntoATileAsksThenSmashesIt() {
        GameView view = playToRest();
        LetterTile target = at(2, 2);
        dragHammerTo(view, target);
        AlertDialog dialog = hammerDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !onBoard(target) && atRest(), 5);
        // Tiles above fell down a level, so a different tile now sits at level 2 and stack 2 is
        // filled again up to level 4, its top.
        assertNotSame(target, at(2, 2));
        assertNotNull("a new tile fell into stack 2", at(2, 4));
    }

    @Test
    public void hammerTapGivesTheHintAndNoKeepsTheTile() {
        GameView view = playToRest();
        tap(view.getHammerSprite());
        // A plain tap only shows how the hammer is used.
        assertEquals("Drag the hammer to the tile.", ShadowToast.getTextOfLatestToast());

        LetterTile target = at(2, 2);
        dragHammerTo(view, target);
        hammerDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.frames(60);
        // No keeps the same tile object in place, starts no transition and moves the hammer back
        // to its configured height.
        assertSame(target, at(2, 2));
        assertNull(view.getTransition());
        assertEquals("the hammer goes back", app.BookwormGame.config.getHammerY(), view.getHammerSprite().getY(), 0.001f);
    }

    @Test
    public void rewardTileShowsTheAdAndItsSpecialTilesReachTheBoard() {
        acceptConsent();
        GameView view = playToRest();
        // Accepting consent starts the ads, and a loaded rewarded ad turns the reward tile on.
        assertTrue("a ready rewarded ad offers the reward tile", view.isGreen());
        tap(view.getGreenSprite());
        // With the board at rest the reward is served at once, so no request is left pending.
        assertFalse(view.hasPendingRequest());
        waitFor(() -> specials().size() == 4, 3);
        assertTrue(specials().containsAll(SPECIAL));
        // Showing the ad marks the reward used, which turns the tile off.
        assertFalse("the reward is used for this game", view.isGreen());
    }

    @Test
    public void rewardAskedWhileTheBoardIsBusyShowsLoadingAndIsServedLater() {
        acceptConsent();
        GameView view = play();
        // play() returns before the first tiles land, so the board is not yet full.
        assertFalse("the first tiles are still falling", BoardScreen.wasBoardFull());
        assertTrue(view.isGreen());
        tap(view.getGreenSprite());
        // The request is kept pending, and the loading frame comes from the atlas's loading
        // region.
        assertTrue(view.hasPendingRequest());
        assertEquals(BoardScreen.loadingAtlas.findRegion("loading").getRegionY(), view.getLoadingFrame(0).getRegionY());
        assertTrue(specials().isEmpty());
        // Once the board settles, the pending reward delivers all four tiles.
        waitFor(() -> specials().size() == 4, 5);
        assertFalse(view.hasPendingRequest());
    }

    // ---- helpers ----

    private void acceptConsent() {
        // The test takes the latest dialog to be the consent question; its positive button
        // accepts, and two frames give startAds time to run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.frames(2);
    }

    private static boolean onBoard(LetterTile tile) {
        // Compares by identity, since a replacement tile can carry the same letter.
        return BoardScreen.tiles.stream().anyMatch(t -> t == tile);
    }

    private static String letters() {
        StringBuilder s = new StringBuilder();
        // Reads stacks 0 to 4 and levels 0 to 5 and skips empty slots, so the result changes when
        // any letter or its place changes.
        for (int stack = 0; stack < 5; stack++) {
            for (int level = 0; level < 6; level++) {
                if (at(stack, level) != null) s.append(at(stack, level)).append(',');
            }
        }
        return s.toString();
    }

    private static List<String> specials() {
        List<String> out = new ArrayList<>();
        for (LetterTile t : BoardScreen.tiles) {
            if (SPECIAL.contains(t.tileType)) out.add(t.tileType);
        }
        return out;
    }

    /**
     * The sprite's centre in world units, turned into a device touch position by px and py.
     */
    private float x(Sprite s) { return px(s.getX() + s.getWidth() / 2); }

    private float y(Sprite s) { return py(s.getY() + s.getHeight() / 2); }

    /** Drags through a word the board found, outside the given stack, and returns it once the game took it. */
    private String spellAvoiding(int stack) {
        BoardScreen board = screen.getGameplay().getBoard();
        // Iterates a copy, so changes to wordPaths during the touches cannot disturb the loop.
        for (int[] path : new ArrayList<>(board.wordPaths)) {
            List<LetterTile> tiles = new ArrayList<>();
            for (int slot : path) {
                // Each slot maps through tileIds to an index in BoardScreen.tiles.
                int index = board.tileIds.get(slot);
                LetterTile t = BoardScreen.tiles.get(index);
                if (t.getRow() != stack) tiles.add(t);
            }
            // A single tile in the avoided stack rules out the whole path.
            if (tiles.size() != path.length) continue;
            StringBuilder word = new StringBuilder();
            tiles.forEach(word::append);
            // Down on the first tile, a move over every tile including the first, then up on the
            // last, spells the path.
            device.touch(MotionEvent.ACTION_DOWN, x(tiles.get(0)), y(tiles.get(0)));
            for (LetterTile t : tiles) device.touch(MotionEvent.ACTION_MOVE, x(t), y(t));
            LetterTile last = tiles.get(tiles.size() - 1);
            device.touch(MotionEvent.ACTION_UP, x(last), y(last));
            device.frames(2);
            // The last tile leaving the board shows the game accepted the word.
            assertFalse("the word was taken", onBoard(last));
            return word.toString();
        }
        // Fails when no path avoids the stack, rather than returning nothing.
        throw new AssertionError("no word outside stack " + stack);
    }

    private void dragHammerTo(GameView view, LetterTile target) {
        // Drags from the hammer's centre to the target's centre, then runs two frames so the
        // question dialog can appear.
        device.drag(x(view.getHammerSprite()), y(view.getHammerSprite()), x(target), y(target));
        device.frames(2);
    }

    private AlertDialog hammerDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message check makes sure the dialog is the hammer question and not another alert.
        assertEquals(launcher.getString(R.string.hammer_question), shadowOf(dialog).getMessage().toString());
        return dialog;
    }
}
