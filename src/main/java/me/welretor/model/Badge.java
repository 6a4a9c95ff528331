package me.welretor.model;

import java.io.Serializable;

/**
 * A badge a user can earn. Two badges are equal when they have the same id, so the badges a user
 * holds can be taken out of the list of all badges.
 */
public class Badge implements Serializable {

    private String id;
    private String name;
    private String description;
    private String imageUrl;
    private String disabledImageUrl;

    /**
     * Set by the achievements card while it lays out the earned and the locked badges.
     */
    public boolean isAcquired;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The image shown while the badge is still locked.
     */
    public String getDisabledImageUrl() {
        return disabledImageUrl;
    }

    @Override
    public int hashCode() {
        // Uses only the id, matching equals; a null id hashes to 0.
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
        Badge that = (Badge) obj;
        // Two badges without an id are equal. isAcquired plays no part, so an earned copy equals a
        // locked one.
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
