package me.welretor.views.microappnavigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Viewless fragment kept across activity recreation, so an object it holds (the decoded zip image
 * cache) outlives a configuration change.
 */
public class ZipImageCacheProviderFragment extends Fragment {

    private static final String TAG = "ZipImageCacheProviderFragment";

    /**
     * Held only in memory. It survives recreation through the retained instance, but not a new
     * process, so getObject can answer null.
     */
    private Object mObject;

    /**
     * The fragment already added under this tag, or a new one added now.
     */
    public static ZipImageCacheProviderFragment findOrCreateCacheProviderFragment(FragmentManager fragmentManager) {
        ZipImageCacheProviderFragment fragment = (ZipImageCacheProviderFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ZipImageCacheProviderFragment();
            // Allowing state loss lets this run after the activity saved its state. The viewless
            // fragment keeps nothing in that state anyway.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and mObject with it, across the host activity's recreation.
        setRetainInstance(true);
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
