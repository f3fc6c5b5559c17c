/*
 * Converts between Android Location objects, LocationDTO values and map LatLng points, and copies
 * a location's coordinates into an Intent or Bundle as double extras keyed "longitude" and
 * "latitude". Every method is static and keeps no state.
 */
package com.sylevio.gooder.android.app.dto;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.briteren.gooder.model.dto.LocationDTO;
import com.google.android.gms.maps.model.LatLng;

public class LocationDTOHelper {

    public static Location createLocationFromDTO(LocationDTO executorGooderPositionDTO) {
        // The provider name is left empty because only the two coordinates are carried over; every
        // other Location field keeps its default.
        Location executorPositionLocation = new Location("");
        executorPositionLocation.setLatitude(executorGooderPositionDTO.getLatitude());
        executorPositionLocation.setLongitude(executorGooderPositionDTO.getLongitude());
        return executorPositionLocation;
    }

    public static LocationDTO createDTOFromLocation(Location location) {
        // Passed longitude first, then latitude; keep this order in step with the LocationDTO
        // constructor.
        return new LocationDTO(location.getLongitude(), location.getLatitude());
    }

    public static LatLng createLatLngByLocation(Location executorPositionLocation) {
        return new LatLng(executorPositionLocation.getLatitude(), executorPositionLocation.getLongitude());
    }

    public static void putExtra(Intent intent, Location currentLocation) {
        intent.putExtra("longitude", currentLocation.getLongitude());
        intent.putExtra("latitude", currentLocation.getLatitude());
    }

    public static void putExtra(Bundle bundle, Location currentLocation) {
        bundle.putDouble("longitude", currentLocation.getLongitude());
        bundle.putDouble("latitude", currentLocation.getLatitude());
    }
}
