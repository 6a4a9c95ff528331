package me.welretor.ui.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * "Now" button over the agenda pager. It shows only while a day other than the one closest to
 * today is selected, since tapping it brings that day back.
 */
public class AgendaNowButton extends TextView {

    public AgendaNowButton(Context context) {
        this(context, null);
    }

    public AgendaNowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text set in the layout is kept; the default is used only when none is given.
        if (StringUtils.isEmpty(getText())) {
            setText(R.string.agenda_now);
        }
        // Hidden until the first call to setDifferentDayData.
        setVisibility(GONE);
    }

    /**
     * Called with the pager's days and the page now selected.
     */
    public void setDifferentDayData(List<String> days, int position) {
        // An empty list keeps the button hidden and never reaches getClosestToTodayPos. With three
        // days, closest index 1 and selected page 2, the button shows.
        boolean isCurrentDay = days.isEmpty() || DateUtils.getClosestToTodayPos(days) == position;
        setVisibility(isCurrentDay ? GONE : VISIBLE);
    }
}
