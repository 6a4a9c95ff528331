/*
 * Shows a custom map made only of tile overlays on a Google map, and keeps the camera inside that
 * map. When onMapCreated receives the map, it works out the tile grid scale from the map's maximum
 * zoom and the tile manager's zoom-level count. It then turns the tile-image corners into
 * geographic bounds, moves the camera to the image centre and installs a camera listener that
 * pulls the view back inside those bounds. Tile overlays are built per map level by createMapTiles
 * and kept in a map keyed by level id, so switching levels hides the others and reuses a cached
 * overlay when one exists. Subclasses can override the layout, start position, level id and
 * animateCamera.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.MapLevel;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang3.repacked.StringUtils;

public class BaseMapFragment extends BaseFragment implements DDSupportMapFragment.OnMapCreatedListener {

    /**
     * Lowest zoom baseOnCameraChange allows; any camera zoom below it is animated back up to this
     * value.
     */
    protected static final float MAPS_MINIMUM_ZOOM_LEVEL = 17.5f;
    /**
     * Divisor in the origin computation in onMapCreated; see the worked example there.
     */
    protected static final int SCALE_FACTOR = 1000;
    /**
     * Set in onAttach; onCreateView and getMapTilesLevelId read it, so both need the fragment
     * attached first.
     */
    protected Context mContext;
    protected GoogleMap mGoogleMap;
    protected MapPositionProvider mMapPositionProvider;
    protected LatLng mMapSWBound;
    protected LatLng mMapNEBound;
    protected LatLngBounds mMapLatLngBounds;
    protected Map<String, TileOverlay> mTiledOverlayHashMap = new HashMap<>();
    /**
     * Read for tile size, zoom-level count and URL suffix, so it must exist before the map
     * callback runs.
     */
    private ResolutionTileManager mResolutionTileManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built here, before any map callback, because onMapCreated uses it straight away.
        mResolutionTileManager = new ResolutionTileManager(this.mContext);
        return inflater.inflate(getLayoutIdToInflate(), container, false);
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        // Drops entries from any earlier map, so createMapTiles adds fresh overlays to this map.
        mTiledOverlayHashMap.clear();
        mGoogleMap = googleMap;
        // No base map type, so only the tile overlays added later are drawn.
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        // Tiles per side at the start zoom: with a max zoom of 21 and 4 zoom levels this is 2^17 =
        // 131072. The same exponent is the start zoom in getStartCameraPosition and in
        // BoothTileProvider.
        double numOfTiles = Math.pow(2, mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels());
        // With a tile size of 512 and 131072 tiles, originXY = 512 / (2 * 1000 * 131072) ≈
        // 1.95e-6. Both values go to MapPositionProvider for the xy-to-LatLng conversion.
        double originXY = mResolutionTileManager.getTileSize() / (2.0 * SCALE_FACTOR * numOfTiles);
        mMapPositionProvider = new MapPositionProvider(numOfTiles, originXY, this.mResolutionTileManager);
        // Image corners (tileSize, 0) and (0, tileSize) become the north-east and south-west
        // bounds; LatLngBounds throws IllegalArgumentException if the south-west latitude ends up
        // above the north-east one.
        mMapNEBound = mMapPositionProvider.fromXYToLatLang(mResolutionTileManager.getTileSize(), 0.0);
        mMapSWBound = mMapPositionProvider.fromXYToLatLang(0.0, mResolutionTileManager.getTileSize());
        mMapLatLngBounds = new LatLngBounds(mMapSWBound, mMapNEBound);
        // Needs mMapPositionProvider from above; the listener set next reads mMapLatLngBounds, so
        // both come after the bounds are computed.
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                baseOnCameraChange(cameraPosition);
            }
        });
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        // Adds the overlay for the default level only when a non-blank id is available.
        if (mGoogleMap != null && StringUtils.isNotBlank(getMapTilesLevelId())) {
            createMapTiles(getMapTilesLevelId());
        }
    }

    /**
     * Default layout; subclasses override this to inflate their own map layout.
     */
    protected
    @LayoutRes
    int getLayoutIdToInflate() {
        return R.layout.google_play_services_error_page;
    }

    /**
     * Level whose tiles are shown when the map is created, read from the levels stored by
     * StateManager.
     */
    protected String getMapTilesLevelId() {
        List<MapLevel> levels = StateManager.getMapLevels(mContext);
        // Uses the first level as the default; a null or empty list gives no level id.
        return levels == null || levels.isEmpty() ? null : levels.get(0).getId();
    }

    /**
     * Clamps the map to the bounds of the image overlay as the camera moves out of bounds
     */
    protected void baseOnCameraChange(CameraPosition cameraPosition) {
        // Starts from the current zoom, so a pure pan keeps the user's zoom.
        CameraPosition.Builder recenterCameraPositionBuilder = new CameraPosition.Builder();
        recenterCameraPositionBuilder.zoom(mGoogleMap.getCameraPosition().zoom);
        // Reads the map's current camera rather than the callback argument.
        double recenterLat = mGoogleMap.getCameraPosition().target.latitude;
        double recenterLong = mGoogleMap.getCameraPosition().target.longitude;
        // These flags record which corrections apply; the camera is animated only if at least one
        // is set.
        boolean zoomCamera = false;
        boolean changeCameraLat = false;
        boolean changeCameraLong = false;

        // If the camera is too zoomed out, then zoom-in on camera
        if (mGoogleMap.getCameraPosition().zoom < MAPS_MINIMUM_ZOOM_LEVEL) {
            zoomCamera = true;
            recenterCameraPositionBuilder.zoom(MAPS_MINIMUM_ZOOM_LEVEL);
        }

        // If the camera is out of image overlay bounds, then bring into bounds
        double mapLatWidth = Math.abs(mMapLatLngBounds.northeast.latitude - mMapLatLngBounds.southwest.latitude);
        double mapLongWidth = Math.abs(mMapLatLngBounds.northeast.longitude - mMapLatLngBounds.southwest.longitude);

        // Visible region of the current projection; its width decides how close the centre may go
        // to an edge.
        LatLngBounds visibleBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        double visLatWidth = Math.abs(visibleBounds.northeast.latitude - visibleBounds.southwest.latitude);
        double visLongWidth = Math.abs(visibleBounds.northeast.longitude - visibleBounds.southwest.longitude);
        // latitude check
        if (visibleBounds.northeast.latitude < mMapLatLngBounds.southwest.latitude + visLatWidth / 2) {
            changeCameraLat = true;
            recenterLat = mMapLatLngBounds.southwest.latitude + visLatWidth / 2;
        } else if (visibleBounds.southwest.latitude > mMapLatLngBounds.northeast.latitude - visLatWidth / 2) {
            changeCameraLat = true;
            recenterLat = mMapLatLngBounds.northeast.latitude - visLatWidth / 2;
        }

        // In the case where the distance of the sides of visible area is larger than distances of the sides of the map
        // then center the visible area latitude on the center of the map
        if (changeCameraLat && visLatWidth > mapLatWidth) {
            // Example: a view 12 high over the 10-high map above recentres on latitude 5.
            recenterLat = mMapLatLngBounds.getCenter().latitude;
        }

        // longitude check
        if (visibleBounds.northeast.longitude < mMapLatLngBounds.southwest.longitude + visLongWidth / 2) {
            changeCameraLong = true;
            recenterLong = mMapLatLngBounds.southwest.longitude + visLongWidth / 2;
        } else if (visibleBounds.southwest.longitude > mMapLatLngBounds.northeast.longitude - visLongWidth / 2) {
            changeCameraLong = true;
            recenterLong = mMapLatLngBounds.northeast.longitude - visLongWidth / 2;
        }

        // In the case where the distance of the sides of visible area is larger than distances of the sides of the map
        // then center the visible area longitude on the center of the map
        if (changeCameraLong && visLongWidth > mapLongWidth) {
            recenterLong = mMapLatLngBounds.getCenter().longitude;
        }

        // The target is always set when animating, so a zoom-only correction re-sends the current
        // centre.
        if (zoomCamera || changeCameraLat || changeCameraLong) {
            recenterCameraPositionBuilder.target(new LatLng(recenterLat, recenterLong));
            // Goes through the overridable animateCamera hook rather than calling mGoogleMap
            // directly.
            animateCamera(CameraUpdateFactory.newCameraPosition(recenterCameraPositionBuilder.build()));
        }
    }

    /**
     * Centre of the tile image at the start zoom. Example: tile size 512 with a max zoom of 21 and
     * 4 levels gives point (256, 256) at zoom 17.
     */
    protected CameraPosition getStartCameraPosition() {
        CameraPosition position = CameraPosition
                .fromLatLngZoom(
                        mMapPositionProvider.fromXYToLatLang(mResolutionTileManager.getTileSize() / 2, mResolutionTileManager.getTileSize() / 2),
                        mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels());
        return position;
    }


    /**
     * Linear search for an exact, case-sensitive id match; returns the first match, or null when
     * the list is null or has no such id.
     */
    protected MapLevel getMapLevelById(String id) {
        List<MapLevel> mapLevelList = StateManager.getMapLevels(getActivity());
        if (mapLevelList != null) {
            for (MapLevel level : mapLevelList) {
                if (level.getId().equals(id)) {
                    return level;
                }
            }
        }
        return null;
    }

    /**
     * Shows the overlay for one map level and hides every other cached overlay; does nothing for a
     * null map or a blank id.
     */
    protected void createMapTiles(String mapLevelId) {

        if (mGoogleMap != null && StringUtils.isNotBlank(mapLevelId)) {
            // Set previous tiled overlays to not visible
            Set<String> locationIdSet = mTiledOverlayHashMap.keySet();
            for (String locationId : locationIdSet) {
                // Case-insensitive comparison, so an entry whose id matches ignoring case keeps
                // its current visibility.
                if (!locationId.equalsIgnoreCase(mapLevelId)) {
                    TileOverlay tileOverlay = mTiledOverlayHashMap.get(locationId);
                    tileOverlay.setVisible(false);
                }
            }

            // Check if we have stored our tiled overlay in cache
            // if not then create a new tiled overlay
            if (mTiledOverlayHashMap.get(mapLevelId) == null) {
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                // Start zoom is the same max zoom minus zoom-level count used in onMapCreated,
                // truncated to int; the provider builds its URLs from this level id.
                BoothTileProvider boothTileProvider = new BoothTileProvider((int) (mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels()), mapLevelId, this.mResolutionTileManager);
                String tileLocation = getString(R.string.tile_location_url);
                if (StringUtils.isNotBlank(tileLocation)) {
                    boothTileProvider.setBaseTitleUrl(tileLocation);
                }

                // Applied after the resource URL, so a level's own non-empty base URL wins when
                // both exist.
                MapLevel mapLevel = getMapLevelById(mapLevelId);
                if (mapLevel != null && StringUtils.isNotEmpty(mapLevel.getBaseUrl())) {
                    boothTileProvider.setBaseTitleUrl(mapLevel.getBaseUrl());
                }
                tileOverlayOptions.tileProvider(boothTileProvider);
                TileOverlay tileOverlay = mGoogleMap.addTileOverlay(tileOverlayOptions);
                // When StateManager flags updated levels, the new overlay's tile cache is cleared
                // once and the flag is reset, so only the first overlay created after an update
                // clears its cache.
                if (StateManager.getHasMapLevelsUpdated(getActivity())) {
                    tileOverlay.clearTileCache();
                    StateManager.keepHasMapLevelsUpdated(getActivity(), false);
                }
                // Cached, so later calls for this level only toggle visibility.
                mTiledOverlayHashMap.put(mapLevelId, tileOverlay);
            } else {
                mTiledOverlayHashMap.get(mapLevelId).setVisible(true);
            }
        }
    }

    /**
     * Single point through which camera corrections are animated, so subclasses can override it.
     */
    protected void animateCamera(CameraUpdate newCameraPosition) {
        mGoogleMap.animateCamera(newCameraPosition);
    }
}
