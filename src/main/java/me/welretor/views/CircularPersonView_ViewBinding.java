/*
 * Binds CircularPersonView's initials TextView and image ImageView by id from a source view,
 * failing if either is missing or has the wrong type, and clears both on unbind.
 */
package me.welretor.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class CircularPersonView_ViewBinding implements Unbinder {
  private CircularPersonView target;

  @UiThread
  public CircularPersonView_ViewBinding(CircularPersonView target) {
    // The view is both target and source, since the bound children are inside it.
    this(target, target);
  }

  @UiThread
  public CircularPersonView_ViewBinding(CircularPersonView target, View source) {
    this.target = target;

    target.mText = Utils.findRequiredViewAsType(source, R.id.circular_person_view_initials, "field 'mText'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.circular_person_view_image, "field 'mImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CircularPersonView target = this.target;
    // A second unbind throws, because target is set to null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mImage = null;
  }
}
