/*
 * Lists three fixed meeting lengths of 15, 30 and 60 minutes, each row showing the clock icon and
 * a label from string resources. Tapping a row posts a RequestMeetingEvent with code 0 on the
 * default EventBus, carrying a RequestMeetingRow built with that row's minutes.
 */
package me.welretor.ui.requestmeeting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.events.RequestMeetingEvent;

public class RequestMeetingTimeSelectorAdapter extends RecyclerView.Adapter<RequestMeetingTimeSelectorAdapter.RowHolder> {

	private LayoutInflater layoutInflater;

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Cached from the first parent's Context; onBindViewHolder reads its Context for icons and
		// strings.
		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		View inflatedView = layoutInflater.inflate(R.layout.request_details_row, parent, false);

		return new RowHolder(inflatedView);
	}

	@Override
	public void onBindViewHolder(RowHolder holder, final int position) {
		holder.icon.setBackground(layoutInflater.getContext().getResources().getDrawable(R.drawable.clock));
		
		// Label order here must stay in step with the minutes in onClick, which is keyed on the
		// same positions.
		switch (position) {
			case 0:
				holder.detail_text.setText(layoutInflater.getContext().getString(R.string.fifteen_minutes));
				break;
			case 1:
				holder.detail_text.setText(layoutInflater.getContext().getString(R.string.thirty_minutes));
				break;
			case 2:
				holder.detail_text.setText(layoutInflater.getContext().getString(R.string.one_hour));
				break;
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, a tap on position 1 posts RequestMeetingRow(30) with code 0.
				switch (position) {
					case 0:
						EventBus.getDefault().post(new RequestMeetingEvent(new RequestMeetingRow(15), 0));
						break;
					case 1:
						EventBus.getDefault().post(new RequestMeetingEvent(new RequestMeetingRow(30), 0));
						break;
					case 2:
						EventBus.getDefault().post(new RequestMeetingEvent(new RequestMeetingRow(60), 0));
						break;
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Matches the three cases handled in onBindViewHolder and onClick.
		return 3;
	}

	static class RowHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView detail_text;
		
		public RowHolder(View itemView) {
			super(itemView);
			
			icon = (ImageView)itemView.findViewById(R.id.icon);
			detail_text = (TextView)itemView.findViewById(R.id.detail_text);
		}
	}
}
