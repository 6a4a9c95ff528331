package me.welretor.events;

/**
 * Asks the foreground activity to drop the session's data and log out; the text says why, for the
 * log.
 */
public class PurgeAllDataEvent {

    public final String logText;

    public PurgeAllDataEvent(String logText) {
        this.logText = logText;
    }
}
