package me.welretor.model;

/**
 * The signed-in user's sharing and messaging settings, kept in the preferences and sent to the
 * server when they change.
 */
public class CurrentUserSettings {

    /**
     * The three flags are independent and each is false until it is set or read from the
     * preferences.
     */
    private boolean receiveFromFollowers;
    private boolean sendToFollowers;
    private boolean allowMessaging;

    public boolean isReceiveFromFollowers() {
        return receiveFromFollowers;
    }

    public void setReceiveFromFollowers(boolean receiveFromFollowers) {
        this.receiveFromFollowers = receiveFromFollowers;
    }

    public boolean isSendToFollowers() {
        return sendToFollowers;
    }

    public void setSendToFollowers(boolean sendToFollowers) {
        this.sendToFollowers = sendToFollowers;
    }

    public boolean isAllowMessaging() {
        return allowMessaging;
    }

    public void setAllowMessaging(boolean allowMessaging) {
        this.allowMessaging = allowMessaging;
    }
}
