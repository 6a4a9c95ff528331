/*
 * Looks up the eight views that ExhibitorDetailsFragment uses by their ids within the given root
 * view and assigns them to the fragment's package-private fields. unbind sets the same eight
 * fields back to null. The fragment binds against the view it inflates in onCreateView, so every
 * lookup searches that layout.
 */
package me.welretor.ui.exhibitor.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.ui.cards.RatingCardView;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffCard;
import me.welretor.ui.exhibitor.collateral.CollateralCard;
import me.welretor.ui.exhibitor.product.ProductListCard;

public class ExhibitorDetailsFragment_ViewBinding implements Unbinder {
    private ExhibitorDetailsFragment target;

    @UiThread
    public ExhibitorDetailsFragment_ViewBinding(ExhibitorDetailsFragment target, View source) {
        this.target = target;

        // Each lookup fails at once when its id is missing from source or the view has another
        // type, so no bound card field is left null after a successful bind.
        target.mExhibitorProfileAboutCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_about_card, "field 'mExhibitorProfileAboutCard'", ExhibitorProfileAboutCard.class);
        target.mBoothStaffCardCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_booth_staff, "field 'mBoothStaffCardCard'", BoothStaffCard.class);
        target.mCollateralCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_collateral_card, "field 'mCollateralCard'", CollateralCard.class);
        target.mProductCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_product_card, "field 'mProductCard'", ProductListCard.class);
        target.mContactCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_contact_card, "field 'mContactCard'", ExhibitorContactCard.class);
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.exhibitor_details_coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mExhibitorDetailsHeaderView = Utils.findRequiredViewAsType(source, R.id.exhibitor_header_layout, "field 'mExhibitorDetailsHeaderView'", ExhibitorDetailsHeaderView.class);
        target.mRatingCard = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_rating_card, "field 'mRatingCard'", RatingCardView.class);
    }
    
    @Override
    @CallSuper
    public void unbind() {
        // target is cleared before the fields, so a second unbind throws IllegalStateException
        // instead of clearing twice.
        ExhibitorDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, calls such as updateViews on the fragment would meet null fields, so the
        // cards must not be used once bindings are cleared.
        target.mExhibitorProfileAboutCard = null;
        target.mBoothStaffCardCard = null;
        target.mCollateralCard = null;
        target.mProductCard = null;
        target.mContactCard = null;
        target.mCoordinatorLayout = null;
        target.mExhibitorDetailsHeaderView = null;
        target.mRatingCard = null;
    }
}
