package com.sylevio.gooder.android.app.net;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    public String clientID;
    private String orderSessionId;

    public SessionManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gooder_prefs", Context.MODE_PRIVATE);
        clientID = prefs.getString("clientID", null);
        orderSessionId = prefs.getString("orderSessionId", null);
    }

    public synchronized String getClientID() {
        return clientID;
    }

    public synchronized void setClientID(Context context, String clientID) {
       this.clientID = clientID;
        SharedPreferences prefs = context.getSharedPreferences("gooder_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("clientID", clientID);
        editor.apply();
    }

    public synchronized String getOrderSessionId() {
        return orderSessionId;
    }

    public synchronized void setOrderSessionId(Context context, String orderSessionId) {
        this.orderSessionId = orderSessionId;
        SharedPreferences prefs = context.getSharedPreferences("gooder_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("orderSessionId", orderSessionId);
        editor.apply();
    }
}
