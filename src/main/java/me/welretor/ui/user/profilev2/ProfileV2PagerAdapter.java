/*
 * Supplies the three profile tabs, About, Activity and Network, to a sticky-tab pager. Each
 * fragment handed out gets the shared scroll listener and is remembered by position through a weak
 * reference, so callers can reach it with getRegisteredStickyFragmentHelper until destroyItem
 * drops the entry. updateData swaps the view model and calls notifyDataSetChanged, which makes the
 * pager call getItemPosition for each fragment, where profile fragments receive the new model.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import me.welretor.R;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class ProfileV2PagerAdapter extends StickyPagerAdapter {

    public static final int PROFILE_TAB_COUNT = 3;

    /**
     * Weak references keep this map from holding fragments after the pager releases them, so a
     * lookup can return null even for a registered position.
     */
    private SparseArray<WeakReference<StickyFragmentHelper>> mRegisteredFragment = new SparseArray<>();

    private StickyScrollListener mScrollListener;

    private Context mContext;

    private ProfileV2ViewModel mProfileV2ViewModel;

    public ProfileV2PagerAdapter(FragmentManager fm, StickyScrollListener listener, Context context, ProfileV2ViewModel profileV2ViewModel) {
        super(fm, listener);
        this.mScrollListener = listener;
        mContext = context;
        mProfileV2ViewModel = profileV2ViewModel;
    }

    /**
     * Returns null when no fragment is registered at that position or its reference has already
     * been cleared.
     */
    public StickyFragmentHelper getRegisteredStickyFragmentHelper(int position){
        return mRegisteredFragment.get(position) != null ?
                mRegisteredFragment.get(position).get() : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The result is cast to StickyFragmentHelper, so every fragment this adapter hands out
        // must implement it or a ClassCastException follows.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        ((StickyFragmentHelper)fragment).setFragmentScrollListener(mScrollListener);
        mRegisteredFragment.put(position, new WeakReference<>((StickyFragmentHelper) fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mRegisteredFragment.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    protected Fragment getPagerFragment(int pos) {
        Fragment fragment;
        switch (pos){
            case 0:
                fragment = ProfileV2AboutFragment.createInstance(mProfileV2ViewModel);
                break;
            case 1:
                fragment = ProfileV2ActivityFeedFragment.newInstance(mProfileV2ViewModel.userId);
                break;
            case 2:
                fragment = ProfileV2NetworkingFragment.createInstance(mProfileV2ViewModel);
                break;
            default:
                throw new IllegalArgumentException("User profile Cannot have more then three tabs");
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PROFILE_TAB_COUNT;
    }

    @Override
    public int getItemPosition(Object object) {
        // Only fragments extending BaseProfileV2Fragment get the new model; the superclass result
        // still decides whether the page is kept or recreated.
        if (object instanceof BaseProfileV2Fragment) {
            ((BaseProfileV2Fragment)object).updateData(mProfileV2ViewModel);
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position){
            case 0:
                title = mContext.getString(R.string.about);

                break;
            case 1:
                title = mContext.getString(R.string.activity);
                break;
            case 2:
                title = mContext.getString(R.string.Network);
                break;
            default:
                // An unknown position gets an empty title instead of the exception
                // getPagerFragment throws.
                title = "";
                break;
        }
        return title;
    }

    /**
     * Package-private so only classes in this package can push a new model into the tabs.
     */
    void updateData(ProfileV2ViewModel profileV2ViewModel) {
        mProfileV2ViewModel = profileV2ViewModel;
        notifyDataSetChanged();
    }

}
