package me.welretor.events;

/**
 * Carries the number of unread notifications for the notifications badge.
 */
public class NotificationCountUpdateEvent {

    private final int count;

    public NotificationCountUpdateEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
