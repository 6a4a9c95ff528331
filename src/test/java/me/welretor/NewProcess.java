package me.welretor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import me.welretor.api.ApiDoNotCallManagerImpl;
import me.welretor.ui.channels.ChatEvent;

/**
 * Each test's application starts as in a new process: before Robolectric makes it, the app's
 * singletons (and the event bus) that an earlier test's application made are dropped, so that
 * the new application's components take none of them.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Runs before the new application is made, so none of its components picks up an earlier
        // app's singletons or bus subscribers.
        ChatEvent.forgetEarlierApps();
        AppDriver.forgetSingletons(ApiDoNotCallManagerImpl.class);
    }
}
