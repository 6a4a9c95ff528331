package me.welretor.reactsdk;

import static me.welretor.activity.MainScreen.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JavaScriptExecutor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainScreen;
import me.welretor.api.ApiSession;
import me.welretor.ui.FeedEvent;

/**
 * A React plugin in the event's grid: its bundle is downloaded from the organiser's server, kept
 * in the app's files, and its screen started from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactPluginTest.ShadowReactBridgeStart.class)
public class ReactPluginTest {

    @Before
    public void startBackend() throws Exception {
        ApiSession.forgetNetworkSingletons();
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void aPluginFromTheGridIsDownloadedAndItsScreenStartedFromTheBundle() throws Exception {
        SignedInApp event = SignedInApp.create();
        String bundle = "AppRegistry.registerComponent('polls', () => Polls);";
        String url = SignedInApp.post("/organiser/plugins/polls.android.bundle", bundle).getAsString();
        MainScreen.grid(event, "Polls", url + "#plugin");
        final AppDriver app = event.signIn();

        MainScreen.tapTab(app, "Polls");
        final ReactPluginFragment plugin = MainScreen.runUntilShown(app, ReactPluginFragment.class);
        // The system lists the job's service as running while it runs (Ion drops the answers of a
        // service not listed).
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app.current(), DDReactDownloadService.class);
        shadowOf(app.current().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertTrue(FeedEvent.runScheduledJob(app.current(), DDReactDownloadService.class));
        final ViewGroup container = (ViewGroup) plugin.getView().findViewById(R.id.react_plugin_container);
        // The root view of the plugin comes in beside the progress bar once the bundle is in.
        app.runUntil(() -> container.getChildCount() > 1, TIMEOUT);

        // The tab loads the bundle's URL without its "#plugin" mark.
        File kept = ReactUtils.getReactFile(url, app.current());
        assertEquals(bundle, new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertEquals(View.GONE, plugin.getView().findViewById(R.id.react_plugin_progress).getVisibility());
        // The screen runs the bundle's "polls" component from the kept file.
        ReactRootView root = (ReactRootView) container.getChildAt(1);
        assertEquals("polls", ReflectionHelpers.getField(root, "mJSModuleName"));
        ReactInstanceManager manager = ReflectionHelpers.getField(root, "mReactInstanceManager");
        assertSame(manager, ShadowReactBridgeStart.started);
        assertEquals(kept.getAbsolutePath(), ReflectionHelpers.getField(manager, "mJSBundleFile"));

        // The screen goes on being laid out with the plugin in it.
        root.requestLayout();
        app.passTime(100);
        assertTrue(root.isLaidOut());
    }

    /**
     * Stand-in for React Native's native bridge, whose JavaScript engine (a native library) does
     * not load on the JVM: the instance manager sets up no native library loader, and where it
     * would start the engine on the bundle in a background task, it only records which manager did.
     */
    @Implements(className = "com.facebook.react.ReactInstanceManagerImpl")
    public static class ShadowReactBridgeStart {
        static ReactInstanceManager started;

        @RealObject
        private ReactInstanceManager mManager;

        @Implementation
        protected static void initializeSoLoaderIfNecessary(Context context) {
        }

        @Implementation
        protected void recreateReactContextInBackground(JavaScriptExecutor.Factory executorFactory, JSBundleLoader bundleLoader) {
            started = mManager;
        }
    }
}
