/*
 * Binds the email_sent_message view of OpenEmailActivity on top of the base class bindings and
 * clears it again on unbind. Because the target is nulled on the first unbind, a second call
 * throws IllegalStateException.
 */
package me.welretor.ui.onboarding;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.welretor.R;

public class OpenEmailActivity_ViewBinding extends SignInBaseActivity_ViewBinding {
  private OpenEmailActivity target;

  @UiThread
  public OpenEmailActivity_ViewBinding(OpenEmailActivity target) {
    // Uses the window's decor view as the root in which the bound view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenEmailActivity_ViewBinding(OpenEmailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.emailSentView = Utils.findRequiredViewAsType(source, R.id.email_sent_message, "field 'emailSentView'", TextView.class);
  }

  @Override
  public void unbind() {
    OpenEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailSentView = null;

    super.unbind();
  }
}
