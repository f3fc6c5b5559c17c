/*
 * Loads typefaces from the app's assets once per asset path and keeps them in a static map for the
 * life of the process.
 */
package com.sylevio.gooder.android.app.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    /**
     * Synchronized so that two threads asking for the same new font cannot both load it. The
     * Hashtable alone does not make the get-then-put step atomic.
     */
    public static synchronized Typeface get(String name, Context context) {
        Typeface typeface = fontCache.get(name);
        if (typeface == null) {
            // The name is used as the asset path and also as the cache key. A later call with the
            // same name returns the stored Typeface, and that call's context is not used.
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fontCache.put(name, typeface);
        }
        return typeface;
    }
}
