/*
 * Connects ExhibitorContactCard's mRootLayout field to the view with id contact_card_root_layout
 * and clears it again on unbind. The one-argument constructor searches the card's own view tree.
 */
package me.welretor.ui.exhibitor.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class ExhibitorContactCard_ViewBinding  implements Unbinder {
    private ExhibitorContactCard target;

    @UiThread
    public ExhibitorContactCard_ViewBinding(ExhibitorContactCard target) {
        this(target, target);
    }

    @UiThread
    public ExhibitorContactCard_ViewBinding(ExhibitorContactCard target, View source) {
        this.target = target;
        // Fails at bind time if the id is missing or the view is not a LinearLayout, rather than
        // leaving the field null.
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.contact_card_root_layout, "field 'mRootLayout'", LinearLayout.class);
    }
    
    @Override
    @CallSuper
    public void unbind() {
        ExhibitorContactCard target = this.target;
        // target is cleared before the field, so a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLayout = null;
    }
}
