/*
 * Key names for SharedPreferences. BASE_SERVER_PATH is read from the default preferences by
 * BasePathSingleton, where an absent or empty value falls back to its built-in address.
 * PRIVATE_PREFS names the separate file that GooderApplication opens in MODE_PRIVATE. The values
 * are the stored keys, so changing one orphans data already saved under the old key.
 */
package com.sylevio.gooder.android.app;

public class PreferencesConstants {
    public static final String LOCATION = "location";

    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String DIAL_NUMBER = "dialNumber";
    public static final String SEX = "sex";
    public static final String RESET_PROFILE = "resetProfile";
    public static final String BASE_SERVER_PATH = "baseServerPath";
    public static final String CRASH_UPLOAD_URL = "crashUploadUrl";

    /**
     * Name of the preferences file, not a key inside it; the PRIVATE_PREF_ keys below belong in
     * this file.
     */
    public static final String PRIVATE_PREFS = "gooder_prefs";

    public static final String PRIVATE_PREF_NEW_MESSAGE_FROM_DESCRIPTION = "newMessage";

    public static final String PRIVATE_PREF_WELCOME_VIEWED = "welcomeViewed";

    public static final String PRIVATE_PREF_PRIVATE_POLICY_VIEWED = "policyViewed";
    public static final String PRIVATE_PREF_EULA_VIEWED = "eulaViewed";
    public static final String PRIVATE_PREF_PRIVATE_CLIENT_ID = "clientID";
    public static final String PRIVATE_PREF_PRIVATE_ORDER_SESSION_ID = "orderSessionId";
    public static final String PRIVATE_PREF_PRIVATE_NEED_STATE_UPDATE_FROM_SERVER = "needStateUpdateFromServer";
    /**
     * GooderApplication reads this with a default of false and keeps the value cached in memory.
     */
    public static final String PRIVATE_PREF_PRIVATE_GEO_ANALYTICS_COMPLETED = "PRIVATE_PREF_PRIVATE_GEO_ANALYTICS_COMPLETED";

    public static final String PRIVATE_PREF_NEW_ORDER_MONITORING_BY_FIRST_START = "needStartOrderMonitoringByFirstStart";
    public static final String PRIVATE_PREF_FIND_TAKERS_MODE = "findTakersMode";
    public static final String PRIVATE_PREF_FIND_TAKERS_MODE_HIDE_NOTIFICATIONS = "findTakersModeHideNotifications";

    public static final String PRIVATE_PREF_WAIT_TIME_START_TIME = "PRIVATE_PREF_WAIT_TIME_START_TIME";
    public static final String PRIVATE_PREF_WAIT_TIME_SESSION_ID = "PRIVATE_PREF_WAIT_TIME_SESSION_ID";
}
