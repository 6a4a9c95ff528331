package me.welretor.ui.map;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Picks the map tile resolution for the screen: dense screens load 512 pixel tiles (URL suffix
 * "_512"), others the plain 256 pixel ones.
 */
public class ResolutionTileManager {

    /**
     * Zoom levels the tiled map image is cut into.
     */
    private static final int NUMBER_OF_ZOOM_LEVELS = 4;
    private static final int TILE_SIZE = 256;
    private static final int HIGH_RESOLUTION_TILE_SIZE = 512;
    private static final String HIGH_RESOLUTION_SUFFIX = "_512";

    private final boolean mIsHighResolution;

    public ResolutionTileManager(Context context) {
        // Densities of xhigh (320 dpi) and above count as high resolution.
        mIsHighResolution = context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public int getTileSize() {
        // MapPositionProvider divides pixel positions by this, so coordinates follow the
        // resolution chosen here.
        return mIsHighResolution ? HIGH_RESOLUTION_TILE_SIZE : TILE_SIZE;
    }

    public int getNumberOfZoomLevels() {
        return NUMBER_OF_ZOOM_LEVELS;
    }

    public String getImageUrlSuffix() {
        return mIsHighResolution ? HIGH_RESOLUTION_SUFFIX : "";
    }
}
