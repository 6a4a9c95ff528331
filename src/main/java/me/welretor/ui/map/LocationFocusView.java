/*
 * A header panel for a selected map location, showing its location text and booth name above a
 * more-info button and a direction button. setData fills the texts and sizes the direction button
 * according to whether any item is at the location. It also points the more-info click at either
 * one item's detail screen or the full location details screen. The direction listener is only
 * stored by setOnDirectionClickListener and is attached during setData, so it must be set before
 * setData to take effect.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class LocationFocusView extends RelativeLayout {

   @BindView(R.id.maps_booth_header_name)
   TextView mName;

   @BindView(R.id.maps_booth_header_location)
   TextView mLocation;

   @BindView(R.id.maps_more_info)
   Button mMoreInfoButton;

   @BindView(R.id.maps_direction)
   Button mDirectionButton;

   private View.OnClickListener mOnDirectionClickListener;

   public LocationFocusView(Context context) {
      this(context, null);
   }

   public LocationFocusView(Context context, AttributeSet attrs) {
      super(context, attrs);
      inflate(context, R.layout.maps_booth_header, this);
      ButterKnife.bind(this);
      // A single empty state array matches every state, so the more-info button is tinted with the
      // primary color whatever its state.
      ColorStateList backgroundTintList = new ColorStateList(
              new int[][]{new int[]{}},
              new int[]{UIUtils.getPrimaryColor(getContext())}
      );

      ViewCompat.setBackgroundTintList(mMoreInfoButton, backgroundTintList);

      setClickable(false);

   }

   public void setData(final LocationViewModel locationViewModel) {
      mName.setText(locationViewModel.getLocationText(getContext()));
      mLocation.setText(locationViewModel.boothName);

      // With no items, more-info is gone and the direction button only wraps its content.
      // Otherwise the direction button takes weight 0.5, so it shares the row with more-info.
      if (!locationViewModel.isAtleastOneItemAtLocation()) {
         mMoreInfoButton.setVisibility(GONE);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         mDirectionButton.setLayoutParams(params);
      } else {
         mMoreInfoButton.setVisibility(VISIBLE);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
         mDirectionButton.setLayoutParams(params);
      }

      mMoreInfoButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // A single item opens that item's detail screen directly, using the first item's id.
            // Several items open the full location details screen instead.
            if (locationViewModel.isSingleItemAtLocation()) {
               Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(locationViewModel.locationItems.get(0).itemId, getContext());
               getContext().startActivity(intent);
            } else {
               Intent intent = LocationDetailsActivity.createIntent(getContext(), locationViewModel);
               getContext().startActivity(intent);
            }

         }
      });

      // Attaches whichever listener is stored at this moment. A later call to
      // setOnDirectionClickListener reaches the button only after setData runs again.
      mDirectionButton.setOnClickListener(mOnDirectionClickListener);

   }

   void setDirectionButtonText(String buttonText) {
      mDirectionButton.setText(buttonText);
   }

   void setOnDirectionClickListener(View.OnClickListener onClickListener) {
      this.mOnDirectionClickListener = onClickListener;
   }
}
