package me.welretor.api.model.v2.responses;

import java.util.Locale;

/**
 * Who a user may request meetings with, as given by the event's meeting availability setting.
 */
public enum MeetingAvailability {
    MEETING_AVAILABILITY_NONE("none"),
    MEETING_AVAILABILITY_WITH_ANYONE("anyone"),
    MEETING_AVAILABILITY_WITH_EXHIBITORS("exhibitors");

    /**
     * Lower case with no spaces, to match the normalized setting.
     */
    private final String settingValue;

    MeetingAvailability(String settingValue) {
        this.settingValue = settingValue;
    }

    /**
     * Matches the setting value ignoring case and surrounding spaces, so "Anyone" gives
     * MEETING_AVAILABILITY_WITH_ANYONE. A missing or unknown value allows no meetings.
     */
    public static MeetingAvailability parseAvailability(String setting) {
        if (setting != null) {
            // Locale.US keeps the lowering stable. Under a Turkish locale, "I" would lower to a
            // dotless i and "ANYONE" would match nothing.
            String value = setting.trim().toLowerCase(Locale.US);
            for (MeetingAvailability availability : values()) {
                if (availability.settingValue.equals(value)) {
                    return availability;
                }
            }
        }
        return MEETING_AVAILABILITY_NONE;
    }
}
