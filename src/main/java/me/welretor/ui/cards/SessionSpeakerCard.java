/*
 * Shows a session's speakers as a people card with row navigation and a view-all link. setup
 * records each speaker's id, turns on the footer with a plural subtitle when there are more
 * speakers than the styled maximum, stores the list and session ids, and then passes the data to
 * the parent card. Each row hides the follow button and shows a title/company line only when one
 * of the two is non-blank. Tapping a row or its avatar logs an action and opens that user's
 * details, and view-all logs an action and opens the full list using the collected ids.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;
import me.welretor.ui.itemlists.SessionSpeakerListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.speaker.details.SpeakerViewModel;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

public class SessionSpeakerCard extends PeopleCard {
    public static final String ARG_SESSION_SPEAKER_LIST = "sessionSpeakerList";
    public static final String ARG_SESSION_ID = "sessionId";
    /**
     * Speaker ids are appended on each setup call and passed to the full speaker list when
     * view-all is tapped.
     */
    private List<String> mSessionSpeakerList = new ArrayList<>();
    /**
     * Row limit from the card's styled attributes; with no value set it is 0, so any non-empty
     * speaker list shows the footer.
     */
    private int mSpeakerCardMaxItem;
    private String mListId;
    private String mSessionId;

    public SessionSpeakerCard(Context context) {
        this(context, null);
    }

    public SessionSpeakerCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionSpeakerCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListCardView);
        // Reads index 1 of the ListCardView styleable with a default of 0.
        mSpeakerCardMaxItem = a.getInt(1, 0);
        // The TypedArray must be recycled once read so the framework can reuse it.
        a.recycle();
    }

    public void setup(List<User> data, String viewTrackerConstant, String listId, String sessionId) {
        boolean showFooter = false;
        if (data != null) {
            for (User user : data) {
                mSessionSpeakerList.add(user.getId());
            }
            // Strictly greater: with a maximum of 3, three speakers show no footer, while four
            // show it with a subtitle built for 4.
            if (data.size() > mSpeakerCardMaxItem) {
                showFooter = true;
                mSubtitleMessage = getResources().getQuantityString(R.plurals.speakers, data.size(), data.size());
            }
        }
        mListId = listId;
        mSessionId = sessionId;
        setData(data, viewTrackerConstant, showFooter);
    }

    @Override
    public void trackUserRowAction(@NonNull final User user, final int pos) {
        // Index is the row position, and TargetItemId is the tapped speaker's id.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "speakerCardItemButton")
                .addMetadata("ItemId", mSessionId)
                .addMetadata("Index", pos)
                .addMetadata("TargetItemId", user.getId())
                .track();
    }

    @Override
    public View createRowView(final User user, final int pos) {
        // Inflated without a parent, so the row is returned unattached for the parent card to
        // place.
        View view = inflate(mContext, R.layout.user_list_item, null);
        CircularPersonView userImg = (CircularPersonView) view.findViewById(R.id.user_list_item_profile_image);
        TextView userName = (TextView) view.findViewById(R.id.user_list_item_text);
        TextView userDescription = (TextView) view.findViewById(R.id.user_list_item_description);
        ImageButton followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);

        followButton.setVisibility(View.GONE);
        userName.setMaxLines(1);
        userImg.setUserData(user, 1, getViewTrackerConstant());
        userName.setText(user.getName());
        String title = user.getTitle();
        String company = user.getCompany();
        userDescription.setText(user.getCompany());
        // The description line is shown when either field has text; both values are passed on, so
        // a blank title with a set company still goes through createSpeakerTitleText.
        if (StringUtils.isNotBlank(title) || StringUtils.isNotBlank(company)) {
            userDescription.setVisibility(View.VISIBLE);
            userDescription.setText(SpeakerViewModel.createSpeakerTitleText(title, company));
        } else {
            userDescription.setVisibility(View.GONE);
        }
        followButton.setVisibility(View.GONE);
        setupRowOnClickListener(view, user, pos);
        // setOnClickListener replaces any listener the avatar already had, so a tap on the avatar
        // acts like a tap on the row.
        setupRowOnClickListener(userImg, user, pos);
        return view;
    }

    @Override
    public void trackCardImpression() {
        //don't track impressions for this
    }

    @Override
    public View.OnClickListener createViewAllOnClickListener(final List<User> data) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackViewAll();
                // Passes the ids collected in setup rather than the data argument, together with
                // the stored list and session ids.
                mContext.startActivity(SessionSpeakerListFragmentActivity.createIntent(mContext, mSessionSpeakerList, mListId, mSessionId));
            }
        };
    }

    private void trackViewAll() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "speakerCardViewAll")
                .addMetadata("ItemId", mSessionId)
                .track();
    }

    private void setupRowOnClickListener(View view, final User user, final int pos) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackUserRowAction(user, pos);
                // Details are opened by getUserId, while the tracked TargetItemId uses getId.
                Intent profileIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(user.getUserId(), getContext());
                getContext().startActivity(profileIntent);
            }
        });
    }
}
