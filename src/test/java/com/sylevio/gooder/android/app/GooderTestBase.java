/*
 * Shared setup for the app's Robolectric tests. Before each test it starts the loopback server,
 * writes the server's base path into the default preferences and binds a real RoboSpice service
 * instance; after each test it stops the server. Helpers act as the device and its user: they set
 * preferences, grant permissions, feed GPS fixes and geocoder answers, hand server pushes to the
 * messaging service, click views by their android:onClick handler name and run the main looper.
 * call and post play another phone by posting JSON straight to the server, and the AddressGeocoder
 * shadow, registered through @Config, is what lets giveAddress reach the app.
 */
package com.sylevio.gooder.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briteren.gooder.server.GooderServer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.services.GooderFirebaseMessagingService;
import com.sylevio.gooder.android.app.utils.chat.models.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as a phone would: the server replacement on loopback, the
 * baseServerPath setting pointing at it, RoboSpice's service bound, pushes handed to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooderTestBase.AddressGeocoder.class)
public abstract class GooderTestBase {
    /**
     * Lenient mapper: fields in a server answer that the DTO lacks are ignored instead of failing
     * the read.
     */
    protected static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * A fresh server for each test, started in startServerAndHost and stopped in stopServer.
     */
    protected GooderServer server;
    protected Application app;
    /**
     * The JVM's handler from before this test, put back after it.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void startServerAndHost() throws Exception {
        // ACRA's handler ends the JVM on any uncaught exception: keep the test JVM alive instead.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        // Cleared before each test because the field is static, and an address from an earlier
        // test would otherwise still answer.
        AddressGeocoder.addressLine = null;
        server = GooderServer.start();
        app = RuntimeEnvironment.getApplication();
        // commit writes at once, so updateBaseServerPath on the next line picks up this path.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PreferencesConstants.BASE_SERVER_PATH, server.getBasePath()).commit();
        BasePathSingleton.updateBaseServerPath(app);
        // A service instance built and created by Robolectric; its binder is what the app receives
        // when it binds the RoboSpice service.
        Jackson2SpringAndroidSpiceService spiceService =
                Robolectric.buildService(Jackson2SpringAndroidSpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Jackson2SpringAndroidSpiceService.class),
                spiceService.onBind(new Intent(app, Jackson2SpringAndroidSpiceService.class)));
        // The app's unbind then does not run its disconnect callback.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void stopServer() {
        server.stop();
        // Restored after the server stops, so errors during shutdown are still only printed.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** The welcome pages seen and the required profile filled, as after a first start. */
    protected void givenProfile(String name, String phone) {
        // Two files are written: the welcome flag in the private preferences, and name and phone
        // in the default ones.
        app.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferencesConstants.PRIVATE_PREF_WELCOME_VIEWED, true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PreferencesConstants.NAME, name)
                .putString(PreferencesConstants.DIAL_NUMBER, phone).commit();
    }

    /** Launches MainActivity with the location permission granted and waits for its client id. */
    protected ActivityController<MainActivity> launchMain() {
        // Granted before setup, so the app finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Blocks, up to 15 s, until the server has handed out a client id.
        waitUntil(() -> clientId() != null);
        return controller;
    }

    protected String clientId() {
        return ((GooderApplication) app).getSessionManager().getClientID();
    }

    protected String token() {
        // The push token the device registers with; deliverPushes reads the server's pushes under
        // it.
        return FirebaseInstanceId.getInstance().getToken();
    }

    /** Gives the device a GPS position, the platform's way. */
    protected void givePosition(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed realtime are set, as a complete platform fix has
        // both.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // the next position comes a second later, else the platform drops it as too close in time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The geocoder's answer for any position from now on. */
    protected void giveAddress(String addressLine) {
        AddressGeocoder.addressLine = addressLine;
    }

    /** Hands this device's pushes from the server's outbox to the app, as the phone's push service does. */
    protected int deliverPushes() {
        // Each push gets a newly created service, and the method returns how many pushes were
        // handed over.
        int count = 0;
        for (Map<String, String> push : server.takePushes(token())) {
            Robolectric.buildService(GooderFirebaseMessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage(push));
            count++;
        }
        // Runs the work the service posted to the main looper before returning.
        idle();
        return count;
    }

    /** Another phone's request, straight to the server. */
    protected <T> T call(String path, Object body, Class<T> answer) throws Exception {
        return post(server, path, body, answer);
    }

    public static <T> T post(GooderServer server, String path, Object body, Class<T> answer) throws Exception {
        // The path is appended to the base path as given, for example
        // "session/createOrderSession".
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBasePath() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Closing the stream ends the request body; with a null body the request is sent with an
        // empty body.
        try (OutputStream out = connection.getOutputStream()) {
            if (body != null) JSON.writeValue(out, body);
        }
        // Any status but 200 fails the test, with the code in the message.
        assertTrue("HTTP " + connection.getResponseCode(), connection.getResponseCode() == 200);
        try (InputStream in = connection.getInputStream()) {
            byte[] bytes = in.readAllBytes();
            // Void answers and empty bodies give null; otherwise the JSON is read into the answer
            // type.
            return answer == Void.class || bytes.length == 0 ? null : JSON.readValue(bytes, answer);
        }
    }

    /** The map stand-in's GoogleMap of the main screen. */
    protected static GoogleMap map(MainActivity activity) {
        // A one-slot array lets the lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragmentLayout))
                .getMapAsync(ready -> map[0] = ready);
        // The looper is run so that a callback posted to it has fired; map[0] stays null if it has
        // not.
        idle();
        return map[0];
    }

    protected static void assertBubble(ListView bubbles, int position, String message, ChatMessage.Type type) {
        // The adapter's items are chat model objects, cast here to read the message text and its
        // direction.
        ChatMessage bubble = (ChatMessage) bubbles.getAdapter().getItem(position);
        assertEquals(message, bubble.getMessage());
        assertEquals(type, bubble.getType());
    }

    /** Clicks the view that its layout binds to the android:onClick handler of that name. */
    protected static void clickHandler(Activity activity, String handler) {
        // The search covers the whole window from the decor view, so toolbar, drawer and fragment
        // views are all found.
        View view = findByHandler(activity.getWindow().getDecorView(), handler);
        assertNotNull("no view bound to " + handler, view);
        // performClick answers false when no listener ran.
        assertTrue(view.performClick());
        idle();
    }

    private static View findByHandler(View view, String handler) {
        // Only listeners created from a layout's android:onClick are of the platform's
        // DeclaredOnClickListener class; its mMethodName field holds the handler name and is read
        // by reflection.
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && handler.equals(ReflectionHelpers.getField(listener, "mMethodName"))) {
            return view;
        }
        // Depth first, children in order, so if two views share a handler name the first one found
        // wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByHandler(((ViewGroup) view).getChildAt(i), handler);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void idle() {
        // Runs every task that is due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, within a bounded wait, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time; the looper clock does not advance here, only real time
        // passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the looper before each check, so main-thread work posted by background threads
            // gets done.
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met within 15 s", System.currentTimeMillis() < end);
            try {
                // A short real sleep gives the server, RoboSpice and other worker threads time to
                // progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's geocoder: answers the address that giveAddress set (Robolectric's answers nothing). */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * volatile because it is set on the test thread and read on whatever thread the app calls
         * the geocoder from.
         */
        static volatile String addressLine;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // With no address set the answer is an empty list, as when the geocoder finds nothing.
            if (addressLine == null) return Collections.emptyList();
            // One address at the asked position with the set line; maxResults is not used.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, addressLine);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }
}
