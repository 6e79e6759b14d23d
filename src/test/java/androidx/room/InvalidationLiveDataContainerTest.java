/*
 * Checks that a LiveData made by the container joins the observers set only while it has an
 * observer, and that it delivers the callable's value once the main looper runs.
 */
package androidx.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvalidationLiveDataContainerTest {

    @Test
    public void createdLiveDataIsHeldWhileObservedAndCarriesTheCallableValue() {
        // An empty anonymous subclass is enough to build the database from the shared test config.
        RoomDatabase database = new RoomDatabase(DatabaseConfigTest.config(true, true, false, null, Runnable::run)) { };
        InvalidationLiveDataContainer container = new InvalidationLiveDataContainer(database);
        LiveData<String> liveData = container.createLiveData(new String[] {"words"}, false, () -> "quiz");
        // Creating the LiveData does not register it.
        assertFalse(container.observers.contains(liveData));

        List<String> seen = new ArrayList<>();
        Observer<String> observer = seen::add;
        liveData.observeForever(observer);
        assertTrue(container.observers.contains(liveData));
        // The value is still null right after observing; it arrives only after queued main-thread
        // work runs, so delivery is posted.
        assertNull(liveData.getValue());

        // Robolectric holds main-looper tasks until idle is called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("quiz", liveData.getValue());
        assertEquals(List.of("quiz"), seen);

        liveData.removeObserver(observer);
        // Removing the last observer takes the LiveData out of the set again.
        assertFalse(container.observers.contains(liveData));
    }
}
