package me.welretor.model;

/**
 * Whether the user's updates go to their followers and whether the user receives theirs.
 */
public class NotificationSettings {

    /**
     * send covers the user's updates to followers, and receive covers theirs to the user.
     */
    private boolean send;
    private boolean receive;

    public boolean isSend() {
        return send;
    }

    public boolean isReceive() {
        return receive;
    }
}
