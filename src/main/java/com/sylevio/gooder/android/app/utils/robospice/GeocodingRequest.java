/*
 * Turns a device location into a one-line street address as a RoboSpice request. The location and
 * context come from the params object given at construction. loadDataFromNetwork asks the platform
 * Geocoder for a single match and returns the empty NO_ADDRESS string instead of null when nothing
 * usable is found.
 */
package com.sylevio.gooder.android.app.utils.robospice;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.sylevio.gooder.android.app.utils.gps.GeocoderAsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodingRequest extends SpiceRequest<String> {
    public static final String NO_ADDRESS = "";
    private final GeocoderAsyncTask.GeocoderAsyncTaskParams param;

    public GeocodingRequest(GeocoderAsyncTask.GeocoderAsyncTaskParams param) {
        super(String.class);
        this.param = param;
        // Allows one retry after 2500 ms, with a backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy(1, 2500, 1f));
    }

    @Override
    public String loadDataFromNetwork()  throws Exception {
        String address = null;
        Context context = param.getContext();
        Location location = param.getLocation();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            List<Address> places = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (places != null && places.size() > 0) {
                address = places.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // Geocoder I/O failures are rethrown as SpiceException, which keeps the original
            // exception as the cause.
            throw new SpiceException(e.getMessage(), e);
        }

        if (address == null || "Unnamed Rd".equals(address)) {
            // no usable address found
            address = NO_ADDRESS;
        }

        return address;
    }


    /**
     * All instances share this one key, so cached results are not told apart by location.
     */
    public String createCacheKey() {
        return "inversegeocoding";
    }
}
