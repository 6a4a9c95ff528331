package me.welretor.events;

/**
 * Events about the agenda session reminders.
 */
public class AgendaAlarmEvents {

    /**
     * Posted after a cancel pass over the agenda reminders has run, whether or not it found any.
     */
    public static class AgendaAlarmCanceledEvent {
    }
}
