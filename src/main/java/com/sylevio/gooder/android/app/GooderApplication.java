/*
 * Application subclass that sets up process-wide state and hands out shared objects. onCreate
 * loads the server base path from preferences, then starts ACRA crash reporting with HockeySender.
 * The analytics Tracker and the SessionManager are built lazily once and then reused. A
 * geo-analytics flag is cached over a private preferences file, and the geo notification mode
 * lives only in memory. Scheduling and cancelling the repeating AlarmReceiver broadcast, with or
 * without toggling the boot receiver, run under one shared lock.
 */
package com.sylevio.gooder.android.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sylevio.gooder.android.app.alarm.AlarmReceiver;
import com.sylevio.gooder.android.app.net.SessionManager;
import com.sylevio.gooder.android.app.receivers.GooderBootReceiver;
import com.sylevio.gooder.android.app.services.GeoNotificationIntentService;
import com.sylevio.gooder.android.app.utils.acra.HockeySender;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(buildConfigClass = GooderApplication.class, sendReportsAtShutdown = false)
public class GooderApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before crash reporting starts, so later reads of BasePathSingleton get the stored
        // path rather than the built-in default.
        BasePathSingleton.updateBaseServerPath(this);
        initAcra();
    }

    private void setAlwaysFinish() {
    }

    private void initAcra() {
        ACRA.init(this);
        // Must follow ACRA.init, because getErrorReporter returns the reporter that init sets up.
        ACRA.getErrorReporter().setReportSender(new HockeySender());
    }

    //google analytics
    private Tracker mTracker;

    /**
     * Synchronized on the application instance, so concurrent first calls build only one Tracker,
     * which all later callers share.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG  to disable debug adb shell setprop log.tag.GAv4 ERROR
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    private final Object geoAnalyticsCompletedLock = new Object();
    /**
     * Null means the preference has not been read yet; after the first read or write it holds the
     * cached value.
     */
    private Boolean geoAnalyticsCompleted;

    public boolean isGeoAnalyticsCompleted() {
        synchronized (geoAnalyticsCompletedLock) {
            if (geoAnalyticsCompleted == null) {
                final SharedPreferences gooderPrefs = this.getSharedPreferences(
                        PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
                // A missing key reads as false, so a fresh install reports geo analytics as not
                // completed.
                geoAnalyticsCompleted = gooderPrefs.getBoolean(PreferencesConstants.PRIVATE_PREF_PRIVATE_GEO_ANALYTICS_COMPLETED, false);
            }
            return geoAnalyticsCompleted;
        }
    }

    public void setGeoAnalyticsCompleted(final boolean geoAnalyticsCompleted) {
        synchronized (geoAnalyticsCompletedLock) {
            final SharedPreferences gooderPrefs = this.getSharedPreferences(
                    PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = gooderPrefs.edit();
            editor.putBoolean(PreferencesConstants.PRIVATE_PREF_PRIVATE_GEO_ANALYTICS_COMPLETED, geoAnalyticsCompleted);
            // apply() writes in the background; setting the cached field under the same lock makes
            // the new value visible to isGeoAnalyticsCompleted at once.
            editor.apply();
            this.geoAnalyticsCompleted = geoAnalyticsCompleted;
        }
    }

    /**
     * Guards each alarm schedule or cancel and each boot-receiver toggle. Java locks are
     * reentrant, so the WithBoot methods can call scheduleAlarm or cancelAlarm while already
     * holding it.
     */
    private final Object alarmLock = new Object();

    public void scheduleAlarmWithBoot() {
        synchronized (alarmLock) {
            scheduleAlarm();
            enableBootAlarm();
        }
    }

    private void enableBootAlarm() {
        ComponentName receiver = new ComponentName(this, GooderBootReceiver.class);
        PackageManager pm = getPackageManager();

        // Enabling the component lets GooderBootReceiver get broadcasts; DONT_KILL_APP keeps the
        // package manager from killing this process on the change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void scheduleAlarm() {
        synchronized (alarmLock) {
            // Construct an intent that will execute the AlarmReceiver
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            // Create a PendingIntent to be triggered when the alarm goes off
            final PendingIntent pIntent = PendingIntent.getBroadcast(this, AlarmReceiver.REQUEST_CODE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Setup periodic alarm every minute since system booted
            long firstMillis = SystemClock.elapsedRealtime(); // alarm is set right away
            AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            // Because the request code and target never change, setRepeating replaces any earlier
            // alarm for this PendingIntent instead of adding another. The WAKEUP type fires even
            // while the device sleeps.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstMillis,
                    AlarmReceiver.REPEAT_TIME_PERIOD, pIntent);
        }
    }

    public void cancelAlarmWithBoot() {
        synchronized (alarmLock) {
            cancelAlarm();
            disableBootAlarm();
        }
    }

    private void disableBootAlarm() {
        ComponentName receiver = new ComponentName(this, GooderBootReceiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm() {
        synchronized (alarmLock) {
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            // Built with the same component and request code as in scheduleAlarm, so it matches
            // the scheduled PendingIntent and cancel removes that alarm.
            final PendingIntent pIntent = PendingIntent.getBroadcast(this, AlarmReceiver.REQUEST_CODE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pIntent);
        }
    }

    private final Object geoNotificationModeLock = new Object();

    /**
     * Held only in memory, so it goes back to SEARCH_ORDERS whenever the process restarts.
     */
    private GeoNotificationIntentService.GeoNotificationMode geoNotificationMode = GeoNotificationIntentService.GeoNotificationMode.SEARCH_ORDERS;

    public GeoNotificationIntentService.GeoNotificationMode getGeoNotificationMode() {
        synchronized (geoNotificationModeLock) {
            return geoNotificationMode;
        }
    }

    public void setGeoNotificationMode(final GeoNotificationIntentService.GeoNotificationMode geoNotificationMode) {
        synchronized (geoNotificationModeLock) {
            this.geoNotificationMode = geoNotificationMode;
        }
    }

    private final Object sessionManagerLock = new Object();

    private SessionManager sessionManager;

    public SessionManager getSessionManager() {
        synchronized (sessionManagerLock) {
            // Created lazily with this Application as context and reused afterwards; the lock
            // keeps it to a single instance.
            if (sessionManager == null)
                sessionManager = new SessionManager(this);
            return sessionManager;
        }
    }
}
