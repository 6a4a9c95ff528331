/*
 * Lists map locations grouped under level headings, with search, in two modes. With no arguments
 * it shows every location, and a click opens the map on that booth. With an excluded location in
 * the arguments it shows only that location's level for wayfinding, and a click returns the chosen
 * location to the caller as an activity result. A cursor loader queries all booths ordered by
 * level_id, and onLoadFinished builds a LocationProcessor that later searches reuse without
 * querying again. updateList flattens the level-to-locations map into one list for the adapter.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.BoothTable;
import me.welretor.model.MapLevel;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Fragment for displaying booths/locations in a list with filter and search.
 * List can be in following modes
 * 1. Simple, All booths/locations filter by search
 * 2. WayFinder - booths/locations on particular level
 */
public class MapLocationSearchListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchHelper.SearchHandler,
        MapLocationAdapter.OnMapLocationClickListener {

   public final static String EXHIBITOR_IDS = "exhibitorids";
   /**
    * Loader id shared by the first load in onActivityCreated and the reload in onSearchClose.
    */
   protected static final int MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER = 1402;

   /**
    * Mixed list behind the adapter: String entries are level headers and LocationViewModel entries
    * are rows. The adapter holds this same list instance, so updateList changes it in place and
    * then notifies.
    */
   private List<Object> mAdapterItems = new ArrayList<>();
   private MapLocationAdapter mMapLocationAdapter;
   private RecyclerView mRecyclerView;
   private TextView mEmptyView;
   private Context mContext;
   private LocationProcessor mLocationProcessor;
   private List<MapLevel> mMapLevelLists;
   //Filters for WayFinding Feature
   private String mLevelName;
   private LocationViewModel mExcludedLocation;
   private Bundle mPreSearchBundle;

   public static MapLocationSearchListFragment createInstance() {
      return new MapLocationSearchListFragment();
   }

   public static MapLocationSearchListFragment createInstance(LocationViewModel excludedBooth) {
      MapLocationSearchListFragment mapLocationSearchListFragment = new MapLocationSearchListFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("excludedBoothIdKey", excludedBooth);
      mapLocationSearchListFragment.setArguments(bundle);
      return mapLocationSearchListFragment;
   }

   @Override
   public void onLocationClicked(final LocationViewModel locationViewModel) {
      // Filtered mode hands the picked location back to the calling activity under
      // "selectedBoothKey" and finishes. Otherwise MapsActivity opens on the booth, and CLEAR_TOP
      // clears any activities above an existing MapsActivity in the task.
      if (isInFilteredMode()) {
         Intent mapsIntent = new Intent(getActivity(), MapsActivity.class);
         mapsIntent.putExtra("selectedBoothKey", locationViewModel);
         getActivity().setResult(Activity.RESULT_OK, mapsIntent);
         getActivity().finish();
      } else {
         Intent mapsIntent = MapsActivity.createIntentByboothId(getActivity(), locationViewModel.boothId);
         mapsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(mapsIntent);
         getActivity().finish();
      }
   }

   @Override
   public void quitSearch() {
      globalSearchView.clearSearch();
      UIUtils.hideKeyboard(globalSearchView);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      // mContext is assigned in onAttach, which runs before onCreateView.
      mMapLevelLists = StateManager.getMapLevels(mContext);
      View view = inflater.inflate(R.layout.maps_location_list_layout, container, false);
      mRecyclerView = (RecyclerView) view.findViewById(R.id.map_location_list_recycler_view);
      mMapLocationAdapter = new MapLocationAdapter(mAdapterItems, this);
      mRecyclerView.setAdapter(mMapLocationAdapter);
      mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
      mEmptyView = (TextView) view.findViewById(R.id.map_location_empty);
      setHasOptionsMenu(true);
      setSearchEnabled(true);
      return view;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      setSearchOnLevelHint();
      if (globalSearchView != null) {
         globalSearchView.setInputVisible(true, true);
         // hide title for this view
         setDisplayShowTitleEnabled(false);
      }
   }

   @Override
   public boolean onBackButtonPressed(int keyCode) {
      // Back is consumed only when there is non-blank search text to clear. Returning false leaves
      // the back press to the default handling.
      boolean hasClearedQuery = false;
      if (globalSearchView != null) {
         String searchText = globalSearchView.getText();
         if (StringUtils.isNotBlank(searchText)) {
            quitSearch();
            hasClearedQuery = true;
         }
      }
      return hasClearedQuery;
   }

   @Override
   public void onSearch(String query) {
      // Both steps use the cached LocationProcessor; before the first load finishes, searchBooths
      // does nothing.
      mMapLocationAdapter.setFilter(query);
      searchBooths(query);
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      mContext = context;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The excluded location and its level name must be read before the loader restarts, because
      // onLoadFinished filters by mLevelName.
      if (isInFilteredMode()) {
         mExcludedLocation = (LocationViewModel) getArguments().getSerializable("excludedBoothIdKey");
         mLevelName = mExcludedLocation.getLevelName();
         ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mLevelName);
      }
      //This has to be called at last to permit all the variable to properly get initialized
      getLoaderManager().restartLoader(MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER, null, this);
   }

   @Override
   public void onSearchClose() {
      getLoaderManager().restartLoader(MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER, mPreSearchBundle, this);
      mPreSearchBundle = null;
   }


   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Always queries every booth ordered by level_id and ignores args; level and text filtering
      // happen in memory in LocationProcessor.
      return new CursorLoader(mContext,
              BoothTable.buildBoothAll(), LocationViewModel.ExhibitorBoothListQuery.PROJECTION, null, null, "level_id");
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      mLocationProcessor = new LocationProcessor(cursor, mMapLevelLists);
      Map<String, List<LocationViewModel>> allLocationMap = mLocationProcessor.createLocationViewModelListByLevel();

      if (isInFilteredMode()) {
         // An empty query filters only by level and by the excluded location.
         updateList(mLocationProcessor.filterByLevelForWayfinding("", mLevelName, mExcludedLocation));
      } else {
         updateList(allLocationMap);
      }

      trackListSearch(cursor);


   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader) {

   }

   private void updateList(Map<String, List<LocationViewModel>> allBoothMap) {
      mAdapterItems.clear();

      // An empty map shows the empty-state text instead of the list; the loop below then adds
      // nothing.
      if (allBoothMap.isEmpty()) {
         mEmptyView.setVisibility(View.VISIBLE);
         mRecyclerView.setVisibility(View.GONE);
      } else {
         mEmptyView.setVisibility(View.GONE);
         mRecyclerView.setVisibility(View.VISIBLE);
      }

      // For example, {"Level 1": [A, B], "Level 2": [C]} becomes ["Level 1", A, B, "Level 2", C].
      // Headers follow the map's iteration order.
      for (Map.Entry<String, List<LocationViewModel>> entry : allBoothMap.entrySet()) {
         mAdapterItems.add(entry.getKey());
         mAdapterItems.addAll(entry.getValue());
      }


      mRecyclerView.getAdapter().notifyDataSetChanged();
   }


   private String getLevelNameById(String levelId) {
      if (null != mMapLevelLists) {
         for (MapLevel eachLevel : mMapLevelLists) {
            if (eachLevel.getId().equals(levelId)) {
               return eachLevel.getName();
            }
         }
      }
      return getResources().getString(R.string.booths_on_level, levelId);
   }

   private void searchBooths(String query) {
      if (mLocationProcessor != null) {

         Map<String, List<LocationViewModel>> locationsToDisplayByLevelName;
         if (isInFilteredMode()) {
            locationsToDisplayByLevelName = mLocationProcessor.filterByLevelForWayfinding(query, mLevelName, mExcludedLocation);
         } else {
            locationsToDisplayByLevelName = mLocationProcessor.filterAllLocations(query);
         }

         updateList(locationsToDisplayByLevelName);
      }
   }

   /**
    * The hint names the level only once mLevelName is set; otherwise it uses the
    * search-all-locations text.
    */
   private void setSearchOnLevelHint() {
      if (mLevelName != null && globalSearchView != null) {
         globalSearchView.setQueryHint(getString(R.string.searching_on, mLevelName));
      } else if (globalSearchView != null) {
         globalSearchView.setQueryHint(getString(R.string.search_all_location));
      }
   }

   /**
    * The mode is derived from the arguments on every call instead of being stored. It is on only
    * when createInstance received a non-null location.
    */
   private boolean isInFilteredMode() {
      return getArguments() != null && getArguments().getSerializable("excludedBoothIdKey") != null;
   }

   /**
    * Tracks the metric only when buildListSearchMetric returns one, tagged with View set to map.
    */
   private void trackListSearch(Cursor cursor) {
      MetricBuilder metricBuilder = buildListSearchMetric(cursor, globalSearchView, "submitMapSearch");

      if (metricBuilder != null) {
         metricBuilder.addMetadata("View", "map");
         metricBuilder.track();
      }

   }
}
