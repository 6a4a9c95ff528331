package me.welretor.ui.user.profilev2;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;

/**
 * A tab of the profile pager. The pager hands every tab the newest profile data through
 * updateData.
 */
public abstract class BaseProfileV2Fragment extends BaseFragment implements StickyFragmentHelper {

    /**
     * This can be called many times; each call carries the full and newest data.
     */
    public abstract void updateData(ProfileV2ViewModel profileV2ViewModel);

    @Override
    public String getViewTrackerConstant() {
        return "profile";
    }
}
