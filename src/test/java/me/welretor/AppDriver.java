package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the app as a person would under Robolectric: starts an activity, lets the main looper and
 * the app's background threads work, and launches each activity the app starts in turn.
 */
public class AppDriver {

    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private Activity current;

    public Activity launch(Class<? extends Activity> activityClass) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            stack.push(current);
            controllers.put(current, controller);
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return current;
    }

    /**
     * Turns the device between portrait and landscape, as a person would; a screen that does not
     * take the change itself is made again, as Android does.
     */
    public Activity rotate() {
        ActivityController<? extends Activity> controller = controllers.remove(current);
        Configuration turned = new Configuration(current.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        stack.pop();
        current = controller.get();
        stack.push(current);
        controllers.put(current, controller);
        return current;
    }

    /** Works until an activity of the given class is shown, following the activities started on the way. */
    public <T extends Activity> T runUntil(Class<T> activityClass, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (activityClass.isInstance(current)) {
                return activityClass.cast(current);
            }
        }
        throw new AssertionError("Did not reach " + activityClass.getSimpleName() + "; at " + current);
    }

    /** Works until no activity is started or finished for a while, or the time runs out. */
    public Activity runUntilSettled(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
            Activity before = current;
            idle();
            if (current != before) {
                quietSince = System.currentTimeMillis();
            }
        }
        return current;
    }

    /**
     * Runs the main looper, waits a moment for background work, follows a started activity, and
     * hands a finished activity's result back to the one that started it.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            launch(next);
            return;
        }
        if (current != null && current.isFinishing() && stack.size() > 1) {
            Activity finished = stack.pop();
            current = stack.peek();
            ShadowActivity shadowParent = shadowOf(current);
            ShadowActivity.IntentForResult request = shadowParent.getNextStartedActivityForResult();
            if (request != null) {
                shadowParent.receiveResult(request.intent, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts a person sees on the current screen. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(current.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Works until the condition holds, as background work and callbacks on the main looper run. */
    public void runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in " + timeoutMillis + " ms; at " + current);
            }
            idle();
        }
    }

    /**
     * Robolectric makes a new application for each test in the same process, while the app's
     * singletons keep the application they were first made with, and so an earlier test's
     * storage: drops the given classes' sInstance, so that this test's app makes its own.
     */
    public static void forgetSingletons(Class<?>... types) {
        try {
            for (Class<?> type : types) {
                java.lang.reflect.Field instance = type.getDeclaredField("sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the given time pass on the app's clock, which Robolectric holds still between calls,
     * and runs the main looper's work that comes due meanwhile (delayed posts, time-outs).
     */
    public void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
