package me.welretor.api;

import java.util.Locale;

/**
 * The kinds of screen a grid entry of the event config can open, each with the name it has as
 * authority of an app url (for example "dd://agenda/12" or "tt://more").
 */
public enum MicroApps {
    ABOUT("about"),
    ACTIVITYFEED("activityfeed"),
    UNIVERSALFEED("universalfeed"),
    AGENDA("agenda"),
    AGENDAGROUP("agendagroup"),
    MAP("map"),
    LEADS("leads"),
    BADGES("badges"),
    ITEM("item"),
    FAVORITES("favorites"),
    FRIENDS("friends"),
    PROFILE("profile"),
    SUBJECTS("subjects"),
    SETTINGS("settings"),
    LEADERBOARD("leaderboard"),
    /**
     * Its url name is "more", not the constant's name.
     */
    MORE_MENU("more"),
    SURVEY("survey"),
    TOPIC("topic"),
    TOPICINFO("topicinfo"),
    UPDATE("update"),
    USERS("users"),
    PHOTOFEED("photofeed"),
    QRCODESCANNER("qrcodescanner"),
    NOTIFICATIONS("notifications"),
    POLL("poll"),
    CHANNELS("channels"),
    MESSAGES("messages"),
    MEETINGS("meetings"),
    TARGETEDOFFERS("targetedoffers"),
    WEB("web"),
    /**
     * Returned for any name that matches no other entry.
     */
    ERROR("error");

    private final String urlName;

    MicroApps(String urlName) {
        this.urlName = urlName;
    }

    public String getUrlName() {
        return urlName;
    }

    /**
     * Case-insensitive; an unknown or null name gives ERROR.
     */
    public static MicroApps getMicroAppByName(String name) {
        if (name != null) {
            // Locale.US keeps the result independent of the device language. Under a Turkish
            // locale "TOPICINFO" would lowercase to "topıcınfo" and match nothing.
            String lowerName = name.toLowerCase(Locale.US);
            // Compares against the url names, not the constant names, so "more" finds MORE_MENU.
            for (MicroApps microApp : values()) {
                if (microApp.urlName.equals(lowerName)) {
                    return microApp;
                }
            }
        }
        return ERROR;
    }
}
