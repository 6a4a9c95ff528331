// Stand-in for the repackaged commons-lang3 that the app was built with: hands each call on to the
// served org.apache.commons.lang3.
package org.apache.commons.lang3.repacked;

public class StringEscapeUtils {

    @SuppressWarnings("deprecation")
    public static String unescapeHtml4(String input) {
        return org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(input);
    }
}
