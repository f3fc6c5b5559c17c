/*
 * Robolectric tests that walk the app from its splash screen through the welcome pages, the
 * required profile and legal screens, preference editing and profile reset, and also check offline
 * behaviour, crash report upload and analytics hits. Most tests build an activity and then follow
 * the chain of activities it starts. Each started intent is popped in order from the shadow
 * application's queue through nextStarted, so every test must consume those intents in the order
 * the app starts them. State is shared through the default and private shared preferences and
 * through helpers inherited from GooderTestBase. The crash test also runs its own local HTTP
 * collector.
 */
package com.sylevio.gooder.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.RequiredPreferencesActivity;
import com.sylevio.gooder.android.app.activities.SplashActivity;
import com.sylevio.gooder.android.app.activities.preferences.GooderPreferenceActivity;
import com.sylevio.gooder.android.app.activities.welcomeswipe.WelcomeActivity;
import com.sylevio.gooder.android.app.legal.EulaActivity;
import com.sylevio.gooder.android.app.legal.PrivacyPolicyActivity;
import com.sylevio.gooder.android.app.utils.acra.HockeySender;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSenderException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Start, required profile and legal screens, preferences, no network, crash reports, analytics. */
public class StartProfileAndSettingsTest extends GooderTestBase {

    @Test
    public void firstStartGoesFromSplashThroughTwoWelcomePagesToRequiredProfile() {
        // setup() runs the full create, start and resume lifecycle, but nothing is started until
        // the paused main looper is advanced.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertNull("nothing before the splash delay", nextStarted());
        // Advancing the looper clock by two seconds lets the splash screen's delayed work run,
        // which starts MainActivity and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Only create() is called, because MainActivity finishes itself while a first start still
        // needs the welcome pages, and it queues WelcomeActivity instead.
        Activity firstMain = Robolectric.buildActivity(MainActivity.class, main).create().get();
        assertTrue(firstMain.isFinishing());
        Activity welcome = open(nextStarted(), WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.welcomePager);
        assertEquals(2, pager.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        // Only pages the pager has actually instantiated are counted as children. Both texts are
        // sorted before comparing, so the test expects both pages present but does not fix their
        // order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.welcomeFragmentText)).getText().toString());
        }
        Collections.sort(texts);
        List<String> expected = new ArrayList<>(List.of(app.getString(R.string.welcome_text1), app.getString(R.string.welcome_text2)));
        Collections.sort(expected);
        assertEquals(expected, texts);

        // The done button finishes the welcome screen and restarts MainActivity. That second
        // MainActivity still finishes, because no profile exists yet, and redirects to the
        // required profile screen.
        welcome.findViewById(R.id.welcomeDoneButton).performClick();
        assertTrue(welcome.isFinishing());
        Intent again = nextStarted();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        Activity secondMain = Robolectric.buildActivity(MainActivity.class, again).create().get();
        assertTrue("no profile yet", secondMain.isFinishing());
        assertEquals(RequiredPreferencesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void requiredProfileRefusesEmptyNameThenEmptyPhoneThenSavesBothAndOpensMain() {
        // Welcome is marked as viewed so that the MainActivity opened at the end of the test is
        // not redirected to the welcome pages.
        app.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferencesConstants.PRIVATE_PREF_WELCOME_VIEWED, true).commit();
        Activity activity = Robolectric.buildActivity(RequiredPreferencesActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.activityRequiredPreferences_name);
        EditText phone = activity.findViewById(R.id.activityRequiredPreferences_phoneNumber);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // With both fields empty, only the name gets an error, so the name is validated before the
        // phone.
        clickHandler(activity, "onDoneButtonClick");
        assertEquals(app.getString(R.string.RequiredPreferencesActivity_name_error), String.valueOf(name.getError()));
        assertNull(phone.getError());

        name.setText("Анна");
        clickHandler(activity, "onDoneButtonClick");
        assertEquals(app.getString(R.string.RequiredPreferencesActivity_phone_error), String.valueOf(phone.getError()));
        assertFalse(activity.isFinishing());
        // A valid name alone saves nothing and starts nothing; both fields must pass first.
        assertNull(prefs.getString(PreferencesConstants.NAME, null));
        assertNull(nextStarted());

        phone.setText("+79001234567");
        clickHandler(activity, "onDoneButtonClick");
        // The non-ASCII name must come back from preferences unchanged.
        assertEquals("Анна", prefs.getString(PreferencesConstants.NAME, null));
        assertEquals("+79001234567", prefs.getString(PreferencesConstants.DIAL_NUMBER, null));
        assertTrue(activity.isFinishing());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse("the main screen stays with a profile",
                Robolectric.buildActivity(MainActivity.class, main).create().get().isFinishing());
    }

    @Test
    public void legalScreensOpenFromRequiredProfileCloseAndKeepTheAcceptedVersion() {
        Activity required = Robolectric.buildActivity(RequiredPreferencesActivity.class).setup().get();
        // Each row holds the click handler name, the expected screen, the accept button id and the
        // private preference key. The key is a prefix plus the version string from resources, so a
        // changed version string yields a different, unset key.
        Object[][] screens = {
                {"onEULAClick", EulaActivity.class, R.id.eulaActivity_accept,
                        "eulaViewed" + app.getString(R.string.eulaVersion)},
                {"onPolicyClick", PrivacyPolicyActivity.class, R.id.privacyPolicyActivity_accept,
                        "policyViewed" + app.getString(R.string.policyVersion)}};
        SharedPreferences gooderPrefs = app.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
        for (Object[] screen : screens) {
            clickHandler(required, (String) screen[0]);
            Intent intent = nextStarted();
            // The default of true makes the assertion fail if the extra is missing, so the
            // required profile screen must pass false explicitly.
            assertFalse(intent.getBooleanExtra(EulaActivity.START_MAIN_ACTIVITY, true));

            // Opened without ACCEPT_REQUIRED, the screen hides its accept button and only offers
            // closing.
            Activity readOnly = open(intent, (Class<?>) screen[1]);
            assertEquals(View.GONE, readOnly.findViewById((Integer) screen[2]).getVisibility());
            clickHandler(readOnly, "onCloseClick");
            assertTrue(readOnly.isFinishing());

            // The same intent is reused, so the second instance differs from the first only by
            // this extra.
            intent.putExtra(EulaActivity.ACCEPT_REQUIRED, true);
            Activity toAccept = open(intent, (Class<?>) screen[1]);
            View accept = toAccept.findViewById((Integer) screen[2]);
            assertEquals(View.VISIBLE, accept.getVisibility());
            assertFalse(gooderPrefs.getBoolean((String) screen[3], false));
            accept.performClick();
            assertTrue((String) screen[3], gooderPrefs.getBoolean((String) screen[3], false));
            assertTrue(toAccept.isFinishing());
            // With START_MAIN_ACTIVITY false, neither closing nor accepting starts anything.
            // Otherwise the next loop pass would pop a wrong intent.
            assertNull("StartMainActivity=false starts nothing", nextStarted());
        }
    }

    @Test
    public void preferencesRefuseEmptyNameAndPhoneAndShowTheValuesInSummaries() {
        givenProfile("Анна", "+79001234567");
        // The stored sex value is the male label itself, and the list summary is expected to show
        // exactly that string.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PreferencesConstants.SEX, app.getString(R.string.prefernces_sex_male)).commit();
        PreferenceFragment fragment = preferences();
        Preference name = fragment.findPreference(PreferencesConstants.NAME);
        Preference phone = fragment.findPreference(PreferencesConstants.DIAL_NUMBER);
        ListPreference sex = (ListPreference) fragment.findPreference(PreferencesConstants.SEX);
        assertEquals("Анна", String.valueOf(name.getSummary()));
        assertEquals("+79001234567", String.valueOf(phone.getSummary()));
        assertEquals(app.getString(R.string.prefernces_sex_male), String.valueOf(sex.getSummary()));

        // A false return means the listener refused the change, so the platform would not store
        // it. An alert explains why.
        assertFalse(edit(name, ""));
        assertEquals(app.getString(R.string.alert_name_error_message), shownAlertMessage());
        assertFalse(edit(phone, ""));
        assertEquals(app.getString(R.string.alert_phone_error_message), shownAlertMessage());
        // The refused edits leave the earlier summary in place.
        assertEquals("Анна", String.valueOf(name.getSummary()));

        assertTrue(edit(name, "Борис"));
        assertTrue(edit(phone, "+79007654321"));
        assertTrue(edit(sex, app.getString(R.string.prefernces_sex_female)));
        assertEquals("Борис", String.valueOf(name.getSummary()));
        assertEquals("+79007654321", String.valueOf(phone.getSummary()));
        assertEquals(app.getString(R.string.prefernces_sex_female), String.valueOf(sex.getSummary()));
    }

    @Test
    public void resetProfileAfterConfirmClearsNameAndPhoneAndLeadsToRequiredProfile() {
        givenProfile("Анна", "+79001234567");
        Preference reset = preferences().findPreference(PreferencesConstants.RESET_PROFILE);
        // The click listener is invoked directly. It returns true and opens the confirmation
        // dialog.
        assertTrue(reset.getOnPreferenceClickListener().onPreferenceClick(reset));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_reset_profile_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before preferences and started
        // intents are checked.
        idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertNull(prefs.getString(PreferencesConstants.NAME, null));
        assertNull(prefs.getString(PreferencesConstants.DIAL_NUMBER, null));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With name and phone cleared, MainActivity again finishes and redirects to the required
        // profile screen.
        assertTrue(Robolectric.buildActivity(MainActivity.class, main).create().get().isFinishing());
        assertEquals(RequiredPreferencesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineMainScreenShowsNoConnectionAlertAndAsksTheServerForNothing() {
        givenProfile("Анна", "+79001234567");
        // A null active network info is how the shadow ConnectivityManager reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Both location permissions are granted, which leaves the network as the one condition
        // this test takes away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The alert may appear only after asynchronous work, so the test polls until the latest
        // dialog is the support-library AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.no_internet_connection_alert_title),
                ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.no_internet_connection_alert_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Being offline, the main screen must not request a client id, and the test server must
        // record no observers.
        assertNull("no client id requested", clientId());
        assertTrue(server.observers().isEmpty());
    }

    @Test
    public void crashReportIsUploadedToTheCollectorAndARefusedUploadThrows() throws Exception {
        // The collector handler runs on the HttpServer's own threads while the test thread reads
        // the list, hence the synchronized wrapper.
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // A one-element array lets the handler lambda see the status once the test switches it to
        // 500 later.
        int[] status = {200};
        // Port 0 lets the OS pick a free port, which is read back when the upload URL is built.
        HttpServer collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A response length of -1 means the collector answers with headers and no body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        collector.start();
        try {
            String url = "http://127.0.0.1:" + collector.getAddress().getPort() + "/crashes/upload";
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(PreferencesConstants.CRASH_UPLOAD_URL, url).commit();
            // ACRA binds to the first Application of the test JVM's sandbox: give that one the address too
            ACRA.getACRASharedPreferences().edit().putString(PreferencesConstants.CRASH_UPLOAD_URL, url).commit();

            // handleException sends the report in the background, so the test waits until a
            // decoded body contains the exception.
            ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
            waitUntil(() -> raws(bodies).stream().anyMatch(raw -> raw.contains("IllegalStateException: boom")));
            String raw = raws(bodies).stream().filter(r -> r.contains("boom")).findFirst().get();
            assertTrue(raw, raw.contains("Package: " + app.getPackageName()));

            status[0] = 500;
            CrashReportData report = new CrashReportData();
            report.put(ReportField.PACKAGE_NAME, app.getPackageName());
            report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: refused");
            try {
                // HockeySender is called synchronously here. A 500 answer must surface as
                // ReportSenderException, after the body has still reached the collector.
                new HockeySender().send(app, report);
                fail("a 500 answer must fail the upload");
            } catch (ReportSenderException expected) {
                assertTrue(raws(bodies).stream().anyMatch(r -> r.contains("refused")));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            collector.stop(0);
        }
    }

    @Test
    public void mainScreenSendsItsScreenHitAndOnCreateEvent() {
        givenProfile("Анна", "+79001234567");
        launchMain();
        // The hits use Measurement Protocol keys: &t is the hit type, &cd the screen name and &ea
        // the event action.
        List<Map<String, String>> hits = ((GooderApplication) app).getDefaultTracker().getHits();
        assertTrue(hits.toString(), hits.stream().anyMatch(hit ->
                "screenview".equals(hit.get("&t")) && "Main".equals(hit.get("&cd"))));
        assertTrue(hits.toString(), hits.stream().anyMatch(hit ->
                "event".equals(hit.get("&t")) && "Main.onCreate".equals(hit.get("&ea"))));
    }

    /**
     * Each call consumes one intent from the shadow application's queue and returns null once the
     * queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent, Class<?> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<? extends Activity>) expected, intent).setup().get();
    }

    private PreferenceFragment preferences() {
        Activity activity = Robolectric.buildActivity(GooderPreferenceActivity.class).setup().get();
        // Idling lets the activity's fragment transaction complete before the fragment is looked
        // up in the content container.
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The user's edit of a preference: the platform asks its change listener first. */
    private static boolean edit(Preference preference, String value) {
        // Calling the listener directly skips storing the value, so the return value reports
        // whether the platform would accept the edit.
        boolean accepted = preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
        idle();
        return accepted;
    }

    private static String shownAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        String message = shadowOf(alert).getMessage().toString();
        // The alert is dismissed so that a later call fails on isShowing if the next refusal shows
        // no new alert.
        alert.dismiss();
        return message;
    }

    private static List<String> raws(List<String> bodies) {
        List<String> raws = new ArrayList<>();
        // Iterating a synchronized list needs its lock held by hand, because the collector thread
        // may add bodies meanwhile.
        synchronized (bodies) {
            for (String body : bodies) {
                // Only form-encoded bodies starting with "raw=" count. The four-character prefix
                // is cut off and the rest is URL-decoded as UTF-8.
                if (body.startsWith("raw=")) raws.add(URLDecoder.decode(body.substring(4), StandardCharsets.UTF_8));
            }
        }
        return raws;
    }
}
