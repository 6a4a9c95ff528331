/*
 * Looks up the compose layout's three views by id on construction and clears those fields on
 * unbind.
 */
package me.welretor.ui.channels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class MessageComposeLayout_ViewBinding implements Unbinder {
  private MessageComposeLayout target;

  @UiThread
  public MessageComposeLayout_ViewBinding(MessageComposeLayout target) {
    // The layout is its own view root, so ids are searched among its inflated children.
    this(target, target);
  }

  @UiThread
  public MessageComposeLayout_ViewBinding(MessageComposeLayout target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted field
    // name goes into that error.
    target.mInputMsgEditText = Utils.findRequiredViewAsType(source, R.id.input_msg_text, "field 'mInputMsgEditText'", EditText.class);
    target.mChannelJoinButton = Utils.findRequiredViewAsType(source, R.id.topic_join_button, "field 'mChannelJoinButton'", ChannelJoinButton.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.message_post_button, "field 'mSendButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageComposeLayout target = this.target;
    // unbind works only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputMsgEditText = null;
    target.mChannelJoinButton = null;
    target.mSendButton = null;
  }
}
