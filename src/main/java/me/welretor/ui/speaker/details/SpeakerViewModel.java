package me.welretor.ui.speaker.details;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Texts shown for a speaker.
 */
public class SpeakerViewModel {

    /**
     * "Title, Company", or whichever of the two is not blank.
     */
    public static String createSpeakerTitleText(String title, String company) {
        if (StringUtils.isNotBlank(title) && StringUtils.isNotBlank(company)) {
            return title + ", " + company;
        }
        // A blank title falls back to the company, which may be blank too. A null company gives
        // "". Example: (" ", null) returns "".
        return StringUtils.isNotBlank(title) ? title : (company != null ? company : "");
    }
}
