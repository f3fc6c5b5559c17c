// Stand-in for Google Play services' Marker (com.google.android.gms.maps.model): a position kept on a GoogleMap stand-in until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final List<Marker> markers;

    // markers: the map's list this marker is kept in
    public Marker(LatLng position, List<Marker> markers) {
        this.position = position;
        this.markers = markers;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        markers.remove(this);
    }
}
