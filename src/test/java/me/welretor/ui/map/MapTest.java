package me.welretor.ui.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * The venue map ("Map", dd://map) of an event with two levels, each with its tile, and booths on
 * them; Google Maps' device side is the stand-in ShadowMapView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class MapTest {

    private SignedInApp event;
    private byte[] mGround;
    private byte[] mFirst;

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
        // drawn is static and outlives each test, so tiles from an earlier test would otherwise
        // satisfy the waits below.
        ShadowMapView.drawn.clear();
        // Two tiles that differ only in colour give byte arrays that tell the two levels apart.
        mGround = png(0xFFFF0000);
        mFirst = png(0xFF0000FF);
        event = SignedInApp.create();
        // Both levels share one URL template with two %s slots, and the tiles are stored under ids
        // that begin with each level's id.
        String tiles = SignedInApp.BACKEND + "/tiles/%s/%s";
        event.addData("MapLevels", "[{\"Id\": \"L1\", \"Name\": \"Ground floor\", \"DisplayOrder\": 1, \"BaseUrl\": \"" + tiles + "\"},"
                + " {\"Id\": \"L2\", \"Name\": \"First floor\", \"DisplayOrder\": 2, \"BaseUrl\": \"" + tiles + "\"}]");
        event.addData("Tiles", "[{\"Id\": \"L1_0_0_0\", \"Png\": \"" + Base64.getEncoder().encodeToString(mGround) + "\"},"
                + " {\"Id\": \"L2_0_0_0\", \"Png\": \"" + Base64.getEncoder().encodeToString(mFirst) + "\"}]");
        // Hall C on the first floor gets no item, for the empty-booth case.
        event.addData("Booths", "[{\"Id\": \"b1\", \"Name\": \"Hall A\", \"LevelId\": \"L1\"},"
                + " {\"Id\": \"b2\", \"Name\": \"Hall B\", \"LevelId\": \"L2\"}, {\"Id\": \"b3\", \"Name\": \"Hall C\", \"LevelId\": \"L2\"}]");
        // Keynote reaches Hall B through Location and Acme through BoothIdentifier, so Hall B
        // holds two items; Globex is Hall A's only item.
        event.addData("Items", "[{\"Name\": \"Keynote\", \"Location\": \"Hall B\", \"StartDate\": \"2030-05-01T10:00:00Z\", \"EndDate\": \"2030-05-01T11:00:00Z\"},"
                + " {\"Name\": \"Acme\", \"BoothIdentifier\": \"Hall B\"}, {\"Name\": \"Globex\", \"BoothIdentifier\": \"Hall A\"}]");
        // The grid entry is what gives the signed-in app a Map entry to tap.
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid", "{\"Title\": \"Map\", \"Url\": {\"Android\": \"dd://map\"}}");
    }

    @After
    public void stopBackend() {
        Backend.stop();
        AgendaEvent.forgetEarlierApps();
    }

    @Test
    public void theVenueMapDrawsTheFirstLevelsTile() {
        AppDriver app = openMap();
        // ShadowMapView draws on a worker thread, so the test waits until a tile arrives.
        app.runUntil(() -> !ShadowMapView.drawn.isEmpty(), SignedInApp.TIMEOUT);
        // The first tile drawn must be the Ground floor's, the level with the lowest DisplayOrder.
        assertArrayEquals(mGround, ShadowMapView.drawn.get(0).data);
    }

    @Test
    public void aLocationFoundBySearchOpensOnItsLevelWithItsSessionsAndExhibitors() {
        AppDriver app = openMap();
        // The query key matches the Keynote session held in Hall B, so only the first floor and
        // Hall B are listed, and Hall A is not.
        search(app, "key");
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("First floor", "Hall B")));
        assertFalse(texts.toString(), texts.contains("Hall A"));

        AgendaEvent.clickText(app.current(), "Hall B");
        app.runUntil(() -> app.current() instanceof MapsActivity, SignedInApp.TIMEOUT);
        // Hall B holds Keynote and Acme, hence two items.
        app.runUntil(() -> app.visibleTexts().contains("2 items at this location"), SignedInApp.TIMEOUT);
        assertTrue(app.visibleTexts().contains("Hall B"));
        // Opening Hall B shows its level, so the first floor's tile is drawn as well.
        app.runUntil(() -> containsTile(mFirst), SignedInApp.TIMEOUT);

        AgendaEvent.clickText(app.current(), "More Info");
        app.runUntil(LocationDetailsActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(5000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Sessions", "Exhibitors", "Keynote")));
        AgendaEvent.clickText(app.current(), "Exhibitors");
        app.runUntil(() -> app.visibleTexts().contains("Acme"), SignedInApp.TIMEOUT);
    }

    @Test
    public void searchFindsByNameOrNothingAndAOneItemLocationOpensThatItem() {
        AppDriver app = openMap();
        // A harmless mistake: a place that is not there shows the empty list; Back clears it first.
        search(app, "Hall Z");
        // Hall Z matches nothing, so the empty view shows.
        assertTrue(app.current().findViewById(R.id.map_location_empty).isShown());
        app.current().onBackPressed();
        app.runUntilSettled(3000);
        // Back cleared the query instead of leaving, so the activity is not finishing and every
        // level and booth is listed again.
        assertFalse(app.current().isFinishing());
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Ground floor", "Hall A", "Globex",
                "First floor", "Hall C")));

        // An empty booth has no More Info; a booth with one item opens the item itself.
        AgendaEvent.clickText(app.current(), "Hall C");
        app.runUntil(() -> app.current() instanceof MapsActivity && app.visibleTexts().contains("First floor"), SignedInApp.TIMEOUT);
        // Hall C has no items, so More Info is not shown.
        assertFalse(app.current().findViewById(R.id.maps_more_info).isShown());
        // The search menu item returns to the location list so that the next booth can be picked.
        shadowOf(app.current()).clickMenuItem(MapsFragment.MENU_SEARCH_ID);
        app.runUntil(() -> app.current() instanceof TabFragmentActivity && !(app.current() instanceof MapsActivity), SignedInApp.TIMEOUT);
        app.runUntilSettled(5000);
        AgendaEvent.clickText(app.current(), "Hall A");
        app.runUntil(() -> app.current() instanceof MapsActivity && app.visibleTexts().contains("Globex"), SignedInApp.TIMEOUT);
        // Hall A's only item is Globex, so More Info opens that item's page rather than
        // LocationDetailsActivity.
        AgendaEvent.clickText(app.current(), "More Info");
        app.runUntil(ItemDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
    }

    /** Signs in and taps the map's tab. */
    private AppDriver openMap() {
        AppDriver app = event.signIn();
        app.runUntilSettled(5000);
        AgendaEvent.clickText(app.current(), "Map");
        app.runUntilSettled(5000);
        return app;
    }

    /** From the map: opens the location search and types the query into it. */
    private static void search(AppDriver app, String query) {
        // Search is opened first only from somewhere other than the list: a
        // non-TabFragmentActivity, or the map itself, which is a MapsActivity. On the list the
        // query is typed straight in.
        if (!(app.current() instanceof TabFragmentActivity) || app.current() instanceof MapsActivity) {
            shadowOf(app.current()).clickMenuItem(MapsFragment.MENU_SEARCH_ID);
            app.runUntil(() -> app.current() instanceof TabFragmentActivity && !(app.current() instanceof MapsActivity),
                    SignedInApp.TIMEOUT);
            app.runUntilSettled(5000);
        }
        ((EditText) searchView(app.current().getWindow().getDecorView()).getChildAt(0)).setText(query);
        app.runUntilSettled(3000);
    }

    /**
     * Depth-first search returning the first GlobalSearchView in child order, or null if none.
     */
    private static BaseListFragment.GlobalSearchView searchView(View view) {
        if (view instanceof BaseListFragment.GlobalSearchView) {
            return (BaseListFragment.GlobalSearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BaseListFragment.GlobalSearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean containsTile(byte[] png) {
        // Compares bytes, so a match means the provider returned exactly that level's PNG.
        return ShadowMapView.drawn.stream().anyMatch(tile -> Arrays.equals(png, tile.data));
    }

    /**
     * Encodes an 8x8 bitmap filled with one colour as PNG; PNG is lossless, so the quality of 100
     * has no effect.
     */
    private static byte[] png(int color) {
        Bitmap tile = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        tile.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        tile.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
