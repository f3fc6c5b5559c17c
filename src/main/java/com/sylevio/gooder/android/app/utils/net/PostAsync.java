/*
 * Sends one JSON POST request and hands the open connection to processResult in this package to
 * turn the response into a result.
 */
package com.sylevio.gooder.android.app.utils.net;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostAsync {

    /**
     * Result is an unchecked type parameter that is not compared with resultClass here. A mismatch
     * only shows up as a ClassCastException where the caller assigns the value.
     */
    public static <Result> Result sendRequest(boolean isList, Class<?> resultClass, String urlStr, Object param) throws IOException {
        URL myurl = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection) myurl.openConnection();
        con.setReadTimeout(NetworkConstants.READ_TIMEOUT);
        con.setConnectTimeout(NetworkConstants.CONNECTION_TIMEOUT);
        con.setRequestMethod("POST");

        con.setRequestProperty("User-Agent", NetworkConstants.USER_AGENT);
        con.setRequestProperty("Content-Type", "application/json; charset=" + NetworkConstants.CHARSET);
        con.setDoInput(true);
        // Output is enabled only when there is a body to write. A null param sends a POST with no
        // content.
        con.setDoOutput(param != null);

        // The connection is opened explicitly, so the same ordering holds whether or not a body
        // follows.
        con.connect();
        if (param != null) {
            // writeValue closes the stream
            new ObjectMapper().writeValue(con.getOutputStream(), param);
        }

        // isList and resultClass are passed along unchanged.
        return NetworkUtils.processResult(isList, resultClass, con);
    }
}
