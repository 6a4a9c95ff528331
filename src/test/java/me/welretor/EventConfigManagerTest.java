/*
 * Checks how EventConfigManager caches the config for the event set through StateManager. The same
 * Admin object comes back until the event changes, a new event gives that event's config, and
 * having no event still gives a config that is not null but has no id.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.model.Admin;

@RunWith(RobolectricTestRunner.class)
public class EventConfigManagerTest {

    @Before
    public void forgetEarlierTestsConfig() {
        // Clearing the static sInstance makes getInstance build a manager for this test's
        // application.
        AppDriver.forgetSingletons(EventConfigManager.class);
    }

    @Test
    public void configIsReadOnceAndAgainAfterEachEventChangeAndNeverNull() {
        Context context = RuntimeEnvironment.getApplication();
        EventConfigManager manager = EventConfigManager.getInstance(context);

        StateManager.setCurrentEvent(context, event("first"));
        Admin first = manager.getEventConfig();
        assertEquals("first", first.getId());
        // assertSame rather than assertEquals: the second call must return the cached object
        // itself.
        assertSame(first, manager.getEventConfig());

        StateManager.setCurrentEvent(context, event("second"));
        assertEquals("second", manager.getEventConfig().getId());

        StateManager.setCurrentEvent(context, null);
        assertNotNull(manager.getEventConfig());
        assertNull(manager.getEventConfig().getId());
    }

    /**
     * Only the id is set, and the assertions compare the config's id against it.
     */
    private static Admin event(String id) {
        Admin event = new Admin();
        event.setId(id);
        return event;
    }
}
