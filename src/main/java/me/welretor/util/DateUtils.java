package me.welretor.util;

import android.content.res.Resources;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.WelreTorApplication;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Date formatting and comparison for the agenda, meetings, polls, chat and the event picker.
 */
public final class DateUtils {

    public static final long MINUTE_IN_MILLIS = 60 * 1000L;
    private static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
    /**
     * 86,400,000 ms.
     */
    private static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;

    /**
     * The form of the agenda's day strings (see AgendaViewFragment.getDaysListFromDates), e.g.
     * "2019-04-23". Parsing with it is not thread safe, so it is used from the main thread only.
     */
    public static final DateFormat mAgendaDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public enum DATE_FORMAT {
        SHORT_DATE_MONTH_DAY_FORMAT("MMM d"),
        TIME_FORMAT("h:mm a"),
        /**
         * The 'Z' is literal text, so the result is UTC only when the zone passed is "UTC".
         */
        UTC_DATE_FORMAT("yyyy-MM-dd'T'HH:mm:ss'Z'");

        private final String mPattern;

        DATE_FORMAT(String pattern) {
            mPattern = pattern;
        }
    }

    private DateUtils() {
    }

    public static boolean isInPast(Date date) {
        // Strictly before now; a date equal to now is not in the past.
        return date.before(new Date());
    }

    /**
     * Formats the date in the given zone; a blank zone keeps the device zone. The UTC format is
     * written with US digits and names, since the server parses it.
     */
    public static String getDateString(DATE_FORMAT format, Date date, String timeZone) {
        Locale locale = format == DATE_FORMAT.UTC_DATE_FORMAT ? Locale.US : Locale.getDefault();
        return createFormat(format.mPattern, locale, timeZone).format(date);
    }

    /**
     * The session's start and end times in the event's zone, e.g. "9:00 AM - 10:30 AM".
     */
    public static String getPeriod(Date start, Date end, String timeZone) {
        return getDateString(DATE_FORMAT.TIME_FORMAT, start, timeZone) + " - "
                + getDateString(DATE_FORMAT.TIME_FORMAT, end, timeZone);
    }

    /**
     * How long ago a past date was, relative to now, e.g. "3 hours ago".
     */
    public static CharSequence getFriendlyTime(Date date) {
        // The minResolution of one minute keeps the text from counting in seconds.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), MINUTE_IN_MILLIS);
    }

    /**
     * An event's dates in the device zone: one day gives "Apr 23, 2019", days in one year
     * "Apr 23 - Apr 25, 2019", and days across years "Dec 30, 2019 - Jan 2, 2020".
     */
    public static String getEventPeriod(Date start, Date end) {
        // New formats are made on each call, so this method does not share the format that
        // mAgendaDateFormat warns about.
        DateFormat fullFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);

        // Years are compared first, since DAY_OF_YEAR alone would match the same date in different
        // years.
        if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
            return fullFormat.format(start) + " - " + fullFormat.format(end);
        }
        // The times of day are ignored, so a one-day event gives a single date.
        if (startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR)) {
            return fullFormat.format(start);
        }
        DateFormat monthDayFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
        return monthDayFormat.format(start) + " - " + fullFormat.format(end);
    }

    /**
     * Time left until a future date, e.g. "5 minutes" for the poll countdown.
     */
    public static String getFutureDisplayTime(Date date) {
        return getDurationText(date.getTime() - System.currentTimeMillis());
    }

    /**
     * Time passed since a date, e.g. "5 minutes"; the caller adds the word "ago".
     */
    public static String getDisplayTimeForActivityFeed(Date date) {
        return getDurationText(System.currentTimeMillis() - date.getTime());
    }

    /**
     * The index of today's entry among agenda days ("yyyy-MM-dd"); without one, the day whose
     * start is nearest to now. Days that do not parse are skipped, and 0 is returned when none
     * parses.
     */
    public static int getClosestToTodayPos(List<String> days) {
        long now = System.currentTimeMillis();
        // Today is matched as text in the device zone before any day is parsed.
        String today = mAgendaDateFormat.format(new Date(now));
        int closestPos = 0;
        long closestDistance = Long.MAX_VALUE;
        for (int i = 0; i < days.size(); i++) {
            String day = days.get(i);
            if (today.equals(day)) {
                return i;
            }
            try {
                // A parsed day is its midnight in the device zone. At 18:00, tomorrow's start is 6
                // h away and yesterday's is 42 h away, so tomorrow wins.
                long distance = Math.abs(mAgendaDateFormat.parse(day).getTime() - now);
                // The comparison is strict, so of two equal distances the earlier index is kept.
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestPos = i;
                }
            } catch (ParseException e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            }
        }
        return closestPos;
    }

    private static DateFormat createFormat(String pattern, Locale locale, String timeZone) {
        DateFormat format = new SimpleDateFormat(pattern, locale);
        // TimeZone.getTimeZone gives GMT for an unknown ID rather than failing.
        if (StringUtils.isNotBlank(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format;
    }

    /**
     * Whole days from one day up, else whole hours from one hour up, else minutes, at least one.
     */
    private static String getDurationText(long millis) {
        Resources res = WelreTorApplication.getInstance().getResources();
        // A date on the wrong side of now counts as zero and is shown as 1 minute.
        long duration = Math.max(millis, 0);
        if (duration >= DAY_IN_MILLIS) {
            // Counts are truncated: 47 hours gives 1 day, and 119 minutes gives 1 hour.
            int days = (int) (duration / DAY_IN_MILLIS);
            // The count is passed twice: once to choose the plural form, once to fill the
            // placeholder.
            return res.getQuantityString(R.plurals.duration_days, days, days);
        }
        if (duration >= HOUR_IN_MILLIS) {
            int hours = (int) (duration / HOUR_IN_MILLIS);
            return res.getQuantityString(R.plurals.duration_hours, hours, hours);
        }
        int minutes = (int) Math.max(1, duration / MINUTE_IN_MILLIS);
        return res.getQuantityString(R.plurals.duration_minutes, minutes, minutes);
    }
}
