/*
 * Keeps the client ID and order session ID in memory, loading both from the private preferences
 * when constructed and writing each back whenever it is set. Getters and setters synchronize on
 * the instance, so a value set through this object is seen by later reads from other threads; a
 * value never stored reads as null.
 */
package com.sylevio.gooder.android.app.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylevio.gooder.android.app.PreferencesConstants;

public class SessionManager {

    public String clientID;
    private String orderSessionId;

    public SessionManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
        clientID = prefs.getString(PreferencesConstants.PRIVATE_PREF_PRIVATE_CLIENT_ID, null);
        orderSessionId = prefs.getString(PreferencesConstants.PRIVATE_PREF_PRIVATE_ORDER_SESSION_ID, null);
    }

    public synchronized String getClientID() {
        return clientID;
    }

    /**
     * The field is updated before the background preference write, so getClientID returns the new
     * value at once. Storing null removes the key, and a later constructor reads it back as null.
     */
    public synchronized void setClientID(Context context, String clientID) {
       this.clientID = clientID;
        SharedPreferences prefs = context.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferencesConstants.PRIVATE_PREF_PRIVATE_CLIENT_ID, clientID);
        editor.apply();
    }

    public synchronized String getOrderSessionId() {
        return orderSessionId;
    }

    /**
     * Same order as setClientID: memory first, then an asynchronous write to preferences.
     */
    public synchronized void setOrderSessionId(Context context, String orderSessionId) {
        this.orderSessionId = orderSessionId;
        SharedPreferences prefs = context.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferencesConstants.PRIVATE_PREF_PRIVATE_ORDER_SESSION_ID, orderSessionId);
        editor.apply();
    }
}
