/*
 * Reverse-geocodes one Location on a background thread into the first line of its first address,
 * using the device's default locale. The caller passes a single GeocoderAsyncTaskParams holding
 * the context and the location, and only params[0] is read.
 */
package com.sylevio.gooder.android.app.utils.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocoderAsyncTask extends AsyncTask<GeocoderAsyncTask.GeocoderAsyncTaskParams, Void, String> {

    @Override
    protected String doInBackground(GeocoderAsyncTaskParams... params) {
        Context context = params[0].getContext();
        Location location = params[0].getLocation();

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for at most one match. An IOException leaves addresses null, so the task
            // returns null, the same result as when no address is found.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // get just a single address
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
        }
        String adressString = null;
        if (addresses != null && addresses.size() > 0){
            adressString = addresses.get(0).getAddressLine(0);
        }

        return adressString;
    }

    /**
     * Bundles the context and location into one immutable value, because AsyncTask accepts a
     * single varargs parameter type.
     */
    public static class GeocoderAsyncTaskParams {
        private final Context context;
        private final Location location;

        public GeocoderAsyncTaskParams(Context context, Location location) {
            this.context = context;
            this.location = location;
        }

        public Context getContext() {
            return context;
        }

        public Location getLocation() {
            return location;
        }
    }
}
