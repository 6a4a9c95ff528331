package me.welretor.model;

import java.util.Date;

/**
 * A floor of the venue map. Levels are kept in the preferences and merged with each new list
 * from the server; two levels are the same level when their ids are equal.
 */
public class MapLevel extends BaseModel {

    private String name;
    private int displayOrder;
    private String baseUrl;
    private Date levelImageUpdated;

    public String getName() {
        return name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * The base url of this level's map tiles; when empty the app's default tile url is used.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * When the level's map image last changed; a change means the cached tiles are stale.
     */
    public Date getLevelImageUpdated() {
        return levelImageUpdated;
    }

    @Override
    public int hashCode() {
        // Hashes by id alone, as equals compares, so levels can be set or map keys. Name, order,
        // url and image date are ignored.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MapLevel that = (MapLevel) obj;
        // Two levels with null ids are equal. A changed name or image date does not make a level a
        // different level.
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
