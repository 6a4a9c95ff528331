package me.welretor.ui.agenda.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.model.User;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

/**
 * A row of round profile pictures ("facepile"). When there are more people than fit, the last
 * circle shows how many are left out, unless the overflow circle is turned off.
 */
public class HorizontalPersonListView extends LinearLayout {

    private static final int PERSON_SIZE_DP = 32;
    private static final int PERSON_MARGIN_DP = 4;
    private static final int MAX_PEOPLE = 6;

    private boolean mShowOverflow = true;

    public HorizontalPersonListView(Context context) {
        this(context, null);
    }

    public HorizontalPersonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setShowOverflow(boolean showOverflow) {
        mShowOverflow = showOverflow;
    }

    /**
     * Rebuilds the row; a tap on a face opens that person's profile.
     */
    public void bindData(List<User> users, String trackerViewSet) {
        removeAllViews();
        // A null list leaves the row empty, as an empty list does.
        if (users == null) {
            return;
        }
        // Example: 10 users give 5 faces and "+5". With the overflow circle off, they give 6 faces
        // and nothing for the other 4.
        int shown = Math.min(users.size(), MAX_PEOPLE);
        // Exactly six users fit with no overflow circle.
        boolean overflow = mShowOverflow && users.size() > MAX_PEOPLE;
        if (overflow) {
            // The last place goes to the "+N" circle.
            shown--;
        }
        for (int i = 0; i < shown; i++) {
            CircularPersonView personView = createPersonView();
            personView.setUserData(users.get(i), CircularPersonView.TYPE_ATTENDEE, trackerViewSet);
        }
        if (overflow) {
            CircularPersonView overflowView = createPersonView();
            overflowView.setDataSpecificString("+" + (users.size() - shown));
            // The "+N" circle opens no profile.
            overflowView.shouldHandleClicks(false);
        }
    }

    private CircularPersonView createPersonView() {
        // Sizes are in dp, turned into pixels for this screen; the right margin spaces the circles
        // apart.
        int size = UIUtils.convertDPtoPX(PERSON_SIZE_DP, getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(0, 0, UIUtils.convertDPtoPX(PERSON_MARGIN_DP, getContext()), 0);
        CircularPersonView personView = new CircularPersonView(getContext());
        addView(personView, params);
        return personView;
    }
}
