// Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model): names a marker image by its resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
