package me.welretor.model;

import java.io.Serializable;

/**
 * Which list a list screen shows; handed to the screen in its Intent.
 */
public class ListConfig implements Serializable {

    /**
     * The id of the list to show; null until set.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
