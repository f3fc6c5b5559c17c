package com.sylevio.gooder.android.app;

import android.content.Context;

public class BasePathSingleton {
    private static final String HARD_CODED_ADDRESS = "https://server.backend.example/rest/";

    private BasePathSingleton(Context context){
    }

    public synchronized static void updateBaseServerPath(Context context){

    }

    @Deprecated
    public synchronized static String getBaseServerPath(Context context){
        return HARD_CODED_ADDRESS;
    }

    public static String getBaseServerPath(){
        return HARD_CODED_ADDRESS;
    }
}
