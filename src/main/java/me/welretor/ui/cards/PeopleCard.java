/*
 * List card for users. Each row shows a profile image, a name and an optional company, and opens
 * that user's profile when tapped. setData first sets the subtitle to a plural count of the users,
 * then passes the list to ListCardView. Subclasses provide the row click tracking.
 * generateTrackedUsers builds tracking entries for the rows currently shown.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.TrackerHelper;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.User;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

public abstract class PeopleCard extends ListCardView<User> {

	public PeopleCard(Context context) {
		this(context, null);
	}

	public PeopleCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PeopleCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the subtitle to the number of people before binding the data.
	 */
	@Override
	@CallSuper
	protected void setData(List<User> users, String viewTrackerConstant) {
		// The count uses the full list size, not mNumRows. With 12 users and a maximum of 5 rows,
		// the subtitle is still the quantity string for 12. A null list keeps the previous
		// subtitle, and the card is hidden.
		if (users != null) {
			mSubtitleMessage = getResources().getQuantityString(R.plurals.people, users.size(), users.size());
		}

		super.setData(users, viewTrackerConstant);
	}

	@Override
	public View createRowView(final User user, final int pos) {
		View view = inflate(mContext, R.layout.user_list_item, null);
		CircularPersonView userImg = (CircularPersonView) view.findViewById(R.id.user_list_item_profile_image);
		TextView userName = (TextView) view.findViewById(R.id.user_list_item_text);
		TextView userDescription = (TextView) view.findViewById(R.id.user_list_item_description);
		ImageButton followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);

		// The follow button is always hidden, and names may wrap to any number of lines.
		followButton.setVisibility(GONE);
		userName.setMaxLines(Integer.MAX_VALUE);

		userImg.setUserData(user, 1, getViewTrackerConstant());
		userName.setText(user.getName());
		userDescription.setText(user.getCompany());

		// Blank company text hides the description line, so a row with no company shows only the
		// name.
		if (StringUtils.isBlank(user.getCompany())) {
			userDescription.setVisibility(GONE);
		} else {
			userDescription.setVisibility(VISIBLE);
		}

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(user.getUserId(), getContext());
				getContext().startActivity(profileIntent);

				// The profile screen is started before the tap is tracked. pos is the row position
				// passed in by updateList.
				trackUserRowAction(user, pos);
			}
		});
		return view;
	}

	public abstract void trackUserRowAction(@NonNull User user, int pos);

	/**
	 * Covers only the first mNumRows users, so it reflects the rows built by the last updateList.
	 * Each entry records the user's position, whether the cached user context follows them, and
	 * whether their image URL is non-blank.
	 */
	protected List<TrackerHelper.TrackedUser> generateTrackedUsers() {
		List<TrackerHelper.TrackedUser> usersToTrack = new ArrayList<>();
		for(int i=0; i< mNumRows;i++){
			User user = mData.get(i);
			boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
			usersToTrack.add(new TrackerHelper.TrackedUser(user.getUserId(), i, isFollowing, StringUtils.isNotBlank(user.getImageUrl())));
		}

		return usersToTrack;
	}

}
