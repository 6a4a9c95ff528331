package me.welretor.api.model.v2.channels;

/**
 * A chat room's title with its count of unread messages, for the channel notification summary.
 */
public class ChannelNotificationRoom {

    private final String title;
    /**
     * Final, so a summary keeps the count it was built with.
     */
    private final int unreadMessage;

    public ChannelNotificationRoom(String title, int unreadMessage) {
        this.title = title;
        this.unreadMessage = unreadMessage;
    }

    public String getTitle() {
        return title;
    }

    public int getUnreadMessage() {
        return unreadMessage;
    }
}
