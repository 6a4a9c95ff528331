/*
 * Finds the three views of SendMessageFragment (recipient, sender and message fields) inside a
 * given root view and assigns them to its fields, then clears them again on unbind. Each lookup
 * uses findRequiredViewAsType, which fails when the id is missing or the view has another type,
 * and the field name string is used in that error.
 */
package me.welretor.ui.exhibitor.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class SendMessageFragment_ViewBinding implements Unbinder {
  private SendMessageFragment target;

  @UiThread
  public SendMessageFragment_ViewBinding(SendMessageFragment target, View source) {
    this.target = target;

    target.mToEmailTextView = Utils.findRequiredViewAsType(source, R.id.send_message_fragment_to_email, "field 'mToEmailTextView'", TextView.class);
    target.mFromEmailTextView = Utils.findRequiredViewAsType(source, R.id.send_message_fragment_from_email, "field 'mFromEmailTextView'", TextView.class);
    target.mMessageEditText = Utils.findRequiredViewAsType(source, R.id.send_message_fragment_message, "field 'mMessageEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendMessageFragment target = this.target;
    // unbind may run only once: the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToEmailTextView = null;
    target.mFromEmailTextView = null;
    target.mMessageEditText = null;
  }
}
