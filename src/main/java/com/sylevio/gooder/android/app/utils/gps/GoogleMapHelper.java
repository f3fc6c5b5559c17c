/*
 * Helpers for a Google Maps fragment: attaching a camera-change listener, turning off the default
 * marker-click behaviour, and building marker options with red or green icons, plus a shared
 * radius. The listener helpers work through getMapAsync, so the listener is attached only once the
 * map is ready, not by the time the helper returns.
 */
package com.sylevio.gooder.android.app.utils.gps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sylevio.gooder.android.app.R;

public class GoogleMapHelper {

    /**
     * The one value behind both radius limits below, so changing it moves both.
     */
    public static final double RADIUS = 8000;

    //MAX radius to show create order notification
    public static final Double MAX_CREATE_ORDER_NOTIFICATION_RADIUS = RADIUS;
    //MAX radius to load google map points
    public static final Double MAX_LOAD_TAKERS_RADIUS = RADIUS;

    public static void addCameraMoveListener(SupportMapFragment mapFragment, final GoogleMap.OnCameraChangeListener listener){
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnCameraChangeListener(listener);
            }
        });
    }

    public static void addMarkerClickStub(SupportMapFragment mapFragment){
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning true marks the click as handled, so the map neither centres on
                        // the marker nor opens its info window.
                        return true;
                    }
                });
            }
        });
    }

    public static MarkerOptions buildRedMarker() {
        MarkerOptions marker = new MarkerOptions();

        marker.icon(GoogleMapHelperResources.redMarkerIcon);

        return marker;
    }

    public static MarkerOptions buildGreenMarker() {
        MarkerOptions marker = new MarkerOptions();

        marker.icon(GoogleMapHelperResources.greenMarkerIcon);

        return marker;
    }

    /**
     * Holder class: both icon descriptors are created together when the class first loads, which
     * happens on the first buildRedMarker or buildGreenMarker call. After that, every built marker
     * option reuses the same two descriptors.
     */
    private static class GoogleMapHelperResources {
        private static BitmapDescriptor redMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_point);
        private static BitmapDescriptor greenMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.green_point);
    }
}
