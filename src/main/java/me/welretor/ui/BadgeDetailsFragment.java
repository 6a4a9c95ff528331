/*
 * Shows a single badge. createIntent stores the badge under a key taken from the R.string.badges
 * resource, onCreate turns the fragment arguments back into an intent, and onCreateView reads the
 * badge from that intent to fill the title, image and description. Writer and reader must use the
 * same string resource as the key.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.model.Badge;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;

public class BadgeDetailsFragment extends BaseFragment {

	FragmentActivity mContext;
	Intent intent;

	public static Intent createIntent(Context context, Badge sticker) {

		Intent intent = new Intent(context, BadgeFragmentActivity.class);
		Bundle bundle = new Bundle();
		// The key is the text of R.string.badges, not a constant, so both sides resolve it from
		// the same resources.
		bundle.putSerializable(context.getResources().getString(R.string.badges),
				sticker);

		intent.putExtras(bundle);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = getActivity();
		setHasOptionsMenu(true);
		// onCreateView reads the badge from this intent, so it depends on onCreate having run
		// first.
		intent = BaseFragmentActivity.fragmentArgumentsToIntent(getArguments());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setFlockActionBarTitle(R.string.achievement);
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.badge, container, false);

		TextView stickerName = (TextView) root.findViewById(R.id.badge_title);
		ImageView stickerImage = (ImageView) root.findViewById(R.id.badge_image);
		TextView stickerDesc = (TextView) root.findViewById(R.id.badge_description);

		Bundle args = intent.getExtras();
		Badge sticker = (Badge) args.getSerializable(getResources()
				.getString(R.string.badges));
		stickerName.setText(sticker.getName());

		String stickerImageUrl = sticker.getImageUrl();
		// An IllegalArgumentException from the image load is logged and the image stays unset; the
		// title and description are still filled.
		try {
			PicassoHelper
			.with(mContext)
			.load(stickerImageUrl)
			.fit()
			.centerInside()
			.into(stickerImage);
		}catch(IllegalArgumentException e) {
			DDLog.e("Image URL is null", e);
		}
		// The description is parsed as HTML, so its markup shows as styled text.
		stickerDesc.setText(Html.fromHtml(sticker.getDescription()));
		return root;
	}


}
