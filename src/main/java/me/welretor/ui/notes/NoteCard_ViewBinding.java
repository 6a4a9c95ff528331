/*
 * ButterKnife binding for NoteCard. The constructor finds each of the five child views by ID in
 * the source view and stores it in the card's matching field; it fails with a message naming the
 * field when a view is missing or has the wrong type. unbind sets those fields back to null and
 * may run only once.
 */
package me.welretor.ui.notes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class NoteCard_ViewBinding implements Unbinder {
  private NoteCard target;

  @UiThread
  public NoteCard_ViewBinding(NoteCard target) {
    // The card itself is used as the source, since its layout is inflated directly into it.
    this(target, target);
  }

  @UiThread
  public NoteCard_ViewBinding(NoteCard target, View source) {
    this.target = target;

    target.mNoteTitle = Utils.findRequiredViewAsType(source, R.id.note_title, "field 'mNoteTitle'", TextView.class);
    target.mNoteContent = Utils.findRequiredViewAsType(source, R.id.note_content, "field 'mNoteContent'", TextView.class);
    target.mEditButton = Utils.findRequiredViewAsType(source, R.id.edit_note, "field 'mEditButton'", Button.class);
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.share_note, "field 'mShareButton'", Button.class);
    target.mViewAllButton = Utils.findRequiredViewAsType(source, R.id.view_all_button, "field 'mViewAllButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a second unbind fails at the check above instead of
    // running again.
    this.target = null;

    target.mNoteTitle = null;
    target.mNoteContent = null;
    target.mEditButton = null;
    target.mShareButton = null;
    target.mViewAllButton = null;
  }
}
