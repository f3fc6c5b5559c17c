/*
 * Checks the main screen and what it restores or schedules, with the other parties fed to the
 * server directly through call: observers near the device, and orders created, accepted or ended
 * under fixed client ids. Restore tests write a client id and an order session id into the
 * SessionManager and relaunch MainActivity. They reuse one controller field, so each relaunch
 * destroys the previous activity first. The find-now tests read the server's observer list, the
 * shadow alarm manager and the boot receiver's enabled state to see what the switch changed, and
 * the last test drives the boot receiver, alarm receiver and location service by hand with no
 * activity.
 */
package com.sylevio.gooder.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.gooder.model.dto.AcceptOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CancelOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CancelOrderSessionByOrderDTO;
import com.briteren.gooder.model.dto.CreateOrderSessionDTO;
import com.briteren.gooder.model.dto.FinalizeOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.StartTakerObserverDTO;
import com.briteren.gooder.model.dto.StringDTO;
import com.briteren.gooder.model.persistence.TakerObserver;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.MainActivityFragment;
import com.sylevio.gooder.android.app.activities.executors.e3.OrderExecutionExecutorFragment;
import com.sylevio.gooder.android.app.activities.orders.o2.OrderExecutorSearchFragment;
import com.sylevio.gooder.android.app.activities.orders.o3.OrderExecutionFragment;
import com.sylevio.gooder.android.app.activities.orders.o4.OrderRateExecutorFragment;
import com.sylevio.gooder.android.app.alarm.AlarmReceiver;
import com.sylevio.gooder.android.app.net.SessionManager;
import com.sylevio.gooder.android.app.receivers.GooderBootReceiver;
import com.sylevio.gooder.android.app.services.GeoNotificationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.function.Function;

/** The main screen, registration and state restore, and the "find now" switch with its alarm and boot receiver. */
public class MainScreenTest extends GooderTestBase {
    /**
     * Fixed client ids for the two sides of the restore tests; relaunchAs switches the device
     * between them.
     */
    private static final String TAKER = "taker-1";
    private static final String GOODER = "gooder-1";

    /**
     * Kept across relaunches within one test; null until the first launch.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void mainScreenAsksForLocationThenShowsPositionAddressGoodersAndDrawer() throws Exception {
        givenProfile("Анна", "+79990000001");
        // The female value in the preferences should give the woman avatar in the drawer.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("sex", app.getString(R.string.prefernces_sex_female)).commit();
        // Two observers near the start point, so the summary should count 2.
        addObserver(1);
        addObserver(2);
        giveAddress("Тверская ул., 7");
        // Launched without the location permission, so the app shows its rationale first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.need_geo_service_rationale_text),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The gooder count loads even while the rationale is still open.
        waitUntil(() -> summaryText(activity).length() > 0);
        assertEquals("Рядом 2 гудера", summaryText(activity));

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The result is reported by hand, because the shadow only records the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        givePosition(55.7652, 37.6057);

        waitUntil(() -> "Тверская ул., 7".equals(addressText(activity)));
        // The map camera follows the first fix.
        assertCameraAt(map(activity), 55.7652, 37.6057);
        assertEquals("Анна", ((TextView) activity.findViewById(R.id.navigation_drawer_user_name)).getText().toString());
        ImageView avatar = activity.findViewById(R.id.navigation_drawer_avatar_view);
        assertEquals(R.drawable.woman_lk, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void movingMapByHandPicksPlaceAndHomeButtonReturnsToLastGpsPosition() {
        givenProfile("Анна", "+79990000001");
        giveAddress("Тверская ул., 7");
        MainActivity activity = launchMain().get();
        givePosition(55.7652, 37.6057);
        waitUntil(() -> "Тверская ул., 7".equals(addressText(activity)));
        GoogleMap map = map(activity);

        giveAddress("ул. Арбат, 10");
        // A gesture start followed by camera idle marks a move by hand, so the idle position
        // becomes the picked place.
        map.getOnCameraMoveStartedListener().onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.7495, 37.5914), 17f));
        map.getOnCameraIdleListener().onCameraIdle();
        waitUntil(() -> "ул. Арбат, 10".equals(addressText(activity)));
        givePosition(55.7558, 37.6173); // GPS moves on while the picked place is held
        // The held place, not the later GPS fix, is the current location.
        assertEquals(55.7495, activity.getCurrentLocation().getLatitude(), 1e-9);
        assertEquals(37.5914, activity.getCurrentLocation().getLongitude(), 1e-9);
        assertCameraAt(map, 55.7495, 37.5914);

        giveAddress("Красная пл., 1");
        // The home button drops the held place and returns to the last GPS fix, and the new
        // geocoder answer confirms the lookup ran again.
        clickHandler(activity, "onMapHomeButtonClick");
        waitUntil(() -> "Красная пл., 1".equals(addressText(activity)));
        assertEquals(55.7558, activity.getCurrentLocation().getLatitude(), 1e-9);
        assertCameraAt(map, 55.7558, 37.6173);
    }

    @Test
    public void positionsStillArriveAfterAPauseWithoutStop() {
        givenProfile("Анна", "+79990000001");
        ActivityController<MainActivity> main = launchMain();
        givePosition(55.7652, 37.6057);
        waitUntil(() -> main.get().getCurrentLocation() != null);

        main.pause().resume(); // under a dialog-style activity, or in multi-window
        givePosition(55.7558, 37.6173);
        // Only a location listener still registered after pause and resume can deliver this fix.
        waitUntil(() -> main.get().getCurrentLocation().getLatitude() == 55.7558);
    }

    @Test
    public void goodersCountFollowsRussianPluralRules() throws Exception {
        givenProfile("Анна", "+79990000001");
        MainActivity activity = launchMain().get();
        // Counts for each Russian plural form: 1 takes the singular, 3 and 22 the few form, 12 and
        // 25 the many form, and 12 checks that teens take the many form although they end in 2.
        int[] counts = {0, 1, 3, 12, 22, 25};
        String[] texts = {"Рядом нет гудеров", "Рядом 1 гудер", "Рядом 3 гудера", "Рядом 12 гудеров",
                "Рядом 22 гудера", "Рядом 25 гудеров"};
        for (int i = 0; i < counts.length; i++) {
            while (server.observers().size() < counts[i]) addObserver(server.observers().size() + 1);
            // Replacing the main fragment with a new instance makes it load the count again.
            activity.clearFragmentsStack();
            activity.changeFragment(MainActivityFragment.newInstance(), true, true);
            waitUntil(() -> summaryText(activity).length() > 0);
            assertEquals(texts[i], summaryText(activity));
        }
    }

    @Test
    public void firstLaunchKeepsServerClientIdAndRelaunchRestoresItsOpenOrder() throws Exception {
        givenProfile("Анна", "+79990000001");
        controller = launchMain();
        String id = clientId();
        // The id handed out by the server is saved under clientID in the gooder_prefs file.
        assertEquals(id, app.getSharedPreferences("gooder_prefs", Context.MODE_PRIVATE).getString("clientID", null));
        MainActivity first = controller.get();
        waitUntil(() -> first.getCurrentControlsFragmentLayout() instanceof MainActivityFragment);
        // The order is created under the device's own client id, so on relaunch the device is its
        // taker.
        String order = createOrder(id);

        // Full teardown before the relaunch, as when the app is closed.
        controller.pause().stop().destroy();
        controller = launchMain();
        MainActivity second = controller.get();
        waitUntil(() -> second.getCurrentControlsFragmentLayout() != null);
        // An open order that nobody has accepted restores to the executor search screen and keeps
        // its session id.
        assertTrue(second.getCurrentControlsFragmentLayout() instanceof OrderExecutorSearchFragment);
        assertEquals(id, clientId());
        assertEquals(order, session().getOrderSessionId());
    }

    @Test
    public void restoreOfAcceptedOrderShowsExecutionScreenOfEachSide() throws Exception {
        givenProfile("Анна", "+79990000001");
        // Created by TAKER and accepted by GOODER, both through the server.
        String order = acceptedOrder();

        // As TAKER, the execution screen shows the name of the gooder who accepted.
        Fragment taker = relaunchAs(TAKER, null);
        assertTrue(taker instanceof OrderExecutionFragment);
        assertEquals("Пётр", ((TextView) taker.getView().findViewById(R.id.fio)).getText().toString());
        assertEquals(order, session().getOrderSessionId());

        assertTrue(relaunchAs(GOODER, null) instanceof OrderExecutionExecutorFragment);
        assertEquals(order, session().getOrderSessionId());
    }

    @Test
    public void restoreOfEndedOrderShowsRateOrMainWithAlertOnlyForTheOtherSide() throws Exception {
        givenProfile("Анна", "+79990000001");
        // Three orders, each accepted and then ended in a different way; afterwards no session is
        // open.
        String byTaker = endedOrder("session/cancelOrderSessionByOrder", id -> new CancelOrderSessionByOrderDTO(TAKER, id));
        String byGooder = endedOrder("session/cancelOrderSessionByGooder", id -> new CancelOrderSessionByGooderDTO(GOODER, id));
        String executed = endedOrder("session/finalizeOrderSessionByGooder", id -> new FinalizeOrderSessionByGooderDTO(GOODER, id));
        assertTrue(server.openSessions().isEmpty());

        // The side that ended the order sees no alert and the other side gets one. An executed
        // order sends the taker to rating and the gooder to the main screen, with no alert for
        // either.
        assertRestored(TAKER, byTaker, MainActivityFragment.class, null);
        assertRestored(GOODER, byTaker, MainActivityFragment.class, R.string.cancelled_by_taker_alert_message);
        assertRestored(TAKER, byGooder, MainActivityFragment.class, R.string.cancelled_by_gooder_alert_message);
        assertRestored(GOODER, byGooder, MainActivityFragment.class, null);
        assertRestored(TAKER, executed, OrderRateExecutorFragment.class, null);
        assertRestored(GOODER, executed, MainActivityFragment.class, null);
    }

    @Test
    public void findNowSwitchStopsAndStartsObservingWithAlarmAndBootReceiver() {
        givenProfile("Анна", "+79990000001");
        MainActivity activity = launchMain().get();
        givePosition(55.7652, 37.6057);
        waitUntil(() -> deviceObserver() != null); // switched on by itself at the first position
        SwitchCompat findNow = activity.findViewById(R.id.navigation_drawer_find_switch);
        assertTrue(findNow.isChecked());

        // Switching off removes the observer, cancels the alarm and disables the boot receiver.
        findNow.performClick();
        waitUntil(() -> deviceObserver() == null);
        assertFalse(findNow.isChecked());
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());

        // A new fix before switching on, so the observer must carry this position and the device's
        // token.
        givePosition(55.7558, 37.6173);
        findNow.performClick();
        waitUntil(() -> deviceObserver() != null);
        TakerObserver observer = deviceObserver();
        assertEquals(55.7558, observer.getLatitude(), 1e-9);
        assertEquals(37.6173, observer.getLongitude(), 1e-9);
        assertEquals(token(), observer.getToken());
        assertRepeatingAlarmForAlarmReceiver();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }

    @Test
    public void findNowSwitchFlipsBackOffAndCancelsAlarmWhenServerFails() {
        givenProfile("Анна", "+79990000001");
        MainActivity activity = launchMain().get();
        givePosition(55.7652, 37.6057);
        waitUntil(() -> deviceObserver() != null);
        SwitchCompat findNow = activity.findViewById(R.id.navigation_drawer_find_switch);
        findNow.performClick();
        waitUntil(() -> deviceObserver() == null);

        // With the server down, the start request must fail.
        server.stop();
        findNow.performClick();
        // The switch turns on and schedules the alarm at once, before the request answers.
        assertTrue(findNow.isChecked());
        assertNotNull(alarms().peekNextScheduledAlarm());
        waitUntil(() -> !findNow.isChecked()); // the request fails (RoboSpice makes no second attempt)
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        // The saved switch state returns to off as well.
        assertFalse(activity.getFindSwitchStateFromSharedPreferences());
    }

    @Test
    public void afterBootTheAlarmSendsLastKnownPositionThroughGeoNotificationService() throws Exception {
        // Only a client id is saved, because no activity runs in this test.
        app.getSharedPreferences("gooder_prefs", Context.MODE_PRIVATE).edit().putString("clientID", GOODER).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        givePosition(55.7558, 37.6173);

        // A boot broadcast alone schedules the repeating alarm.
        new GooderBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertRepeatingAlarmForAlarmReceiver();
        // One alarm tick takes a wake lock and starts the location service.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock != null && wakeLock.isHeld()); // the phone stays awake until the position is sent
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeoNotificationIntentService.class.getName(), started.getComponent().getClassName());

        // Built without create, so the steps below run in the system's order by hand.
        GeoNotificationIntentService service = Robolectric.buildService(GeoNotificationIntentService.class, started).get();
        service.onCreate(); // as the system does: its worker starts before the location client has connected
        service.onStartCommand(started, 0, 1);
        Thread.sleep(200); // the worker reaches the client while the main thread is still busy
        waitUntil(() -> shadowOf(service).isStoppedBySelf()); // its worker thread has sent and had the answer
        // The observer is stored under the saved client id, with the last fix and this device's
        // token.
        TakerObserver observer = observerOf(GOODER);
        assertNotNull(observer);
        assertEquals(55.7558, observer.getLatitude(), 1e-9);
        assertEquals(37.6173, observer.getLongitude(), 1e-9);
        assertEquals(token(), observer.getToken());
        // The wake lock is released once the position has been sent.
        assertFalse(wakeLock.isHeld());
    }

    // helpers

    private void assertRestored(String clientId, String order, Class<?> screen, Integer alertMessage) {
        // The dialog shown before the relaunch, so an old alert is not taken for one raised by
        // this relaunch.
        Dialog before = ShadowDialog.getLatestDialog();
        Fragment shown = relaunchAs(clientId, order);
        String side = clientId + " after order " + order;
        assertEquals(side, screen, shown.getClass());
        Dialog latest = ShadowDialog.getLatestDialog();
        // No new dialog gives null; otherwise the dialog's message text is used.
        String alert = latest == null || latest == before ? null
                : ((TextView) latest.findViewById(android.R.id.message)).getText().toString();
        assertEquals(side, alertMessage == null ? null : app.getString(alertMessage), alert);
        // Going back to the main screen also clears the saved order session id.
        if (screen == MainActivityFragment.class) assertNull(side, session().getOrderSessionId());
    }

    /** Relaunches MainActivity with this saved client id and order session id; the restored screen. */
    private Fragment relaunchAs(String clientId, String orderSessionId) {
        // Written before launch, so the restore runs with this identity and order.
        session().setClientID(app, clientId);
        session().setOrderSessionId(app, orderSessionId);
        // The previous activity is destroyed first, so only one MainActivity is live.
        if (controller != null) controller.pause().stop().destroy();
        controller = launchMain();
        MainActivity activity = controller.get();
        waitUntil(() -> activity.getCurrentControlsFragmentLayout() != null);
        return activity.getCurrentControlsFragmentLayout();
    }

    private SessionManager session() {
        return ((GooderApplication) app).getSessionManager();
    }

    private String createOrder(String takerId) throws Exception {
        CreateOrderSessionDTO order = new CreateOrderSessionDTO();
        order.setClientID(takerId);
        order.setName("Ольга");
        order.setPhone("+79990000002");
        order.setAddress("ул. Ленина, 5");
        order.setDescription("Помочь донести сумки");
        order.setLocation(new GeoLocation(55.75, 37.61));
        order.setToken("taker-token");
        order.setPlatform(TakerObserverPlatform.ANDROID);
        order.setManSex(false);
        // Radius of 1000 m around 55.75, 37.61, with the order created under the given client id.
        order.setNotificationRadius(1000d);
        return call("session/createOrderSession", order, StringDTO.class).getValue();
    }

    private String acceptedOrder() throws Exception {
        String order = createOrder(TAKER);
        assertTrue(call("gooder/acceptOrderSessionByGooder", new AcceptOrderSessionByGooderDTO(GOODER, order,
                "Пётр", "+79990000003", true, TakerObserverPlatform.ANDROID, "gooder-token"), Boolean.class));
        return order;
    }

    /**
     * Accepts a new order, then ends it through the given endpoint with a DTO built from its id;
     * the endpoint answers with no body.
     */
    private String endedOrder(String path, Function<String, Object> end) throws Exception {
        String order = acceptedOrder();
        call(path, end.apply(order), Void.class);
        return order;
    }

    private void addObserver(int n) throws Exception {
        StartTakerObserverDTO observer = new StartTakerObserverDTO();
        observer.setClientID("observer-" + n);
        observer.setToken("observer-token-" + n);
        observer.setPlatform(TakerObserverPlatform.ANDROID);
        // Observer n sits n × 0.001 degrees north of 55.75, so even observer 25 is only about 2.8
        // km away (25 × 0.001 × 111.2 km).
        observer.setLocation(new GeoLocation(55.75 + n * 0.001, 37.61));
        assertTrue(call("gooder/startTakerObserver", observer, Boolean.class));
    }

    private TakerObserver observerOf(String clientId) {
        for (TakerObserver observer : server.observers()) {
            if (clientId.equals(observer.getGooderId())) return observer;
        }
        // Null when no observer has this gooder id.
        return null;
    }

    /** This device's observer on the server, found by its client id or its push token. */
    private TakerObserver deviceObserver() {
        for (TakerObserver observer : server.observers()) {
            if (clientId().equals(observer.getGooderId()) || token().equals(observer.getToken())) return observer;
        }
        return null;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void assertRepeatingAlarmForAlarmReceiver() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 60000 ms, a repeat of one minute.
        assertEquals(60000L, alarm.interval);
        // The alarm must fire AlarmReceiver, checked through the intent saved in its pending
        // intent.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, GooderBootReceiver.class));
    }


    private static void assertCameraAt(GoogleMap map, double latitude, double longitude) {
        assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(longitude, map.getCameraPosition().target.longitude, 1e-9);
    }

    private static String summaryText(MainActivity activity) {
        Fragment fragment = activity.getCurrentControlsFragmentLayout();
        // Empty while another screen is current or the main fragment has no view yet, so waits can
        // poll it before the screen exists.
        return fragment instanceof MainActivityFragment && fragment.getView() != null
                ? ((MainActivityFragment) fragment).getSummaryInfoTextView().getText().toString() : "";
    }

    private static String addressText(MainActivity activity) {
        Fragment fragment = activity.getCurrentControlsFragmentLayout();
        return fragment instanceof MainActivityFragment && fragment.getView() != null
                ? ((MainActivityFragment) fragment).getAddressTextView().getText().toString() : "";
    }
}
