/*
 * Assigns LocationFocusView's four view fields from views found by id and nulls them on unbind. A
 * missing id or a wrong view type fails at bind time, and the error names the field. A second call
 * to unbind throws IllegalStateException, because the first call clears target.
 */
package me.welretor.ui.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class LocationFocusView_ViewBinding implements Unbinder {
  private LocationFocusView target;

  @UiThread
  public LocationFocusView_ViewBinding(LocationFocusView target) {
    // The view is both the target and the root searched, so the ids must be inside its own
    // inflated layout.
    this(target, target);
  }

  @UiThread
  public LocationFocusView_ViewBinding(LocationFocusView target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.maps_booth_header_name, "field 'mName'", TextView.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.maps_booth_header_location, "field 'mLocation'", TextView.class);
    target.mMoreInfoButton = Utils.findRequiredViewAsType(source, R.id.maps_more_info, "field 'mMoreInfoButton'", Button.class);
    target.mDirectionButton = Utils.findRequiredViewAsType(source, R.id.maps_direction, "field 'mDirectionButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationFocusView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mLocation = null;
    target.mMoreInfoButton = null;
    target.mDirectionButton = null;
  }
}
