package me.welretor.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An event's app configuration: the grid of micro apps, the colours and the cloud config
 * settings, each setting keyed by a CloudConfigSetting name.
 */
public class Configuration implements Serializable {

    private List<Grid> grid;
    private List<Colors> colors;
    /**
     * Values stay strings, so a reader that needs a number or a flag converts it itself.
     */
    private Map<String, String> settings;

    public List<Grid> getGrid() {
        return grid;
    }

    public List<Colors> getColors() {
        return colors;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
