/*
 * Fills the four view fields of SignInEventPickerActivity by id from a root view, and clears them
 * again. The one-argument constructor uses the window's decor view as that root. Each lookup is
 * required and checked for type, so a missing or mismatched view throws.
 */
package me.welretor.ui.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class SignInEventPickerActivity_ViewBinding implements Unbinder {
  private SignInEventPickerActivity target;

  @UiThread
  public SignInEventPickerActivity_ViewBinding(SignInEventPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInEventPickerActivity_ViewBinding(SignInEventPickerActivity target, View source) {
    this.target = target;

    target.mSignedInAsTextView = Utils.findRequiredViewAsType(source, R.id.signin_signed_in_as, "field 'mSignedInAsTextView'", TextView.class);
    target.mEventsList = Utils.findRequiredViewAsType(source, R.id.signin_event_list, "field 'mEventsList'", ListView.class);
    target.mAddEventLayout = Utils.findRequiredViewAsType(source, R.id.signin_add_event_layout, "field 'mAddEventLayout'", LinearLayout.class);
    target.mAddEventButton = Utils.findRequiredViewAsType(source, R.id.signin_add_event_button, "field 'mAddEventButton'", ColoredButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInEventPickerActivity target = this.target;
    // unbind may run only once: the target is cleared here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSignedInAsTextView = null;
    target.mEventsList = null;
    target.mAddEventLayout = null;
    target.mAddEventButton = null;
  }
}
