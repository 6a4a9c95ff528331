/*
 * Binds the fragment's eight view fields by resource ID in the constructor and sets them all to
 * null in unbind. Each lookup fails with the field name in its message when the layout lacks the
 * ID, and the typed lookups also check the view's class. unbind may run only once, because target
 * is cleared on the first call.
 */
package me.welretor.ui.meetings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class MeetingCancelFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only until unbind; a null value marks the bindings as cleared.
   */
  private MeetingCancelFragment target;

  @UiThread
  public MeetingCancelFragment_ViewBinding(MeetingCancelFragment target, View source) {
    this.target = target;

    // Untyped lookup, because this field and mCancelReasonView are declared as plain View.
    target.mCancelMeetingButton = Utils.findRequiredView(source, R.id.cancel_meeting_button, "field 'mCancelMeetingButton'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.cancel_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mMeetingButtonTitle = Utils.findRequiredViewAsType(source, R.id.meeting_button_title, "field 'mMeetingButtonTitle'", TextView.class);
    target.mMeetingtime = Utils.findRequiredViewAsType(source, R.id.meeting_time, "field 'mMeetingtime'", TextView.class);
    target.mCancelTitle = Utils.findRequiredViewAsType(source, R.id.cancel_title, "field 'mCancelTitle'", TextView.class);
    target.mCancelSubtitle = Utils.findRequiredViewAsType(source, R.id.cancel_subtitle, "field 'mCancelSubtitle'", TextView.class);
    target.mCancelReasonView = Utils.findRequiredView(source, R.id.meeting_cancel_reason, "field 'mCancelReasonView'");
    target.mCancelReasonText = Utils.findRequiredViewAsType(source, R.id.cancel_reason_text, "field 'mCancelReasonText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingCancelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelMeetingButton = null;
    target.mProgressBar = null;
    target.mMeetingButtonTitle = null;
    target.mMeetingtime = null;
    target.mCancelTitle = null;
    target.mCancelSubtitle = null;
    target.mCancelReasonView = null;
    target.mCancelReasonText = null;
  }
}
