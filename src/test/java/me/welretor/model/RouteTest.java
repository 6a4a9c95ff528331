/*
 * Checks Route's parsing. Each query parameter of a hierarchical URI is read into a map. An opaque
 * URI leaves the map empty. A type name maps to a RouteType ignoring case, with an unknown name
 * giving null.
 */
package me.welretor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouteTest {

    @Test
    public void readsEachQueryParameterOfALink() {
        Route route = new Route();
        route.setQueryParameters(Uri.parse("welretor://item/42?tab=about&source=push"));

        assertEquals("about", route.getQueryParameters().get("tab"));
        assertEquals("push", route.getQueryParameters().get("source"));
    }

    @Test
    public void opaqueUriLeavesTheParametersAsTheyWere() {
        Route route = new Route();
        // An opaque URI such as mailto: has no query to read; Android's Uri throws
        // UnsupportedOperationException on query lookups for it, and the test shows a new Route's
        // map stays empty instead.
        route.setQueryParameters(Uri.parse("mailto:someone@example.com"));

        assertTrue(route.getQueryParameters().isEmpty());
    }

    @Test
    public void typeNameMatchesIgnoringCaseAndAnUnknownOneGivesNoType() {
        Route route = new Route();
        route.setType("Leaderboard");
        assertEquals(Route.RouteType.LEADERBOARD, route.getType());

        // http is not spelled like any RouteType shown, yet maps to WEB.
        route.setType("http");
        assertEquals(Route.RouteType.WEB, route.getType());

        route.setType("nowhere");
        assertNull(route.getType());
    }
}
