/*
 * Plays words on a real board: stack() writes chosen letters into one stack through the game's own
 * letter draw, and taps, drags and the submit bar then check selection, the message label, points,
 * sounds, tile removal and refill, level-up and the bonus word. Tiles are addressed by stack and
 * level through at(), and every touch draws a frame, so each check sees the game after it handled
 * the input.
 */
package com.ixdebex.bookworm.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import app.core.BonusWordPanel;
import app.core.GamePrefs;
import app.core.LevelDisplay;
import app.core.ScoreView;
import app.game2.GameInputController;
import app.game2.GameInputController.GameState;
import app.tile.BoardScreen;
import app.tile.LetterTile;

public class PlayJobsTest extends GameRun {

    @Test
    public void draggingOverAdjacentTilesSpellsTheWordAndItsPointsButSkipsAFarTile() {
        playToRest();
        List<LetterTile> cat = stack(1, "C", "A", "T");
        LetterTile far = at(4, 0); // two stacks away from T
        touch(MotionEvent.ACTION_DOWN, cat.get(0));
        touch(MotionEvent.ACTION_MOVE, cat.get(1));
        touch(MotionEvent.ACTION_MOVE, cat.get(2));
        // Plain C, A, T: 15 a letter and 50 a tile, plus 1 a tile at level 1 (levelProgress 3125 / 3000).
        assertEquals("CAT|198 pts.", text(board().getMessageLabel().stage));
        // Three letters and three tiles at level 1 give 3 × 15 + 3 × 50 + 3 × 1 = 198; moving onto
        // a tile not next to the last must change neither the word nor the selection.
        touch(MotionEvent.ACTION_MOVE, far);
        assertEquals("CAT|198 pts.", text(board().getMessageLabel().stage));
        assertFalse(BoardScreen.selectedHashes.contains(far.hashCode()));
        assertEquals(3, BoardScreen.selectedHashes.size());
    }

    @Test
    public void tappedTilesSpellTooAndAWordNotInTheListBuzzesAndStays() throws Exception {
        playToRest();
        List<LetterTile> cat = stack(1, "C", "A", "T");
        tap(cat.get(2));
        tap(cat.get(1));
        tap(cat.get(0));
        // The message stage has two labels, the word and its points; for TAC the points label is
        // empty, which leaves the trailing "|".
        assertEquals("TAC|", text(board().getMessageLabel().stage));
        long score = ScoreView.score;
        int heard = sounds().size();
        // The frame sprite is the submit bar; TAC is not in the word list, so it is turned down.
        tap(screen.getGameplay().getFrameSprite());
        // One sound, at the buzzer's level: 0.4 of the base volume 0.25.
        assertEquals(heard + 1, sounds().size());
        assertEquals(0.1f, sounds().get(heard).leftVolume, 1e-6f);
        assertEquals(score, ScoreView.score);
        assertEquals(3, BoardScreen.selectedHashes.size());
        assertTrue(BoardScreen.tiles.containsAll(cat));
    }

    @Test
    public void theSubmitBarScoresTheWordRemovesItsTilesAndNewOnesFallIn() {
        playToRest();
        List<LetterTile> cat = stack(1, "C", "A", "T");
        List<LetterTile> above = Arrays.asList(at(1, 3), at(1, 4), at(1, 5));
        for (LetterTile t : cat) tap(t);
        long score = ScoreView.score;
        tap(screen.getGameplay().getFrameSprite());
        assertEquals(score + 198, ScoreView.score);
        // Each smoke bust starts on the first frame of its strip.
        assertEquals(BoardScreen.smokeBustAtlas.findRegion("bust").getRegionY(), BoardScreen.bustAnimations.get(0).getFrame(0).getRegionY());
        assertEquals("", board().getMessageLabel().getText());
        assertTrue(Collections.disjoint(BoardScreen.tiles, cat));
        assertEquals(27, BoardScreen.tiles.size());
        List<LetterTile> fresh = Arrays.asList(at(1, 3), at(1, 4), at(1, 5));
        assertTrue(Collections.disjoint(fresh, above));
        // Slots change at once while positions animate: right after the submit, levels 3 to 5
        // already hold new tiles, and the heights saved here must drop by the time the board
        // rests.
        float[] high = {fresh.get(0).getY(), above.get(0).getY()};
        waitFor(GameRun::atRest, 10);
        // At rest the result panel shows the score with grouping commas, 1234567 as "1,234,567".
        assertEquals(String.format("%,d", ScoreView.score), text(board().getResultPanel().stage));
        assertEquals(above, Arrays.asList(at(1, 0), at(1, 1), at(1, 2)));
        assertEquals(fresh, Arrays.asList(at(1, 3), at(1, 4), at(1, 5)));
        assertTrue(fresh.get(0).getY() < high[0] && above.get(0).getY() < high[1]);
    }

    @Test
    public void releasingOnTheLastTileOfADragSubmits() {
        playToRest();
        List<LetterTile> cat = stack(1, "C", "A", "T");
        long score = ScoreView.score;
        drag(cat);
        assertEquals(score + 198, ScoreView.score);
        assertTrue(Collections.disjoint(BoardScreen.tiles, cat));
        assertTrue(BoardScreen.selectedHashes.isEmpty());
    }

    @Test
    public void reachingTheNextLevelOpensTheLevelUpDialogUntilContinue() {
        playToRest();
        List<LetterTile> cat = stack(1, "C", "A", "T");
        // One point below the level-2 threshold, so CAT's 198 points cross it.
        ScoreView.score = LevelDisplay.scoreForCurrentLevel() - 1;
        drag(cat);
        waitFor(() -> GameInputController.gameState == GameState.LEVEL_UP_DIALOG, 3);
        assertEquals(2, LevelDisplay.currentLevel);
        assertTrue(screen.isOverlayActive());
        assertEquals(BoardScreen.sparkAtlas.findRegion("spark").getRegionY(), screen.getGameplay().getSparkFrame(0).getRegionY());
        tap(screen.getGameplay().getLevelUpContinueSprite());
        assertEquals(GameState.GAME, GameInputController.gameState);
        assertFalse(screen.isOverlayActive());
    }

    @Test
    public void spellingTheBonusWordCountsItKeepsTheCountAndShowsTheNext() {
        playToRest();
        String word = board().getInfoPanel().toString();
        int index = BonusWordPanel.wordIndex;
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < word.length(); i++) {
            // A "QU" in the word is one "Qu" tile, so both characters become one letter and the
            // index skips the U: QUIET splits into Qu, I, E, T.
            boolean qu = word.startsWith("QU", i);
            letters.add(qu ? "Qu" : word.substring(i, i + 1));
            if (qu) i++;
        }
        drag(stack(1, letters.toArray(new String[0]))); // a first-group word: six letters
        assertEquals(index + 1, BonusWordPanel.wordIndex);
        String next = board().getInfoPanel().toString();
        assertNotEquals(word, next);
        assertEquals(next, text(board().getInfoPanel().stage));
        // BonusWordPanel.wordIndex moved on the submit itself; the saved value may lag, so up to
        // 10 seconds are allowed.
        waitFor(() -> GamePrefs.getIndexPlugBonus() == index + 1, 10); // kept once the board settles
    }

    // ---- helpers ----

    private BoardScreen board() {
        return screen.getGameplay().getBoard();
    }

    /** Gives a stack's tiles from the floor up the given letters, through the game's own letter draw. */
    private List<LetterTile> stack(int stack, String... letters) {
        // Rewinding shuffleIndex makes the next draws read shuffleOrder from its start; each entry
        // is the letter's position in BoardScreen.letters, -1 for a letter not there.
        BoardScreen.shuffleIndex = 0;
        for (int i = 0; i < letters.length; i++) {
            BoardScreen.shuffleOrder[i] = Arrays.asList(BoardScreen.letters).indexOf(letters[i]);
        }
        List<LetterTile> tiles = new ArrayList<>();
        for (int level = 0; level < letters.length; level++) {
            LetterTile t = at(stack, level);
            // Tiles are refreshed floor-up, in the order the letters were queued, which is why the
            // tile at each level must now show letters[level].
            t.refreshBlockTexture();
            assertEquals(letters[level], t.toString());
            tiles.add(t);
        }
        device.frame();
        return tiles;
    }

    private void touch(int action, LetterTile t) {
        Rectangle r = t.getBoundingRectangle();
        device.touch(action, px(r.x + r.width / 2), py(r.y + r.height / 2));
    }

    /** Down on the first tile, over the others, up on the last. */
    private void drag(List<LetterTile> path) {
        touch(MotionEvent.ACTION_DOWN, path.get(0));
        for (LetterTile t : path.subList(1, path.size())) touch(MotionEvent.ACTION_MOVE, t);
        // The up lands on the last tile, which submits; two more frames let the removal run before
        // the caller's checks.
        touch(MotionEvent.ACTION_UP, path.get(path.size() - 1));
        device.frames(2);
    }

    /** Every sound effect played so far, as Robolectric's SoundPool records it. */
    @SuppressWarnings("unchecked")
    private static List<ShadowSoundPool.Playback> sounds() throws Exception {
        // Gdx.audio keeps its SoundPool in a private field; Robolectric's shadow of that pool
        // records every play in order with its volumes, so the list grows by one per sound.
        Field pool = Gdx.audio.getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
        played.setAccessible(true);
        return (List<ShadowSoundPool.Playback>) played.get(shadowOf((SoundPool) pool.get(Gdx.audio)));
    }
}
