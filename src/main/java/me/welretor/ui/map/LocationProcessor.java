package me.welretor.ui.map;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.welretor.model.MapLevel;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Turns the booth rows (LocationViewModel.ExhibitorBoothListQuery) into locations grouped by level
 * name, in level order, and filters them by search text.
 */
public class LocationProcessor {

    /**
     * Locations by booth id, in the order the booths first appear.
     */
    private final Map<String, LocationViewModel> mLocations = new LinkedHashMap<>();

    /**
     * Reads the whole cursor at once.
     */
    public LocationProcessor(Cursor cursor, List<MapLevel> mapLevels) {
        // A null or empty cursor yields no locations. The cursor is read to its end and is not
        // closed here.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Rows repeat a booth for each item at it. The first row creates the location and
                // later rows only add items, so booth name and level come from that first row.
                String boothId = cursor.getString(1);
                LocationViewModel location = mLocations.get(boothId);
                if (location == null) {
                    location = new LocationViewModel(boothId, cursor.getString(2), cursor.getString(3),
                            getLevelName(mapLevels, cursor.getString(3)));
                    mLocations.put(boothId, location);
                }
                // A booth with no items still gets its location; only the item is skipped.
                if (!cursor.isNull(4)) {
                    // The flag depends only on column 6 being non-null, so a stored 0 there still
                    // gives true.
                    location.locationItems.add(new LocationViewModel.LocationItem(cursor.getString(4), cursor.getString(5), !cursor.isNull(6)));
                }
            } while (cursor.moveToNext());
        }
    }

    public Map<String, List<LocationViewModel>> createLocationViewModelListByLevel() {
        // A blank query matches every location.
        return filterAllLocations("");
    }

    /**
     * Locations whose booth name or item names contain the query, ignoring case.
     */
    public Map<String, List<LocationViewModel>> filterAllLocations(String query) {
        // Levels come out in the order their first matching booth appears in the cursor.
        Map<String, List<LocationViewModel>> locationsByLevel = new LinkedHashMap<>();
        for (LocationViewModel location : mLocations.values()) {
            if (matches(location, query)) {
                addToLevel(locationsByLevel, location);
            }
        }
        return locationsByLevel;
    }

    /**
     * Matching locations on the given level, leaving out the excluded one (the starting point).
     */
    public Map<String, List<LocationViewModel>> filterByLevelForWayfinding(String query, String levelName,
                                                                          LocationViewModel excludedLocation) {
        Map<String, List<LocationViewModel>> locationsByLevel = new LinkedHashMap<>();
        for (LocationViewModel location : mLocations.values()) {
            // excludedLocation must not be null. StringUtils.equals lets two null level names
            // match.
            if (StringUtils.equals(location.getLevelName(), levelName) && !location.boothId.equals(excludedLocation.boothId)
                    && matches(location, query)) {
                addToLevel(locationsByLevel, location);
            }
        }
        return locationsByLevel;
    }

    /**
     * The location of the booth, or of the item placed at a booth; null when there is none.
     */
    public LocationViewModel findLocation(String boothId, String itemId) {
        for (LocationViewModel location : mLocations.values()) {
            // Locations are checked in cursor order, and a booth id match returns at once. If an
            // item sits at several booths, the first of them wins.
            if (location.boothId.equals(boothId)) {
                return location;
            }
            for (LocationViewModel.LocationItem locationItem : location.locationItems) {
                if (locationItem.itemId.equals(itemId)) {
                    return location;
                }
            }
        }
        return null;
    }

    private static void addToLevel(Map<String, List<LocationViewModel>> locationsByLevel, LocationViewModel location) {
        List<LocationViewModel> levelLocations = locationsByLevel.get(location.getLevelName());
        if (levelLocations == null) {
            levelLocations = new ArrayList<>();
            locationsByLevel.put(location.getLevelName(), levelLocations);
        }
        levelLocations.add(location);
    }

    private static boolean matches(LocationViewModel location, String query) {
        if (StringUtils.isBlank(query)) {
            return true;
        }
        // Case-insensitive substring match in the default locale: for example, "hall" matches
        // "Main Hall B".
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        if (location.boothName != null && location.boothName.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
            return true;
        }
        for (LocationViewModel.LocationItem locationItem : location.locationItems) {
            if (locationItem.name != null && locationItem.name.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the level id when the level is not configured.
     */
    private static String getLevelName(List<MapLevel> mapLevels, String levelId) {
        if (mapLevels != null) {
            for (MapLevel mapLevel : mapLevels) {
                if (mapLevel.getId().equals(levelId)) {
                    return mapLevel.getName();
                }
            }
        }
        // Unknown levels, and a null level list, keep the raw level id as their name.
        return levelId;
    }
}
