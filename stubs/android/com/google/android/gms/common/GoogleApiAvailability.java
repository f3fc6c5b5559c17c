// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): the services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Always false here; the real method is true for user-fixable codes such as missing or
     * outdated services.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "ERROR " + errorCode;
    }
}
