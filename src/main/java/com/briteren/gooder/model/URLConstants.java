/*
 * Collects single path-segment strings for the service's endpoints and joins them into
 * slash-separated paths with buildURL. Each constant is one segment with no slashes, so callers
 * pass several segments and buildURL puts separators between them. No leading or trailing slash is
 * ever added.
 */
package com.briteren.gooder.model;

public class URLConstants {
    public static final String TEST = "test";
    public static final String VIEW_ALL_DATA = "viewAllData";

    public static final String GOODER = "gooder";

    public static final String GENERATE_CLIENT_ID = "generateClientID";
    public static final String UPDATE_TOKEN = "updateToken";

    public static final String CREATE_ORDER_SESSION = "createOrderSession";
    public static final String CANCEL_ORDER_SESSION_BY_ORDER = "cancelOrderSessionByOrder";
    public static final String FIND_ORDER_SESSIONS = "findOrderSessions";
    public static final String FIND_ORDER_SESSIONS_CURRENT_INFO = "findOrderSessionsCurrentInfo";
    public static final String ACCEPT_ORDER_SESSION_BY_GOODER = "acceptOrderSessionByGooder";
    public static final String CANCEL_ORDER_SESSION_BY_GOODER = "cancelOrderSessionByGooder";
    public static final String FINALIZE_ORDER_SESSION_BY_GOODER = "finalizeOrderSessionByGooder";

    public static final String GET_ALL_ORDER_SESSIONS = "getAllOrderSessions";
    public static final String GET_ALL_OBSERVERS_IN_RADIUS = "getObserversInRadius";

    public static final String COUNT_TAKER_OBSERVERS = "countTakerObservers";
    public static final String GET_ALL_TAKER_OBSERVERS = "getAllTakerObservers";
    public static final String START_TAKER_OBSERVER = "startTakerObserver";
    public static final String STOP_TAKER_OBSERVER = "stopTakerObserver";

    public static final String GET_OPEN_ORDER_SESSIONS_IN_RADIUS = "getOrderSessionsInRadius";

    public static final String UPDATE_GOODER_LOCATION = "updateGooderLocation";
    public static final String LOAD_GOODER_INFO_BY_SESSION = "LoadGooderInfoBySession";
    public static final String GET_ALL_ORDER_SESSION_LOGS = "getAllOrderSessionLogs";

    public static final String FIND_EXACT_ORDER_SESSION = "findExactOrderSession";

    public static final String LOAD_ALL_OPEN_SESSION_TAKERS = "loadAllOpenSessionTakers";

    public static final String LOAD_MESSAGES_WITH_CRITERIA = "loadMessagesWithCriteria";
    public static final String LOAD_MESSAGES = "loadMessages";
    public static final String SEND_MESSAGE = "sendMessage";
    public static final String CLEAR = "clear";

    public static final String GEO = "geo";
    public static final String SHOW = "show";

    public static final String PUSH = "push";
    public static final String SEND_PUSH = "sendPush";

    public static final String STATISTICS = "statistics";
    public static final String STATE = "state";

    public static final String CHAT = "chat";
    public static final String SESSION = "session";

    public static final String DTO = "dto";
    public static final String DATA = "data";

    /**
     * Joins the segments in order with one '/' between each pair. For example, buildURL(GOODER,
     * CREATE_ORDER_SESSION) gives "gooder/createOrderSession" and buildURL(TEST) gives "test".
     * Later segments are appended as given, so a null one becomes the text "null" and an empty one
     * yields a doubled slash. A null first segment throws NullPointerException in the
     * StringBuilder constructor.
     */
    public static String buildURL(String... config) {
        String url;
        // Passing no segments gives an empty string rather than a lone slash.
        if(config.length == 0) {
            url = "";
        } else {
            // Seeding the builder with the first segment and putting a '/' before each later one
            // keeps separators only between segments, never at either end.
            StringBuilder sb = new StringBuilder(config[0]);
            for (int i = 1; i < config.length; i++) {
                String s = config[i];
                sb.append("/").append(s);
            }
            url = sb.toString();
        }
        return url;
    }
}
