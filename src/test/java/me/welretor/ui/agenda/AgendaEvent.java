package me.welretor.ui.agenda;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import androidx.test.platform.app.InstrumentationRegistry;

import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.android_notifications.NotificationHelper;
import me.welretor.api.ApiSession;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Shared fixture of the agenda jobs: an event (SignedInApp) whose organiser made an agenda list
 * with its grid entry "Agenda" (dd://agenda/listId); sessions are added before signIn().
 */
public class AgendaEvent {

    public final SignedInApp event;
    public final String listId;

    public AgendaEvent(String... settings) {
        event = SignedInApp.create(settings);
        // The list's id is read before addGrid, because the grid route needs it.
        listId = id(event.addData("Lists", "{\"Name\": \"Sessions\", \"IsHidden\": false}"));
        addGrid("Agenda", "dd://agenda/" + listId);
    }

    /** Adds an entry to the event's grid: a tab of the main screen while there are few. */
    public void addGrid(String title, String url) {
        // The grid entry gives a URL only under the "Android" key.
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid",
                "{\"Title\": \"" + title + "\", \"Url\": {\"Android\": \"" + url + "\"}}");
    }

    /**
     * Drops the singletons an app made, which keep the application they were made with, so that
     * the next test's app makes its own (run after each test): the network ones (ApiSession), the
     * notification helper, the job queue and the user context cache (field mInstance).
     */
    public static void forgetEarlierApps() {
        // All four must be cleared after every test. A kept singleton would hold the earlier
        // test's application.
        ApiSession.forgetNetworkSingletons();
        AppDriver.forgetSingletons(NotificationHelper.class, ApiJobManager.class);
        try {
            // The field is reached by name. Renaming it fails here with IllegalStateException, not
            // quietly in a later test.
            Field cache = UserContextCacheImpl.class.getDeclaredField("mInstance");
            cache.setAccessible(true);
            // A static field takes null as its target.
            cache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A session of the agenda list, from and to the given ISO times; answers its id. */
    public String addSession(String name, String start, String end, String more) {
        JsonObject session = new JsonObject();
        session.addProperty("Name", name);
        session.addProperty("ListId", listId);
        session.addProperty("StartDate", start);
        session.addProperty("EndDate", end);
        String json = session.toString();
        // A null or empty more adds nothing.
        if (more != null && !more.isEmpty()) {
            // more is spliced in as JSON members just before the closing brace, with no braces of
            // its own. For example, "\"Location\": \"Hall A\"" turns {..."EndDate":"…"} into
            // {..."EndDate":"…", "Location": "Hall A"}.
            json = json.substring(0, json.length() - 1) + ", " + more + "}";
        }
        return id(event.addData("Items", json));
    }

    /** Signs in and taps the bottom bar tab with the given title. */
    public AppDriver openTab(String title) {
        AppDriver app = event.signIn();
        // clickText finds only shown views, so the bottom bar must be up before its title is
        // looked for.
        app.runUntilSettled(5000);
        clickText(app.current(), title);
        // The agenda loads its sessions after the tap, hence the longer wait.
        app.runUntilSettled(10000);
        return app;
    }

    /** From the agenda: taps the session's row and waits for its details. */
    public static void openSession(AppDriver app, String name) {
        clickText(app.current(), name);
        app.runUntil(ItemDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(SignedInApp.TIMEOUT);
    }

    /**
     * Pauses and resumes the current activity, as a person's coming back to it from a screen it
     * started does (AppDriver keeps the activities under a new one resumed).
     */
    public static void comeBack(AppDriver app) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and then resume on the same activity, with no stop in between.
        instrumentation.callActivityOnPause(app.current());
        instrumentation.callActivityOnResume(app.current());
        app.runUntilSettled(SignedInApp.TIMEOUT);
    }

    /**
     * Clicks the (first) shown view whose text is the given one, or the clickable parent of it, or
     * the list row it is in.
     */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on " + activity);
        }
        // Climbs from the text to its nearest clickable ancestor. A row inside an AdapterView gets
        // an item click from its list instead, since the list handles that click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // The position comes from the row view itself, so it holds in a scrolled list too.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        // If no ancestor is clickable, the topmost view reached is clicked.
        view.performClick();
    }

    /** The view with the given id in the row (nearest enclosing group) that shows the text. */
    public static View inRow(Activity activity, String text, int id) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on " + activity);
        }
        // Climbs to the nearest ancestor that holds a view with the id. The first such view inside
        // it is answered.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** Answers what the backend holds in one of the event's collections ("Favorites", "Scans"...). */
    public JsonArray held(String collection) {
        return SignedInApp.get("/organiser/events/" + event.eventId + "/data/" + collection).getAsJsonArray();
    }

    private static View find(View view, String text) {
        // A view that is not shown ends the search of its whole subtree, so only what is on screen
        // counts.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so the first match wins when a text shows twice.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String id(JsonElement entries) {
        // addData answers either one entry or an array of entries. For an array, the first entry's
        // Id is taken.
        JsonElement entry = entries.isJsonArray() ? entries.getAsJsonArray().get(0) : entries;
        return entry.getAsJsonObject().get("Id").getAsString();
    }
}
