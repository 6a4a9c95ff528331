package me.welretor.ui.util;

import java.text.BreakIterator;

/**
 * Text helpers for input counters.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Counts what a person sees as characters: an emoji or a letter with combining marks counts
     * once, where String.length counts each char. A null text counts 0.
     */
    public static int countStringGraphemes(String text) {
        if (text == null) {
            return 0;
        }
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text);
        int count = 0;
        while (iterator.next() != BreakIterator.DONE) {
            count++;
        }
        return count;
    }
}
