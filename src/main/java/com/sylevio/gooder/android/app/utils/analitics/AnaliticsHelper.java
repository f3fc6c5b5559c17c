/*
 * Sends Google Analytics hits through the tracker held by GooderApplication, either a screen view
 * or an event built from a category, an action and an optional screen name. The event overloads
 * feed into one another, filling in defaults (the open-activity action, then a fresh EventBuilder)
 * until the GooderApplication overload builds and sends the hit. Each stage returns without
 * sending when its activity or application is null.
 */
package com.sylevio.gooder.android.app.utils.analitics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.AnaliticsConstants;
import com.sylevio.gooder.android.app.GooderApplication;

public class AnaliticsHelper {

    /**
     * Joins the screen name to the action name, so screen "Main" and action "click" give the event
     * action "Main.click".
     */
    public static final String SEPARATOR = ".";

    /**
     * The screen name is set on the tracker before the screen view is sent, because the hit takes
     * the tracker's current screen name. Nothing is sent when the name is null.
     */
    public static void sendScreen(Activity activity, String activityAnaliticsName) {
        if (activity != null){
            GooderApplication gooderApplication = (GooderApplication) activity.getApplication();
            if (gooderApplication != null) {
                Tracker mTracker = gooderApplication.getDefaultTracker();

                if (activityAnaliticsName != null){
                    mTracker.setScreenName(activityAnaliticsName);
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }
        }
    }

    public static void send(Activity activity, String activityAnaliticsName, AnaliticsCategory category){
        send(activity, activityAnaliticsName, category, AnaliticsConstants.OPEN_ACTIVITY_ACTION);
    }

    public static void send(Activity activity, String activityAnaliticsName, AnaliticsCategory category, String simpleActionName){
        send(activity, activityAnaliticsName, category, simpleActionName, new HitBuilders.EventBuilder());
    }

    public static void send(Activity activity, String activityAnaliticsName, AnaliticsCategory category, String simpleActionName, HitBuilders.EventBuilder eventBuilder){
        if (activity != null) {
            GooderApplication gooderApplication = (GooderApplication) activity.getApplication();
            send(gooderApplication, activityAnaliticsName, category, simpleActionName, eventBuilder);
        }
    }

    /**
     * A null screen name leaves the tracker's screen as it was, but the action is still prefixed
     * with an empty string, so "click" becomes ".click". A null category or action leaves that
     * event field unset, and the hit is sent either way.
     */
    public static void send(GooderApplication gooderApplication, String activityAnaliticsName, AnaliticsCategory category, String simpleActionName, HitBuilders.EventBuilder eventBuilder){
        if (gooderApplication != null) {

            Tracker mTracker = gooderApplication.getDefaultTracker();
            String activityAnalitcName = "";
            if (activityAnaliticsName != null){
                activityAnalitcName = activityAnaliticsName;
                mTracker.setScreenName(activityAnaliticsName);
            }

            if (category != null){
                eventBuilder.setCategory(category.name());
            }

            if (simpleActionName != null){
                String actionName = activityAnalitcName + SEPARATOR + simpleActionName;
                eventBuilder.setAction(actionName);
            }

            mTracker.send(eventBuilder.build());
        }
    }
}
