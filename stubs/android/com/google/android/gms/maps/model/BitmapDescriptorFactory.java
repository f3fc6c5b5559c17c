// Stand-in for Google Play services' BitmapDescriptorFactory (com.google.android.gms.maps.model): BitmapDescriptor stand-ins from resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    /**
     * Needs no map set up first, unlike Google's factory.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
