/*
 * Checks the layout picked for each aspect ratio and the save-and-load round trip of game state.
 * The first test steps through each ratio threshold. The second plays a game through GameRun,
 * stores the board and reads it back, then checks the score-to-level boundary and that a shorter
 * saved order replaces a longer one.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixdebex.bookworm.pro.GameRun;

import org.junit.Test;

import java.util.List;

import app.tile.BoardScreen;
import app.tile.LetterTile;

public class LayoutAndSaveTest extends GameRun {
    @Test
    public void layoutIsPickedByRatioAtEachThreshold() {
        // Ratios sit on and just under thresholds: 0.75 gives 960 while 0.7499 already gives 1080,
        // and 2/3 still gives 1080; NaN ends on the tallest height, 1440, like 0.56.
        double[] ratios = {0.75, 0.7499, 2.0 / 3, 0.625, 0.6, 0.5625, 0.56, Double.NaN};
        int[] heights = {960, 1080, 1080, 1152, 1200, 1280, 1440, 1440};
        for (int i = 0; i < ratios.length; i++) {
            AspectLayout layout = new AspectLayout(ratios[i]);
            assertEquals("ratio " + ratios[i], heights[i], layout.getHeight());
            layout.reset();
        }
    }

    @Test
    public void savedBoardComesBackWithItsStacksLevelsAndKinds() {
        play();
        List<LetterTile> tiles = BoardScreen.tiles;
        // Three tiles get special kinds, so the round trip has to carry kinds as well as positions
        // and text.
        tiles.get(0).setTileType("tile_fire", false);
        tiles.get(1).setTileType("tile_gold", false);
        tiles.get(2).setTileType("tile_diamond", false);
        GamePrefs.saveTiles(tiles);

        List<LetterTile> restored = GamePrefs.loadTiles();
        assertEquals(tiles.size(), restored.size());
        for (int i = 0; i < tiles.size(); i++) {
            assertEquals(tiles.get(i).getRow(), restored.get(i).getRow());
            assertEquals(tiles.get(i).getColumn(), restored.get(i).getColumn());
            // toString is the tile's text, the same text BoardJobsTest joins into words.
            assertEquals(tiles.get(i).toString(), restored.get(i).toString());
            assertEquals(tiles.get(i).tileType, restored.get(i).tileType);
        }
        // The game tells kinds apart by identity, so restored kinds must be the same strings.
        assertSame("tile_fire", restored.get(0).tileType);
        assertSame("tile_gold", restored.get(1).tileType);
        assertSame("tile_diamond", restored.get(2).tileType);

        // The level restored from a saved score agrees with the level-up at score >= goal (3125).
        LevelDisplay.currentLevel = 1;
        assertEquals(1, LevelDisplay.levelForScore(3124));
        assertEquals(2, LevelDisplay.levelForScore(3125));
        assertEquals(2, LevelDisplay.levelForScore(3126));

        // A shorter bonus-word order saved over a longer one reads back alone.
        GamePrefs.saveOrderArray(new int[] {2, 0, 1});
        GamePrefs.saveOrderArray(new int[] {1, 0});
        assertArrayEquals(new int[] {1, 0}, GamePrefs.getPlayerOrder());
    }
}
