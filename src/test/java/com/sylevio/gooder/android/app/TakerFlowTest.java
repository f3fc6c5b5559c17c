/*
 * Drives the taker's app end to end under Robolectric against the test server, mixing screen
 * actions with server calls made for the gooder. searching() fills in the profile, address and
 * position and walks the create-order screens. executing() adds a gooder's acceptance through the
 * server and delivers the resulting push. Tests then check the current controls fragment, the
 * server's sessions, logs and messages, and the push events queued per device token. sessionId
 * comes from searching() or the notified-push test, and gooderId comes from accept(), so helpers
 * that use them must follow those calls.
 */
package com.sylevio.gooder.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briteren.gooder.model.dto.AcceptOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CancelOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CreateOrderSessionDTO;
import com.briteren.gooder.model.dto.FinalizeOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.StartTakerObserverDTO;
import com.briteren.gooder.model.dto.StringDTO;
import com.briteren.gooder.model.dto.UpdateGooderLocationDTO;
import com.briteren.gooder.model.dto.chat.SendMessageDTO;
import com.briteren.gooder.model.persistence.ChatMessage;
import com.briteren.gooder.model.persistence.OrderSession;
import com.briteren.gooder.model.persistence.OrderSessionLog;
import com.briteren.gooder.model.persistence.OrderSessionState;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.briteren.gooder.server.GooderServer;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.MainActivityFragment;
import com.sylevio.gooder.android.app.activities.chat.ChatFragment;
import com.sylevio.gooder.android.app.activities.orders.o1.CreateOrderFragment;
import com.sylevio.gooder.android.app.activities.orders.o2.OrderExecutorSearchFragment;
import com.sylevio.gooder.android.app.activities.orders.o3.OrderExecutionFragment;
import com.sylevio.gooder.android.app.activities.orders.o4.OrderRateExecutorFragment;
import com.sylevio.gooder.android.app.services.GooderFirebaseInstanceIDService;
import com.sylevio.gooder.android.app.services.GooderFirebaseMessagingService;
import com.sylevio.gooder.android.app.services.GooderNotifiedPushService;
import com.sylevio.gooder.android.app.utils.chat.models.ChatMessage.Type;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The taker's phone: creating, cancelling, following, rating an order, chat and pushes. */
public class TakerFlowTest extends GooderTestBase {
    /**
     * The taker's position. Every other point in these tests is an offset from it, and hasMarker
     * compares longitudes against LNG exactly.
     */
    private static final double LAT = 55.7575, LNG = 37.6135;
    private static final String ADDRESS = "Москва, Тверская улица, 1";
    private static final String DESCRIPTION = "Помогите донести сумки до пятого этажа";
    /**
     * Push token of the accepting gooder in accept() and of the nearby observer, so
     * events(GOODER_TOKEN) reads the pushes that gooder's device would get.
     */
    private static final String GOODER_TOKEN = "gooder-token";

    /**
     * Decimal string of the open session's id, as the server calls take it; set by searching() or
     * straight from createOrderSession in the notified-push test.
     */
    private String sessionId;
    /**
     * Client id generated for the gooder in accept(); moveGooder and the gooder-side server calls
     * need it, so they only work after accept().
     */
    private String gooderId;

    @Test
    public void takerCreatesOrderFromMainScreenAndOnlyNearbyGoodersGetCreatedPush() throws Exception {
        observe("far-token", LAT + 0.15, LNG); // ~16.7 km away, beyond the 8 km radius
        // 0.0025° of latitude is about 278 m and 0.0065° of longitude here is about 407 m (111.3
        // km × cos 55.76°), so the straight distance is about 493 m.
        observe(GOODER_TOKEN, LAT + 0.0025, LNG + 0.0065); // ~500 m away
        MainActivity activity = searching();

        OrderSession session = server.openSessions().get(0);
        assertEquals(1, server.openSessions().size());
        assertEquals(clientId(), session.getTakerId());
        assertEquals("Анна", session.getTakerName());
        assertEquals("+7 999 000-11-22", session.getTakerPhone());
        assertEquals(DESCRIPTION, session.getDescription());
        assertEquals(ADDRESS, session.getTakerAddress());
        assertEquals(LAT, session.getLatitude(), 1e-9);
        assertEquals(LNG, session.getLongitude(), 1e-9);
        assertEquals(token(), session.getTakerToken());
        assertEquals(sessionId, ((GooderApplication) app).getSessionManager().getOrderSessionId());
        assertEquals(LAT, map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals(List.of("Created"), events(GOODER_TOKEN));
        assertEquals(List.of(), events("far-token"));
    }

    @Test
    public void takerCancelsWhileSearching() throws Exception {
        MainActivity activity = searching();
        // The handler is named by a string, so renaming it in the activity breaks this test only
        // at run time.
        clickHandler(activity, "onCancelOrderExecutorSearchButtonClick");
        waitUntil(() -> screen(activity) instanceof MainActivityFragment);

        assertTrue(server.openSessions().isEmpty());
        // lastLog also checks that the newest log belongs to this session, so a log from another
        // session cannot pass.
        assertEquals(OrderSessionState.CANCELLED_BY_TAKER, lastLog().getState());
        assertNull(((GooderApplication) app).getSessionManager().getOrderSessionId());
    }

    @Test
    public void gooderAcceptsAndTakerSeesGooderNameAndAvatar() throws Exception {
        MainActivity activity = executing();
        assertEquals("Борис", text(screen(activity), R.id.fio));
        ImageView avatar = screen(activity).getView().findViewById(R.id.activityOrderExecution_avatar);
        assertEquals(R.drawable.man, resId(avatar.getDrawable()));
    }

    @Test
    public void takerCancelsDuringExecutionAndGooderGetsTCancel() throws Exception {
        MainActivity activity = executing();
        clickHandler(activity, "onOrderCancelledOrderButtonClick");
        waitUntil(() -> screen(activity) instanceof MainActivityFragment);

        assertTrue(server.openSessions().isEmpty());
        assertEquals(OrderSessionState.CANCELLED_BY_TAKER, lastLog().getState());
        // The gooder's device gets exactly one push, TCancel, and nothing else.
        assertEquals(List.of("TCancel"), events(GOODER_TOKEN));
    }

    @Test
    public void gooderPositionMovesMarkerAndDistanceInMetresBelowOneKmElseKilometres() throws Exception {
        MainActivity activity = executing();
        double near = LAT + 0.0027; // ~300 m north
        moveGooder(activity, near);
        // The metre figure is a whole number, so it is compared with the server's distance for the
        // same two points within 3 m.
        assertEquals(GooderServer.distance(LAT, LNG, near, LNG), distance(activity, R.string.orderExecutionDistanceMeters), 3);

        double far = LAT + 0.0225; // ~2.5 km north
        moveGooder(activity, far);
        // 0.0225° of latitude is just over 2.5 km, so expecting 2 means the kilometre figure drops
        // the fraction instead of rounding it.
        assertEquals(2, distance(activity, R.string.orderExecutionDistanceKilometers));
        // No marker may stay at the earlier position, so a new gooder position must move or
        // replace the marker rather than add one.
        assertFalse("the old gooder marker stays", hasMarker(activity, near));
    }

    @Test
    public void gooderFinishesAndTakerRatesAfterChoosingAStar() throws Exception {
        MainActivity activity = executing();
        // The gooder finishes through the server. Void.class is passed because the reply body is
        // not used. Exactly one push must then reach the taker.
        call("session/finalizeOrderSessionByGooder", new FinalizeOrderSessionByGooderDTO(gooderId, sessionId), Void.class);
        assertEquals(1, deliverPushes());
        waitUntil(() -> screen(activity) instanceof OrderRateExecutorFragment);
        assertEquals("Борис", text(screen(activity), R.id.activityOrderRateExecutor_gooderName));

        View rate = screen(activity).getView().findViewById(R.id.rateButton);
        // Rating is blocked until a star is chosen; onSelectRate3 picks three stars and enables
        // the button.
        assertFalse(rate.isEnabled());
        clickHandler(activity, "onSelectRate3");
        assertTrue(rate.isEnabled());
        clickHandler(activity, "onRateExecutor");
        waitUntil(() -> screen(activity) instanceof MainActivityFragment);
        assertNull(((GooderApplication) app).getSessionManager().getOrderSessionId());
        assertEquals(OrderSessionState.EXECUTED, lastLog().getState());
    }

    @Test
    public void gooderCancelsAndTakerGetsMainScreenWithAlert() throws Exception {
        MainActivity activity = executing();
        call("session/cancelOrderSessionByGooder", new CancelOrderSessionByGooderDTO(gooderId, sessionId), Void.class);
        assertEquals(1, deliverPushes());
        // Waits on both conditions together so the checks below see the screen and the dialog at
        // once.
        waitUntil(() -> screen(activity) instanceof MainActivityFragment
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The title is read by reflection from the dialog's private mAlert controller and its
        // mTitle field, so this line depends on those internal names.
        assertEquals(app.getString(R.string.cancelled_by_gooder_alert_title),
                ReflectionHelpers.getField(ReflectionHelpers.getField(alert, "mAlert"), "mTitle").toString());
        assertNull(((GooderApplication) app).getSessionManager().getOrderSessionId());
    }

    @Test
    public void chatShowsReceivedAndSentMessagesAndGivesBackTheTextWhenSendingFails() throws Exception {
        MainActivity activity = executing();
        // The gooder sends first, through the server with its id and name, and exactly one push
        // must reach the taker.
        call("chat/sendMessage", new SendMessageDTO(sessionId, gooderId, "Борис", "Я у подъезда"), ChatMessage.class);
        assertEquals(1, deliverPushes());
        MenuItem chat = ((Toolbar) activity.findViewById(R.id.appToolbar)).getMenu().findItem(R.id.chat);
        // An unread message switches the toolbar's chat icon to chat_new; the test waits for that
        // before opening the chat.
        waitUntil(() -> resId(chat.getIcon()) == R.drawable.chat_new);

        screen(activity).onOptionsItemSelected(chat);
        waitUntil(() -> screen(activity) instanceof ChatFragment);
        ListView list = screen(activity).getView().findViewById(R.id.chatView_messages);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertBubble(list, 0, "Я у подъезда", Type.RECEIVED);

        EditText input = screen(activity).getView().findViewById(R.id.chatView_input);
        View send = screen(activity).getView().findViewById(R.id.chatView_send);
        input.setText("Спускаюсь");
        send.performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertBubble(list, 1, "Спускаюсь", Type.SENT);
        // Index 1 is the taker's reply, stored after the gooder's message and flagged as coming
        // from the taker.
        ChatMessage stored = server.messages().get(1);
        assertEquals("Спускаюсь", stored.getMessage());
        assertTrue(stored.isTaker());
        // Only the taker's reply pushed to the gooder's token; the gooder's own message did not.
        assertEquals(List.of("Message"), events(GOODER_TOKEN));

        // With the server stopped the next send fails, which checks how the screen handles a
        // failed message.
        server.stop();
        input.setText("Вы где?");
        send.performClick();
        // The input is cleared at once on send, before the request has failed.
        assertEquals("", input.getText().toString());
        // After the failure the text comes back into the input and the list keeps two items, so a
        // failed message adds no bubble.
        waitUntil(() -> "Вы где?".equals(input.getText().toString()));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void pushesShowNotificationsButNotForLocationNorForHiddenCreated() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = notificationsFor(manager, "Accepted");
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.notification_event_accepted_body),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, notificationsFor(manager, "GCancel").size());
        assertEquals(0, notificationsFor(manager, "GLocation").size());
        assertEquals(0, notificationsFor(manager, "Rated").size()); // an event this version doesn't know
        assertEquals(1, notificationsFor(manager, "Created").size());

        // commit() writes the flag at once, so the next Created push already sees notifications
        // hidden.
        app.getSharedPreferences("gooder_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("findTakersModeHideNotifications", true).commit();
        assertEquals(0, notificationsFor(manager, "Created").size());
        assertEquals(1, notificationsFor(manager, "GFinal").size());
    }

    @Test
    public void notifiedPushServiceLeadsToExecutionAndNewTokenReachesTheOpenSession() throws Exception {
        givenProfile("Анна", "+7 999 000-11-22");
        MainActivity activity = launchMain().get();
        CreateOrderSessionDTO order = new CreateOrderSessionDTO(); // made earlier, under the device's old token
        order.setClientID(clientId());
        order.setName("Анна");
        order.setAddress(ADDRESS);
        order.setLocation(new GeoLocation(LAT, LNG));
        order.setToken("old-token");
        sessionId = call("session/createOrderSession", order, StringDTO.class).getValue();
        accept();

        Intent push = new Intent(app, GooderNotifiedPushService.class).putExtra("event", "Accepted");
        Robolectric.buildService(GooderNotifiedPushService.class, push).create().startCommand(0, 1);
        waitUntil(() -> screen(activity) instanceof OrderExecutionFragment);
        assertEquals("Борис", text(screen(activity), R.id.fio));

        Robolectric.buildService(GooderFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The session was made with old-token, so this passes only once the refreshed device token
        // has reached the server's open session.
        waitUntil(() -> token().equals(server.openSessions().get(0).getTakerToken()));
    }

    // The app on the search screen, after the taker created the order through its screens.
    private MainActivity searching() {
        givenProfile("Анна", "+7 999 000-11-22");
        MainActivity activity = launchMain().get();
        // The wait also requires the address text on the main screen, so the create-order screen
        // below starts with the address filled in.
        giveAddress(ADDRESS);
        givePosition(LAT, LNG);
        waitUntil(() -> screen(activity) instanceof MainActivityFragment
                && ADDRESS.equals(text(screen(activity), R.id.addressText)));
        clickHandler(activity, "onCreateOrderInfoClick");
        waitUntil(() -> screen(activity) instanceof CreateOrderFragment);
        assertEquals(ADDRESS, text(screen(activity), R.id.addressText));
        ((EditText) screen(activity).getView().findViewById(R.id.orderDescription)).setText(DESCRIPTION);
        clickHandler(activity, "onCreateOrderFinalButtonClick");
        waitUntil(() -> screen(activity) instanceof OrderExecutorSearchFragment);
        // The only open session is this order's; its numeric id is kept as a string for the server
        // calls and comparisons.
        sessionId = Long.toString(server.openSessions().get(0).getId());
        return activity;
    }

    // The app on the execution screen, after a gooder accepted through the server.
    private MainActivity executing() throws Exception {
        MainActivity activity = searching();
        // The gooder accepts through the server, and exactly one push must reach the taker before
        // the execution screen is awaited.
        accept();
        assertEquals(1, deliverPushes());
        waitUntil(() -> screen(activity) instanceof OrderExecutionFragment);
        return activity;
    }

    private void accept() throws Exception {
        gooderId = call("session/generateClientID", null, StringDTO.class).getValue();
        assertTrue(call("gooder/acceptOrderSessionByGooder", new AcceptOrderSessionByGooderDTO(gooderId, sessionId,
                "Борис", "+7 900 111-22-33", true, TakerObserverPlatform.ANDROID, GOODER_TOKEN), Boolean.class));
    }

    private void observe(String token, double latitude, double longitude) throws Exception {
        StartTakerObserverDTO observer = new StartTakerObserverDTO();
        observer.setClientID(call("session/generateClientID", null, StringDTO.class).getValue());
        observer.setLocation(new GeoLocation(latitude, longitude));
        observer.setPlatform(TakerObserverPlatform.ANDROID);
        observer.setToken(token);
        assertTrue(call("gooder/startTakerObserver", observer, Boolean.class));
    }

    /**
     * Only latitude changes and longitude stays LNG, so hasMarker can find the marker by exact
     * coordinates.
     */
    private void moveGooder(MainActivity activity, double latitude) throws Exception {
        UpdateGooderLocationDTO location = new UpdateGooderLocationDTO();
        location.setClientID(gooderId);
        location.setOrderSessionID(sessionId);
        location.setGeoLocation(new GeoLocation(latitude, LNG));
        assertTrue(call("gooder/updateGooderLocation", location, Boolean.class));
        // Exactly one push must carry the new position to the taker, and the wait ends only when a
        // marker sits exactly there.
        assertEquals(1, deliverPushes());
        waitUntil(() -> hasMarker(activity, latitude));
    }

    // The number in the distance text, which must read prefix + number + unit + suffix.
    private long distance(MainActivity activity, int unit) {
        String text = text(screen(activity), R.id.distanceInfoText);
        // The kilometre text is matched with the metre prefix too, so both units must share it,
        // and the unit must follow the digits with no gap. For example, with prefix P, unit U and
        // suffix S, the text P300US gives 300.
        Matcher m = Pattern.compile(Pattern.quote(app.getString(R.string.orderExecutionDistanceMetersPrefix)) + "(\\d+)"
                + Pattern.quote(app.getString(unit) + app.getString(R.string.orderExecutionDistanceSuffix))).matcher(text);
        // matches() needs the whole text to fit, and the text becomes the failure message when it
        // does not.
        assertTrue(text, m.matches());
        return Long.parseLong(m.group(1));
    }

    private List<Notification> notificationsFor(NotificationManager manager, String event) {
        // Clears earlier notifications so the returned list holds only what this push produced.
        manager.cancelAll();
        Map<String, String> push = new HashMap<>();
        push.put("event", event);
        push.put("message", "order");
        push.put("latitude", Double.toString(LAT));
        push.put("longitude", Double.toString(LNG));
        // A fresh service instance handles each push, given a RemoteMessage built from the data
        // map.
        Robolectric.buildService(GooderFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
        idle();
        return shadowOf(manager).getAllNotifications();
    }

    private List<String> events(String token) {
        List<String> events = new ArrayList<>();
        for (Map<String, String> push : server.takePushes(token)) events.add(push.get("event"));
        return events;
    }

    private OrderSessionLog lastLog() {
        List<OrderSessionLog> logs = server.logs();
        // The newest log must belong to this session; ids are compared as strings because
        // sessionId is one.
        assertEquals(sessionId, Long.toString(logs.get(logs.size() - 1).getOrderSessionId()));
        return logs.get(logs.size() - 1);
    }



    private static boolean hasMarker(MainActivity activity, double latitude) {
        for (Marker marker : map(activity).getMarkers()) {
            // Exact double equality: the marker must carry the sent coordinates unchanged, and any
            // rounding on the way makes it unfound.
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == LNG) return true;
        }
        return false;
    }

    private static Fragment screen(MainActivity activity) {
        // The fragment in the activity's controls slot; tests tell the current step by its class.
        return activity.getCurrentControlsFragmentLayout();
    }

    private static String text(Fragment fragment, int id) {
        // Null when the fragment has no view yet or the id is absent, so waitUntil conditions can
        // call it before the screen is built.
        View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static int resId(Drawable drawable) {
        // Robolectric's drawable shadow records the resource id the drawable was created from.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
