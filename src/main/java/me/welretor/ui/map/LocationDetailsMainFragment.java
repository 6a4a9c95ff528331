/*
 * Shows one location's detail screen and switches a child fragment between an agenda list and an
 * exhibitor list. onCreateView reads a serialized LocationViewModel from the arguments and uses
 * its booth name as the action bar title. Each of two buttons restyles the button pair through
 * toggleViewProperties and then replaces the child fragment through addFragment. Which list
 * appears first depends on whether the location has any sessions. Without the arguments set by
 * createInstance, the screen inflates but shows no child list and no title.
 */
package me.welretor.ui.map;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.util.UIUtils;

/**
 * Fragment for {@link LocationDetailsActivity}. This fragment displays larger view of Location details view as well as handling switching between sessions and exhibitors fragments.
 */
public class LocationDetailsMainFragment extends BaseFragment {

   /**
    * Argument key under which createInstance stores the view model and onCreateView reads it back.
    */
   static final String LOCATION_VIEWMODEL = "location_view_model";

   @BindView(R.id.agenda_button)
   TextView mAgendaButton;

   @BindView(R.id.agenda_secondary_button)
   TextView mExhibitorButton;

   @BindView(R.id.button_container)
   LinearLayout mButtonContainer;

   public static LocationDetailsMainFragment createInstance(LocationViewModel locationViewModel) {
      LocationDetailsMainFragment locationDetailsMainFragment = new LocationDetailsMainFragment();
      Bundle bundle = new Bundle();
      // The model is stored as a Serializable in the arguments, so the fragment can rebuild it
      // after being recreated.
      bundle.putSerializable(LOCATION_VIEWMODEL, locationViewModel);
      locationDetailsMainFragment.setArguments(bundle);
      return locationDetailsMainFragment;
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(R.layout.main_agenda_layout, container, false);
      // Binding has to happen before any of the three annotated view fields is touched below.
      ButterKnife.bind(this, view);
      // App bar elevation is removed only when the host is a TabFragmentActivity; any other host
      // keeps its elevation.
      if (getActivity() instanceof TabFragmentActivity) {
         ((TabFragmentActivity) getActivity()).setAppBarElevation(0);
      }
      mExhibitorButton.setText(getString(R.string.exhibitors));
      if (getArguments() != null && getArguments().getSerializable(LOCATION_VIEWMODEL) != null) {
         final LocationViewModel locationViewModel = (LocationViewModel) getArguments().getSerializable(LOCATION_VIEWMODEL);
         setActionBarTitle(locationViewModel.boothName);

         // The switch row is useful only when both lists have content. For example, 3 sessions and
         // 0 exhibitors hides the whole row, leaving only the agenda reachable.
         if (locationViewModel.getNumberOfSessions() > 0 && locationViewModel.getNumberOfExhibitors() > 0) {
            mButtonContainer.setBackgroundColor(UIUtils.getPrimaryColor(getActivity()));
         } else {
            mButtonContainer.setVisibility(View.GONE);
         }
         mAgendaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               toggleViewProperties(mAgendaButton, mExhibitorButton);
               showAgendaFragment(locationViewModel);
            }
         });

         // This check is separate from the row check above: with zero exhibitors the exhibitor
         // button itself is also hidden.
         mExhibitorButton.setVisibility(locationViewModel.getNumberOfExhibitors() > 0 ? View.VISIBLE : View.GONE);
         mExhibitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               toggleViewProperties(mExhibitorButton, mAgendaButton);
               showExhibitorFragment(locationViewModel);
            }
         });

         // Sessions win the initial choice when there are any. Otherwise the exhibitor list is
         // shown, even when the location has no exhibitors.
         if (locationViewModel.getNumberOfSessions() > 0) {
            showAgendaFragment(locationViewModel);
            toggleViewProperties(mAgendaButton, mExhibitorButton);
         } else {
            showExhibitorFragment(locationViewModel);
            toggleViewProperties(mExhibitorButton, mAgendaButton);
         }
      }
      return view;
   }

   private void showAgendaFragment(LocationViewModel locationViewModel) {
      AgendaViewFragment agendaViewFragment = AgendaViewFragment.createInstance(locationViewModel.getItemIdsForSession(),
              locationViewModel.boothName);
      addFragment(agendaViewFragment);
   }

   private void showExhibitorFragment(LocationViewModel locationViewModel) {
      ExhibitorListFragment exhibitorListFragment = ExhibitorListFragment.createInstanceForLocation(locationViewModel.boothName);
      addFragment(exhibitorListFragment);
   }

   /**
    * Does nothing while the button row is hidden. Both backgrounds are cast to GradientDrawable,
    * so any other background type throws ClassCastException. The selected button gets a white fill
    * with primary-colored text; the other gets a primary fill with white text. Both get a 2-pixel
    * white stroke.
    */
   private void toggleViewProperties(TextView enabled, TextView disabled) {
      if (mButtonContainer.getVisibility() == View.VISIBLE) {
         GradientDrawable enabledGrad = (GradientDrawable) enabled.getBackground();
         enabledGrad.setStroke(2, Color.WHITE);
         enabledGrad.setColor(Color.WHITE);

         GradientDrawable disableGrad = (GradientDrawable) disabled.getBackground();
         disableGrad.setColor(UIUtils.getPrimaryColor(getActivity()));
         disableGrad.setStroke(2, Color.WHITE);

         disabled.setTextColor(Color.WHITE);
         enabled.setTextColor(UIUtils.getPrimaryColor(getActivity()));
      }
   }

   private void addFragment(Fragment fragment) {
      // replace keeps only one child list in agenda_main_container at a time. No back stack entry
      // is added, so Back leaves the screen instead of undoing a list switch.
      getChildFragmentManager().beginTransaction()
              .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                      android.R.anim.fade_out)
              .replace(R.id.agenda_main_container, fragment, null)
              .commit();
   }


}
