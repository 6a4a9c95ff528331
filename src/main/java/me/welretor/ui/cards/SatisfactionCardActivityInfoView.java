/*
 * Renders an activity-feed card that asks the user to rate one satisfaction item on a smiley bar.
 * renderSingleItem takes the Satisfaction from the feed item and logs an impression. It then
 * checks the shared UserContextCache: a stored response is shown as the chosen rating with the
 * submitted text; otherwise the bar is initialised and a listener sends each chosen rating as a
 * background job and logs an action metric. While attached to a window the view also listens for
 * cache updates and re-initialises the bar. The satisfactionCard field carries the current item
 * from rendering into the rating listener and the cache callback.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.job.ApiJobManager;
import me.welretor.job.SatisfactionJob;
import me.welretor.model.Satisfaction;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.util.LogUtils;
import me.welretor.views.DDSmileyBar;
import me.welretor.views.activityfeed.ActivityInfoView;

public class SatisfactionCardActivityInfoView extends ActivityInfoView implements UserContextCacheListener {
	private static final String TAG = LogUtils.getTag(SatisfactionCardActivityInfoView.class);

	/**
	 * Both views are looked up by ButterKnife.bind in the constructor, which fails if either id is
	 * missing from this view's children.
	 */
	@BindView(R.id.satisfaction_card_user_rating) DDSmileyBar mUserRating;
	@BindView(R.id.satisfaction_card_text) TextSwitcher mSatisfactionCardText;
	private UserContextCache mUserContextCache;
	/**
	 * Filled by the injection call in the constructor; sendSatisfactionResponse relies on it being
	 * set before any rating is chosen.
	 */
	@Inject ApiJobManager apiJobManager;

	private Context mContext;

	/**
	 * Last rating picked on the bar; sendActionMetrics reads this field rather than taking the
	 * rating as a parameter.
	 */
	private int mUserChosenRating;

	private Animation mFadeInAnim;
	private Animation mFadeOutAnim;

	/**
	 * Stays null until renderSingleItem runs with a feed item that has an activity context, which
	 * is why userContextCacheUpdated checks it.
	 */
	private Satisfaction satisfactionCard;

	public SatisfactionCardActivityInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Injection runs first so apiJobManager is set; bind comes after super so it can find both
		// child views.
		WelreTorApplication.getInstance().appComponent().inject(this);
		ButterKnife.bind(this);

		mContext = context;
		mFadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		mFadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);

		// The factory must be in place before any setText call, because TextSwitcher can only
		// switch text between views that the factory has created.
		setupTextSwitcherViewFactory();

		mSatisfactionCardText.setInAnimation(mFadeInAnim);
		mSatisfactionCardText.setOutAnimation(mFadeOutAnim);

		mUserContextCache = UserContextCacheImpl.getInstance();
		// Registered in onAttachedToWindow; the matching removal is in onDetachedFromWindow.
	}

	@Override
	protected void renderSingleItem(ActivityFeedItem feedItem) {
		if (feedItem != null && feedItem.getActivityContext() != null) {
			satisfactionCard = feedItem.getActivityContext().getSatisfaction();

			sendImpressionMetrics(satisfactionCard);

			// The stored response is a string parsed to an int, so a cached "4" becomes rating 4;
			// a non-numeric value would throw NumberFormatException.
			if (mUserContextCache.hasRatedSatisfaction(satisfactionCard.getItemId())) {
				int rating = Integer.parseInt(UserContextCacheImpl.getInstance().getSatisfactionResponse(satisfactionCard.getItemId()));
				mSatisfactionCardText.setText(getResources().getString(R.string.satisfaction_card_submitted_text));
				mUserRating.setUserSelectedRating(rating);
			} else {
				// The second argument is true here; userContextCacheUpdated passes true only when
				// the item has no stored rating.
				mUserRating.initViews(mContext, true);
				mSatisfactionCardText.setText(getResources().getString(R.string.satisfaction_card_how_text));
				mUserRating.setOnRatingChangeListener(new DDSmileyBar.OnRatingChangeListener() {
					@Override
					public void onRatingChanged(int rating) {
						mUserChosenRating = rating;

						mSatisfactionCardText.setText(getResources().getString(R.string.satisfaction_card_submitted_text));
						sendSatisfactionResponse(satisfactionCard.getItemId(), mUserChosenRating);
						sendActionMetrics(satisfactionCard);
					}

				});
			}
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.satisfaction_card;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		mUserContextCache.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		mUserContextCache.removeListener(this);
	}

	@Override
	public void userContextCacheUpdated() {
		// Requests a redraw and a new layout pass so the card reflects the updated cache.
		invalidate();
		requestLayout();
		// Without a rendered card there is no item id to check, so the bar is initialised as for
		// an unrated item.
		if (satisfactionCard != null)
			mUserRating.initViews(getContext(), !(mUserContextCache.hasRatedSatisfaction(satisfactionCard.getItemId())));
		else
			mUserRating.initViews(getContext(), true);
	}

	private void setupTextSwitcherViewFactory() {
		mSatisfactionCardText.setFactory(new ViewSwitcher.ViewFactory() {
			// TextSwitcher calls this for each of its two child views; both are styled the same
			// (18 sp, black, centred), so switching text changes only the words.
			public View makeView() {
				TextView myText = new TextView(mContext);
				myText.setTextSize(18);
				myText.setTextColor(Color.BLACK);
				myText.setGravity(Gravity.CENTER_HORIZONTAL);
				myText.setTypeface(null, Typeface.NORMAL);
				return myText;
			}
		});
	}

	/**
	 * The Rating value comes from mUserChosenRating, so it must be set before this call, as the
	 * rating listener does.
	 */
	private void sendActionMetrics(Satisfaction satisfaction) {
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("satisfactionButton")
				.addMetadata("Rating", mUserChosenRating)
				.addMetadata("SatisfactionId", satisfaction.getItemId())
				.track();
	}

	private void sendImpressionMetrics(Satisfaction satisfaction) {
		MetricBuilder.create()
				.setMetricType("impression")
				.setIdentifier("satisfactionCard")
				.addMetadata("SatisfactionId", satisfaction.getItemId())
				.track();
	}

	/**
	 * Keyed by the satisfaction item id, so the job carries the same id that the metrics record.
	 */
	private void sendSatisfactionResponse(long itemId, int rating) {
		apiJobManager.addJobInBackground(new SatisfactionJob(itemId, rating));
	}
}
