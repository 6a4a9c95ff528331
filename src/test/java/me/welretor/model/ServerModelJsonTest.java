/*
 * Reads server JSON into models with the app's Gson setups and checks what the models then decide.
 * AppInfo keeps its defaults for fields the JSON leaves out. Each Grid's Android URL is turned
 * into a micro-app, an id and query parameters. Grids use the v2 parser from Utils, while AppInfo
 * uses BaseJsonParser's Gson.
 */
package me.welretor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.welretor.api.MicroApps;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.image.Utils;

/**
 * Models read from the server's JSON whose own logic decides what the app does with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerModelJsonTest {

    /**
     * Built the way the app builds its v2 parser, and used only for the grid list.
     */
    private final Gson v2 = Utils.createV2GsonParser();

    @Test
    public void appInfoKeepsItsDefaultsForWhatTheServerLeavesOut() {
        Gson gson = BaseJsonParser.getGson();
        // Only Name and CanRegister are given, so the timeout stays on at 600 seconds and assets
        // are not proxied: the values the model holds when Gson leaves its fields unset.
        AppInfo bare = gson.fromJson("{\"Name\":\"Expo\",\"CanRegister\":true}", AppInfo.class);
        assertTrue(bare.canRegister());
        assertTrue(bare.hasSessionTimeout());
        assertEquals(600, bare.getSessionTimeoutInSeconds());
        assertFalse(bare.areAssetsProxied());
        // Values present in the JSON replace those defaults.
        AppInfo set = gson.fromJson("{\"HasSessionTimeout\":false,\"SessionTimeout\":30}", AppInfo.class);
        assertFalse(set.hasSessionTimeout());
        assertEquals(30, set.getSessionTimeoutInSeconds());
    }

    @Test
    public void gridLinksDecideTheMicroAppItsIdAndParameters() {
        List<Grid> grids = v2.fromJson("[{\"Title\":\"Site\",\"Url\":{\"Android\":\"https://example.com/x\"}},"
                + "{\"Title\":\"About\",\"Url\":{\"Android\":\"https://host/?u=tt%3A%2F%2FAbout\"}},"
                + "{\"Title\":\"Loud\",\"Url\":{\"Android\":\"HTTP://example.com\"}},"
                + "{\"Title\":\"Leads\",\"Url\":{\"Android\":\"dd://Leads/42?mode=scan\"}},"
                + "{\"Title\":\"Odd\",\"Url\":{\"Android\":\"dd://nowhere\"}},"
                + "{\"Title\":\"Broken\",\"Url\":{\"Android\":\"no scheme\"}}]", new TypeToken<List<Grid>>() {}.getType());

        assertEquals(MicroApps.WEB, grids.get(0).getMicroAppsProperty().getMicroApps());
        // About comes from the u parameter once %3A%2F%2F is decoded to ://.
        assertEquals(MicroApps.ABOUT, grids.get(1).getMicroAppsProperty().getMicroApps());
        assertEquals(MicroApps.WEB, grids.get(2).getMicroAppsProperty().getMicroApps());
        MicroAppsProperty leads = grids.get(3).getMicroAppsProperty();
        assertEquals(MicroApps.LEADS, leads.getMicroApps());
        assertEquals("42", leads.getId());
        assertEquals("scan", leads.getQueryParamaters().get("mode"));
        assertEquals(MicroApps.ERROR, grids.get(4).getMicroAppsProperty().getMicroApps());
        assertEquals(Grid.NONE, grids.get(4).getMicroAppsProperty().getId());
        assertEquals(MicroApps.ERROR, grids.get(5).getMicroAppsProperty().getMicroApps());
        // The Leads grid comes back as the same object from the list, not a copy.
        assertSame(grids.get(3), Grid.getLeadsMicroAppGridObject(grids));
    }
}
