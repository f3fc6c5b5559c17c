package com.sylevio.gooder.android.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.briteren.gooder.server.GooderServer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.services.GooderFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as a phone would: the server replacement on loopback, the
 * baseServerPath setting pointing at it, RoboSpice's service bound, pushes handed to the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GooderTestBase {
    protected static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected GooderServer server;
    protected Application app;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void startServerAndHost() throws Exception {
        // ACRA's handler ends the JVM on any uncaught exception: keep the test JVM alive instead.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        server = GooderServer.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PreferencesConstants.BASE_SERVER_PATH, server.getBasePath()).commit();
        BasePathSingleton.updateBaseServerPath(app);
        Jackson2SpringAndroidSpiceService spiceService =
                Robolectric.buildService(Jackson2SpringAndroidSpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Jackson2SpringAndroidSpiceService.class),
                spiceService.onBind(new Intent(app, Jackson2SpringAndroidSpiceService.class)));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void stopServer() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** The welcome pages seen and the required profile filled, as after a first start. */
    protected void givenProfile(String name, String phone) {
        app.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferencesConstants.PRIVATE_PREF_WELCOME_VIEWED, true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PreferencesConstants.NAME, name)
                .putString(PreferencesConstants.DIAL_NUMBER, phone).commit();
    }

    /** Launches MainActivity with the location permission granted and waits for its client id. */
    protected ActivityController<MainActivity> launchMain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> clientId() != null);
        return controller;
    }

    protected String clientId() {
        return ((GooderApplication) app).getSessionManager().getClientID();
    }

    protected String token() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /** Gives the device a GPS position, the platform's way. */
    protected void givePosition(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Hands this device's pushes from the server's outbox to the app, as the phone's push service does. */
    protected int deliverPushes() {
        int count = 0;
        for (Map<String, String> push : server.takePushes(token())) {
            Robolectric.buildService(GooderFirebaseMessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage(push));
            count++;
        }
        idle();
        return count;
    }

    /** Another phone's request, straight to the server. */
    protected <T> T call(String path, Object body, Class<T> answer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBasePath() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            if (body != null) JSON.writeValue(out, body);
        }
        assertTrue("HTTP " + connection.getResponseCode(), connection.getResponseCode() == 200);
        try (InputStream in = connection.getInputStream()) {
            byte[] bytes = in.readAllBytes();
            return answer == Void.class || bytes.length == 0 ? null : JSON.readValue(bytes, answer);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, within a bounded wait, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met within 15 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
