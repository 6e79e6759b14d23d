/*
 * Checks that formatDuration splits seconds into zero-padded hours, minutes and seconds, with
 * 90061 seconds giving 25 hours rather than wrapping at a day.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatTest {
    @Test
    public void formatsHoursMinutesSecondsWithHoursPast24() {
        assertEquals("00:00:59", TimeFormat.formatDuration(59));
        assertEquals("01:01:01", TimeFormat.formatDuration(3661));
        assertEquals("25:01:01", TimeFormat.formatDuration(90061));
    }
}
