/*
 * Shows a card of badges with unlocked badges first, then locked ones, and a subtitle "x of y"
 * worded differently for the current user and for others. Locked rows use the disabled image and
 * half opacity. Tapping a row opens badge details. A view-all listener opens the full badge list
 * only when a user id is present. Impressions and button taps are tracked as metrics.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.image.Utils;
import me.welretor.model.Badge;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.ui.phone.BadgesFragmentActivity;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class AchievementsCard extends ListCardView<Badge> {

	private String mUserId;
	private int mUnlockedCount;

	public AchievementsCard(Context context) {
		this(context, null);
	}

	public AchievementsCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AchievementsCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Must run before rows are built, because it sets isAcquired on each passed Badge, and
	 * createRowView reads that flag. For example, 3 unlocked and 5 locked badges give subtitle
	 * numbers 3 and 8, and a list of 8 in which the first 3 are acquired.
	 */
	public void setup(@NonNull List<Badge> unlockedBadges, @NonNull List<Badge> lockedBadges, String userId, String viewTrackerConstant) {
		mUserId = userId;
		mUnlockedCount = unlockedBadges.size();
		int lockedCount = lockedBadges.size();

		if (Utils.isCurrentUser(mUserId, mContext)) {
			mSubtitleMessage = mContext.getString(R.string.you_have_x_of_y,
					mUnlockedCount,
					mUnlockedCount + lockedCount);
		} else {
			mSubtitleMessage = mContext.getString(R.string.x_of_y,
					mUnlockedCount,
					mUnlockedCount + lockedCount);
		}

		List<Badge> stickers = new ArrayList<>();

		for (Badge sticker : unlockedBadges) {
			// This changes the caller's Badge objects themselves, not copies.
			sticker.isAcquired = true;
			stickers.add(sticker);
		}

		for (Badge sticker : lockedBadges) {
			sticker.isAcquired = false;
			stickers.add(sticker);
		}
		setData(stickers, viewTrackerConstant);
	}

	@Override
	public View createRowView(final Badge sticker, final int pos) {
		View view = inflate(mContext, R.layout.badge_list_item, null);
		ImageView badgeImage = (ImageView) view.findViewById(R.id.badge_item_image);
		TextView badgeName = (TextView) view.findViewById(R.id.badge_item_name);
		TextView badgeDescription = (TextView) view.findViewById(R.id.badge_item_description);


		String stickerImageUrl;
		if (sticker.isAcquired) {
			stickerImageUrl = sticker.getImageUrl();
		} else {
			stickerImageUrl = sticker.getDisabledImageUrl();
		}

		badgeName.setText(sticker.getName());
		badgeDescription.setText(sticker.getDescription());

		// If loading throws IllegalArgumentException, the catch logs it and clears the image.
		try {
			PicassoHelper.with(mContext)
					.load(stickerImageUrl)
					.fit()
					.into(badgeImage);
		} catch (IllegalArgumentException e) {
			DDLog.e("Image URL is null", e);
			badgeImage.setImageDrawable(null);
		}

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BadgeFragmentActivity.class);
				Bundle args = new Bundle();
				// The badge is passed under a key read from the R.string.badges resource, so the
				// receiving screen must use the same key.
				args.putSerializable(getResources().getString(R.string.badges), sticker);
				intent.putExtras(args);
				mContext.startActivity(intent);
				trackBadgeButton(sticker.getId(), pos);
			}
		});

		// Locked badges are drawn at half opacity, and acquired badges are reset to full opacity.
		if (sticker.isAcquired) {
			view.setAlpha(1f);
		} else {
			view.setAlpha(.5f);
		}

		return view;
	}


	@Override
	public void trackCardImpression() {
		// Badge card impression event
		List<TrackerHelper.TrackedBadge> trackedBadgeList = new ArrayList<>();
		// Records the id and list position of each of the first mNumRows badges.
		for (int i=0; i<mNumRows; i++) {
			trackedBadgeList.add(new TrackerHelper.TrackedBadge(mData.get(i).getId(), i));
		}

		MetricBuilder.create()
					 .setMetricType("impression")
					 .setIdentifier("badgesCard")
					 .addMetadata("Badges", trackedBadgeList)
					 .addMetadata("Count", mNumRows)
					 .addMetadata("Completed", mUnlockedCount)
					 .track();
	}


	@Nullable
	@Override
	public OnClickListener createViewAllOnClickListener(List<Badge> data) {
		// With a blank or null user id there is no listener, so the view-all action is
		// unavailable.
		if (StringUtils.isNotBlank(mUserId)) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(BadgesFragmentActivity.createBadgesFragmentIntent(mUserId, mContext));
					// Passing null for both arguments marks the event as "viewAll" in
					// trackBadgeButton.
					trackBadgeButton(null, null);
				}
			};
		} else {
			return null;
		}
	}

	// helpful tracking methods
	private void trackBadgeButton(String itemId, Integer rowIndex) {
		// A non-null rowIndex marks a row tap as "item" with its index. A null rowIndex marks the
		// view-all button and sends a null index.
		MetricBuilder.create()
					 .setMetricType("action")
					 .setIdentifier("badgeButton")
					 .addMetadata("Type", rowIndex != null ? "item" : "viewAll")
					 .addMetadata("ItemId", itemId)
					 .addMetadata("Index", rowIndex != null ? rowIndex : null)
					 .addMetadata("View", getViewTrackerConstant())
					 .track();
	}
}
