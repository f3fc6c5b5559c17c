/*
 * Constants for the map and order screens: intent extra keys, the default zoom, geocoder precision
 * and a coordinate radius.
 */
package com.sylevio.gooder.android.app;

public class GooderMapConstants {
    public static final String CUSTOM_GOODER_PROVIDER = "CUSTOM_GOODER_PROVIDER";

    /**
     * Takes the larger absolute value of the two literals: max(0.002545, 0.002717) gives about
     * 0.002717.
     */
    public static final double RADIUS = 1d * Math.max(
            Math.abs(0.002544999999997799),
            Math.abs(-0.0027170000000040773)
    );

    public static final String CREATE_ORDER_ACTIVITY_PARAMS_GOODERS_NUM = "goodersNum";
    public static final String CREATE_ORDER_ACTIVITY_PARAMS_LOCATION_LATITUDE = "latitude";
    public static final String CREATE_ORDER_ACTIVITY_PARAMS_LOCATION_LONGITUDE = "longitude";
    /**
     * Qualified with the class name, which Java requires to read a static field declared further
     * down. As a compile-time constant it resolves to "address".
     */
    public static final String CREATE_ORDER_ACTIVITY_PARAMS_ADDRESS = GooderMapConstants.ADDRESS_STRING_ATTR;
    public static final String VIEW_DESCRIPTION_ACTIVITY_PARAMS_DESCRIPTION = "description";
    public static final String CURRENT_POSITION_TITILE = "Current";

    //constants
    public static final float DEFAULT_ZOOM = 17.0f;
    public static final float GEO_CODER_PRECISION_IN_METERS = 5.0f;
    public static final String ADDRESS_STRING_ATTR = "address";
}
