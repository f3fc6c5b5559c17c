/*
 * Holds the REST base server path in one static field shared by the whole process.
 * updateBaseServerPath reloads it from default preferences, and the getters read it without
 * locking.
 */
package com.sylevio.gooder.android.app;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class BasePathSingleton {
    private static final String HARD_CODED_ADDRESS = "https://server.backend.example/rest/";
    /**
     * Volatile, so the unsynchronized getter sees the latest update. Starting at the built-in
     * address means reads before any update still get a usable path.
     */
    private static volatile String baseServerPath = HARD_CODED_ADDRESS;

    private BasePathSingleton(Context context){
    }

    public synchronized static void updateBaseServerPath(Context context){
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString(PreferencesConstants.BASE_SERVER_PATH, null);
        // A null (absent key) or empty stored value falls back to the built-in address.
        baseServerPath = TextUtils.isEmpty(path) ? HARD_CODED_ADDRESS : path;
    }

    @Deprecated
    public synchronized static String getBaseServerPath(Context context){
        return baseServerPath;
    }

    public static String getBaseServerPath(){
        return baseServerPath;
    }
}
