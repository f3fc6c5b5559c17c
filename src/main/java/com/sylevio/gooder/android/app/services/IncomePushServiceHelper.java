/*
 * Turns an incoming push, read through the MapAdapter key lookup, into a local broadcast for
 * MainActivity's receiver. processPush reads the event key and picks one private handler. Each
 * handler sends an intent with the receiver's shared action and an ACTION_TYPE extra that names
 * what happened. A location update also parses the two coordinates and attaches a GeoLocation.
 * Because LocalBroadcastManager is used, only receivers registered in this process see these
 * intents.
 */
package com.sylevio.gooder.android.app.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.briteren.gooder.model.PushServiceContants;
import com.briteren.gooder.model.dto.GeoLocation;
import com.sylevio.gooder.android.app.activities.MainActivity;

public class IncomePushServiceHelper {
    public static final String TAG = "IncomePushService";
    
    /**
     * These strings are what receivers see in the ACTION_TYPE extra, not intent actions. Receivers
     * compare against these constants, so changing a value breaks matching.
     */
    public static final String ACTION_EVENT_ACCEPTED = "ACTION_EVENT_ACCEPTED";
    public static final String ACTION_EVENT_CANCELLED = "ACTION_EVENT_CANCELLED";
    public static final String ACTION_EVENT_RESTORE_STATE = "ACTION_RESTORE_STATE";
    public static final String ACTION_EVENT_FINAL = "ACTION_EVENT_FINAL";
    public static final String ACTION_EVENT_LOAD_OPEN_ORDER_SESSIONS = "ACTION_EVENT_LOAD";
    
    public static final String ACTION_EVENT_LOCATION_UPDATE = "ACTION_LOCATION_UPDATE";
    public static final String ACTION_EVENT_LOCATION_UPDATE_PARAM_LOCATION = "ACTION_LOCATION_UPDATE_PARAM_LOCATION";
    public static final String ACTION_EVENT_NEW_MESSAGE = "ACTION_EVENT_NEW_MESSAGE";
    
    /**
     * A null event, or one that matches no constant, sends nothing. The branches compare with the
     * constant on the left, so a null would be safe anyway; the outer check just skips every
     * comparison.
     */
    public static void processPush(Context context, MapAdapter data) {
        String event = data.getString(PushServiceContants.EVENT);
        if (event != null) {
            if (PushServiceContants.EVENT_CREATED.equals(event)) {
                loadOpenOrderSessions(context);
            } else if (PushServiceContants.EVENT_ACCEPTED.equals(event)) {
                changeToOrderExecutionState(context);
            } else if (PushServiceContants.EVENT_CANCEL_BY_GOODER.equals(event)) {
                cancelOrder(context);
            } else if (PushServiceContants.EVENT_CANCEL_BY_TAKER.equals(event)) {
                cancelOrder(context);
            } else if (PushServiceContants.EVENT_FINAL_BY_GOODER.equals(event)) {
                rateOrder(context);
            } else if (PushServiceContants.EVENT_LOCATION_UPDATE.equals(event)) {
                changeGooderLocation(context, data);
            } else if (PushServiceContants.EVENT_MESSAGE.equals(event)) {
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
    
    /**
     * Both coordinates must be present and numeric. Double.parseDouble throws NullPointerException
     * on a missing value and NumberFormatException on text like "abc", and then nothing is
     * broadcast. For example, "52.5" and "13.4" become GeoLocation(52.5, 13.4).
     */
    private static void changeGooderLocation(Context context, MapAdapter data) {
        String latitudeStr = data.getString(PushServiceContants.EVENT_LOCATION_UPDATE_PARAM_LATITUDE);
        String longitudeStr = data.getString(PushServiceContants.EVENT_LOCATION_UPDATE_PARAM_LONGITUDE);
        
        GeoLocation gooderLocation = new GeoLocation(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr));
        
        // This goes through createIntent rather than sendIntentToMainActivity, so the location
        // extra can be added before sending.
        Intent intent = createIntent(ACTION_EVENT_LOCATION_UPDATE);
        intent.putExtra(ACTION_EVENT_LOCATION_UPDATE_PARAM_LOCATION, gooderLocation);
        
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    private static void addNewMessages(Context context) {
        sendIntentToMainActivity(context, ACTION_EVENT_NEW_MESSAGE);
    }
    
    private static void sendIntentToMainActivity(Context context, String actionType) {
        Intent intent = createIntent(actionType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * Every broadcast uses the same intent action, so a receiver registered for
     * MainActivityBroadcastReceiver.ACTION gets all of them and has to branch on ACTION_TYPE.
     */
    @NonNull
    private static Intent createIntent(String actionType) {
        Intent intent = new Intent(MainActivity.MainActivityBroadcastReceiver.ACTION);
        intent.putExtra(MainActivity.MainActivityBroadcastReceiver.ACTION_TYPE, actionType);
        return intent;
    }
    
    /**
     * Lets processPush read push data from any string-keyed source, such as intent extras. It
     * should return null for a key that is absent.
     */
    public interface MapAdapter {
        String getString(String key);
    }
}
