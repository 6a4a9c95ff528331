package me.welretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.util.DateUtils.DATE_FORMAT;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeZone mZone;
    private Locale mLocale;
    private TimeZone mAgendaZone;

    @Before
    public void deviceInUtcAndEnglish() {
        mZone = TimeZone.getDefault();
        mLocale = Locale.getDefault();
        mAgendaZone = DateUtils.mAgendaDateFormat.getTimeZone();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        DateUtils.mAgendaDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreDevice() {
        TimeZone.setDefault(mZone);
        Locale.setDefault(mLocale);
        DateUtils.mAgendaDateFormat.setTimeZone(mAgendaZone);
    }

    @Test
    public void formatsInTheEventZoneOrElseTheDeviceZone() throws Exception {
        Date afternoon = utc("2019-04-23 15:30");

        assertEquals("2019-04-23T15:30:00Z", DateUtils.getDateString(DATE_FORMAT.UTC_DATE_FORMAT, afternoon, "UTC"));
        assertEquals("11:30 AM", DateUtils.getDateString(DATE_FORMAT.TIME_FORMAT, afternoon, "America/New_York"));
        assertEquals("3:30 PM", DateUtils.getDateString(DATE_FORMAT.TIME_FORMAT, afternoon, " "));
        assertEquals("Apr 24", DateUtils.getDateString(DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, afternoon, "Asia/Tokyo"));
        assertEquals("12:30 AM - 2:00 AM", DateUtils.getPeriod(afternoon, utc("2019-04-23 17:00"), "Asia/Tokyo"));
    }

    @Test
    public void eventPeriodNamesTheYearOnceWithinAYearAndTwiceAcrossYears() throws Exception {
        assertEquals("Apr 23, 2019", DateUtils.getEventPeriod(utc("2019-04-23 09:00"), utc("2019-04-23 18:00")));
        assertEquals("Apr 23 - Apr 25, 2019", DateUtils.getEventPeriod(utc("2019-04-23 09:00"), utc("2019-04-25 18:00")));
        assertEquals("Dec 30, 2019 - Jan 2, 2020", DateUtils.getEventPeriod(utc("2019-12-30 09:00"), utc("2020-01-02 18:00")));
        // the same day of another year is not the same day
        assertEquals("Apr 23, 2019 - Apr 23, 2020", DateUtils.getEventPeriod(utc("2019-04-23 09:00"), utc("2020-04-23 09:00")));
    }

    @Test
    public void durationsCountWholeDaysThenHoursThenAtLeastOneMinute() {
        long now = System.currentTimeMillis();

        assertEquals("2 days", DateUtils.getFutureDisplayTime(new Date(now + 2 * DAY + 5 * HOUR)));
        assertEquals("1 hour", DateUtils.getFutureDisplayTime(new Date(now + HOUR + 30 * MINUTE)));
        assertEquals("5 minutes", DateUtils.getFutureDisplayTime(new Date(now + 5 * MINUTE + 30 * 1000)));
        assertEquals("1 minute", DateUtils.getFutureDisplayTime(new Date(now + 10 * 1000)));
        // a countdown already over still shows one minute
        assertEquals("1 minute", DateUtils.getFutureDisplayTime(new Date(now - HOUR)));
        assertEquals("3 hours", DateUtils.getDisplayTimeForActivityFeed(new Date(now - 3 * HOUR - MINUTE)));

        assertTrue(DateUtils.isInPast(new Date(now - MINUTE)));
        assertFalse(DateUtils.isInPast(new Date(now + MINUTE)));
    }

    @Test
    public void agendaOpensOnTodayElseOnTheNearestDaySkippingBadDays() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        String today = day.format(new Date(now));
        String yesterday = day.format(new Date(now - DAY));
        String inThreeDays = day.format(new Date(now + 3 * DAY));

        assertEquals(1, DateUtils.getClosestToTodayPos(Arrays.asList(yesterday, today, inThreeDays)));
        assertEquals(2, DateUtils.getClosestToTodayPos(Arrays.asList("2001-01-01", "not a day", yesterday, inThreeDays)));
        assertEquals(0, DateUtils.getClosestToTodayPos(Arrays.asList("someday", "never")));
    }

    private static Date utc(String text) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }
}
