/*
 * Checks location permissions and, when they are missing, posts a system notification that opens
 * MainActivity. It also owns a GoogleApiClient bound to the location services API, whose
 * connection the caller drives. The constructor builds the client with this object as both
 * connection and failure listener, connect and disconnect start and stop it, and isConnected
 * reports its state. The listener callbacks are empty and getLocation returns null in every case,
 * so the connection state has no effect on any result.
 */
package com.sylevio.gooder.android.app.utils.gps;

import android.Manifest;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sylevio.gooder.android.app.NotificationConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;

@Deprecated
public class GPSFusedLastKnownLocationAdapter implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Used for the permission checks, resources and notification service in getLocation and the
     * notification method; tryInit checks permissions against its own argument instead.
     */
    private Context context;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * Set only by tryInit once both permissions are granted, and never reset to false.
     */
    private boolean inited = false;

    public GPSFusedLastKnownLocationAdapter(Context context){
        this.context = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns true only when both coarse and fine location permissions are granted. If either is
     * missing, it posts the permission notification and returns false, leaving inited unchanged.
     */
    public boolean tryInit(Context context){
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            inited = true;
        } else {
            enablePermissionsNotification();
            granted = false;
        }

        return granted;
    }

    public void connect(){
        //connect to client
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public Location getLocation(){
        // only notifies about missing permissions, no location is provided
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            enablePermissionsNotification();
        }

        return null;
    }

    public void disconnect(){
        mGoogleApiClient.disconnect();
    }

    /**
     * The notification uses a fixed tag and id, so repeated calls replace the one notification
     * instead of stacking new ones. Tapping it opens MainActivity, and auto-cancel then dismisses
     * it.
     */
    private void enablePermissionsNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap bmLarge = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_launcher);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLargeIcon(bmLarge)
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle("Необходимые разрешения не обнаружены")
                .setContentText("Убедитесь, что разрешения для доступа к геоданным не были выключены");
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same
        // intent and updates its extras instead of creating another one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(NotificationConstants.TAG_SYSTEM, NotificationConstants.ID_NEED_PERMISSIONS, mBuilder.build());
    }

    public boolean isConnected(){
        return mGoogleApiClient.isConnected();
    }
}
