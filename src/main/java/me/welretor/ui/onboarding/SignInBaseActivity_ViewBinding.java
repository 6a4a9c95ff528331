/*
 * Fills SignInBaseActivity's view fields by looking up five ids under a source view, which is the
 * window's decor view when none is given; a missing required view makes the lookup fail. unbind
 * sets those fields back to null and drops the target reference.
 */
package me.welretor.ui.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class SignInBaseActivity_ViewBinding implements Unbinder {
  private SignInBaseActivity target;

  @UiThread
  public SignInBaseActivity_ViewBinding(SignInBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInBaseActivity_ViewBinding(SignInBaseActivity target, View source) {
    this.target = target;

    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submit_button, "field 'submitButton'", Button.class);
    target.contactSupport = Utils.findRequiredViewAsType(source, R.id.contact_support, "field 'contactSupport'", TextView.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'topContainer'", ViewGroup.class);
    target.eventLogo = Utils.findRequiredView(source, R.id.event_logo, "field 'eventLogo'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInBaseActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submitButton = null;
    target.contactSupport = null;
    target.errorMessage = null;
    target.topContainer = null;
    target.eventLogo = null;
  }
}
