/*
 * Map fragment that hands its GoogleMap to a registered OnMapCreatedListener once the map is
 * ready.
 */
package me.welretor.ui.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/***
 * Anytime your using a Google map, extend this instead of plain support map
 */

public class DDSupportMapFragment extends SupportMapFragment implements OnMapReadyCallback {


    private OnMapCreatedListener mapCreatedListner;

    public OnMapCreatedListener getMapCreatedListner() {
        return mapCreatedListner;
    }

    public void setMapCreatedListner(OnMapCreatedListener mapCreatedListner) {
        this.mapCreatedListner = mapCreatedListner;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // With no listener set, the ready map is ignored.
        if (getMapCreatedListner() != null) {
            getMapCreatedListner().onMapCreated(googleMap);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map is requested only if a listener is already set here, so setMapCreatedListner
        // must be called before onActivityCreated or onMapCreated never fires.
        if (getMapCreatedListner() != null) {
            getMapAsync(this);
        }

    }

    interface OnMapCreatedListener {
        void onMapCreated(GoogleMap googleMap);
    }
}
