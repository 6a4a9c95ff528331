package me.welretor.util;

/**
 * Builds log tags from class names.
 */
public final class LogUtils {

    /**
     * android.util.Log refused tags longer than 23 characters before API 26, so longer class
     * names are cut to that length.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String getTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        // A 30-character name keeps its first 23 characters. Two classes sharing those 23
        // characters share one tag.
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            tag = tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }
}
