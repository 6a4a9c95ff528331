/*
 * Shows the venue map in a MapView. When the arguments name a booth or an item, it loads all
 * booths with their items, picks the matching location and focuses on it. The map view has to
 * receive each lifecycle call of the fragment, which the overrides forward. Focusing happens in
 * onLoadFinished: it fills and shows the focus card and draws that location's level tiles, and
 * from then on getMapTilesLevelId reports the same level. Without those arguments no query runs
 * and no location is focused.
 */
package me.welretor.ui.map;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.BoothTable;
import me.welretor.ui.MicroApp;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * The venue map. Given an item id ("ARGS") or a booth id ("boothId"), it shows that location's
 * level and its header card.
 */
public class MapsFragment extends BaseMapFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String ARG_BOOTH_ID = "boothId";
    private static final int MAP_LOCATION_LOADER_ID = 1403;
    public static final int MENU_SEARCH_ID = Menu.FIRST;

    private MapView mMapView;
    private LocationFocusView mLocationFocusView;
    private LocationViewModel mFocusedLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so that the search entry appears.
        setHasOptionsMenu(true);
    }

    /**
     * Search opens the location list on its own screen; the location picked there opens the map
     * again, focused on it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, MENU_SEARCH_ID, Menu.NONE, R.string.search_all_location);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEARCH_ID) {
            // The search screen is started through a MicroApp that names
            // MapLocationSearchListFragment as its fragment class and is hosted by
            // TabFragmentActivity.
            MicroApp search = new MicroApp(null, "MAP_SEARCH", getString(R.string.search_all_location), MicroApp.TYPE.FRAGMENT);
            search.setMicroAppClass(MapLocationSearchListFragment.class);
            startActivity(TabFragmentActivity.createIntent(getActivity(), search));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mLocationFocusView = (LocationFocusView) view.findViewById(R.id.maps_location_focus_view);
        // Directions need a starting point, which this screen does not pick.
        mLocationFocusView.mDirectionButton.setVisibility(View.GONE);
        mMapView = (MapView) view.findViewById(R.id.maps_map_view);
        // MapView must get onCreate with the saved state before anything else. The later lifecycle
        // overrides forward onResume, onPause, onDestroy and onLowMemory in turn.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map is handed over asynchronously, and onMapCreated runs only once it is
                // ready.
                onMapCreated(googleMap);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Either key starts the query, and onLoadFinished reads both and relies on these arguments
        // being present. restartLoader reruns the query instead of reusing an earlier cursor.
        if (getArguments() != null && (getArguments().containsKey("ARGS") || getArguments().containsKey(ARG_BOOTH_ID))) {
            getLoaderManager().restartLoader(MAP_LOCATION_LOADER_ID, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused before the fragment's own pause, the reverse of the resume order.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view rather than the fragment, because the MapView belongs to the
        // inflated layout.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public String getViewTrackerConstant() {
        return "map";
    }

    @Override
    protected int getLayoutIdToInflate() {
        return R.layout.maps_fragment;
    }

    /**
     * The focused location's level, else the first level.
     */
    @Override
    protected String getMapTilesLevelId() {
        // Until the loader finishes, or when no location matched, the base class's level is used.
        return mFocusedLocation != null ? mFocusedLocation.levelId : super.getMapTilesLevelId();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all booths with no selection, sorted by level id. Each row carries the booth and
        // item columns listed in the projection.
        return new CursorLoader(mContext, BoothTable.buildBoothAll(), LocationViewModel.ExhibitorBoothListQuery.PROJECTION,
                null, null, BoothTable.BoothColumns.LEVEL_ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LocationProcessor locationProcessor = new LocationProcessor(data, StateManager.getMapLevels(mContext));
        // Booth id and item id are both passed, and either may be null when only the other
        // argument was given. A null result leaves the focus card hidden and the map unchanged.
        mFocusedLocation = locationProcessor.findLocation(getArguments().getString(ARG_BOOTH_ID), getArguments().getString("ARGS"));
        if (mFocusedLocation != null) {
            mLocationFocusView.setData(mFocusedLocation);
            mLocationFocusView.setVisibility(View.VISIBLE);
            // A location without a level still gets its card, but no tiles are redrawn.
            if (StringUtils.isNotBlank(mFocusedLocation.levelId)) {
                createMapTiles(mFocusedLocation.levelId);
            }
        }
    }

    /**
     * Nothing holds the cursor after onLoadFinished, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
