/*
 * Shows one poll, either so the user can vote or as results that refresh on a timer. A fragment
 * built from a poll id shows nothing until loader 1500 delivers a PollViewModelList. A fetch
 * through ServerApi reports back to PollServiceListener, whose onSuccess restarts that loader, so
 * onLoadFinished redraws with fresh data. calcSubmitAnswerMode chooses the mode: voting only while
 * UserContextCache has no answer and the end date is still ahead. In results mode a progress bar
 * fills over the refresh duration, and its end asks ApiDoNotCallManager before fetching again.
 * Submitting switches to results at once and then sends the answer.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiDoNotCallManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCache;
import me.welretor.events.Event;
import me.welretor.model.Poll;
import me.welretor.model.PollOption;
import me.welretor.model.PollResponses;
import me.welretor.model.SinglePollResponse;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ProgressBarAnimation;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.repacked.StringUtils;

public class PollFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<PollViewModelList> {

    /**
     * Matches the five bound answer views; options past the fifth are never shown.
     */
    private static final int MAX_RESPONSES = 5;

    @BindView(R.id.poll_number_of_responses) TextView mNumberOfResponses;
    @BindView(R.id.poll_title) TextView mTitle;
    @BindViews({R.id.poll_answer_1, R.id.poll_answer_2, R.id.poll_answer_3, R.id.poll_answer_4, R.id.poll_answer_5}) List<PollAnswerItemView> mAnswers;
    @BindView(R.id.poll_answers_container) LinearLayout mAnswersContainer;
    @BindView(R.id.poll_bottom_button) ColoredButton mActionButton;
    @BindView(R.id.poll_bottom_button_progress) ProgressBar mRefreshProgressBar;
    /**
     * These two lists are shown and hidden as groups when switching between voting and results.
     */
    @BindViews(R.id.poll_bottom_button) List<View> mSubmitAnswerOnlyViews;
    @BindView(R.id.poll_bottom_button_progress_indeterminate) ProgressBar mRefreshProgressBarLoading;
    @BindViews(R.id.poll_bottom_syncing_container) List<View> mShowResultsOnlyViews;

    @Inject UserContextCache mUserContextCache;

    private static final String POLL_ID = "pollId";
    /**
     * 5000 ms, the shortest refresh interval getRefreshDuration will return.
     */
    private static final int MIN_REFRESH_DURATION = 1000 * 5;

    /**
     * Applies the given visibility constant to each view in a list.
     */
    private static final ButterKnife.Setter<View, Integer> ENABLED = (view, value, index) -> view.setVisibility(value);

    /**
     * When the row leaves select mode its click listener is removed, so results rows can no longer
     * change the chosen answer.
     */
    private static final ButterKnife.Setter<PollAnswerItemView, Boolean> SUBMIT_ANSWER_MODE = (view, value, index) -> {
        view.setSelectMode(value);
        if (!value) {
            view.setOnClickListener(null);
        }
    };

    private static final ButterKnife.Action<PollAnswerItemView> DESELECT = (view, index) -> view.setAnswerSelected(false);

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts true, and calcSubmitAnswerMode recomputes it each time setupView runs.
     */
    private boolean mSubmitAnswerMode = true;
    private String mSelectedPollOptionId;
    private int mPrimaryColor;
    private ProgressBarAnimation mProgressBarAnimation;
    private Context mContext;
    private SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;
    private ApiDoNotCallManager mApiDoNotCallManager;

    private int mRefreshDuration;
    private Poll mPoll;
    private String mPollId;

    public static PollFragment createInstance(Poll poll) {
        PollFragment pollFragment = new PollFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", poll);
        pollFragment.setArguments(bundle);
        return pollFragment;
    }

    public static PollFragment createInstance(String pollId) {
        PollFragment pollFragment = new PollFragment();
        Bundle bundle = new Bundle();
        bundle.putString(POLL_ID, pollId);
        pollFragment.setArguments(bundle);
        return pollFragment;
    }

    /**
     * Floors the interval at the minimum: a stored 2000 gives 5000, an unset 0 gives 5000, and
     * 12000 stays 12000.
     */
    public int getRefreshDuration() {
        return Math.max(MIN_REFRESH_DURATION, mRefreshDuration);
    }

    public void setRefreshDuration(int duration) {
        mRefreshDuration = duration;
    }

    @Override
    public String getViewTrackerConstant() {
        return "poll";
    }

    @Override
    protected void trackFragmentView() {
        MetricBuilder.create().setMetricType("view").setIdentifier(getViewTrackerConstant()).addMetadata("PollId", getPollId()).track();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mPrimaryColor = UIUtils.getPrimaryColor(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WelreTorApplication) getActivity().getApplication()).appComponent().inject(this);
        // Only one of the two arguments is set, depending on which createInstance was used, so the
        // other reads null.
        mPollId = getArguments().getString(POLL_ID);
        mPoll = (Poll)getArguments().getSerializable("ARGS");
        mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
        // This listener is how fetch results get back into the fragment: its onSuccess reloads
        // from the loader.
        mSyncStatusUpdaterFragment.setCallback(new PollServiceListener());
        mApiDoNotCallManager = ((WelreTorApplication)getActivity().getApplication()).getApiDoNotCallManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.poll, container, false);
        ButterKnife.bind(this, view);
        // An id takes precedence. The loader shows whatever is stored locally, and the fetch
        // brings fresh data. If neither argument is set, the views stay as inflated.
        if (StringUtils.isNotBlank(mPollId)) {
            getLoaderManager().restartLoader(1500, null, this);
            triggerPollDataRefresh(mPollId);
        } else if (mPoll != null) {
            setupView();
        }
        setRefreshTime();
        return view;
    }
    
    @Override
    public Loader<PollViewModelList> onCreateLoader(int id, Bundle args) {
        return new PollViewModelLoader(mContext, new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.SINGLE_POLL, getPollId(), null));
    }

    @Override
    public void onLoadFinished(Loader<PollViewModelList> loader, PollViewModelList data) {
        if (isAdded()) {
            // A null result or status 2 or 3 starts a fetch instead of drawing. The fetch's
            // success restarts this loader, so this branch is normally followed by another
            // onLoadFinished.
            if (data == null || data.getStatus() == 2 || data.getStatus() == 3) {
                triggerPollDataRefresh(getPollId());
            } else {
                // Draws only when exactly one poll came back. The loader is destroyed either way,
                // so later updates come only through PollServiceListener restarting it.
                if (data != null && data.getPolls() != null && data.getPolls().size() == 1) {
                    mPoll = data.getPolls().get(0);
                    setupView();
                    // Posted to the main looper so it runs after setupView has finished. In
                    // results mode it shows the determinate bar again and restarts its animation
                    // for the next refresh cycle.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshResponseCountView();
                            if (!mSubmitAnswerMode) {
                                mRefreshProgressBar.setVisibility(View.VISIBLE);
                                mRefreshProgressBarLoading.setVisibility(View.GONE);
                                refreshResults();
                                if (mProgressBarAnimation != null) {
                                    mRefreshProgressBar.startAnimation(mProgressBarAnimation);
                                }
                            }
                        }
                    });
                }
                getLoaderManager().destroyLoader(1500);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<PollViewModelList> loader) {
    }

    /**
     * Takes the remaining wait for key "polls/<id>" from the do-not-call manager and floors it:
     * 8000 ms left stays 8000, and 1200 becomes 5000.
     */
    private void setRefreshTime() {
        if (StringUtils.isNotBlank(getPollId())) {
            String key = String.format("polls/%s", getPollId());
            setRefreshDuration(Math.max(MIN_REFRESH_DURATION, (int) mApiDoNotCallManager.getDoNotCallTimeLeft(key)));
        }
    }

    private void setupView() {
        // Must run first, because setupCommonViews reads mSubmitAnswerMode to decide whether rows
        // get click listeners.
        calcSubmitAnswerMode();
        if (mSubmitAnswerMode) {
            setupSubmitAnswerMode();
        } else {
            setupShowResultsMode();
        }
    }

    private void setupCommonViews() {
        mTitle.setText(mPoll.getName());
        int numOfResponses = mPoll.getResponses().getCount();
        mNumberOfResponses.setText(getResources().getQuantityString(R.plurals.responses, numOfResponses, numOfResponses));
        mNumberOfResponses.setTextColor(mPrimaryColor);
        List<PollOption> options = mPoll.getOptions();
        // The option this user answered before, if any, is the one row drawn as selected.
        String answeredPollOptionId = mUserContextCache.getPollAnswerOptionId(mPoll.getId());
        for (int i = 0; i < MAX_RESPONSES; i++) {
            PollAnswerItemView view = mAnswers.get(i);
            if (options.size() > i) {
                PollOption option = options.get(i);
                view.setAnswerSelected(option.getId().equals(answeredPollOptionId));
                view.setVisibility(View.VISIBLE);
                view.setName(option.getName());
                view.setOptionId(option.getId());

                if (mSubmitAnswerMode) {
                    // Each click deselects all five rows, then selects the clicked one, stores its
                    // option id and enables the submit button; option is captured per loop pass,
                    // so each listener keeps its own id.
                    view.setOnClickListener(v -> {
                        ButterKnife.apply(mAnswers, DESELECT);
                        mSelectedPollOptionId = option.getId();
                        ((PollAnswerItemView)v).setAnswerSelected(true);
                        mAnswersContainer.setBackgroundColor(getResources().getColor(R.color.white));
                        mActionButton.setEnabled(true);
                    });
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void setupSubmitAnswerMode() {
        setupCommonViews();
        ButterKnife.apply(mShowResultsOnlyViews, ENABLED, View.GONE);
        ButterKnife.apply(mSubmitAnswerOnlyViews, ENABLED, View.VISIBLE);
        ButterKnife.apply(mAnswers, SUBMIT_ANSWER_MODE, true);
        // Switches to results before the server replies and then sends the answer. The button
        // stays disabled until a row click sets mSelectedPollOptionId.
        mActionButton.setData(getString(R.string.submit_your_response), mPrimaryColor, v -> {
            MetricBuilder.create().setMetricType("action").setIdentifier("submitPollButton")
                    .addMetadata("PollId", getPollId()).track();
            setupShowResultsMode();
            answerPoll(mSelectedPollOptionId);
        });
        mActionButton.setEnabled(false);
        setActionBarTitle(R.string.poll);
    }

    private String getPollId() {
        return StringUtils.isNotBlank(mPollId) ? mPollId : mPoll.getId();
    }
    /**
     * Each call builds a new animation that fills the bar from 0 to 100 at a constant rate over
     * getRefreshDuration; its end starts the next fetch.
     */
    private void setupShowResultsMode() {
        setupCommonViews();
        ButterKnife.apply(mShowResultsOnlyViews, ENABLED, View.VISIBLE);
        ButterKnife.apply(mSubmitAnswerOnlyViews, ENABLED, View.GONE);
        ButterKnife.apply(mAnswers, SUBMIT_ANSWER_MODE, false);
        setActionBarTitle(R.string.poll_results);
        mProgressBarAnimation = new ProgressBarAnimation(mRefreshProgressBar, 0, 100);
        mProgressBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the manager returns true, the fetch starts at once; the listener passed in
                // also starts a fetch from onSafeToCall. Either way the bar then gives way to the
                // indeterminate spinner until new data arrives.
                boolean isSafeToCall = mApiDoNotCallManager.canCallAPi("polls/%s", new ApiDoNotCallManager.CanCallListener() {
                    @Override
                    public void onSafeToCall() {
                        triggerPollDataRefresh(mPoll.getId());
                    }
                });
                if (isSafeToCall) {
                    triggerPollDataRefresh(mPoll.getId());
                }
                mRefreshProgressBar.setVisibility(View.GONE);
                mRefreshProgressBarLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mProgressBarAnimation.setDuration(getRefreshDuration());
        mProgressBarAnimation.setInterpolator(new LinearInterpolator());
        mRefreshProgressBar.setProgressDrawable(UIUtils.colorImageDrawables(R.drawable.progress_circle, mContext, mPrimaryColor));
        mRefreshProgressBar.startAnimation(mProgressBarAnimation);
        refreshResponseCountView();
        refreshResults();
    }

    private void refreshResponseCountView() {
        PollResponses responses = mPoll.getResponses();
        int numResponses = responses.getCount();
        mNumberOfResponses.setText(getResources().getQuantityString(R.plurals.responses, numResponses, numResponses));
    }

    private void refreshResults() {
        PollResponses responses = mPoll.getResponses();
        // A zero count is skipped, which avoids dividing by zero. Each share is rounded on its
        // own, so counts 1 and 2 out of 3 give 33 and 67, and three options with 1 each give 33
        // apiece, for a total of 99.
        if (responses.getCount() > 0 && responses.getOptions() != null) {
            Map<String, Integer> responsePercentMap = new HashMap<>();
            for (PollResponses.PollResponseOption responseOption : responses.getOptions()) {
                responsePercentMap.put(responseOption.getId(), (int)Math.round(responseOption.getCount() * 100.0 / responses.getCount()));
            }
            for (int i = 0; i < MAX_RESPONSES; i++) {
                PollAnswerItemView view = mAnswers.get(i);
                try {
                    // A row whose option id is not in the map keeps its previous percent.
                    Integer percent = responsePercentMap.get(view.getOptionId());
                    if (percent != null) {
                        view.setPercent(percent);
                    }
                } catch(Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                }
            }
        }
    }

    private void triggerPollDataRefresh(String id) {
        // The result goes to the sync fragment's receiver and from there to PollServiceListener;
        // the activity's refresh indicator is turned on while waiting.
        ServerApi.getPollById(id, mSyncStatusUpdaterFragment.getReceiver());
        ((BaseFragmentActivity) getActivity()).updateRefreshStatus(true);
    }

    /**
     * Answers the current poll with the given option.
     *
     * @param optionId id of the chosen poll option
     */
    private void answerPoll(final String optionId) {
        ServerApi.answerPoll(optionId, mPoll.getId(), new NetworkRequestCallBack<SinglePollResponse>() {
            @Override
            protected void handleResponse(ApiResponse<SinglePollResponse> response) {
                // Storing the answer locally makes calcSubmitAnswerMode return false from now on,
                // so later redraws open in results mode.
                mUserContextCache.storePollAnswer(mPoll.getId(), optionId);
                ConfirmationCardFragmentActivity.showConfirmationCards(response.getConfirmation(), getActivity());

                // Tell listeners that poll data should be refreshed.
                EventBus.getDefault().post(new Event("shouldRefresh"));
            }
        });
    }

    private void calcSubmitAnswerMode() {
        // Not answered and an end date tomorrow gives true; a stored answer or a past end date
        // gives false.
        mSubmitAnswerMode = !mUserContextCache.hasAnsweredPoll(mPoll.getId()) && new Date().before(mPoll.getEndDate());
    }

    private class PollServiceListener implements SyncStatusUpdaterFragment.OnFinishedCallback {

        @Override
        public void onSuccess(Bundle resultData) {
            // The check skips the reload and the timing update when the fragment has been detached
            // by the time the fetch finishes.
            if (isAdded()) {
                getLoaderManager().restartLoader(1500, null, PollFragment.this);
                setRefreshTime();
                if (mProgressBarAnimation != null) {
                    // Resetting the duration of the existing animation makes the next fill use the
                    // wait the manager now reports.
                    mProgressBarAnimation.setDuration(getRefreshDuration());
                }
            }
        }

        @Override
        public void onError(Bundle resultData) {

        }

        @Override
        public void onRunning() {

        }

    }
}
