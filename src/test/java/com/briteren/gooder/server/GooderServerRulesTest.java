/*
 * Starts a fresh GooderServer for each test method and drives it over HTTP through
 * GooderTestBase.post, with the same DTOs the app sends. Push notifications are read back per
 * token with takePushes, and the helpers give every client id the token id + "-token". All
 * positions differ only in latitude, so distances follow from multiples of KM. The first test
 * covers radius filtering, nearest-first ordering and dropping accepted sessions; the second
 * covers which client may accept, cancel, finalize or move a session.
 */
package com.briteren.gooder.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briteren.gooder.model.dto.AcceptOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CancelOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CancelOrderSessionByOrderDTO;
import com.briteren.gooder.model.dto.CreateOrderSessionDTO;
import com.briteren.gooder.model.dto.FinalizeOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.LoadAllTakersDTO;
import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.briteren.gooder.model.dto.StartTakerObserverDTO;
import com.briteren.gooder.model.dto.StringDTO;
import com.briteren.gooder.model.dto.UpdateGooderLocationDTO;
import com.briteren.gooder.model.persistence.OrderSessionState;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.sylevio.gooder.android.app.GooderTestBase;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The server replacement's radius and ownership rules, over HTTP as the phones call it. */
public class GooderServerRulesTest {
    /**
     * Every point shares this longitude, so each distance in the tests is a pure north–south
     * offset.
     */
    private static final double LAT = 55.75, LNG = 37.61;
    /**
     * For example, 5 * KM is about 0.045 degrees.
     */
    private static final double KM = 1 / 111.2; // degrees of latitude per kilometre

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own server. stop()
     * shuts that server down afterwards.
     */
    private final GooderServer server = GooderServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void ordersReachOnlyGoodersWithinTheRadiusNearestFirstAndNotAccepted() throws Exception {
        observe("near", LAT + 5 * KM);     // 5 km from the order
        observe("far", LAT + 11 * KM);     // 11 km: beyond 8 km
        observe("taker", LAT);             // the taker's own observer
        // The creator is also observing at the same spot, but the assertions expect no push to the
        // creator's own token.
        String order = order("taker", LAT, 8000d);
        assertEquals(List.of("Created"), events("near"));
        assertTrue(events("far").isEmpty());
        assertTrue(events("taker").isEmpty());

        // The orders are created out of distance order (3, 10, 1 km), so the ordering checked
        // below must come from sorting, not from creation order.
        String three = order("t3", LAT + 3 * KM, 8000d);
        order("t10", LAT + 10 * KM, 8000d);
        String one = order("t1", LAT + 1 * KM, 8000d);
        assertEquals(List.of(order, one, three), ids(load(LAT, 5000)));      // 0, 1, 3 km; not 10 km
        // The first order and three both lie 1.5 km from this point, outside 600 m.
        assertEquals(List.of(one), ids(load(LAT + 1.5 * KM, 600)));         // only 500 m away

        assertTrue(accept("gooder", one));
        // Once accepted, one drops out of the open sessions while the others keep their distance
        // order.
        assertEquals(List.of(order, three), ids(load(LAT, 5000)));
    }

    @Test
    public void onlyTheOwnersEndOrMoveASessionAndASecondAcceptFails() throws Exception {
        String session = order("taker", LAT, 8000d);
        assertTrue(accept("gooder", session));
        assertFalse(accept("stranger", session));
        // The failed second accept leaves the first gooder in place.
        assertEquals("gooder", server.openSessions().get(0).getGooderId());
        // The list is discarded. The call is made only for the taking itself, before the checks
        // below expect no pushes for the taker.
        events("taker");

        // Neither a stranger nor the taker may act as the gooder. The Void answers prove nothing
        // by themselves, so the effect is checked afterwards.
        for (String other : new String[]{"stranger", "taker"}) {
            post("session/cancelOrderSessionByGooder", new CancelOrderSessionByGooderDTO(other, session), Void.class);
            post("session/finalizeOrderSessionByGooder", new FinalizeOrderSessionByGooderDTO(other, session), Void.class);
            assertFalse(post("gooder/updateGooderLocation", position(other, session), Boolean.class));
        }
        // Only the taker may cancel from the order side, and the accepting gooder counts as a
        // non-owner here.
        for (String other : new String[]{"stranger", "gooder"}) {
            post("session/cancelOrderSessionByOrder", new CancelOrderSessionByOrderDTO(other, session), Void.class);
        }
        // After all the refused calls, the session is still open, nothing has been logged and no
        // one has been notified.
        assertEquals(1, server.openSessions().size());
        assertTrue(server.logs().isEmpty());
        assertTrue(events("taker").isEmpty());
        assertTrue(events("gooder").isEmpty());

        assertTrue(post("gooder/updateGooderLocation", position("gooder", session), Boolean.class));
        Map<String, String> location = server.takePushes("taker-token").get(0);
        assertEquals("GLocation", location.get("event"));
        // The latitude arrives as text and is compared with Double.toString of the same sum, so
        // the server must format it the same way.
        assertEquals(Double.toString(LAT + KM), location.get("latitude"));
        post("session/cancelOrderSessionByOrder", new CancelOrderSessionByOrderDTO("taker", session), Void.class);
        // The cancel ends the session with a log entry in the taker-cancelled state.
        assertEquals(OrderSessionState.CANCELLED_BY_TAKER, server.logs().get(0).getState());
        assertEquals(List.of("TCancel"), events("gooder"));
        post("session/cancelOrderSessionByGooder", new CancelOrderSessionByGooderDTO("gooder", session), Void.class);
        // The gooder's cancel after the taker's adds no second log entry.
        assertEquals(1, server.logs().size()); // an ended session stays as it ended
        // An ended session cannot be accepted again.
        assertFalse(accept("stranger", session));
    }

    // --- helpers: each client id has the push token id + "-token" ---

    private void observe(String id, double latitude) throws Exception {
        // Registers an Android observer whose token matches what events(id) reads.
        StartTakerObserverDTO d = new StartTakerObserverDTO();
        d.setClientID(id);
        d.setLocation(new GeoLocation(latitude, LNG));
        d.setToken(id + "-token");
        d.setPlatform(TakerObserverPlatform.ANDROID);
        assertTrue(post("gooder/startTakerObserver", d, Boolean.class));
    }

    /**
     * Radius is a Double, so a test can pass null. The call returns the new session id taken from
     * the StringDTO answer.
     */
    private String order(String taker, double latitude, Double radius) throws Exception {
        CreateOrderSessionDTO d = new CreateOrderSessionDTO();
        d.setClientID(taker);
        d.setName("Таня");
        d.setDescription("Помогите");
        d.setLocation(new GeoLocation(latitude, LNG));
        d.setToken(taker + "-token");
        d.setNotificationRadius(radius);
        return post("session/createOrderSession", d, StringDTO.class).getValue();
    }

    /**
     * The gooder's token follows the same id + "-token" rule, so its pushes appear under
     * events(gooder).
     */
    private boolean accept(String gooder, String session) throws Exception {
        return post("gooder/acceptOrderSessionByGooder", new AcceptOrderSessionByGooderDTO(gooder, session,
                "Гена", "+7900", true, TakerObserverPlatform.ANDROID, gooder + "-token"), Boolean.class);
    }

    /**
     * Always asks as "gooder" and returns the sessions in the order the server sends them.
     */
    private OrderSessionsDTO[] load(double latitude, double radius) throws Exception {
        LoadAllTakersDTO d = new LoadAllTakersDTO("gooder", new GeoLocation(latitude, LNG));
        d.setRadius(radius);
        return post("gooder/loadAllOpenSessionTakers", d, OrderSessionsDTO[].class);
    }

    /**
     * Always reports a point 1 km north of LAT, the latitude that the location push is checked
     * against.
     */
    private static UpdateGooderLocationDTO position(String client, String session) {
        UpdateGooderLocationDTO d = new UpdateGooderLocationDTO();
        d.setClientID(client);
        d.setOrderSessionID(session);
        d.setGeoLocation(new GeoLocation(LAT + KM, LNG));
        return d;
    }

    /**
     * Returns the event field of each push in the order takePushes returns them.
     */
    private List<String> events(String id) {
        List<String> events = new ArrayList<>();
        for (Map<String, String> push : server.takePushes(id + "-token")) {
            events.add(push.get("event"));
        }
        return events;
    }

    private static List<String> ids(OrderSessionsDTO[] sessions) {
        List<String> ids = new ArrayList<>();
        for (OrderSessionsDTO s : sessions) {
            ids.add(s.getSessionID());
        }
        return ids;
    }

    /**
     * Delegates to the shared helper with this test's server.
     */
    private <T> T post(String path, Object body, Class<T> answer) throws Exception {
        return GooderTestBase.post(server, path, body, answer);
    }
}
