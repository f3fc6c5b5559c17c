package com.sylevio.gooder.android.app.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.briteren.gooder.model.dto.GeoLocation;

public class IncomePushServiceHelper {
    public static final String TAG = "IncomePushService";
    
    public static final String ACTION_EVENT_ACCEPTED = "ACTION_EVENT_ACCEPTED";
    public static final String ACTION_EVENT_CANCELLED = "ACTION_EVENT_CANCELLED";
    public static final String ACTION_EVENT_RESTORE_STATE = "ACTION_RESTORE_STATE";
    public static final String ACTION_EVENT_FINAL = "ACTION_EVENT_FINAL";
    public static final String ACTION_EVENT_LOAD_OPEN_ORDER_SESSIONS = "ACTION_EVENT_LOAD";
    
    public static final String ACTION_EVENT_LOCATION_UPDATE = "ACTION_LOCATION_UPDATE";
    public static final String ACTION_EVENT_LOCATION_UPDATE_PARAM_LOCATION = "ACTION_LOCATION_UPDATE_PARAM_LOCATION";
    public static final String ACTION_EVENT_NEW_MESSAGE = "ACTION_EVENT_NEW_MESSAGE";
    
    public static void processPush(Context context, MapAdapter data) {
        String event = data.getString("event");
        if (event != null) {
            if ("Created".equals(event)) {
                loadOpenOrderSessions(context);
            } else if ("Accepted".equals(event)) {
                changeToOrderExecutionState(context);
            } else if ("GCancel".equals(event)) {
                cancelOrder(context);
            } else if ("TCancel".equals(event)) {
                cancelOrder(context);
            } else if ("GFinal".equals(event)) {
                rateOrder(context);
            } else if ("GLocation".equals(event)) {
                changeGooderLocation(context, data);
            } else if ("Message".equals(event)) {
                addNewMessages(context);
            }
        }
    }
    
    private static void loadOpenOrderSessions(Context context) {
        sendIntentToMainActivity(context, ACTION_EVENT_LOAD_OPEN_ORDER_SESSIONS);
    }
    
    private static void changeToOrderExecutionState(Context context) {
        sendIntentToMainActivity(context, ACTION_EVENT_ACCEPTED);
    }
    
    private static void cancelOrder(Context context) {
        sendIntentToMainActivity(context, ACTION_EVENT_CANCELLED);
    }
    
    private static void rateOrder(Context context) {
        sendIntentToMainActivity(context, ACTION_EVENT_FINAL);
    }
    
    private static void changeGooderLocation(Context context, MapAdapter data) {
        String latitudeStr = data.getString("latitude");
        String longitudeStr = data.getString("longitude");
        
        GeoLocation gooderLocation = new GeoLocation(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr));
        
        Intent intent = createIntent(ACTION_EVENT_LOCATION_UPDATE);
        intent.putExtra(ACTION_EVENT_LOCATION_UPDATE_PARAM_LOCATION, gooderLocation);
        
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    private static void addNewMessages(Context context) {
        sendIntentToMainActivity(context, ACTION_EVENT_NEW_MESSAGE);
    }
    
    private static void sendIntentToMainActivity(Context context, String actionEventAccepted) {
        Intent intent = createIntent(actionEventAccepted);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    @NonNull
    private static Intent createIntent(String actionEventAccepted) {
        Intent intent = new Intent("MainActivityBroadcastAction");
        intent.putExtra("ActionType", actionEventAccepted);
        return intent;
    }
    
    public interface MapAdapter {
        String getString(String key);
    }
}
