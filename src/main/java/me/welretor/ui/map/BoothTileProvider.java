/*
 * Supplies map tiles for one map level by downloading PNG images over HTTP, through an OkHttp
 * client with a 50 MiB disk cache. Incoming tile coordinates are folded into the provider's own
 * grid by modulo. The zoom, x, y and a resolution suffix are then appended to the base URL set
 * through setBaseTitleUrl, and requests are built by the injected ProxyHelper. getTile retries
 * once without the suffix when a "_512.png" request fails. It returns NO_TILE when coordinates
 * fall outside the grid, a response fails or reading throws. setBaseTitleUrl must be called before
 * tiles are requested, since every URL starts with its value.
 */
package me.welretor.ui.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.proxyhelper.ProxyHelper;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Calculate the properly zoomed bundled image for the booth map. Ex: tiles.example/event-id/v1/getGZIP/_1_1_1.png
 * - _ is seperator
 * - 1 is the zoom level
 * - 1 is X
 * - 1 is Y
 * - png is the file type
 */
public class BoothTileProvider implements TileProvider {
    public static final String TILE = "Tile";
    /**
     * 50 MiB cap for the on-disk HTTP response cache in the "tiles" directory under the app cache.
     */
    public static final int CACHE_SIZE = 50 * 1024 * 1024;
    public static final int BYTE_ARRAY_SIZE = 4096;
    private static final String TAG = LogUtils.getTag(BoothTileProvider.class);
    /**
     * Highest normalized zoom served, taken from the tile manager's zoom-level count.
     */
    private final int mMaxZoomLevel;
    protected OkHttpClient client;
    /**
     * Filled by the Dagger injector at the end of the constructor; getTile needs it to build
     * requests.
     */
    @Inject
    ProxyHelper mProxyHelper;
    private int mStartZoom;
    private int mWidth;
    private int mHeight;
    private String baseTitleUrl;
    private final String level;
    private ResolutionTileManager resolutionTileManager;
    /**
     * Half the tile count per side at the start zoom; used as the modulus for x and y.
     */
    private double mCenterXY;

    public BoothTileProvider(int startZoom, String level, ResolutionTileManager resolutionTileManager) {
        mWidth = resolutionTileManager.getTileSize();
        mHeight = resolutionTileManager.getTileSize();
        mMaxZoomLevel = resolutionTileManager.getNumberOfZoomLevels();
        mStartZoom = startZoom;
        this.level = level;
        this.resolutionTileManager = resolutionTileManager;
        // Example: start zoom 17 gives 2^17 / 2 = 65536.
        mCenterXY = Math.pow(2, mStartZoom) / 2;


        File cacheDirectory = new File(WelreTorApplication.getInstance().getCacheDir(), "tiles");
        Cache cache = new Cache(cacheDirectory, CACHE_SIZE);

        // Create client with the cache
        client = new OkHttpClient.Builder()
                .cache(cache)
                .build();

        // Injection runs last, so mProxyHelper is null while the earlier constructor lines run.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    public void setBaseTitleUrl(String baseTitleUrl) {
        // The template gets the event id from EventConfigManager and then this level id as format
        // arguments; a later call replaces the earlier value.
        this.baseTitleUrl = String.format(baseTitleUrl, EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId(), level);
    }

    /**
     * Loops until a tile is decided. A success wraps the downloaded bytes; a failed suffixed
     * request swaps in the unsuffixed URL and loops again. Any other failure, or an IOException,
     * gives NO_TILE, which tells the map that no tile exists here.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        Tile tile = null;
        if (url != null) {
            ResponseBody tileResponseBody = null;
            InputStream is = null;

            // Repeats only when falling back to the tile without the resolution suffix
            while (tile == null) {
                try {
                    Request request = mProxyHelper.createRequestWithNecessaryAuthorization(url.toString());
                    Response response = client.newCall(request).execute();
                    tileResponseBody = response.body();
                    if (response.isSuccessful()) {
                        is = tileResponseBody.byteStream();
                        tile = new Tile(mWidth, mHeight, readInputStream(is));
                    } else {
                        DDLog.e(TILE, "Response failed for " + url);
                        // Only URLs ending in "_512.png" get a fallback; the rebuilt URL ends in
                        // "_x_y.png", so a second failure takes the NO_TILE branch and the loop
                        // ends.
                        if (url.toString().endsWith("_512.png")) {
                            // Try the tile without the resolution suffix
                            PositionInfo info = createPosition(x, y, zoom);
                            if (info.normalizedZoom <= mMaxZoomLevel) {
                                DDLog.d(TILE, "getTile normalizedX= " + info.normalizedX + " normalizedY= " + info.normalizedY + " normalizedZoom=" + info.normalizedZoom);
                                int maxPos = getMaxPos(info.normalizedZoom);
                                if (info.normalizedX <= maxPos && info.normalizedY <= maxPos) {
                                    url = new URL(createTileURL(info.normalizedZoom, info.normalizedX, info.normalizedY, ""));
                                    DDLog.e(TILE, "Trying new tile " + url);
                                } else {
                                    DDLog.e(TILE, "getTile x/y out of range of max=" + maxPos + " returning null");
                                    tile = NO_TILE;
                                }
                            } else {
                                DDLog.e(TILE, "getTile zoom " + info.normalizedZoom + " greater than max=" + mMaxZoomLevel + " returning null");
                                tile = NO_TILE;
                            }
                        } else {
                            DDLog.e(TILE, "Could not find " + url);
                            tile = NO_TILE;
                        }
                    }
                } catch (IOException ioe) {
                    DDLog.e(TILE, "Could not read image from " + url);
                    tile = NO_TILE;
                } finally {
                    // Runs after every attempt, so the stream and body of a failed first try are
                    // closed before the fallback request.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioe) {
                            DDLog.e(TILE, "Problems closing " + url);
                        }
                    }
                    if (tileResponseBody != null)
                        tileResponseBody.close();
                }
            }
        } else {
            tile = NO_TILE;
        }
        return tile;
    }

    /**
     * Returns null when the normalized zoom exceeds mMaxZoomLevel, when x or y exceeds getMaxPos,
     * or when the URL is malformed; getTile turns null into NO_TILE.
     */
    public
    @Nullable
    URL getTileUrl(int x, int y, int zoom) {
        PositionInfo info = createPosition(x, y, zoom);
        URL url = null;
        if (info.normalizedZoom <= mMaxZoomLevel) {
            int maxPos = getMaxPos(info.normalizedZoom);
            if (info.normalizedX <= maxPos && info.normalizedY <= maxPos) {
                String tileUrl = createTileURL(info.normalizedZoom, info.normalizedX, info.normalizedY, resolutionTileManager.getImageUrlSuffix());
                try {
                    url = new URL(tileUrl);
                } catch (MalformedURLException e) {
                    DDLog.e(TILE, e.getLocalizedMessage(), e);
                }
            }
        }
        return url;
    }

    /**
     * Reads the whole stream into memory; the output stream is closed even if copying throws.
     */
    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            writeToOutputStream(inputStream, outputStream);
            return outputStream.toByteArray();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    private static long writeToOutputStream(InputStream inputStream,
                                   OutputStream outputStream) throws IOException {
        long size = 0;
        byte[] byBuffer = new byte[BYTE_ARRAY_SIZE];
        while (true) {
            // read returns -1 at end of stream; each chunk's length is added to the returned byte
            // count.
            int bytesRead = inputStream.read(byBuffer);
            if (bytesRead == -1) {
                break;
            }
            outputStream.write(byBuffer, 0, bytesRead);
            size += bytesRead;
        }
        return size;
    }
    /**
     * Example with start zoom 17: zoom 19 becomes 19 % 17 = 2, and x 65539 becomes 65539 % 65536 =
     * 3, which is within getMaxPos(2) = 3.
     */
    private PositionInfo createPosition(int x, int y, int zoom) {
        PositionInfo info = new PositionInfo();
        info.normalizedZoom = getNormalizedZoom(zoom);
        info.normalizedX = getNormalizedPos(x);
        info.normalizedY = getNormalizedPos(y);
        return info;
    }

    /**
     * Largest valid x or y index, 2^z - 1: 0 for zoom 0, 1 for zoom 1, 7 for zoom 3.
     */
    protected int getMaxPos(final int normalizedZoom) {
        int maxPos;
        switch (normalizedZoom) {
            case 0:
                maxPos= 0;
                break;
            case 1:
                maxPos = 1;
                break;
            default:
                maxPos= (int) Math.pow(2, normalizedZoom) - 1;
        }
        return maxPos;
    }

    private int getNormalizedPos(int pos) {
        // Remainder is taken on doubles, then truncated to int.
        return (int) (pos % mCenterXY);
    }

    private int getNormalizedZoom(int zoom) {
        // Integer remainder; mStartZoom must be nonzero or this throws ArithmeticException.
        return zoom % mStartZoom;
    }

    /**
     * Example: base B, zoom 2, x 3, y 1 and a suffix of "_512" give "B_2_3_1_512.png"; an empty
     * suffix gives "B_2_3_1.png".
     */
    @NonNull
    private String createTileURL(int normalizedZoom, int normalizedX, int normalizedY, String suffix) {
        return baseTitleUrl +
                "_" +
                normalizedZoom +
                "_" +
                normalizedX +
                "_" +
                normalizedY +
                suffix +
                ".png";
    }

    /**
     * Plain holder for the three normalized values produced by createPosition.
     */
    static class PositionInfo {
        int normalizedZoom;
        int normalizedX;
        int normalizedY;
    }
}
