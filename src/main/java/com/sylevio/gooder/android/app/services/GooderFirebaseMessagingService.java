/*
 * Handles incoming Firebase data messages. Every message first goes to
 * IncomePushServiceHelper.processPush, and any message that is not a location update then shows a
 * notification, though order-created events are dropped while the user hides them in find-takers
 * mode. visualizeNotification maps the event to localized title and body strings and copies all
 * message data into a MainActivity intent placed on a back stack. It posts the notification under
 * a fixed tag and id and briefly wakes the screen.
 */
package com.sylevio.gooder.android.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.briteren.gooder.model.PushServiceContants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylevio.gooder.android.app.NotificationConstants;
import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;

import java.util.Map;

/**
 * Принимает push-сообщения и показывает по ним уведомления
 */
public class GooderFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Map<String, String> message = remoteMessage.getData();

        // May be null when the message has no event key; the constant-first equals checks below
        // handle that and no notification results.
        final String event = message.get(PushServiceContants.EVENT);

        // Runs for every event, location updates included, before any decision about showing a
        // notification.
        IncomePushServiceHelper.processPush(getApplication(), new IncomePushServiceHelper.MapAdapter() {
            @Override
            public String getString(String key) {
                return remoteMessage.getData().get(key);
            }
        });

        if (!PushServiceContants.EVENT_LOCATION_UPDATE.equals(event)) {

            if(PushServiceContants.EVENT_CREATED.equals(event)) {
                SharedPreferences prefs = getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
                // Defaults to false, so created events are shown until this preference is turned
                // on.
                boolean hide = prefs.getBoolean(PreferencesConstants.PRIVATE_PREF_FIND_TAKERS_MODE_HIDE_NOTIFICATIONS, false);
                if(hide) return;
            }

            visualizeNotification(this, remoteMessage.getData());
        }
    }

    /**
     * Create and show a simple notification containing the received push message.
     *
     * @param context
     * @param data push message data received.
     */
    private void visualizeNotification(Context context, Map<String, String> data) {
        String event = data.get(PushServiceContants.EVENT);
        String message = data.get(PushServiceContants.MESSAGE);
        LocalizedNotification localizedNotification = localizeNotification(event, message);
        if (localizedNotification == null) {
            return; // a push without a known event shows nothing
        }
        String title = localizedNotification.getTitle();
        String body = localizedNotification.getBody();
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_launcher);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.status_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setTicker(body);

        Intent notification_intent = new Intent(context, MainActivity.class);
        // Every data pair becomes a string extra so MainActivity gets the whole push; the three
        // puts below replace any data keys with the same names.
        for(Map.Entry<String, String> entry : data.entrySet()) {
            notification_intent.putExtra(entry.getKey(), entry.getValue());
        }
        notification_intent.putExtra(GooderNotifiedPushService.TITLE, title);
        notification_intent.putExtra(GooderNotifiedPushService.BODY, body);
        notification_intent.putExtra(PushServiceContants.EVENT, event);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds MainActivity's declared parent activities, so Back from the opened screen goes
        // through them.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notification_intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each push update the extras of one shared
        // pending intent, matching the single notification slot.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // The fixed tag and id make each push replace the previous notification.
        notificationManager.notify(NotificationConstants.TAG_GENERAL, NotificationConstants.ID_PUSH, notification);
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Turns the screen on with the notification; the 15000 ms timeout releases the lock by
        // itself after 15 seconds.
        PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
        wl.acquire(15000);
    }

    /**
     * Returns null for any event outside the six handled ones, null included. Every handled event
     * shares one title string and has its own body string.
     */
    @Nullable
    private LocalizedNotification localizeNotification(String event, String message) {
        int title_id = R.string.notification_event_title;
        int body_id;

        if (PushServiceContants.EVENT_CREATED.equals(event)) {
            body_id = R.string.notification_event_created_body;
        } else if(PushServiceContants.EVENT_ACCEPTED.equals(event)) {
            body_id = R.string.notification_event_accepted_body;
        }
        else if(PushServiceContants.EVENT_CANCEL_BY_TAKER.equals(event)) {
            body_id = R.string.notification_event_cancel_by_taker_body;
        }
        else if(PushServiceContants.EVENT_CANCEL_BY_GOODER.equals(event)) {
            body_id = R.string.notification_event_cancel_by_gooder_body;
        }
        else if(PushServiceContants.EVENT_FINAL_BY_GOODER.equals(event)) {
            body_id = R.string.notification_event_final_by_gooder_body;
        }
        else if(PushServiceContants.EVENT_MESSAGE.equals(event)) {
            body_id = R.string.notification_event_message_body;
        }
        else {
            return null;
        }

        Resources res = getApplicationContext().getResources();
        String title = res.getString(title_id);
        String body = res.getString(body_id);

        return new LocalizedNotification(title, body);
    }

    /**
     * Immutable pair of the resolved title and body.
     */
    private static class LocalizedNotification {
        private final String title;
        private final String body;

        public LocalizedNotification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
