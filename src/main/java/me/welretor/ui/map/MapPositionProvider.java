package me.welretor.ui.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Converts pixel positions on the map image to map coordinates. At the start zoom the image fills
 * the single tile just south-east of (0, 0), so pixel (0, 0) lies at latitude and longitude 0 and
 * the image spans 360 / numOfTiles degrees of longitude.
 */
public class MapPositionProvider {

    private final double mNumOfTiles;
    private final ResolutionTileManager mResolutionTileManager;

    /**
     * @param numOfTiles tiles per side of the world at the start zoom
     * @param originXY   half the image size in the caller's scaled units; the Mercator projection
     *                   here needs only the tile count
     */
    public MapPositionProvider(double numOfTiles, double originXY, ResolutionTileManager resolutionTileManager) {
        // originXY is not kept; the conversion uses only the tile count and the tile size.
        mNumOfTiles = numOfTiles;
        mResolutionTileManager = resolutionTileManager;
    }

    /**
     * Example: with 131072 tiles, pixel (256, 0) of a 256 pixel image is at longitude 0.00275.
     */
    public LatLng fromXYToLatLang(double x, double y) {
        // Pixels are divided by the current tile size, so 256 pixels is a whole image on a 256
        // pixel tile but half of one at 512.
        double imageFractionX = x / mResolutionTileManager.getTileSize();
        double imageFractionY = y / mResolutionTileManager.getTileSize();
        double longitude = 360.0 * imageFractionX / mNumOfTiles;
        // Inverse Mercator for the tile just south of the equator. The sign is flipped because
        // pixel y grows southward. For example, y equal to the tile size with 131072 tiles gives
        // about -0.00275.
        double latitude = -Math.toDegrees(Math.atan(Math.sinh(2 * Math.PI * imageFractionY / mNumOfTiles)));
        return new LatLng(latitude, longitude);
    }
}
