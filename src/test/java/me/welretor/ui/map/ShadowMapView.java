package me.welretor.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the device side of Google Maps (the Play services map renderer), which no served
 * package provides: a MapView hands its caller a GoogleMap that keeps the camera it is moved to
 * and, for each tile overlay added, draws the one tile under the camera by asking the overlay's
 * TileProvider for it on a worker thread, as the renderer does; the tiles drawn are kept in
 * {@link #drawn}. Everything else the map is asked does nothing. Registered by the map tests.
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

    /** The tiles the maps drew, in the order drawn. */
    public static final List<Tile> drawn = new CopyOnWriteArrayList<>();

    /**
     * Answered to getMaxZoomLevel.
     */
    private static final float MAX_ZOOM = 21f;

    private CameraPosition mCamera;

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs) {
        // Each camera update built in the app wraps the first argument it was made from, so
        // moveCamera below unwraps the same object as the camera.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) standIn(ICameraUpdateFactoryDelegate.class,
                (proxy, method, args) -> ObjectWrapper.wrap(args != null && args.length > 0 ? args[0] : null)));
    }

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap map = new GoogleMap((IGoogleMapDelegate) standIn(IGoogleMapDelegate.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getMaxZoomLevel":
                    return MAX_ZOOM;
                case "moveCamera":
                case "animateCamera":
                    // Both set the camera at once, with no animation.
                    mCamera = ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]);
                    return null;
                case "getCameraPosition":
                    return mCamera;
                case "addTileOverlay":
                    // Uses the camera as it is when the overlay is added; mCamera starts null, so
                    // the camera must have been moved first.
                    drawTileUnderCamera(((TileOverlayOptions) args[0]).getTileProvider());
                    return nothing(method.getReturnType());
                default:
                    return nothing(method.getReturnType());
            }
        }));
        // Posted so onMapReady runs later on the main thread, never inside getMapAsync.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** The tile holding the camera's target at its zoom, in the map's tile numbering. */
    private void drawTileUnderCamera(final TileProvider provider) {
        // The zoom is truncated: 2.7 draws at zoom 2.
        final int zoom = (int) mCamera.zoom;
        double tiles = Math.pow(2, zoom);
        double latitude = Math.toRadians(mCamera.target.latitude);
        // Web Mercator tile numbering. At zoom 1 a target of 0,0 gives tiles = 2, x = floor(180 /
        // 360 * 2) = 1 and y = floor((1 - 0) / 2 * 2) = 1. At zoom 0 every target gives tile 0,0.
        final int x = (int) Math.floor((mCamera.target.longitude + 180) / 360 * tiles);
        final int y = (int) Math.floor((1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * tiles);
        // getTile may block, so it runs on its own thread; drawn is a CopyOnWriteArrayList because
        // this thread writes to it while the test reads it.
        new Thread(() -> {
            Tile tile = provider.getTile(x, y, zoom);
            // A missing tile draws nothing, so it is not recorded.
            if (tile != null && tile != TileProvider.NO_TILE) {
                drawn.add(tile);
            }
        }).start();
    }

    /**
     * The lifecycle calls the activity forwards to the view do nothing here.
     */
    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void onLowMemory() {
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    /** A delegate of the map library's interface that answers through the handler. */
    private static Object standIn(Class<?> type, java.lang.reflect.InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** What a call the stand-in ignores answers: an inert delegate, zero, false or null. */
    private static Object nothing(Class<?> type) {
        if (type.isInterface()) {
            // Calls chained on a returned interface also get inert answers and no null; each level
            // makes a new proxy.
            return standIn(type, (proxy, method, args) -> nothing(method.getReturnType()));
        } else if (type == boolean.class) {
            return false;
        } else if (type == float.class) {
            return 0f;
        } else if (type == int.class) {
            return 0;
        } else if (type == double.class) {
            return 0d;
        } else if (type == long.class) {
            return 0L;
        }
        // Any other class, such as String or a model object, answers null.
        return null;
    }
}
