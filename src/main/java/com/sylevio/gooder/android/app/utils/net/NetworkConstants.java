/*
 * HTTP settings used by GetAsync: millisecond timeouts, the User-Agent header, and the
 * query-string charset.
 */
package com.sylevio.gooder.android.app.utils.net;

public class NetworkConstants {

    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 10000;

    public static final String USER_AGENT = "Mozilla/5.0";

    public static final String CHARSET = "UTF-8";
}
