package me.welretor.events;

/**
 * A plain named event, for example "shouldRefresh" after a poll answer or the Twitter sign-in
 * result.
 */
public class Event {

    public final String name;

    public Event(String name) {
        this.name = name;
    }
}
