/*
 * Performs a blocking HTTP GET with URL-encoded query values and turns the JSON reply into objects
 * through NetworkUtils. Android forbids network calls on the main thread, so callers run it from a
 * worker, as GetAsyncTask does.
 */
package com.sylevio.gooder.android.app.utils.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetAsync {

    public static <Result> Result sendRequest(boolean isList, Class<?> resultClass, String urlStr, String... params) throws IOException {
        StringBuilder sbParams = new StringBuilder();
        // params are passed as key, value, key, value, ...
        for (int i = 0; i < params.length; i += 2) {
            if (i > 0 ) {
                sbParams.append("&");
            }
            sbParams.append(params[i]).append("=")
                    .append(URLEncoder.encode(params[i + 1], NetworkConstants.CHARSET));
        }
        String str = sbParams.toString();

        // With no params, the URL still ends in "?" followed by an empty query.
        URL myurl = new URL(urlStr + "?" + str);
        HttpURLConnection con = (HttpURLConnection) myurl.openConnection();
        con.setReadTimeout(NetworkConstants.READ_TIMEOUT);
        con.setConnectTimeout(NetworkConstants.CONNECTION_TIMEOUT);
        con.setRequestMethod("GET");

        con.setRequestProperty("User-Agent", NetworkConstants.USER_AGENT);
        con.setDoInput(true);

        con.connect();

        // The connection is released in finally even when processResult throws on a non-200
        // status.
        try {
            return NetworkUtils.processResult(isList, resultClass, con);
        } finally {
            con.disconnect();
        }
    }
}
