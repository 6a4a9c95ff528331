/*
 * Links the profile card fragment's fields to the views of its inflated layout and clears them
 * again. The constructor looks up each of the fourteen ids in the source view and assigns the
 * typed result to the matching field. unbind nulls every one of those fields and drops the target,
 * so the object can unbind only once.
 */
package me.welretor.ui.channels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.CircularPersonView;

public class ChannelsProfileCardDialogFragment_ViewBinding implements Unbinder {
  private ChannelsProfileCardDialogFragment target;

  @UiThread
  public ChannelsProfileCardDialogFragment_ViewBinding(ChannelsProfileCardDialogFragment target, View source) {
    this.target = target;

    // Each lookup names its field in the description string, which ButterKnife puts in the error
    // when the id is missing or the view has another type. The fields are filled in declaration
    // order.
    target.mProfileNameTV = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'mProfileNameTV'", TextView.class);
    target.mProfileCompanyTV = Utils.findRequiredViewAsType(source, R.id.profile_company, "field 'mProfileCompanyTV'", TextView.class);
    target.mProfileTitleTV = Utils.findRequiredViewAsType(source, R.id.profile_title, "field 'mProfileTitleTV'", TextView.class);
    target.mProfilePhotoImageView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'mProfilePhotoImageView'", CircularPersonView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", ImageView.class);
    target.mBlockButton = Utils.findRequiredViewAsType(source, R.id.block, "field 'mBlockButton'", LinearLayout.class);
    target.mChatButton = Utils.findRequiredViewAsType(source, R.id.chat, "field 'mChatButton'", LinearLayout.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow, "field 'mFollowButton'", LinearLayout.class);
    target.mBlockButtonImage = Utils.findRequiredViewAsType(source, R.id.block_button_image, "field 'mBlockButtonImage'", ImageView.class);
    target.mBlockButtonTV = Utils.findRequiredViewAsType(source, R.id.block_button_text, "field 'mBlockButtonTV'", TextView.class);
    target.mFollowButtonImage = Utils.findRequiredViewAsType(source, R.id.follow_button_image, "field 'mFollowButtonImage'", ImageView.class);
    target.mFollowButtonTV = Utils.findRequiredViewAsType(source, R.id.follow_button_text, "field 'mFollowButtonTV'", TextView.class);
    target.mChatButtonImage = Utils.findRequiredViewAsType(source, R.id.chat_button_image, "field 'mChatButtonImage'", ImageView.class);
    target.mChatButtonTV = Utils.findRequiredViewAsType(source, R.id.chat_button_text, "field 'mChatButtonTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelsProfileCardDialogFragment target = this.target;
    // A second unbind finds the target already null and throws, so callers must unbind at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so even if a later line throws, this binding never
    // touches the fragment again.
    this.target = null;

    target.mProfileNameTV = null;
    target.mProfileCompanyTV = null;
    target.mProfileTitleTV = null;
    target.mProfilePhotoImageView = null;
    target.mCancel = null;
    target.mBlockButton = null;
    target.mChatButton = null;
    target.mFollowButton = null;
    target.mBlockButtonImage = null;
    target.mBlockButtonTV = null;
    target.mFollowButtonImage = null;
    target.mFollowButtonTV = null;
    target.mChatButtonImage = null;
    target.mChatButtonTV = null;
  }
}
