/*
 * Connects AutomaticLoginActivity's three view fields to views in its layout and clears them
 * again. The one-argument constructor searches the window's decor view. The superclass binds its
 * own fields first, and then each required lookup assigns a field of the expected type.
 */
package me.welretor.ui.onboarding;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.welretor.R;

public class AutomaticLoginActivity_ViewBinding extends SignInBaseActivity_ViewBinding {
  private AutomaticLoginActivity target;

  @UiThread
  public AutomaticLoginActivity_ViewBinding(AutomaticLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AutomaticLoginActivity_ViewBinding(AutomaticLoginActivity target, View source) {
    super(target, source);

    this.target = target;

    target.emailSentView = Utils.findRequiredViewAsType(source, R.id.email_sent_message, "field 'emailSentView'", TextView.class);
    target.secondContentSection = Utils.findRequiredViewAsType(source, R.id.contentSection_second, "field 'secondContentSection'", FrameLayout.class);
    target.enterPassowrdTextView = Utils.findRequiredViewAsType(source, R.id.enter_password_text_view, "field 'enterPassowrdTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AutomaticLoginActivity target = this.target;
    // A second unbind call throws, because the target reference is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailSentView = null;
    target.secondContentSection = null;
    target.enterPassowrdTextView = null;

    super.unbind();
  }
}
