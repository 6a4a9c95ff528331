/*
 * Fills the eight @BindView fields of MeetingDeclineFragment by finding each view by ID under a
 * given root view, and clears them again on unbind. Construction fails if a required view is
 * missing, or if a typed lookup finds a view of the wrong class.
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

public class MeetingDeclineFragment_ViewBinding implements Unbinder {
  private MeetingDeclineFragment target;

  @UiThread
  public MeetingDeclineFragment_ViewBinding(MeetingDeclineFragment target, View source) {
    this.target = target;

    // Typed lookups check the view's class, while untyped ones are used for fields declared as
    // plain View; the quoted names appear in the failure message.
    target.mReasonText = Utils.findRequiredViewAsType(source, R.id.reasonText, "field 'mReasonText'", TextView.class);
    target.mDeclineMeetingButton = Utils.findRequiredView(source, R.id.decline_meeting_button, "field 'mDeclineMeetingButton'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.decline_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mMeetingButtonTitle = Utils.findRequiredViewAsType(source, R.id.meeting_button_title, "field 'mMeetingButtonTitle'", TextView.class);
    target.mMeetingtime = Utils.findRequiredViewAsType(source, R.id.meeting_time, "field 'mMeetingtime'", TextView.class);
    target.mDeclineTitle = Utils.findRequiredViewAsType(source, R.id.decline_title, "field 'mDeclineTitle'", TextView.class);
    target.mDeclineSubtitle = Utils.findRequiredViewAsType(source, R.id.decline_subtitle, "field 'mDeclineSubtitle'", TextView.class);
    target.mDeclineReasonView = Utils.findRequiredView(source, R.id.decline_reason, "field 'mDeclineReasonView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingDeclineFragment target = this.target;
    // unbind works only once: the target reference is nulled first, so a second call throws
    // instead of touching a fragment it no longer owns.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReasonText = null;
    target.mDeclineMeetingButton = null;
    target.mProgressBar = null;
    target.mMeetingButtonTitle = null;
    target.mMeetingtime = null;
    target.mDeclineTitle = null;
    target.mDeclineSubtitle = null;
    target.mDeclineReasonView = null;
  }
}
