package me.welretor.model;

import java.io.Serializable;

/**
 * A satisfaction question of the activity feed; the user answers it with a smiley rating.
 */
public class Satisfaction implements Serializable {

    /**
     * This id is a long, while the other feed models keep item ids as strings.
     */
    private long itemId;

    public long getItemId() {
        return itemId;
    }
}
