package me.welretor.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.bottombar.TabConfig;

/**
 * Shared fixture for tests that start from the main screen: the organiser's grid of micro apps,
 * the bottom bar's tabs, the more menu and the screen a tab shows.
 */
public final class MainScreen {

    /**
     * Shared wait limit in ms on the app's clock.
     */
    public static final long TIMEOUT = 20000;

    private MainScreen() {
    }

    /** Adds grid entries, given as title and Android url pairs, to the event's configuration. */
    public static void grid(SignedInApp event, String... titlesAndUrls) {
        JsonArray grid = new JsonArray();
        // Reads title, url pairs. A trailing title without a url is dropped, and no arguments post
        // an empty array.
        for (int i = 0; i + 1 < titlesAndUrls.length; i += 2) {
            JsonObject url = new JsonObject();
            url.addProperty("Android", titlesAndUrls[i + 1]);
            JsonObject entry = new JsonObject();
            entry.addProperty("Title", titlesAndUrls[i]);
            entry.add("Url", url);
            grid.add(entry);
        }
        // Each post adds to the event's grid. Entries from separate posts all appear in the order
        // posted.
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid", grid.toString());
    }

    public static List<String> tabTitles(Activity main) {
        List<String> titles = new ArrayList<>();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) bar.getChildAt(i).findViewById(R.id.tab_title)).getText().toString());
        }
        return titles;
    }

    public static View tab(Activity main, String title) {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_bar);
        // A title not in the bar gives index -1, for which getChildAt returns null.
        return bar.getChildAt(tabTitles(main).indexOf(title));
    }

    /** Taps the tab with this title and works until its screen is shown. */
    public static void tapTab(AppDriver app, String title) {
        tab(app.current(), title).performClick();
        // Runs only the work already due. The caller waits for the screen if it loads later.
        app.idle();
    }

    /** Taps the entry with this title in the more menu shown. */
    public static void tapMoreEntry(AppDriver app, String title) {
        ListView list = (ListView) app.current().findViewById(R.id.more_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((TabConfig) list.getAdapter().getItem(i)).getTitle())) {
                // The item is clicked with no row view, and its position is passed as both
                // position and id.
                list.performItemClick(null, i, i);
                app.idle();
                return;
            }
        }
        throw new AssertionError("No " + title + " in the more menu");
    }

    /** The screen shown in an activity's content area, or null. */
    public static Fragment shown(Activity activity) {
        // Activities without fragment support, such as a settings activity, show no screen here.
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    /** Works until the current activity shows a screen of this class. */
    public static <T extends Fragment> T runUntilShown(final AppDriver app, final Class<T> type) {
        // The screen is read again after the wait, because the current activity can change while
        // waiting.
        app.runUntil(() -> type.isInstance(shown(app.current())), TIMEOUT);
        return type.cast(shown(app.current()));
    }
}
