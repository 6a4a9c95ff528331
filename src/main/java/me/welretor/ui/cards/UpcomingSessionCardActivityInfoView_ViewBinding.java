/*
 * Fills the six session-card view fields of an UpcomingSessionCardActivityInfoView from a source
 * view, and clears them on unbind. The card calls ButterKnife.bind in renderSingleItem, so a new
 * binding is made on every render with the card itself as the source.
 */
package me.welretor.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

public class UpcomingSessionCardActivityInfoView_ViewBinding implements Unbinder {
  private UpcomingSessionCardActivityInfoView target;

  @UiThread
  public UpcomingSessionCardActivityInfoView_ViewBinding(UpcomingSessionCardActivityInfoView target) {
    // Searching the card itself requires its layout to be inflated before binding.
    this(target, target);
  }

  @UiThread
  public UpcomingSessionCardActivityInfoView_ViewBinding(UpcomingSessionCardActivityInfoView target, View source) {
    this.target = target;

    // Each lookup fails if its id is absent under source, naming the field in the message.
    target.mSessionTime = Utils.findRequiredViewAsType(source, R.id.upcoming_session_time, "field 'mSessionTime'", TextView.class);
    target.mSessionLocation = Utils.findRequiredViewAsType(source, R.id.upcoming_session_location, "field 'mSessionLocation'", TextView.class);
    target.mSessionName = Utils.findRequiredViewAsType(source, R.id.upcoming_session_name, "field 'mSessionName'", TextView.class);
    target.mSessionAttendingContainer = Utils.findRequiredViewAsType(source, R.id.upcoming_session_attending_container, "field 'mSessionAttendingContainer'", ViewGroup.class);
    target.mSessionAttendingCount = Utils.findRequiredViewAsType(source, R.id.upcoming_session_attending_textview, "field 'mSessionAttendingCount'", TextView.class);
    // The face pile must be a HorizontalPersonListView, or the lookup fails and names
    // mSessionFacepile.
    target.mSessionFacepile = Utils.findRequiredViewAsType(source, R.id.upcoming_session_facepile, "field 'mSessionFacepile'", HorizontalPersonListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpcomingSessionCardActivityInfoView target = this.target;
    // Only the first unbind of a given binding succeeds, and later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSessionTime = null;
    target.mSessionLocation = null;
    target.mSessionName = null;
    target.mSessionAttendingContainer = null;
    target.mSessionAttendingCount = null;
    target.mSessionFacepile = null;
  }
}
