/*
 * Compile-time switches for logging output; all four flags are false.
 */
package com.sylevio.gooder.android.app;

public class LoggingControl {
    public static final boolean LOG_ENABLED = false;
    public static final boolean SHOW_VERBOSE_MESSAGES = false;
    public static final boolean SHOW_DEBUG_MESSAGES = false;
    public static final boolean SHOW_OTHER_MESSAGES = false;
}
