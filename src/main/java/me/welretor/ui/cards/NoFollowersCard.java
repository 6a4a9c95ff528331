/*
 * Card with a single colored button that shows a string resource label and, when tapped, opens the
 * user list screen. init inflates the layout, binds the button, then sets its label, color and
 * click handler.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

public class NoFollowersCard extends BaseCardView {

	@BindView(R.id.card_no_followers_action_button)
	ColoredButton mActionButton;

	private Context mContext;

	public NoFollowersCard(Context context) {
		this(context, null);
	}

	public NoFollowersCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoFollowersCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		inflate(mContext, R.layout.card_no_followers, this);

		ButterKnife.bind(this);

		updateViews();
	}

	private void updateViews() {
		// The click handler starts the activity from the Context kept in init rather than looking
		// it up at click time.
		mActionButton.setData(getContext().getString(R.string.see_whos_here), UIUtils.getPrimaryColor(mContext), new OnClickListener() {
			@Override
			public void onClick(View view) {
				mContext.startActivity(UsersFragmentActivity.createUserListIntent(mContext));
			}
		});
	}

}
