/*
 * Drives the gooder's side of an order through the app's real screens. A second client, the taker,
 * talks to the loopback server directly over HTTP. Each test starts from gooderAtHome, which sets
 * a profile, launches MainActivity and gives a GPS fix. accepted() builds on that: it creates a
 * near order as the taker, opens the order list, opens the first item and taps accept. Checks then
 * read what the screens show and what the server stored or pushed to the taker's token, and
 * takerGot collects those pushes across calls.
 */
package com.sylevio.gooder.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briteren.gooder.model.dto.AcceptOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CreateOrderSessionDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.StringDTO;
import com.briteren.gooder.model.dto.chat.SendMessageDTO;
import com.briteren.gooder.model.persistence.ChatMessage;
import com.briteren.gooder.model.persistence.OrderSession;
import com.briteren.gooder.model.persistence.OrderSessionLog;
import com.briteren.gooder.model.persistence.OrderSessionState;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.MainActivityFragment;
import com.sylevio.gooder.android.app.activities.chat.ChatFragment;
import com.sylevio.gooder.android.app.activities.executors.e1.ViewOrdersExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e2.AcceptOrderExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e3.OrderExecutionExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e3.ViewDescriptionExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e4.ThanksExecutorFragment;
import com.sylevio.gooder.android.app.utils.chat.models.ChatMessage.Type;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The gooder's side of an order: this phone is the gooder, the taker acts through the server. */
public class GooderFlowTest extends GooderTestBase {
    /**
     * Start position of the gooder in degrees. The orders use this same longitude and differ only
     * in latitude, so their distance depends on latitude alone.
     */
    private static final double LAT = 55.75, LNG = 37.61;
    /**
     * Well inside the 8000 m notification radius the orders are created with; the list test
     * expects this distance to read as 55x m.
     */
    private static final double NEAR = LAT + 0.005; // about 556 m north
    /**
     * Push token the taker's orders are created with; the server's pushes to the taker are read
     * back under this token.
     */
    private static final String TAKER = "taker-token";
    /**
     * Address set on every order and expected back on the accept and execution screens.
     */
    private static final String ADDRESS = "ул. Тверская, 1";
    // 150 characters with a newline: "Нужна помощь" + newline + 137 letters
    private static final String LONG_DESCRIPTION = "Нужна помощь\n" + repeat('а', 137);

    /**
     * Set by gooderAtHome; every screen helper reads this activity, so gooderAtHome must run
     * first.
     */
    private MainActivity activity;
    /**
     * The taker's client id, asked from the server by the first order and reused by later orders
     * and by takerSays.
     */
    private String takerId;
    /**
     * All pushes for TAKER taken from the server so far, kept so that a push taken by one takerGot
     * call is still found by a later one.
     */
    private final List<Map<String, String>> takerGot = new ArrayList<>();

    @Test
    public void gooderBrowsesNearbyOrdersRefreshesAndOpensOne() throws Exception {
        gooderAtHome();
        ListView list = openOrders();
        // With no orders yet the adapter is empty and the empty-list label is visible.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activityViewOrdersExecutor_noOrders).getVisibility());

        // The far order is 0.1 degrees north, about 11 km, so only the near one should appear.
        order(NEAR, LONG_DESCRIPTION);
        order(LAT + 0.1, "Далеко, за 11 км"); // beyond the 8 km radius
        // the refresh that the swipe's listener and the menu item share (Robolectric never ends the swipe's animation)
        ((ViewOrdersExecutorFragment) activity.getCurrentControlsFragmentLayout())
                .onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_orders_executor_menu_refresh));
        // Exactly one row: the far order is filtered out by its radius.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activityViewOrdersExecutor_noOrders).getVisibility());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Таня", text(item, R.id.orderItemListName));
        assertTrue(text(item, R.id.orderItemListShortDescription).startsWith("Нужна помощь"));
        // The pattern accepts any distance from 550 to 559 m, which leaves room for rounding of
        // the computed distance.
        assertTrue(text(item, R.id.orderItemListAddress),
                text(item, R.id.orderItemListAddress).matches("Расстояние 55\\d м, примерно 9 мин пешком \\(ул\\. Тверская, 1\\)"));

        // Tapping the row opens the accept screen for that order.
        list.performItemClick(item, 0, list.getItemIdAtPosition(0));
        screen(AcceptOrderExecutorFragment.class);
        assertEquals(ADDRESS, text(activity, R.id.acceptOrderExecutorActivity_addressText));
        assertEquals("+79990000000", text(activity, R.id.acceptOrderExecutorActivity_dialNumber));
        // The accept screen shortens the description to 100 characters: 12 + 85 letters plus
        // "...", with the newline not shown.
        assertEquals("Нужна помощь" + repeat('а', 85) + "...", text(activity, R.id.acceptOrderExecutorActivity_orderInfo));
        assertEquals("До заказчика примерно 9 минут пешком", text(activity, R.id.acceptOrderExecutorActivity_distanceInfoText));

        // The long-description button opens the e2 description screen, which shows all 150
        // characters, newline included.
        clickHandler(activity, "onShowLongDescriptionAccept");
        screen(com.sylevio.gooder.android.app.activities.executors.e2.ViewDescriptionExecutorFragment.class);
        assertEquals(LONG_DESCRIPTION, text(activity, R.id.orderDescription));
    }

    @Test
    public void gooderAcceptsOrderAndTakerIsTold() throws Exception {
        // accepted() ends on the execution screen, whose address must be the order's.
        String sessionId = accepted();
        assertEquals(ADDRESS, text(activity, R.id.orderExecutionExecutorActivity_addressText));
        // Only one session is open in this test, so the first one is the accepted order.
        OrderSession session = server.openSessions().get(0);
        assertEquals(sessionId, Long.toString(session.getId()));
        assertEquals(clientId(), session.getGooderId());
        assertEquals("Гена", session.getGooderName());
        // A null latitude matches an Accepted push whatever else it carries.
        assertTrue(takerGot("Accepted", null));
    }

    @Test
    public void orderTakenByAnotherGooderFirstShowsAlertAndReturnsToList() throws Exception {
        gooderAtHome();
        String sessionId = order(NEAR, "Помогите донести сумки");
        openItem(openOrders());
        // Another gooder accepts through the server after this device has opened the order, so the
        // app's own accept comes second.
        assertTrue(call("gooder/acceptOrderSessionByGooder", new AcceptOrderSessionByGooderDTO("other-gooder",
                sessionId, "Другой", "+7000", true, TakerObserverPlatform.ANDROID, "other-token"), Boolean.class));

        // The second accept loses, and the app answers with an alert instead of the execution
        // screen.
        clickHandler(activity, "onWillHelpButtonClick");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_info_message_cant_choose_taker),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Confirming the alert returns to the order list.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen(ViewOrdersExecutorFragment.class);
        // The session still belongs to the gooder that accepted first.
        assertEquals("other-gooder", server.openSessions().get(0).getGooderId());
    }

    @Test
    public void gooderOnTheWaySendsPositionEvery15SecondsAndTogglesInfo() throws Exception {
        accepted();
        // Right after accepting, the elapsed time reads 0 minutes.
        assertEquals("0 мин в пути", text(activity, R.id.orderExecutionExecutorActivity_waitTime));
        // and answered: a second request under the same cache key would join a pending first one
        waitUntil(() -> takerGot("GLocation", Double.toString(LAT)) && activity.getSpiceManager().getPendingRequestCount() == 0);

        // A new fix 0.001 degrees north, which must reach the taker at the next 15 s send.
        givePosition(LAT + 0.001, LNG);
        // Moves the main looper's clock 15 s forward so the periodic send runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(() -> takerGot("GLocation", Double.toString(LAT + 0.001)));
        // Since accepting, 1 s (givePosition) + 15 s + 45 s = 61 s of looper time have passed, so
        // the counter shows 1 minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("1 мин в пути", text(activity, R.id.orderExecutionExecutorActivity_waitTime));

        // The same handler hides the info panel, and a second click shows it again.
        clickHandler(activity, "onHideUIClick");
        assertEquals(View.GONE, activity.findViewById(R.id.execution_info).getVisibility());
        clickHandler(activity, "onHideUIClick");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.execution_info).getVisibility());
    }

    @Test
    public void messageArrivingWhileReadingDescriptionMarksChatIconOnReturn() throws Exception {
        String sessionId = accepted();
        // The app leaves the execution screen for the e3 description screen, so the message
        // arrives while the chat icon is off screen.
        clickHandler(activity, "onShowLongDescriptionExecution");
        screen(ViewDescriptionExecutorFragment.class);
        assertEquals(LONG_DESCRIPTION, text(activity, R.id.orderDescription));

        takerSays(sessionId, "Я у подъезда");
        // The app learns of the message only from the push handed over here, and records it in the
        // newMessage flag.
        deliverPushes();
        SharedPreferences prefs = app.getSharedPreferences("gooder_prefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("newMessage", false));

        // Back on the execution screen, the app reads the flag, shows the new-message chat icon
        // and clears the flag.
        activity.onBackPressed();
        screen(OrderExecutionExecutorFragment.class);
        assertEquals(R.drawable.chat_new, shadowOf(chatItem().getIcon()).getCreatedFromResId());
        assertFalse(prefs.getBoolean("newMessage", true));
        // Clearing newMessage leaves the other flags in the same file as they were.
        assertTrue(prefs.getBoolean("welcomeViewed", false));
    }

    @Test
    public void messageLeftUnseenFromAnEarlierRunMarksChatIconWhenExecutionFirstShows() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("gooder_prefs", Context.MODE_PRIVATE);
        // commit writes at once, so the flag is set before the activity launches.
        prefs.edit().putBoolean("newMessage", true).commit();
        accepted();
        // The execution screen shows the new-message icon on its first display and clears the
        // flag.
        assertEquals(R.drawable.chat_new, shadowOf(chatItem().getIcon()).getCreatedFromResId());
        assertFalse(prefs.getBoolean("newMessage", true));
    }

    @Test
    public void gooderFinishesThanksThenMain() throws Exception {
        String sessionId = accepted();
        // Done by the gooder: the server logs the session as EXECUTED, closes it and pushes GFinal
        // to the taker.
        clickHandler(activity, "onDoneByExecutorClick");
        screen(ThanksExecutorFragment.class);
        OrderSessionLog log = server.logs().get(0);
        assertEquals(sessionId, Long.toString(log.getOrderSessionId()));
        assertEquals(OrderSessionState.EXECUTED, log.getState());
        assertTrue(server.openSessions().isEmpty());
        assertTrue(takerGot("GFinal", null));

        // The thanks screen's button leads back to the main screen.
        clickHandler(activity, "onThanksDoneByExecutorClick");
        screen(MainActivityFragment.class);
    }

    @Test
    public void gooderCancelsTakerIsToldAndHitIsSent() throws Exception {
        accepted();
        // A cancel by the gooder goes straight back to the main screen and is logged as
        // CANCELLED_BY_GOODER.
        clickHandler(activity, "onCancelExecutionByExecutorClick");
        screen(MainActivityFragment.class);
        assertEquals(OrderSessionState.CANCELLED_BY_GOODER, server.logs().get(0).getState());
        assertTrue(server.openSessions().isEmpty());
        assertTrue(takerGot("GCancel", null));
        // Scans every hit the app's default tracker recorded for an event whose action (&ea) names
        // the gooder's cancel.
        boolean hit = false;
        for (Map<String, String> h : ((GooderApplication) app).getDefaultTracker().getHits()) {
            hit |= "e3.Execution.executorCancelledOrder".equals(h.get("&ea"));
        }
        assertTrue(hit);
    }

    @Test
    public void gooderChatsWithTaker() throws Exception {
        String sessionId = accepted();
        // The taker's message goes straight to the server; the app sees it only through the push.
        takerSays(sessionId, "Я у подъезда");
        deliverPushes();
        assertEquals(R.drawable.chat_new, shadowOf(chatItem().getIcon()).getCreatedFromResId());
        OrderExecutionExecutorFragment execution = (OrderExecutionExecutorFragment) activity.getCurrentControlsFragmentLayout();
        // Opens the chat through the fragment's menu handler, as the toolbar item would.
        execution.onOptionsItemSelected(chatItem());
        screen(ChatFragment.class);
        ListView bubbles = activity.findViewById(R.id.chatView_messages);
        // The chat screen loads the history; the taker's message is its only entry and is shown as
        // received.
        waitUntil(() -> bubbles.getAdapter().getCount() == 1);
        assertBubble(bubbles, 0, "Я у подъезда", Type.RECEIVED);

        ((EditText) activity.findViewById(R.id.chatView_input)).setText("Иду, буду через 5 минут");
        // Sending adds a second bubble, marked as sent.
        activity.findViewById(R.id.chatView_send).performClick();
        waitUntil(() -> bubbles.getAdapter().getCount() == 2);
        assertBubble(bubbles, 1, "Иду, буду через 5 минут", Type.SENT);
        // Index 1: the server's message list holds the taker's message first and the gooder's
        // second.
        ChatMessage stored = server.messages().get(1);
        assertEquals("Иду, буду через 5 минут", stored.getMessage());
        // isTaker false marks the message as written by the gooder.
        assertFalse(stored.isTaker());
        assertTrue(takerGot("Message", null));
    }

    // --- helpers ---

    private void gooderAtHome() {
        givenProfile("Гена", "+79001112233");
        activity = launchMain().get();
        // First GPS fix at the gooder's start position, which order distances are measured from.
        givePosition(LAT, LNG);
        screen(MainActivityFragment.class);
    }

    /** The taker's phone creates an order at the given latitude; answers its session id. */
    private String order(double latitude, String description) throws Exception {
        // The first order asks the server for a taker client id, and every later order and
        // takerSays reuse it, so all orders in one test share one taker.
        if (takerId == null) {
            takerId = call("session/generateClientID", null, StringDTO.class).getValue();
        }
        CreateOrderSessionDTO d = new CreateOrderSessionDTO();
        d.setClientID(takerId);
        d.setName("Таня");
        d.setPhone("+79990000000");
        d.setAddress(ADDRESS);
        d.setDescription(description);
        d.setLocation(new GeoLocation(latitude, LNG));
        d.setToken(TAKER);
        d.setPlatform(TakerObserverPlatform.ANDROID);
        // Radius in metres: the near order (about 556 m) is inside it, the far one (about 11 km)
        // is not.
        d.setNotificationRadius(8000d);
        return call("session/createOrderSession", d, StringDTO.class).getValue();
    }

    private void takerSays(String sessionId, String message) throws Exception {
        // Needs order() to have run first, or takerId is still null.
        call("chat/sendMessage", new SendMessageDTO(sessionId, takerId, "Таня", message), ChatMessage.class);
    }

    /** Drawer row "I can help" → the list of orders, loaded. */
    private ListView openOrders() {
        // The drawer row is found by its android:onClick handler name.
        clickHandler(activity, "onWantHelpClick");
        screen(ViewOrdersExecutorFragment.class);
        ListView list = activity.findViewById(R.id.orderItemList);
        // Waits until the list has an adapter, so callers can read counts without a null check.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private void openItem(ListView list) {
        // Opens the first row, so the list must hold at least one order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        screen(AcceptOrderExecutorFragment.class);
    }

    /** A near order accepted through the screens; answers its session id once the execution screen shows. */
    private String accepted() throws Exception {
        gooderAtHome();
        String sessionId = order(NEAR, LONG_DESCRIPTION);
        openItem(openOrders());
        clickHandler(activity, "onWillHelpButtonClick");
        // Returns only once the server has accepted and the execution screen is current.
        screen(OrderExecutionExecutorFragment.class);
        return sessionId;
    }

    private MenuItem chatItem() {
        // Runs pending looper work first, so the current screen has built the toolbar menu before
        // its chat item is looked up.
        idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.appToolbar)).getMenu().findItem(R.id.chat);
        assertNotNull("chat menu item", item);
        return item;
    }

    /**
     * Drains the server's pushes for TAKER into the list, then looks for one with this event and,
     * if latitude is given, this exact latitude string. For example, takerGot("GLocation",
     * "55.75") matches only a position push whose latitude is 55.75.
     */
    private boolean takerGot(String event, String latitude) {
        takerGot.addAll(server.takePushes(TAKER));
        for (Map<String, String> push : takerGot) {
            if (event.equals(push.get("event")) && (latitude == null || latitude.equals(push.get("latitude")))) {
                return true;
            }
        }
        return false;
    }

    private void screen(Class<? extends Fragment> type) {
        // Waits, with the looper running, until the current controls fragment is of this type;
        // subclasses match too.
        waitUntil(() -> type.isInstance(activity.getCurrentControlsFragmentLayout()));
    }


    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds count NUL characters and replaces each one with c, so repeat('а', 3) gives "ааа".
     */
    private static String repeat(char c, int count) {
        return new String(new char[count]).replace('\0', c);
    }
}
