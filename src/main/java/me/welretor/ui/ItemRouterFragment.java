package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.welretor.R;

/**
 * Opens one item ("ARGS") as a screen of its own, such as a micro app tab; the item's details
 * are a child of this one.
 */
public class ItemRouterFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setId(R.id.router_container);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getFragment() == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.router_container, ItemInfoFragment.createInstance(getArguments().getString("ARGS")))
                    .commit();
        }
    }

    /**
     * The item's details screen, or null before it is added.
     */
    public Fragment getFragment() {
        return isAdded() ? getChildFragmentManager().findFragmentById(R.id.router_container) : null;
    }

    @Override
    public String getViewTrackerConstant() {
        return "item";
    }
}
