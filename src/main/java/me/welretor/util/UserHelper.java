package me.welretor.util;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Helpers for showing people.
 */
public final class UserHelper {

    private UserHelper() {
    }

    /**
     * The non-blank parts joined by single spaces, e.g. ("Ada", null, "Jr.") gives "Ada Jr."; ""
     * when every part is blank.
     */
    public static String createUserFullName(String firstName, String lastName, String suffix) {
        StringBuilder fullName = new StringBuilder();
        for (String part : new String[]{firstName, lastName, suffix}) {
            if (StringUtils.isNotBlank(part)) {
                // A space goes only between parts, so the name never starts or ends with one.
                if (fullName.length() > 0) {
                    fullName.append(' ');
                }
                // Each part is trimmed and its inner spaces kept: " Mary Ann " gives "Mary Ann".
                fullName.append(part.trim());
            }
        }
        return fullName.toString();
    }
}
