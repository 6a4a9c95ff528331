// Stand-in for the repackaged commons-lang3 that the app was built with: hands each call on to the
// served org.apache.commons.lang3.
package org.apache.commons.lang3.repacked.time;

import java.util.Date;

public class DateUtils {

    public static boolean truncatedEquals(Date date1, Date date2, int field) {
        return org.apache.commons.lang3.time.DateUtils.truncatedEquals(date1, date2, field);
    }
}
