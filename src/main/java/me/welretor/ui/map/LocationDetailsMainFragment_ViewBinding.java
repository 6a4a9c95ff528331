/*
 * Assigns LocationDetailsMainFragment's three view fields from views found by id under the given
 * root, and nulls them again on unbind. findRequiredViewAsType fails at bind time if an id is
 * missing or has another type, and names the field in the error.
 */
package me.welretor.ui.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class LocationDetailsMainFragment_ViewBinding implements Unbinder {
  private LocationDetailsMainFragment target;

  @UiThread
  public LocationDetailsMainFragment_ViewBinding(LocationDetailsMainFragment target, View source) {
    this.target = target;

    target.mAgendaButton = Utils.findRequiredViewAsType(source, R.id.agenda_button, "field 'mAgendaButton'", TextView.class);
    target.mExhibitorButton = Utils.findRequiredViewAsType(source, R.id.agenda_secondary_button, "field 'mExhibitorButton'", TextView.class);
    target.mButtonContainer = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'mButtonContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationDetailsMainFragment target = this.target;
    // unbind runs only once: target is cleared on the first call, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgendaButton = null;
    target.mExhibitorButton = null;
    target.mButtonContainer = null;
  }
}
