/*
 * Tag strings for log calls. LOG_ENABLED copies LoggingControl's flag, so changing it there
 * changes it here as well.
 */
package com.sylevio.gooder.android.app;

public class LoggingTags {
    public static final String ANALYTICS = "ANALYTICS";
    public static final String GPS = "GPS";
    public static final String NET = "NET";
    public static final String SEND_LOCATION = "SendLocation";
    public static final String GPS_GEOCODE = "GPS_GEOCODING";
    public static final boolean LOG_ENABLED = LoggingControl.LOG_ENABLED;
    public static final String ALARM = "GooderAlarmReceiver";
}
