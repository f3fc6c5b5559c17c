// A replacement for Gooder's own REST server (its backend, not part of this project), for runs and
// tests on this machine: the JDK's HTTP server on a loopback port, the shared model, state in memory,
// and a push outbox per device token.
package com.briteren.gooder.server;

import com.briteren.gooder.model.PushServiceContants;
import com.briteren.gooder.model.dto.AcceptOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CancelOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.CancelOrderSessionByOrderDTO;
import com.briteren.gooder.model.dto.CreateOrderSessionDTO;
import com.briteren.gooder.model.dto.FinalizeOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.FindOrderSessionsCurrentInfoDTO;
import com.briteren.gooder.model.dto.FindOrderSessionsCurrentInfoDTOParam;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.LoadAllTakersDTO;
import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.briteren.gooder.model.dto.StartTakerObserverDTO;
import com.briteren.gooder.model.dto.StopTakerObserverDTO;
import com.briteren.gooder.model.dto.StringDTO;
import com.briteren.gooder.model.dto.UpdateGooderLocationDTO;
import com.briteren.gooder.model.dto.UpdateSessionTokenDTO;
import com.briteren.gooder.model.dto.chat.DialogDTO;
import com.briteren.gooder.model.dto.chat.LoadMessagesDTO;
import com.briteren.gooder.model.dto.chat.SendMessageDTO;
import com.briteren.gooder.model.persistence.ChatMessage;
import com.briteren.gooder.model.persistence.OrderSession;
import com.briteren.gooder.model.persistence.OrderSessionLog;
import com.briteren.gooder.model.persistence.OrderSessionState;
import com.briteren.gooder.model.persistence.TakerObserver;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class GooderServer implements HttpHandler {
    private static final Object NONE = new Object();
    private static final Object NOT_FOUND = new Object();
    private static final double EARTH_RADIUS = 6371000;

    private final ObjectMapper json = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final HttpServer http;
    private final List<OrderSession> sessions = new ArrayList<>();
    private final List<TakerObserver> observers = new ArrayList<>();
    private final List<OrderSessionLog> logs = new ArrayList<>();
    private final List<ChatMessage> messages = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> outbox = new HashMap<>();
    private long nextSessionId = 1;
    private long nextObserverId = 1;
    private long nextLogId = 1;
    private long nextMessageId = 1;

    private GooderServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/rest/", this);
    }

    public static GooderServer start() {
        try {
            GooderServer server = new GooderServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBasePath() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/rest/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> pushes = outbox.remove(token);
        return pushes == null ? new ArrayList<Map<String, String>>() : pushes;
    }

    public synchronized List<OrderSession> openSessions() {
        return new ArrayList<>(sessions);
    }

    public synchronized List<TakerObserver> observers() {
        return new ArrayList<>(observers);
    }

    public synchronized List<OrderSessionLog> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<ChatMessage> messages() {
        return new ArrayList<>(messages);
    }

    /** Metres on the Earth's surface between two latitude/longitude pairs (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath().substring("/rest/".length());
            Object answer;
            synchronized (this) {
                answer = dispatch(path, body);
            }
            if (answer == NOT_FOUND) {
                exchange.sendResponseHeaders(404, -1);
            } else if (answer == NONE) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                byte[] bytes = json.writeValueAsBytes(answer);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(String path, byte[] body) throws IOException {
        switch (path) {
            case "session/generateClientID":
                return new StringDTO(UUID.randomUUID().toString());
            case "session/createOrderSession":
                return createOrderSession(read(body, CreateOrderSessionDTO.class));
            case "session/findOrderSessionsCurrentInfo":
                return findCurrentInfo(read(body, FindOrderSessionsCurrentInfoDTOParam.class));
            case "session/cancelOrderSessionByOrder": {
                CancelOrderSessionByOrderDTO d = read(body, CancelOrderSessionByOrderDTO.class);
                OrderSession s = findOpen(d.getOrderSessionID());
                if (s != null && Objects.equals(d.getClientID(), s.getTakerId())) {
                    end(s, OrderSessionState.CANCELLED_BY_TAKER);
                    push(s.getGooderToken(), PushServiceContants.EVENT_CANCEL_BY_TAKER, PushServiceContants.MESSAGE_CANCEL_BY_TAKER);
                }
                return NONE;
            }
            case "session/cancelOrderSessionByGooder": {
                CancelOrderSessionByGooderDTO d = read(body, CancelOrderSessionByGooderDTO.class);
                endByGooder(d.getClientID(), d.getOrderSessionID(), OrderSessionState.CANCELLED_BY_GOODER,
                        PushServiceContants.EVENT_CANCEL_BY_GOODER, PushServiceContants.MESSAGE_CANCEL_BY_GOODER);
                return NONE;
            }
            case "session/finalizeOrderSessionByGooder": {
                FinalizeOrderSessionByGooderDTO d = read(body, FinalizeOrderSessionByGooderDTO.class);
                endByGooder(d.getClientID(), d.getOrderSessionID(), OrderSessionState.EXECUTED,
                        PushServiceContants.EVENT_FINAL_BY_GOODER, PushServiceContants.MESSAGE_FINAL_BY_GOODER);
                return NONE;
            }
            case "gooder/startTakerObserver":
                return startObserver(read(body, StartTakerObserverDTO.class));
            case "gooder/stopTakerObserver":
                return stopObserver(read(body, StopTakerObserverDTO.class));
            case "gooder/countTakerObservers":
                return (long) observers.size();
            case "gooder/loadAllOpenSessionTakers":
                return loadTakers(read(body, LoadAllTakersDTO.class));
            case "gooder/acceptOrderSessionByGooder":
                return accept(read(body, AcceptOrderSessionByGooderDTO.class));
            case "gooder/updateGooderLocation":
                return updateGooderLocation(read(body, UpdateGooderLocationDTO.class));
            case "chat/loadMessages":
                return loadMessages(read(body, LoadMessagesDTO.class));
            case "chat/sendMessage":
                return sendMessage(read(body, SendMessageDTO.class));
            case "push/updateToken":
                updateToken(read(body, UpdateSessionTokenDTO.class));
                return NONE;
            default:
                return NOT_FOUND;
        }
    }

    private <T> T read(byte[] body, Class<T> type) throws IOException {
        return json.readValue(body, type);
    }

    private StringDTO createOrderSession(CreateOrderSessionDTO d) {
        OrderSession s = new OrderSession();
        s.setId(nextSessionId++);
        s.setTakerId(d.getClientID());
        s.setTakerName(d.getName());
        s.setTakerPhone(d.getPhone());
        s.setTakerAddress(d.getAddress());
        s.setDescription(d.getDescription());
        s.setLatitude(d.getLocation().getLatitude());
        s.setLongitude(d.getLocation().getLongitude());
        s.setTakerToken(d.getToken());
        s.setTakerPlatform(d.getPlatform());
        s.setTakerManSex(d.getManSex());
        sessions.add(s);
        for (TakerObserver o : observers) {
            if (d.getNotificationRadius() != null && !Objects.equals(o.getGooderId(), s.getTakerId())
                    && distance(o.getLatitude(), o.getLongitude(), s.getLatitude(), s.getLongitude()) <= d.getNotificationRadius()) {
                push(o.getToken(), PushServiceContants.EVENT_CREATED, PushServiceContants.MESSAGE_CREATED);
            }
        }
        return new StringDTO(Long.toString(s.getId()));
    }

    private FindOrderSessionsCurrentInfoDTO findCurrentInfo(FindOrderSessionsCurrentInfoDTOParam d) {
        List<OrderSession> own = new ArrayList<>();
        for (OrderSession s : sessions) {
            if (d.getClientID() != null && (d.getClientID().equals(s.getTakerId()) || d.getClientID().equals(s.getGooderId()))) {
                own.add(s);
            }
        }
        if (own.isEmpty() && d.getOrderSessionID() != null) {
            for (OrderSessionLog log : logs) {
                if (d.getOrderSessionID().equals(String.valueOf(log.getOrderSessionId()))) {
                    return new FindOrderSessionsCurrentInfoDTO(own, log.getState(),
                            d.getClientID() != null && d.getClientID().equals(log.getGooderId()), log.getGooderName());
                }
            }
        }
        return new FindOrderSessionsCurrentInfoDTO(own, null, false, null);
    }

    private void endByGooder(String clientID, String sessionId, OrderSessionState state, String event, String message) {
        OrderSession s = findOpen(sessionId);
        if (s != null && s.getGooderId() != null && s.getGooderId().equals(clientID)) {
            end(s, state);
            push(s.getTakerToken(), event, message);
        }
    }

    private void end(OrderSession s, OrderSessionState state) {
        sessions.remove(s);
        OrderSessionLog log = new OrderSessionLog(s);
        log.setId(nextLogId++);
        log.setState(state);
        logs.add(log);
    }

    private Boolean startObserver(StartTakerObserverDTO d) {
        TakerObserver observer = null;
        for (TakerObserver o : observers) {
            if (Objects.equals(o.getGooderId(), d.getClientID())) {
                observer = o;
            }
        }
        if (observer == null) {
            observer = new TakerObserver();
            observer.setId(nextObserverId++);
            observer.setGooderId(d.getClientID());
            observers.add(observer);
        }
        observer.setLatitude(d.getLocation().getLatitude());
        observer.setLongitude(d.getLocation().getLongitude());
        observer.setToken(d.getToken());
        observer.setPlatform(d.getPlatform());
        return true;
    }

    private Boolean stopObserver(StopTakerObserverDTO d) {
        for (Iterator<TakerObserver> it = observers.iterator(); it.hasNext(); ) {
            TakerObserver o = it.next();
            if ((d.getToken() != null && d.getToken().equals(o.getToken())) || (d.getClientID() != null && d.getClientID().equals(o.getGooderId()))) {
                it.remove();
            }
        }
        return true;
    }

    private OrderSessionsDTO[] loadTakers(LoadAllTakersDTO d) {
        final GeoLocation at = d.getLocation();
        List<OrderSession> found = new ArrayList<>();
        for (OrderSession s : sessions) {
            if (s.getGooderId() == null && distance(at.getLatitude(), at.getLongitude(), s.getLatitude(), s.getLongitude()) <= d.getRadius()) {
                found.add(s);
            }
        }
        Collections.sort(found, Comparator.comparingDouble(
                (OrderSession s) -> distance(at.getLatitude(), at.getLongitude(), s.getLatitude(), s.getLongitude())));
        OrderSessionsDTO[] answer = new OrderSessionsDTO[found.size()];
        for (int i = 0; i < answer.length; i++) {
            OrderSession s = found.get(i);
            answer[i] = new OrderSessionsDTO(Long.toString(s.getId()), s.getTakerId(), s.getTakerName(), s.getTakerAddress(),
                    s.getTakerPhone(), s.getDescription(), new GeoLocation(s.getLatitude(), s.getLongitude()));
        }
        return answer;
    }

    private Boolean accept(AcceptOrderSessionByGooderDTO d) {
        OrderSession s = findOpen(d.getOrderSessionID());
        if (s == null || s.getGooderId() != null) {
            return false;
        }
        s.setGooderId(d.getClientID());
        s.setGooderName(d.getGooderName());
        s.setGooderPhone(d.getGooderPhone());
        s.setGooderManSex(d.getGooderManSex());
        s.setGooderToken(d.getGooderToken());
        s.setGooderPlatform(d.getGooderPlatform());
        push(s.getTakerToken(), PushServiceContants.EVENT_ACCEPTED, PushServiceContants.MESSAGE_ACEPTED);
        return true;
    }

    private Boolean updateGooderLocation(UpdateGooderLocationDTO d) {
        OrderSession s = findOpen(d.getOrderSessionID());
        if (s == null || s.getGooderId() == null || !s.getGooderId().equals(d.getClientID())) {
            return false;
        }
        Map<String, String> push = push(s.getTakerToken(), PushServiceContants.EVENT_LOCATION_UPDATE,
                PushServiceContants.MESSAGE_LOCATION_UPDATE);
        push.put(PushServiceContants.EVENT_LOCATION_UPDATE_PARAM_LATITUDE, Double.toString(d.getGeoLocation().getLatitude()));
        push.put(PushServiceContants.EVENT_LOCATION_UPDATE_PARAM_LONGITUDE, Double.toString(d.getGeoLocation().getLongitude()));
        return true;
    }

    private DialogDTO loadMessages(LoadMessagesDTO d) {
        OrderSession s = findOpen(d.getOrderSessionId());
        List<ChatMessage> found = new ArrayList<>();
        for (ChatMessage m : messages) {
            if (Objects.equals(m.getOrderSessionId(), d.getOrderSessionId())) {
                found.add(m);
            }
        }
        Collections.sort(found, Comparator.comparing(ChatMessage::getCreated));
        return new DialogDTO(s != null && Objects.equals(s.getTakerId(), d.getClientID()), found);
    }

    private ChatMessage sendMessage(SendMessageDTO d) {
        OrderSession s = findOpen(d.getOrderSessionId());
        if (s == null) {
            throw new IllegalStateException("no open session " + d.getOrderSessionId());
        }
        boolean taker = Objects.equals(s.getTakerId(), d.getClientID());
        ChatMessage m = new ChatMessage(d.getUserName(), taker, d.getOrderSessionId(), d.getMessage());
        m.setId(nextMessageId++);
        m.setCreated(new Date());
        messages.add(m);
        push(taker ? s.getGooderToken() : s.getTakerToken(), PushServiceContants.EVENT_MESSAGE, PushServiceContants.MESSAGE_MESSAGE);
        return m;
    }

    private void updateToken(UpdateSessionTokenDTO d) {
        if (d.getClientID() == null) {
            return;
        }
        for (TakerObserver o : observers) {
            if (Objects.equals(o.getGooderId(), d.getClientID())) {
                o.setToken(d.getToken());
                o.setPlatform(d.getPlatform());
            }
        }
        for (OrderSession s : sessions) {
            if (Objects.equals(s.getTakerId(), d.getClientID())) {
                s.setTakerToken(d.getToken());
                s.setTakerPlatform(d.getPlatform());
            } else if (Objects.equals(s.getGooderId(), d.getClientID())) {
                s.setGooderToken(d.getToken());
                s.setGooderPlatform(d.getPlatform());
            }
        }
    }

    private OrderSession findOpen(String id) {
        for (OrderSession s : sessions) {
            if (Long.toString(s.getId()).equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** Puts a push into the token's outbox (none without a token) and hands it back for more keys. */
    private Map<String, String> push(String token, String event, String message) {
        Map<String, String> push = new HashMap<>();
        push.put(PushServiceContants.EVENT, event);
        push.put(PushServiceContants.MESSAGE, message);
        if (token != null) {
            List<Map<String, String>> pushes = outbox.get(token);
            if (pushes == null) {
                pushes = new ArrayList<>();
                outbox.put(token, pushes);
            }
            pushes.add(push);
        }
        return push;
    }
}
