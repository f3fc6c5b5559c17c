package com.sylevio.gooder.android.app.utils.gps;

/**
 * Modes that decide which source, if any, refreshes the current location.
 */
public enum UpdateCurrentLocationModeEnum {

    BY_GEO, //update by current gps position
    BY_CAMERA, // update by google camera position but NOT change camera position
    FIXED, // not update by gps, geo and google camera position
}
