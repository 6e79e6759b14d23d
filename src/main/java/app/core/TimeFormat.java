package app.core;

public class TimeFormat {

	/**
	 * Formats a number of seconds.
	 * @return the time format HH:MM:SS
	 */
	public static String formatDuration(long seconds)
	{
	
		// Hours are not capped at 24: 90061 seconds gives 25:01:01.
		final long hr =    seconds/ 3600;
		final long min =  (seconds % 3600) / 60;
		final long sec = seconds % 60;
		return String.format("%02d:%02d:%02d", hr, min, sec);

	}
}
