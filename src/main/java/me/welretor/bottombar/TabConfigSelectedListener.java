package me.welretor.bottombar;

/**
 * Called when the tab or more-menu entry of a TabConfig is chosen.
 */
public interface TabConfigSelectedListener {

    /**
     * Takes no arguments; the TabConfig holding the listener identifies the entry.
     */
    void OnTabSelected();
}
