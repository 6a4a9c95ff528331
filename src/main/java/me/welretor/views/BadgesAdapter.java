/*
 * Feeds a list of badges to an AdapterView, inflating one badge row per position and filling in
 * its name, description and image. The image URL depends on whether the badge is acquired, and
 * loading goes through PicassoHelper. If the load call throws, the image is left empty. Each
 * position reports its own view type, so a recycled view only comes back to the position it was
 * built for.
 */
package me.welretor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.model.Badge;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;

public class BadgesAdapter extends BaseAdapter {

	private List<Badge> listStickers;
	private Context context;

	public BadgesAdapter(Context context, List<Badge> listStickers) {
		this.context = context;
		this.listStickers = listStickers;
	}

	@Override
	public int getCount() {
		return listStickers.size();
	}

	@Override
	public Object getItem(int position) {
		return listStickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		Badge sticker = (Badge) getItem(position);
		String stickerId = sticker.getId();
		ViewCache viewCache;

		if (view == null) {
			LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			view = inflater.inflate(R.layout.badge_single, arg2, false);
			// The holder is stored in the row's tag so a recycled row skips inflation.
			viewCache = new ViewCache(view, stickerId);
			view.setTag(viewCache);
		} else {
			viewCache = (ViewCache) view.getTag();
		}

		ImageView imageView = (ImageView) viewCache.getView().findViewById(R.id.badge_image);
		TextView badgeName = (TextView) viewCache.getView().findViewById(R.id.badge_name);
		TextView badgeDescription = (TextView) viewCache.getView().findViewById(R.id.badge_description);

		badgeName.setText(sticker.getName());
		badgeDescription.setText(sticker.getDescription());

		String stickerImageUrl;

		// Acquired badges show the normal image; others show the disabled variant.
		if (sticker.isAcquired) {
			stickerImageUrl = sticker.getImageUrl();
		} else {
			stickerImageUrl = sticker.getDisabledImageUrl();
		}
		try {
			PicassoHelper.with(context).load(stickerImageUrl).fit().into(imageView);
		} catch (IllegalArgumentException e) {
			DDLog.e("Image URL is null", e);
			imageView.setImageDrawable(null);
		}
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// Using the position as the type means the convertView passed in is only ever a view built
		// for this same position.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One type per row, so with 5 badges the types are 0 to 4 and the count is 5. The count is
		// at least 1 because the framework rejects a view type count below 1, even for an empty
		// list.
		return Math.max(getCount(), 1);
	}

	/**
	 * Holder kept in the row's tag, pairing the inflated row with the sticker id it was created
	 * for.
	 */
	public class ViewCache {

		private View view;
		private String stickerId;

		public ViewCache(View view, String stickerId) {
			this.stickerId = stickerId;
			this.view = view;
		}

		public View getView() {
			return view;
		}

		public String getStickerId() {
			return stickerId;
		}

		public void setStickerId(String stickerId) {
			this.stickerId = stickerId;
		}
	}
}
