package me.welretor.ui.exhibitor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the exhibitor screen: the full exhibitor list first, then one page per filter group.
 */
public class ExhibitorViewPagerAdapter extends FragmentPagerAdapter {

    private final ExhibitorListFragment mExhibitorListFragment;
    private final List<ExhibitorFilterGroupListFragment> mFilterGroupListFragments;

    public ExhibitorViewPagerAdapter(FragmentManager fragmentManager, ExhibitorListFragment exhibitorListFragment,
                                     List<ExhibitorFilterGroupListFragment> filterGroupListFragments) {
        super(fragmentManager);
        mExhibitorListFragment = exhibitorListFragment;
        mFilterGroupListFragments = filterGroupListFragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 is the full list and page n is group n - 1. With 2 groups, page 2 shows the
        // second group.
        return position == 0 ? mExhibitorListFragment : mFilterGroupListFragments.get(position - 1);
    }

    @Override
    public int getCount() {
        // There is always at least one page, even with no filter groups.
        return 1 + mFilterGroupListFragments.size();
    }

    /**
     * The list page carries the screen's title, each group page its group's name.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // Taken from the "TITLE" argument. A list created without one gets a null title.
            return mExhibitorListFragment.getArguments().getString("TITLE");
        }
        return mFilterGroupListFragments.get(position - 1).getFilterGroupName();
    }
}
