/*
 * Renders one poll as a card. setPoll compares the poll's start and end dates with the current
 * time, reads its response count, and checks the cached answered state. From these it chooses
 * which bound views show and what they say. The constructor inflates and binds the card's own
 * layout through setup, so every bound field is ready before setPoll runs. The primary color
 * fetched there tints the button, the divider, the checkmark and the name of a poll the user has
 * answered. Tapping the action button records an action metric tagged with mTrackerViewSet and the
 * poll id, then opens PollFragmentActivity for that poll.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Poll;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

public class PollCard extends BaseCardView {

    @BindView(R.id.poll_card_polling_countdown_text)
    TextView mCountdownText;

    @BindView(R.id.poll_card_action_button)
    TextView mActionButton;

    @BindView(R.id.poll_card_action_button_divider)
    View mActionButtonDivider;

    @BindView(R.id.poll_card_completed_poll_text)
    TextView mCompletedPollText;

    @BindView(R.id.poll_card_responders)
    HorizontalPersonListView mResponders;

    @BindView(R.id.poll_card_poll_name)
    TextView mPollName;

    @BindView(R.id.poll_card_complete_checkmark)
    ImageView mCompleteCheckmark;

    @BindView(R.id.poll_card_completed_poll_user)
    CircularPersonView mCompletedPollUser;

    @BindView(R.id.poll_card_name_layout)
    RelativeLayout mNameLayout;

    @BindView(R.id.poll_card_completed_layout)
    RelativeLayout mCompletedLayout;

    /**
     * Theme primary color, read once in setup and reused by setPoll to color the name of a poll
     * the user has answered.
     */
    private int mPrimaryColor;

    private Context mContext;
    /**
     * Analytics view label passed to metrics and to the responder list. It is still "item" when
     * setup runs, because the constructor calls setup before any setter can be called.
     */
    private String mTrackerViewSet = "item";

    public PollCard(Context context) {
        this(context, null);
    }

    /**
     * mContext must be assigned before setup, which inflates the layout with it and reads the
     * primary color from it.
     */
    public PollCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    @Override
    public int getLayoutIdToInflate() {
        return R.layout.poll_card;
    }

    /**
     * Only affects metrics and responder binding done after this call. The signed-in user's avatar
     * bound in setup keeps the default label.
     */
    public void setTrackerViewSet(String trackerViewSet){
        mTrackerViewSet = trackerViewSet;
    }

    /**
     * Takes one timestamp so every date test here compares against the same instant, while
     * setActionButtonText takes its own. A poll whose end date equals that instant is neither
     * before nor after it: the closed label stays hidden, yet the response text uses the closed
     * wording.
     */
    public void setPoll(Poll poll) {
        mPollName.setText(poll.getName());
        Date current = new Date();
        // Not started yet, so there is no button and a countdown text is built from the start
        // date.
        if (poll.getStartDate().after(current)) {
            // Poll has not begun
            mActionButton.setVisibility(GONE);
            mActionButtonDivider.setVisibility(GONE);
            mCountdownText.setVisibility(VISIBLE);
            mCountdownText.setText(getResources().getString(R.string.polling_will_begin_in_x, DateUtils.getFutureDisplayTime(poll.getStartDate())));
        } else {
            // Poll is active or over
            mActionButton.setVisibility(VISIBLE);
            mActionButtonDivider.setVisibility(VISIBLE);
            setActionButtonText(poll);
            // Ended polls show the closed label next to the button, while open polls hide the
            // countdown.
            if (poll.getEndDate().before(current)) {
                mCountdownText.setVisibility(VISIBLE);
                mCountdownText.setText(R.string.polling_closed);
            } else {
                mCountdownText.setVisibility(GONE);
            }
            // The listener is attached only once the poll has started, since the button is hidden
            // before that.
            mActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // track button click
                    String actionType = "startPollButton";
                    // Picks the metric name by matching the button's current label, so it follows
                    // what setActionButtonText chose. The view-results label yields
                    // viewPollResultsButton; any other label keeps startPollButton.
                    if (mActionButton.getText().equals(mContext.getString(R.string.view_results))) {
                        actionType = "viewPollResultsButton";
                    }

                    MetricBuilder metricBuilder = MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier(actionType)
                            .addMetadata("View", mTrackerViewSet)
                            .addMetadata("PollId", poll.getId());
                    metricBuilder.track();

                    startPollActivity(poll);
                }
            });
        }

        // A null responses object is treated like a zero count and hides the whole responses
        // block.
        if (poll.getResponses() != null && poll.getResponses().getCount() > 0) {
            boolean hasUserResponded = UserContextCacheImpl.getInstance().hasAnsweredPoll(poll.getId());
            // poll has responses
            mCompletedPollText.setVisibility(VISIBLE);
            // Recent responder faces show only when that list is non-empty and the user has not
            // answered. Once the user has answered, their own avatar and the checkmark replace
            // them.
            if (poll.getResponses().getRecentUsers() != null && !poll.getResponses().getRecentUsers().isEmpty() && !hasUserResponded) {
                // no user responses and at least one response
                mResponders.bindData(poll.getResponses().getRecentUsers(), mTrackerViewSet);
                mResponders.setVisibility(VISIBLE);
            } else {
                mResponders.setVisibility(GONE);
            }
            if (hasUserResponded) {
                // user has responded
                mCompletedPollUser.setVisibility(VISIBLE);
                mCompleteCheckmark.setVisibility(VISIBLE);
                // The user is one of the counted responses, so the number of others is the count
                // minus one. A count of 3 reads as the user and 2 people; a count of 1 uses the
                // solo string.
                int numResponses = poll.getResponses().getCount();
                if (numResponses == 1) {
                    mCompletedPollText.setText(getResources().getString(R.string.you_completed_this_poll));
                } else {
                    mCompletedPollText.setText(getResources().getString(R.string.you_and_x_people_completed_this_poll, getResources().getQuantityString(R.plurals.people, numResponses - 1, numResponses - 1)));
                }
                // An italic, primary-colored name marks an answered poll. The else branch resets
                // both, so a reused card does not keep that style.
                mPollName.setTypeface(null, Typeface.ITALIC);
                mPollName.setTextColor(mPrimaryColor);
            } else {
                // no user response
                mCompletedPollUser.setVisibility(GONE);
                mCompleteCheckmark.setVisibility(GONE);
                // Open polls word the count as people who just took the poll, closed ones as
                // people who completed it. Both pass the full count as the plural quantity.
                if (poll.getEndDate().after(current)) {
                    // poll still open

                    mCompletedPollText.setText(getResources().getString(R.string.x_people_just_took_this_poll,
                            getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                } else {
                    // poll closed
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_completed_this_poll,
                            getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                }
                mPollName.setTypeface(null, Typeface.NORMAL);
                mPollName.setTextColor(getResources().getColor(R.color.text_color));
            }
        } else {
            // Poll has no responses
            mCompletedPollText.setVisibility(GONE);
            mCompletedPollUser.setVisibility(GONE);
            mCompleteCheckmark.setVisibility(GONE);
            mResponders.setVisibility(GONE);
        }

    }

    /**
     * Places the completed layout below the countdown text and the name layout below the
     * responders list. Each setLayoutParams call replaces the params set before it.
     */
    public void moveNameLayoutToBottom() {
        RelativeLayout.LayoutParams completedLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        completedLayoutParams.removeRule(RelativeLayout.BELOW);
        mCompletedLayout.setLayoutParams(completedLayoutParams);

        completedLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        completedLayoutParams.addRule(RelativeLayout.BELOW, mCountdownText.getId());
        mCompletedLayout.setLayoutParams(completedLayoutParams);


        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameLayoutParams.addRule(RelativeLayout.BELOW, mResponders.getId());
        mNameLayout.setLayoutParams(nameLayoutParams);
    }

    /**
     * Inflates the layout into this view and binds the annotated fields. Every later step uses
     * those fields, so binding must come first.
     */
    private void setup() {
        addView(inflate(mContext, getLayoutIdToInflate(), null));
        ButterKnife.bind(this);
        mPrimaryColor = UIUtils.getPrimaryColor(mContext);
        mActionButton.setTextColor(mPrimaryColor);
        mActionButtonDivider.setBackgroundColor(mPrimaryColor);
        mCompleteCheckmark.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.session_added, mContext, mPrimaryColor));
        // Binds the signed-in user's avatar once here; setPoll only toggles its visibility.
        mCompletedPollUser.setUserData(StateManager.getUser(mContext), 1, mTrackerViewSet);
        mResponders.setShowOverflow(false);
    }

    /**
     * Opens the poll screen from the card's context, using an intent built for this poll.
     */
    private void startPollActivity(Poll poll) {
        Intent pollIntent = PollFragmentActivity.createIntent(mContext, poll);
        mContext.startActivity(pollIntent);
    }

    /**
     * Ended polls always offer results. Open polls offer results only when responses exist and the
     * cache says the user answered. Otherwise they get one of two open-poll labels, chosen by
     * whether any responses exist.
     */
    private void setActionButtonText(Poll poll) {
        if (poll.getEndDate().before(new Date())) {
            mActionButton.setText(R.string.view_results);
        } else {
            if (poll.getResponses() == null || poll.getResponses().getCount() == 0) {
                mActionButton.setText(R.string.poll_card_open_no_responses);
            } else {
                boolean hasUserResponded = UserContextCacheImpl.getInstance().hasAnsweredPoll(poll.getId());
                if (hasUserResponded){
                    mActionButton.setText(R.string.view_results);
                }else {
                    mActionButton.setText(R.string.poll_card_open_some_responses);
                }
            }
        }
    }
}
