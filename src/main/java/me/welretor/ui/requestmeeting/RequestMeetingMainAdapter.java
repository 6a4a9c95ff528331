/*
 * Drives a fixed four-row meeting request form in a RecyclerView: a time row, a person row, and
 * two editable text rows for location and description. The adapter holds the form values itself.
 * The time and user setters refresh just their own row, while the two text rows write typed text
 * back into the fields through TextWatchers kept per holder and post each new string on the
 * default EventBus. Default time and person labels come from resources on the first
 * onCreateViewHolder call, so values set before then take precedence. Taps on the time row, and on
 * the person row when mIsExhibitor is set, post RequestMeetingEvent codes for the host screen.
 */
package me.welretor.ui.requestmeeting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.User;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class RequestMeetingMainAdapter extends RecyclerView.Adapter<RequestMeetingMainAdapter.RowHolder> {
	/**
	 * getItemCount returns this, so positions run 0 to 3 and match the four row constants below.
	 */
	public static final int ROW_COUNT = 4;

	/**
	 * Positions double as view types for the time and user rows; getItemViewType maps both text
	 * rows to type 2, so they share one layout and can be recycled into each other's holder.
	 */
	public static final int TIME_ROW = 0;
	public static final int USER_ROW = 1;
	public static final int LOCATION_ROW = 2;
	public static final int DESCRIPTION_ROW = 3;

	/**
	 * These caps are applied through InputFilter.LengthFilter, which counts chars, while the
	 * remaining-characters counter subtracts the grapheme count from countStringGraphemes.
	 */
	public static final int MAX_LOCATION_LENGTH = 50;
	public static final int MAX_DESCRIPTION_LENGTH = 150;

	private LayoutInflater mLayoutInflater;

	private String mMeetingTime;
	private String mUserName;
	private String mTitle;
	/**
	 * Only gates whether a tap on the user row posts an event.
	 */
	private boolean mIsExhibitor = false;

	private String mLocation;
	private String mDescription;

	/**
	 * When non-null, the user row shows this person's avatar in place of the plain icon.
	 */
	private User mUser;

	public void setMeetingText(String meetingText) {
		mMeetingTime = meetingText;
		notifyItemChanged(TIME_ROW);
	}

	public String getUserName() {
		return mUserName;
	}

	/**
	 * Does not notify the adapter, so the new name appears only when row 1 is next bound; the same
	 * holds for the title, exhibitor and location setters.
	 */
	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public boolean isExhibitor() {
		return mIsExhibitor;
	}

	public void setExhibitor(boolean exhibitor) {
		mIsExhibitor = exhibitor;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	/**
	 * There is no setter; mDescription changes only through the description row's TextWatcher.
	 */
	public String getDescription() {
		return mDescription;
	}

	public void setUser(User user) {
		mUser = user;
		notifyItemChanged(USER_ROW);
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The inflater is cached on the first holder creation, and onBindViewHolder takes its
		// Context from it, so binding depends on this having run.
		if (mLayoutInflater == null) {
			Context context = parent.getContext();
			mLayoutInflater = LayoutInflater.from(context);
			if (mMeetingTime == null) {
				mMeetingTime = context.getString(R.string.time_meeting, 30, context.getString(R.string.minute));
			}

			// The title default is filled only together with the name default, so a name set by
			// the caller keeps the caller's title, and a null title hides that line at bind time.
			if (mUserName == null) {
				mUserName = context.getString(R.string.choose_booth_staff);
				mTitle = context.getString(R.string.pick_staff_member);
			}
		}

		// getItemViewType only returns 0, 1 or 2, and 2 equals LOCATION_ROW, so every returned
		// type reaches an inflate case.
		View inflatedView = null;

		switch (viewType) {
			case TIME_ROW:
				inflatedView = mLayoutInflater.inflate(R.layout.request_details_row, parent, false);
				break;
			case USER_ROW:
				inflatedView = mLayoutInflater.inflate(R.layout.request_people_row, parent, false);
				break;
			case LOCATION_ROW:
			case DESCRIPTION_ROW:
				inflatedView = mLayoutInflater.inflate(R.layout.request_details_description, parent, false);
				break;
		}

		return new RowHolder(inflatedView);
	}

	@Override
	public void onBindViewHolder(final RowHolder holder, final int position) {
		// Branches on position, not view type, and each branch assumes the layout that
		// getItemViewType chose for that position.
		switch (position) {
			case TIME_ROW:
				holder.mIcon.setBackground(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.clock));
				holder.mDetailText.setText(mMeetingTime);
				break;
			case USER_ROW:
				holder.mIcon.setBackground(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.userplus));
				holder.mName.setText(mUserName);
				holder.mTitle.setText(mTitle);

				// With a null or empty title, the title view is hidden and the name is centred
				// vertically in its RelativeLayout.
				if (StringUtils.isEmpty(mTitle)) {
					holder.mTitle.setVisibility(View.GONE);
					((RelativeLayout.LayoutParams) holder.mName.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 1);
				}

				if (mUser != null) {
					holder.mIcon.setVisibility(View.GONE);
					holder.mUserImage.setVisibility(View.VISIBLE);
					holder.mUserImage.setUserData(mUser, 1, null);
				}

				break;
			case LOCATION_ROW:
				// A recycled holder may still carry the description row's watcher. Detaching it
				// before setText keeps the new text from firing it and overwriting mDescription
				// with location text.
				if (holder.mTextWatcher != null) {
					holder.mDescription.removeTextChangedListener(holder.mTextWatcher);
				}
				// The filter is replaced on every bind because both text rows share one layout
				// with different limits.
				holder.mDescription.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_LOCATION_LENGTH)});
				holder.mDescription.setHint(mLayoutInflater.getContext().getString(R.string.location_hint));
				holder.mDescription.setText(mLocation);
				int locationCount = me.welretor.ui.util.StringUtils.countStringGraphemes(mLocation);
				// Shows "0" while mLocation is null; otherwise shows the limit minus graphemes,
				// e.g. "Hall B" is 6 graphemes, giving 44.
				holder.mCharacterCount.setText(mLocation != null ? String.valueOf(MAX_LOCATION_LENGTH - locationCount) : "0");
				// Created and attached after setText, so loading the stored value does not trigger
				// it.
				holder.mTextWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) { }

					@Override
					public void afterTextChanged(Editable s) {
                        mLocation = s.toString();
                        int length = me.welretor.ui.util.StringUtils.countStringGraphemes(mLocation);
                        int charactersLeft = MAX_LOCATION_LENGTH - length;
                        // At 10 or fewer remaining the counter turns the error colour, e.g. 41
                        // graphemes leaves 9.
                        if (charactersLeft <= 10) {
                            holder.mCharacterCount.setTextColor(mLayoutInflater.getContext().getResources().getColor(R.color.character_limit_error));
                        } else {
                            holder.mCharacterCount.setTextColor(mLayoutInflater.getContext().getResources().getColor(R.color.light_grey_text_color));
                        }
						holder.mCharacterCount.setText(String.valueOf(charactersLeft));

						// Posts a plain String, so subscribers cannot tell location from
						// description updates by type alone.
						EventBus.getDefault().post(mLocation);
					}
				};
				holder.mDescription.addTextChangedListener(holder.mTextWatcher);

				// The listener removes itself on its first focus change, so the metric is tracked
				// once per bind.
				holder.mDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						v.setOnFocusChangeListener(null);
						trackMetrics("meetingLocationTextField", "meetingDetails");
					}
				});

				holder.mIcon.setBackground(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.map));
				break;
			case DESCRIPTION_ROW:
				if (holder.mTextWatcher != null) {
					holder.mDescription.removeTextChangedListener(holder.mTextWatcher);
				}
				// Same flow as the location row, with the 150 limit and mDescription as the
				// backing field.
				holder.mDescription.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_DESCRIPTION_LENGTH)});
				holder.mIcon.setBackground(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.note));
				holder.mDescription.setText(mDescription);
				int descriptionCount = me.welretor.ui.util.StringUtils.countStringGraphemes(mDescription);
				// Null shows "0"; otherwise 150 minus graphemes, e.g. 140 graphemes leaves 10 and
				// the watcher's colour rule then applies.
				holder.mCharacterCount.setText(mDescription != null ? String.valueOf(MAX_DESCRIPTION_LENGTH - descriptionCount) : "0");
				holder.mTextWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) { }

					@Override
					public void afterTextChanged(Editable s) {
                        mDescription = s.toString();
                        int length = me.welretor.ui.util.StringUtils.countStringGraphemes(mDescription);
						int charactersLeft = MAX_DESCRIPTION_LENGTH - length;
                        if (charactersLeft <= 10) {
                            holder.mCharacterCount.setTextColor(mLayoutInflater.getContext().getResources().getColor(R.color.character_limit_error));
                        } else {
                            holder.mCharacterCount.setTextColor(mLayoutInflater.getContext().getResources().getColor(R.color.light_grey_text_color));
                        }
						holder.mCharacterCount.setText(String.valueOf(charactersLeft));

						EventBus.getDefault().post(mDescription);
					}
				};
				holder.mDescription.addTextChangedListener(holder.mTextWatcher);

				holder.mDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						v.setOnFocusChangeListener(null);
						trackMetrics("meetingDescriptionTextField", "meetingDetails");
					}
				});
				break;
		}

		// Every row gets a listener, but only the time and user positions act on a tap; taps on
		// the text rows do nothing here.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (position) {
					case TIME_ROW:
						// Carries no payload, only the code 3, for the host to react to.
						EventBus.getDefault().post(new RequestMeetingEvent(null, 3));
						break;
					case USER_ROW:
						if (mIsExhibitor) {
							EventBus.getDefault().post(new RequestMeetingEvent(null, 4));
						}
						break;
				}
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		// Positions other than 0 and 1 fall through to type 2, the shared text-row layout.
		int viewType = 2;

		switch (position) {
			case TIME_ROW:
				viewType = 0;
				break;
			case USER_ROW:
				viewType = 1;
				break;
		}

		return viewType;
	}

	@Override
	public int getItemCount() {
		return ROW_COUNT;
	}

	/**
	 * Records one "action" metric named by element, with the screen label under "View" metadata.
	 */
	private void trackMetrics(String element, String label) {
		MetricBuilder
		.create("action", element)
		.addMetadata("View", label)
		.track();
	}

	/**
	 * Looks up every view id in each layout; findViewById returns null for ids a layout lacks, so
	 * each bind branch touches only the fields its own layout provides.
	 */
	static class RowHolder extends RecyclerView.ViewHolder {
		ImageView mIcon;
		CircularPersonView mUserImage;
		TextView mDetailText;
		EditText mDescription;
		TextView mName;
		TextView mTitle;
		TextView mCharacterCount;
		/**
		 * Holds the watcher last attached to mDescription so that a later bind can detach it.
		 */
		TextWatcher mTextWatcher;

		public RowHolder(View itemView) {
			super(itemView);

			mIcon = (ImageView)itemView.findViewById(R.id.icon);
			mUserImage = (CircularPersonView)itemView.findViewById(R.id.user_image);
			mDetailText = (TextView)itemView.findViewById(R.id.detail_text);
			mDescription = (EditText)itemView.findViewById(R.id.description);
			mName = (TextView)itemView.findViewById(R.id.name);
			mTitle = (TextView)itemView.findViewById(R.id.title);
			mCharacterCount = (TextView)itemView.findViewById(R.id.character_count);
		}
	}
}
