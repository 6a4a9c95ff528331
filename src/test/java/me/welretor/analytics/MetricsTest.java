package me.welretor.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import me.welretor.ActivityLifeCycleHandler;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.ui.agenda.AgendaEvent;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
        forgetEarlierApps();
    }

    @After
    public void forgetApp() {
        forgetEarlierApps();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static void forgetEarlierApps() {
        AgendaEvent.forgetEarlierApps();
        ReflectionHelpers.setStaticField(MetricSessionHandler.class, "mInstance", null);
    }

    /**
     * The screens' metrics wait on the device until the person leaves the app, which ends the
     * session and sends them all, each with its session, user, application and device.
     */
    @Test
    public void theScreensMetricsAreSentWhenThePersonLeavesTheApp() {
        AgendaEvent agenda = new AgendaEvent();
        agenda.addGrid("Notifications", "dd://notifications");
        AppDriver app = agenda.openTab("Notifications");

        leaveApp(app.current());
        app.runUntil(() -> find(mine(agenda), "view", "notifications") != null, SignedInApp.TIMEOUT);

        List<JsonObject> sent = mine(agenda);
        JsonObject view = find(sent, "view", "notifications");
        assertNotNull(sent.toString(), find(sent, "session", "end"));
        assertEquals(0, view.getAsJsonObject("Context").getAsJsonObject("Metadata").get("Count").getAsInt());
        assertFalse(view.getAsJsonObject("Session").get("SessionId").getAsString().isEmpty());
        assertTrue(view.getAsJsonObject("Application").toString(), view.has("Device") && view.has("Created"));
    }

    /**
     * The app's screens count as all left once the shown one stops (the driver keeps the screens
     * under it started, which a device stops as a new one covers them). The shown one was paused
     * and resumed once before, as behind a dialog, without stopping.
     */
    private static void leaveApp(Activity shown) {
        ReflectionHelpers.setStaticField(ActivityLifeCycleHandler.class, "started", 1);
        ReflectionHelpers.setStaticField(ActivityLifeCycleHandler.class, "stopped", 0);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(shown);
        instrumentation.callActivityOnResume(shown);
        instrumentation.callActivityOnPause(shown);
        instrumentation.callActivityOnStop(shown);
    }

    /** The metrics the server holds from this test's attendee. */
    private static List<JsonObject> mine(AgendaEvent agenda) {
        List<JsonObject> metrics = new ArrayList<>();
        for (JsonElement metric : SignedInApp.get("/organiser/metrics").getAsJsonArray()) {
            JsonObject user = metric.getAsJsonObject().getAsJsonObject("User");
            if (user != null && user.has("UserId") && agenda.event.userId.equals(user.get("UserId").getAsString())) {
                metrics.add(metric.getAsJsonObject());
            }
        }
        return metrics;
    }

    private static JsonObject find(List<JsonObject> metrics, String type, String identifier) {
        for (JsonObject metric : metrics) {
            if (type.equals(metric.get("MetricType").getAsString())
                    && identifier.equals(metric.getAsJsonObject("Context").get("Identifier").getAsString())) {
                return metric;
            }
        }
        return null;
    }
}
