/*
 * Holds one poll option's id and name as serializable, read-only data exposed through two getters.
 */
package me.welretor.model;

import java.io.Serializable;

/**
 * One answer a poll offers.
 */
public class PollOption implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
