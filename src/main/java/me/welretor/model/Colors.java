package me.welretor.model;

import java.io.Serializable;

/**
 * A named colour from the event configuration, for example the primary colour as "#336699".
 */
public class Colors implements Serializable {

    /**
     * Says which colour this is, for example the primary colour.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
