/*
 * Handles each intent on a worker thread, such as the wakeful ones AlarmReceiver sends: it waits
 * for the Google API client that onCreate began connecting, reads the fused provider's last known
 * location and, when both a client ID and a Firebase token exist, posts them with the coordinates
 * to the server through a RoboSpice request. The worker thread then blocks on a CountDownLatch
 * until the request listener reports an outcome, so the wake lock is released only after the
 * reply. Missing location permissions produce a notification leading to MainActivity instead.
 * onDestroy stops the spice manager and disconnects the client.
 */
package com.sylevio.gooder.android.app.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.StartTakerObserverDTO;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.NotificationConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.utils.messages.ToastHelper;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

import java.util.concurrent.CountDownLatch;

/**
 * Отправляет последние известные координаты устройства на сервер
 */
public class GeoNotificationIntentService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**Тип действия, реализуемый данным сервисом*/
    public static final String ACTION_TYPE = "GeoNotificationIntentService";
    public static final String RESULT_BROADCAST_PARAM_ORDERS = "GeoNotificationIntentService.orders";
    public final static String INPUT_BROADCAST_PARAM_MODE = "GeoNotificationIntentService.mode";
    /**
     * One per service instance; started lazily in sendLocation and asked to stop in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(Jackson2SpringAndroidSpiceService.class);
    /**
     * Replaced by a fresh one-count latch on each send; the worker thread awaits it while the
     * listener callbacks count it down.
     */
    private CountDownLatch handleIntentLatch;

    /**
     * Built in onCreate; the connect() there is asynchronous, so onHandleIntent calls
     * blockingConnect before reading a location.
     */
    private GoogleApiClient mGoogleApiClient;

    public GeoNotificationIntentService() {
        // IntentService uses this name for its worker thread.
        super(GeoNotificationIntentService.class.getSimpleName());
    }


    /**
     * Posts an auto-cancelling notification asking for location permissions, whose tap opens
     * MainActivity.
     */
    private void enablePermissionsNotification() {
        // get notification service
        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // creates icon bitmap for notification
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_launcher);

        // sets color for notification
        int color = getResources().getColor(R.color.ColorGreen);

        // notification builder
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.status_icon)
                        .setColor(color)
                        .setContentTitle(getString(R.string.notification_need_geo_permissions_title))
                        .setContentText(getString(R.string.notification_need_geo_permissions_text))
                        .setTicker(getString(R.string.notification_need_geo_permissions_text));

        // where to go if notification is selected
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its
        // extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        // A fixed tag and id make repeated calls replace the one notification instead of stacking
        // new ones.
        notificationManager.notify(NotificationConstants.TAG_SYSTEM, NotificationConstants.ID_NEED_PERMISSIONS, mBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        // The manager is only started once sendLocation has run, so it is checked before stopping.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Both coarse and fine permission must be granted; otherwise the permission notification is
     * posted and null is returned. With both granted, the result is the fused provider's last
     * known location, which can also be null.
     */
    public Location getLocation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Create the LocationRequest object
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(10 * 1000);        // 10 seconds, in milliseconds
            mLocationRequest.setFastestInterval(1000);       // 1 second, in milliseconds
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Needs a connected client; onHandleIntent calls blockingConnect before reaching here.
            return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } else {
            enablePermissionsNotification();
            return null;
        }
    }

    /**
     * Left empty because onHandleIntent waits for the connection synchronously rather than
     * reacting here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // The connection to Google Play services was lost for some reason.
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * В этом методе задается тело сервиса
     * @param intent пришедший интент
     */
    @Override
    protected void onHandleIntent(Intent intent) {
            // onCreate's connect() completes asynchronously: wait for it on this worker thread
            mGoogleApiClient.blockingConnect();
            // Null means a missing permission or no known location; either way nothing is sent and
            // the wake lock is still released below.
            Location location = getLocation();
            if(location != null) {
                sendLocation(location);
            }
            // releases the wake lock that AlarmReceiver took for this intent
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Sends client ID, token, coordinates and the Android platform marker to the
     * start-taker-observer endpoint and blocks until the listener answers. Without both a client
     * ID and a token nothing is sent and the method returns at once.
     */
    private void sendLocation(Location location) {
        // Block on this latch till we get reply from manager or error occurs
        handleIntentLatch = new CountDownLatch(1);
        if (!spiceManager.isStarted()) {
            spiceManager.start(getApplicationContext());
        }
        GooderApplication application = (GooderApplication) getApplication();
        String clientID = application.getSessionManager().getClientID();
        String token = FirebaseInstanceId.getInstance().getToken();
        if(clientID != null || token != null) {
            if(clientID != null && token != null) {
                StartTakerObserverDTO startTakerObserverDTO = new StartTakerObserverDTO();
                startTakerObserverDTO.setClientID(clientID);
                // Passed latitude first, then longitude.
                startTakerObserverDTO.setLocation(new GeoLocation(location.getLatitude(), location.getLongitude()));
                startTakerObserverDTO.setPlatform(TakerObserverPlatform.ANDROID);
                startTakerObserverDTO.setToken(token);

                RoboRequest <StartTakerObserverDTO, Boolean> request = new RoboRequest <StartTakerObserverDTO, Boolean> (getApplicationContext(),
                        URLConstants.buildURL(URLConstants.GOODER, URLConstants.START_TAKER_OBSERVER), startTakerObserverDTO, Boolean.class);
                // ALWAYS_EXPIRED keeps any cached result from being used, so each run reaches the
                // server; the listener gets the localized success and error texts.
                spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new SendGooderLocationRequestListener(getString(R.string.gooder_location_sent), getString(R.string.gooder_location_sent_error)));
                // Only wait when a request was actually sent, otherwise nobody counts the latch down
                try {
                    // Holds the worker thread, and so the wake lock, until a reply; on interrupt
                    // the trace is printed and the method returns without one.
                    handleIntentLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a verbose toast for success or failure; each of its three callbacks counts the latch
     * down so the waiting worker thread is released whatever the outcome.
     */
    private class SendGooderLocationRequestListener implements PendingRequestListener<Boolean> {
        private final String success;
        private final String error;
        public SendGooderLocationRequestListener(String success, String error) {
            this.success = success;
            this.error = error;
        }

        @Override
        public void onRequestNotFound() {
            // Counted down here too, otherwise a request the manager cannot find would leave
            // await() blocked forever.
            handleIntentLatch.countDown();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ToastHelper.showVerboseLongToast(GeoNotificationIntentService.this, error);
            handleIntentLatch.countDown();
        }

        @Override
        public void onRequestSuccess(Boolean result) {
            ToastHelper.showVerboseLongToast(GeoNotificationIntentService.this, success);
            handleIntentLatch.countDown();
        }
    }


    public enum GeoNotificationMode {
        SEARCH_ORDERS,
        SEND_POSITION_UPDATE
    }
}
