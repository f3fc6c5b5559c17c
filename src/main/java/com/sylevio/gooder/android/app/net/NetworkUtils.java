/*
 * Provides three independent connectivity checks. One asks whether the device reports an active,
 * connected network, one whether a single ping to the server host exits with 0, and one whether
 * that host name resolves to an address. The server host is parsed from the base server path on
 * each call.
 */
package com.sylevio.gooder.android.app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sylevio.gooder.android.app.BasePathSingleton;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkUtils {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Пингует хост сервера один раз; 0 - сервер доступен
     */
    public static int isInternetActiveWithPing() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", getServerHost()});
            return process.waitFor();
        } catch (Exception e) {
            // Any failure to parse the URL, start ping or wait for it gives -1. This keeps such
            // failures apart from ping's own non-zero exit codes.
            return -1;
        } finally {
            if (process != null) {
                // The ping process is destroyed on every path, including after a normal exit.
                process.destroy();
            }
        }
    }

    public static boolean isInternetActiveWithInetAddress() {
        try {
            // Success shows only that the name resolved, not that the server answers. An unknown
            // host throws, which gives false.
            InetAddress inetAddress = InetAddress.getByName(getServerHost());
            return !inetAddress.getHostAddress().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private static String getServerHost() throws MalformedURLException {
        // Throws MalformedURLException if the base path is not a URL. Both callers catch it and
        // report that the server is unreachable.
        return new URL(BasePathSingleton.getBaseServerPath()).getHost();
    }
}
