/*
 * Mirrors the saved press-shuffle preference in a static flag; the static methods write the
 * preference, and releaseFlag clears only the in-memory copy.
 */
package app.core;

public class FlagHolder {

    public static boolean enabled;

    public FlagHolder() {
        enabled = GamePrefs.isPressShuffle();
    }

    public static void disableMode() {
        GamePrefs.setPressShuffle(false);
    }

    public static void enableMode(int[] fireIndexes) {
        GamePrefs.setPressShuffle(true);
        GamePrefs.saveFireIndexes(fireIndexes);
    }
  
    public void releaseFlag() {
        if(enabled) enabled = false;
    }
}
