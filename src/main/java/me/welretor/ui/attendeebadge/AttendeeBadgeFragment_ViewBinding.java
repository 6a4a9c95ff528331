/*
 * Binds the four view fields of AttendeeBadgeFragment: the constructor looks each view up by id in
 * the inflated layout and assigns it, and unbind clears those fields again. A missing view or a
 * view of the wrong type makes the lookup fail with an exception, so the layout must contain all
 * four ids with matching widget types.
 */
package me.welretor.ui.attendeebadge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class AttendeeBadgeFragment_ViewBinding implements Unbinder {
  private AttendeeBadgeFragment target;

  @UiThread
  public AttendeeBadgeFragment_ViewBinding(AttendeeBadgeFragment target, View source) {
    // The target is kept only so that unbind can clear its fields later.
    this.target = target;

    target.mCodeImage = Utils.findRequiredViewAsType(source, R.id.attendee_badge_code_image, "field 'mCodeImage'", ImageView.class);
    target.mEventNameTextView = Utils.findRequiredViewAsType(source, R.id.attendee_badge_event_name, "field 'mEventNameTextView'", TextView.class);
    target.mUserNameTextView = Utils.findRequiredViewAsType(source, R.id.attendee_badge_attendee_name, "field 'mUserNameTextView'", TextView.class);
    target.mUserIdentifierTextView = Utils.findRequiredViewAsType(source, R.id.attendee_badge_attendee_identifier, "field 'mUserIdentifierTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendeeBadgeFragment target = this.target;
    // Only the first unbind succeeds; a second call throws because the target has already been set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so any later use of them needs a fresh bind.
    target.mCodeImage = null;
    target.mEventNameTextView = null;
    target.mUserNameTextView = null;
    target.mUserIdentifierTextView = null;
  }
}
