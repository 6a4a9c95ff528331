package me.welretor.model;

/**
 * The data of a push notification. The type says what the push is about: 0 to 4 social and
 * waitlist updates, 5 a direct message, 6 a channel message, 7 an app data refresh and 8 a
 * meeting. aps is the alert text.
 */
public class Payload {

    /**
     * 0 is itself a type, a social or waitlist update, so an unset type reads the same as type 0.
     */
    private int pushNotificationType;
    private String title;
    private String aps;
    private String details;
    private String route;
    private long checkinId;
    private String applicationId;
    private String roomId;
    /**
     * An unset index reads as 0, the same as an index of 0.
     */
    private int messageIndex;
    private String fromUserId;
    private String fromUserName;

    public int getPushNotificationType() {
        return pushNotificationType;
    }

    public void setPushNotificationType(int pushNotificationType) {
        this.pushNotificationType = pushNotificationType;
    }

    public String getTitle() {
        return title;
    }

    public String getAps() {
        return aps;
    }

    public String getDetails() {
        return details;
    }

    public String getRoute() {
        return route;
    }

    /**
     * 0 when the push is not about a check-in.
     */
    public long getCheckinId() {
        return checkinId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getMessageIndex() {
        return messageIndex;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }
}
