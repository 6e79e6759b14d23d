/*
 * Keeps game state and settings in the libGDX preferences file "game.prefs", with every key
 * starting with "_null". Most setters flush right after writing, so each call reaches storage on
 * its own. Lists and arrays are stored as indexed keys, either bounded by a separate length key or
 * ended by the first missing key. The tile methods turn live tiles in BoardScreen.tiles into
 * stored column and row pairs and back, so the read side needs BoardScreen.tiles filled before it
 * runs. The score getters carry values from older int keys over to long keys.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.tile.BoardScreen;
import app.tile.LetterTile;

import java.util.ArrayList;
import java.util.List;

public class GamePrefs
{
    /**
     * Default value for each index of the distribution: getScrabDistribution falls back to the
     * entry at the same index when its key is missing. The length of this array sets how many
     * entries both saveScrabDistribution and getScrabDistribution handle.
     */
    private static int[] scrabDistribution = { 
    	0,0, 0,0,0,0,0, 0,0,1,
    	1,2,2,3,3, 3,3,4,4,4,
    	4,4,4,4,4, 4,4,4,4,5,5,
    	6,6,6,7,7, 8,8,8,8,8, 
    	8,8,8,8,9, 10,11,11,11,11, 
    	12,12,13,13,13, 13,13,13,14,14, 
    	14,14,14,14,14,14,15,15,
    	16,17,17,17,17, 17,17,18,18,18, 
    	18,19,19,19,19, 19,19,20,20,20, 
    	20,21,21,22,22,23,24,24,25
    };

    /**
     * Stores a length key plus one string key per index, and a null list is saved as length 0.
     * Entries left past the new length by an earlier, longer save stay in the file but are never
     * read, because the length key bounds the read.
     */
    public static void saveTileTypeList(List<String> tileTypeList) 
    {
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
    	if (tileTypeList == null)
		{
			prefs.putInteger("_nulltileTypeListLength", 0);
		}
		else
		{
			prefs.putInteger("_nulltileTypeListLength", tileTypeList.size());
			for (int i = 0; i < tileTypeList.size(); i++)
			{
				prefs.putString("_nulltileTypeList" + i, tileTypeList.get(i));
			}
		}
    	
		prefs.flush();
	}

	public static List<String> getTileTypeList() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		List<String> list = new ArrayList<String>();
		int length = prefs.getInteger("_nulltileTypeListLength", 0);
		for (int i = 0; i < length; i++)
		{
			// An entry that is missing within the saved length comes back as "tile".
			list.add(prefs.getString("_nulltileTypeList" + i, "tile"));
		}
		
		return list;
	}

	/**
	 * Saves the tile's column and row rather than the object, so the tile can be found again later
	 * among other tile objects. A null tile is saved as column -1 and row -1.
	 */
	public static void saveSpecialTile(LetterTile specialTile) 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		int col = -1;
		int row = -1;
		if (specialTile == null) 
		{
			prefs.putInteger("_nulltileSpecialCol", col);
		}
		else
		{
			col = specialTile.getColumn();
			row = specialTile.getRow();
			
			prefs.putInteger("_nulltileSpecialCol", col);
		}

		prefs.putInteger("_nulltileSpecialRow", row);
		prefs.flush();
	}
	
	/**
	 * Maps the saved position back to the hashCode of the tile now at that column and row in
	 * BoardScreen.tiles, so the tiles must be loaded first. Returns -1 when nothing was saved,
	 * when null was saved, or when no tile sits at that position. The first matching tile wins.
	 */
	public static int getSpecialTileHash() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		int hash = -1;
		int col = prefs.getInteger("_nulltileSpecialCol", -1);
		int row = prefs.getInteger("_nulltileSpecialRow", -1);
		
		if (col == -1 || row == -1)
		{
			return hash;
		}
		else
		{
			for (int i = 0; i < BoardScreen.tiles.size(); i++)
			{
				if (BoardScreen.tiles.get(i).getColumn() == col && BoardScreen.tiles.get(i).getRow() == row)
				{
					hash = BoardScreen.tiles.get(i).hashCode();
					break;
				}
			}
		}
		
		return hash;
	}
	
    public static void resetPlayCount() 
    {
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putInteger("_nullplayCount", 0);
		prefs.flush();		
	}

	public static int getPlayCount() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getInteger("_nullplayCount", 0);
	}

	/**
	 * Reads, adds one and writes back, so a fresh install stores 1 after the first call.
	 */
	public static void incrementPlayCount() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		int playCount = prefs.getInteger("_nullplayCount", 0);
		playCount += 1;
		prefs.putInteger("_nullplayCount", playCount);
		prefs.flush();		
	}
	
    /**
     * Writes one key per element, but getFireIndexes reads back exactly five. Elements past index
     * 4 are saved and never read, and a shorter array leaves earlier values in place at the higher
     * keys.
     */
    public static void saveFireIndexes(int[] indexes) 
    {
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
    	for (int i = 0; i < indexes.length; i++)
    	{
    		prefs.putInteger("_nullfireIndexes" + i, indexes[i]);
    	}
    	prefs.flush();
	}
	
	public static int[] getFireIndexes() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		// Always five entries, and keys that were never written read as 0.
		int[] indexes = new int[5];
		for (int i = 0; i < 5; i++)
		{
			indexes[i] = prefs.getInteger("_nullfireIndexes" + i, 0);
		}
		
		return indexes;
	}	
	
    public static void saveOrderArray(int[] order) 
    {
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
    	for (int i = 0; i < order.length; i++)
    	{
    		prefs.putInteger("_nullpO" + i, order[i]);
    	}
    	// getPlayerOrder stops at the first missing key, so a longer order saved before ends here.
    	prefs.remove("_nullpO" + order.length);
    	prefs.flush();
	}
	
	/**
	 * Reads _nullpO0, _nullpO1 and so on until a key is missing, which getInteger reports as -1,
	 * so a stored -1 would also end the list there. Example: after saveOrderArray({2,0,1}) the
	 * keys hold 2, 0 and 1 and the fourth key is removed, so this returns {2,0,1}.
	 */
	public static int[] getPlayerOrder() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		int entry = prefs.getInteger("_nullpO" + 0, -1);
		ArrayList<Integer> list = new ArrayList<Integer>();
		int index = 0;
		
		while (entry != -1)
		{
			list.add(entry);
			index++;
			entry = prefs.getInteger("_nullpO" + index, -1);
		}
		
		// Copies into a primitive array, since the size is known only after the scan.
		int[] orderArray = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			orderArray[i] = list.get(i);
		}
		
		return orderArray;

	}	
	
	public static void setTwiceToFireCount(int count)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putInteger("_nulltwiceToFireCount", count);
		prefs.flush();
	}
	
	public static int getTwiceToFireCount()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		// With no default given, libGDX returns 0 when the key is absent.
		return prefs.getInteger("_nulltwiceToFireCount");
	}
	
	public static void setShuffleFireLevel(int shuffleFireLevel)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putInteger("_nullshuffleFireLevel", shuffleFireLevel);
		prefs.flush();
	}
	
	public static int getShuffleFireLevel()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		// Defaults to level 1, not 0, when the key was never set.
		return prefs.getInteger("_nullshuffleFireLevel", 1);
	}
	
	public static void setShuffleUtilTemp(int shuffleUtilTemp)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putInteger("_nullshuffleUtilTemp", shuffleUtilTemp);
		prefs.flush();
	}
	
	public static int getShuffleUtilTemp()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getInteger("_nullshuffleUtilTemp", 0);
	}
	
	public static void setVideoAdTimer(long videoAdDelay)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putLong("_nullvideoAdTimer", videoAdDelay);
		prefs.flush();
	}

	public static void setVideoAdCount(int videoAdCount)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putInteger("_nullvideoAdCount", videoAdCount);
		prefs.flush();
	}

	public static int getVideoAdCount()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getInteger("_nullvideoAdCount", 0);
	}

	public static long getVideoAdTimer()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getLong("_nullvideoAdTimer", 0);
	}
	
	public static void setEuropeDetected(boolean europeDetected)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putBoolean("_nulleuropeDetected", europeDetected);
		prefs.flush();
	}

	public static void setBreakBlockHash(int breakBlockHash)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putInteger("_nullbreakBlockHash", breakBlockHash);
		prefs.flush();
	}
	
	public static int getBreakBlockHash()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getInteger("_nullbreakBlockHash", 0);
	}
	
    /**
     * Converts each hash in BoardScreen.selectedHashes into the column and row of the matching
     * tile in BoardScreen.tiles. These are stored under indexed keys, with the count under the
     * length key, and getBlockSelectedHashes maps them back. The auto-touch-up flag is written
     * first, whatever the list holds.
     */
    public static void saveBlockSelection(boolean autoBlockTouchUp) 
    {
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
    	List<Integer> list = BoardScreen.selectedHashes;
    	prefs.putBoolean("_nullisAutoBlockTouchUp", autoBlockTouchUp);
    	
    	if (list.size() == 0)
		{
			prefs.putInteger("_nullblockSelectedLength", 0);
		}
		else
		{
	    	prefs.putInteger("_nullblockSelectedLength", list.size());
	    	for (int i = 0; i < list.size(); i++)
	    	{
	    		for (int j = 0; j < BoardScreen.tiles.size(); j++)
	    		{
	    			// If several tiles share a hash, the last one in the list decides the stored
	    			// position.
	    			if (BoardScreen.tiles.get(j).hashCode() == list.get(i))
	    			{
	    				prefs.putInteger("_nullblockSelectedCols" + i, BoardScreen.tiles.get(j).getColumn());
	    				prefs.putInteger("_nullblockSelectedRows" + i, BoardScreen.tiles.get(j).getRow());
	    			}
	    		}
	    	}
		}
    	
    	prefs.flush();
	}		

	public static boolean isAutoBlockTouchUp()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getBoolean("_nullisAutoBlockTouchUp", false);
	}

	public static int getBlockSelectedLength()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getInteger("_nullblockSelectedLength", 0);
	}
	
	/**
	 * Reverses saveBlockSelection: for each saved column and row pair, every tile in
	 * BoardScreen.tiles at that position adds its current hashCode. The result can therefore hold
	 * fewer or more hashes than the saved length. Position keys that are missing read as column 0,
	 * row 0.
	 */
	public static List<Integer> getBlockSelectedHashes() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		List<Integer> hashes = new ArrayList<Integer>();
		int length = getBlockSelectedLength();
		
		if (length > 0)
		{
	    	for (int i = 0; i < length; i++)
	    	{
	    		int col = prefs.getInteger("_nullblockSelectedCols" + i, 0);
	    		int row = prefs.getInteger("_nullblockSelectedRows" + i, 0);
	    		for (int j = 0; j < BoardScreen.tiles.size(); j++)
	    		{
	    			if (BoardScreen.tiles.get(j).getColumn() == col && BoardScreen.tiles.get(j).getRow() == row)
	    			{
	    				hashes.add(BoardScreen.tiles.get(j).hashCode());
	    			}
	    		}
	    	}
		}
		
		return hashes;		
	}	
	
	public static void saveTiles(List<LetterTile> tiles) 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		// Runs before the loop so that the column values written below are the ones after
		// renumbering.
		BoardScreen.renumberColumns();
		for (int i = 0; i < tiles.size(); i++)
		{
			prefs.putFloat("_nullgenX" + i, tiles.get(i).getTileX());
			prefs.putFloat("_nullgenY" + i, tiles.get(i).getTileY());
			prefs.putInteger("_nullcolumn" + i, tiles.get(i).getColumn());
			prefs.putInteger("_nullrow" + i, tiles.get(i).getRow());
			prefs.putString("_nulltileType" + i, tiles.get(i).tileType);
			// The letter is stored as the tile's toString(), and loadTiles passes it back into the
			// LetterTile constructor.
			prefs.putString("_nullletter" + i, tiles.get(i).toString());
			prefs.putInteger("_nullglowTimesCount" + i, tiles.get(i).getStepCount());
		}
    	// Both calls flush on their own, so the shuffle index and order reach storage before the
    	// tile keys are flushed below.
    	setScrabIndex(BoardScreen.shuffleIndex);
		saveScrabDistribution(BoardScreen.shuffleOrder);
		
		prefs.flush();
	}	
	
	/**
	 * Always builds 27 tiles, whatever count saveTiles wrote. An index with no saved keys yields a
	 * plain "tile" with letter "A" at column 0, row 0 and position 0,0.
	 */
	public static List<LetterTile> loadTiles() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		List<LetterTile> tiles = new ArrayList<LetterTile>();
		for (int i = 0; i < 27; i++)
		{
			float genX = prefs.getFloat("_nullgenX" + i, 0);
			float genY = prefs.getFloat("_nullgenY" + i, 0);
			int column = prefs.getInteger("_nullcolumn" + i, 0);
			int row = prefs.getInteger("_nullrow" + i, 0);
			String type = prefs.getString("_nulltileType" + i, "tile");
			String letter = prefs.getString("_nullletter" + i, "A");
			int glowTimesCount = prefs.getInteger("_nullglowTimesCount" + i, 0);
			
	        // Created as type "tile" at position 0,0, and the saved type and position are applied
	        // afterwards.
	        LetterTile t = new LetterTile(0, 0, row, column, "tile", letter, true, false);
            // Some stored names map to other types: "tile_neutral" to "tile", "tile_plus1k" to
            // "tile_green", "tile_times2" to "tile_sapphire" and "tile_times3" to "tile_diamond".
            // A name not listed keeps the constructor's "tile".
            switch (type)
            {
		    	case "tile_fire":
		    		t.setTileType("tile_fire", false);
		    		break;
		    	case "tile_ash":
		    		t.setTileType("tile_ash", false);
		    		break;
		    	case "tile":
		    		t.setTileType("tile", false);
		    		break;
		    	case "tile_neutral":
		    		t.setTileType("tile", false);
		    		break;
		    	case "tile_green":
		    		t.setTileType("tile_green", false);
		    		break;
		    	case "tile_plus1k":
		    		t.setTileType("tile_green", false);
		    		break;
		    	case "tile_gold":
		    		t.setTileType("tile_gold", false);
		    		break;
		    	case "tile_sapphire":
		    		t.setTileType("tile_sapphire", false);
		    		break;
		    	case "tile_diamond":
		    		t.setTileType("tile_diamond", false);
		    		break;
		    	case "tile_times2":
		    		t.setTileType("tile_sapphire", false);
		    		break;
		    	case "tile_times3":
		    		t.setTileType("tile_diamond", false);
		    		break;
            }

			t.setTileX(genX);
        	t.setTileY(genY);
        	t.setStepCount(glowTimesCount);
        	tiles.add(t);
		}

		return tiles;	
	}
	
	public static void setBestWord(String name)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putString("_nullbestWord", name);
		prefs.flush();
	}

	public static String getBestWord()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		// Returns "!" when no best word was ever saved.
		return prefs.getString("_nullbestWord", "!");
	}

	public static void setBestPoints64(long points)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putLong("_nullbestPoints64", points);
		prefs.flush();
	}
	
	public static long getBestPoints()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		int oldPoints;
		// moves an old int value over to the 64-bit key
		oldPoints = prefs.getInteger("_nullbestPoints", 0);
		if (oldPoints > 0)
		{
			setBestPoints64(oldPoints);
			// Zeroing the old key limits the copy to one run, so a later value set through
			// setBestPoints64 is never overwritten by the old int. Example: an old 1500 becomes
			// 1500 under the 64-bit key, and the old key becomes 0.
			prefs.putInteger("_nullbestPoints", 0).flush();
		}

		return prefs.getLong("_nullbestPoints64", 0);
	}
	
	public static void setShowingRateApp(boolean showingRateApp)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putBoolean("_nullisShowingRateApp", showingRateApp);
		prefs.flush();
	}

	public static boolean isShowingRateApp()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getBoolean("_nullisShowingRateApp", false);
	}
	
	public static boolean isSound()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getBoolean("_nullsound", true);
	}

	public static void setSpeaker(boolean sound)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putBoolean("_nullsound", sound);
		prefs.flush();
	}
	
	public static boolean isUpgrade()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getBoolean("_nullupgrade", false);
	}

	public static void setUpgrade(boolean upgrade)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putBoolean("_nullupgrade", upgrade);
		prefs.flush();
	}
	
	public static boolean isMusic()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getBoolean("_nullmusic", true);
	}

	public static void setMusic(boolean music)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putBoolean("_nullmusic", music);
		prefs.flush();
	}

	public static boolean isBlocksSave()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getBoolean("_nullblocksSave", false);
	}

	public static void setScore64(long score)
	{	
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putLong("_nullscore64", score);
		prefs.flush();
	}

	public static long getScore()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		int oldScore;
		// moves an old int value over to the 64-bit key
		oldScore = prefs.getInteger("_nullscore", 0);
		if (oldScore > 0)
		{
			setScore64(oldScore);
			// Zeroed for the same reason as in getBestPoints, so the copy happens only once.
			prefs.putInteger("_nullscore", 0).flush();
		}

		return prefs.getLong("_nullscore64", 0);
	}
	
	public static void setBlocksSave(boolean blocksSave)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putBoolean("_nullblocksSave", blocksSave);
		prefs.flush();
	}
	
	public static boolean isPressShuffle()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		// getBoolean with no default returns false when the key is absent.
		return prefs.getBoolean("_nullpressShuffle");
	}

	public static void setPressShuffle(boolean pressShuffle)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putBoolean("_nullpressShuffle", pressShuffle);
		prefs.flush();
	}
	
	public static boolean isInstalled()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getBoolean("_nullisInstalled", false);
	}

	public static void setInstalled(boolean installed)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putBoolean("_nullisInstalled", installed);
		prefs.flush();
	}
	
	public static boolean isEuropeDetected()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getBoolean("_nulleuropeDetected", false);
	}
	
	public static int getIndexPlugBonus() {
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getInteger("_nullindexPlugBonus", 0);
	}
	
	public static void setIndexPlugBonus(int index) {
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putInteger("_nullindexPlugBonus", index);
		prefs.flush();
	}
	
	public static void setTimer(long timer)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putLong("_nulltimer", timer);
		prefs.flush();
	}

	public static long getTimer()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		return prefs.getLong("_nulltimer", 0);
	}	
	
	public static void setHighestScore64(long highestScore)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putLong("_nullhighestScore64", highestScore);
		prefs.flush();
	}
	
	public static long getHighestScore()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		int oldHighestScore;

		// moves an old int value over to the 64-bit key
		oldHighestScore = prefs.getInteger("_nullhighestScore", 0);
		if (oldHighestScore > 0)
		{
			setHighestScore64(oldHighestScore);
			// Zeroed so that later calls skip the copy and keep the 64-bit value.
			prefs.putInteger("_nullhighestScore", 0).flush();
		}
		
		return prefs.getLong("_nullhighestScore64", 0);
	}
	
	/**
	 * Writes exactly as many entries as scrabDistribution holds and reads that many from
	 * orderedArray, so the array passed in must be at least that long.
	 */
	public static void saveScrabDistribution(int[] orderedArray) 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		for (int i = 0; i < scrabDistribution.length; i++)
	    {
	    	prefs.putInteger("_nullscrabDist" + i, orderedArray[i]);
	    }
		prefs.flush();		 
	}
	
	public static int[] getScrabDistribution() 
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		int[] orderedArray = new int[scrabDistribution.length];
		 for (int i = 0; i < scrabDistribution.length; i++)
		 {
			 // Entries that were never saved fall back to the default table value at the same
			 // index.
			 orderedArray[i] = prefs.getInteger("_nullscrabDist" + i, scrabDistribution[i]);
		 }
		 
		return orderedArray;
	}
	
	public static synchronized void setScrabIndex(int index)
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		prefs.putInteger("_nullscrabIndex", index);
		prefs.flush();
	}

	public static int getScrabIndex()
	{
		Preferences prefs = Gdx.app.getPreferences("game.prefs");
		// Returns 0 when the index was never saved.
		return prefs.getInteger("_nullscrabIndex");
	}	

    public static void reset() 
    {
    }	
}
