package me.welretor.ui.map;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.ItemTable;

/**
 * One map location (booth) with the sessions and exhibitors placed at it.
 */
public class LocationViewModel implements Serializable {

    /**
     * Booth rows joined with the items at each booth, one row per booth and item (item columns are
     * null for an empty booth): 1 booth id, 2 booth name, 3 level id, 4 item id, 5 item name,
     * 6 item start date (null for exhibitors).
     */
    public interface ExhibitorBoothListQuery {
        /**
         * Column 0 is _id, so the numbers in the comment above are the cursor indices counting _id
         * as 0. Adding or moving a column shifts every index after it.
         */
        String[] PROJECTION = {"booth._id", "booth." + BoothTable.BoothColumns.BOOTH_ID,
                "booth." + BoothTable.BoothColumns.NAME, "booth." + BoothTable.BoothColumns.LEVEL_ID,
                "items." + ItemTable.ItemColumns.ID, "items." + ItemTable.ItemColumns.NAME,
                "items." + ItemTable.ItemColumns.START_DATE};
    }

    public String boothId;
    public String boothName;
    public String levelId;
    /**
     * Starts empty and is never replaced here, so the counts and text below never meet a null
     * list.
     */
    public List<LocationItem> locationItems = new ArrayList<>();
    private String mLevelName;

    public LocationViewModel(String boothId, String boothName, String levelId, String levelName) {
        this.boothId = boothId;
        this.boothName = boothName;
        this.levelId = levelId;
        mLevelName = levelName;
    }

    public String getLevelName() {
        return mLevelName;
    }

    public int getNumberOfSessions() {
        return getItemIdsForSession().size();
    }

    public int getNumberOfExhibitors() {
        // Every item not flagged as a session counts as an exhibitor. For example, 5 items with 2
        // sessions give 3.
        return locationItems.size() - getNumberOfSessions();
    }

    /**
     * A new list on each call, in the order of locationItems. Ids are not de-duplicated.
     */
    public ArrayList<String> getItemIdsForSession() {
        ArrayList<String> itemIds = new ArrayList<>();
        for (LocationItem locationItem : locationItems) {
            if (locationItem.isSession) {
                itemIds.add(locationItem.itemId);
            }
        }
        return itemIds;
    }

    public boolean isAtleastOneItemAtLocation() {
        return !locationItems.isEmpty();
    }

    public boolean isSingleItemAtLocation() {
        return locationItems.size() == 1;
    }

    /**
     * The single item's name, the number of items, or the level for an empty location.
     */
    public String getLocationText(Context context) {
        // The single-item check must come before the non-empty check, or one item would show the
        // plural count text instead of its name.
        if (isSingleItemAtLocation()) {
            return locationItems.get(0).name;
        } else if (isAtleastOneItemAtLocation()) {
            // The size is passed twice: once to choose the plural form, and once as the format
            // argument.
            return context.getResources().getQuantityString(R.plurals.items_at_location, locationItems.size(), locationItems.size());
        }
        return mLevelName;
    }

    /**
     * A session or exhibitor placed at the location.
     */
    public static class LocationItem implements Serializable {
        /**
         * LocationViewModel is Serializable and holds these in its list, so every field here must
         * stay serializable too.
         */
        public String itemId;
        public String name;
        public boolean isSession;

        public LocationItem(String itemId, String name, boolean isSession) {
            this.itemId = itemId;
            this.name = name;
            this.isSession = isSession;
        }
    }
}
