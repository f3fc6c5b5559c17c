/*
 * Walks a first start from the splash screen to the main screen with no profile or preferences set
 * beforehand, following each activity the previous one starts. The welcome and profile screens are
 * filled in through their own click handlers. The location permission is granted through the app's
 * rationale dialog and the recorded platform request, and a geocoder address and a GPS fix are
 * given. The test then waits until the main screen shows an address, a summary and a client id,
 * and prints them; it asserts nothing beyond those waits.
 */
package com.sylevio.gooder.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.MainActivityFragment;
import com.sylevio.gooder.android.app.activities.RequiredPreferencesActivity;
import com.sylevio.gooder.android.app.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The start: the host's part of a phone under Robolectric. Launches the launcher activity and lets
 * the app go its own way against the server replacement, then prints what the main screen shows.
 * Run with: mvn -q test -Dtest=GooderStart
 */
public class GooderStart extends GooderTestBase {

    @Test
    public void start() throws Exception {
        // setup takes the launcher activity through create, start, resume and visible.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash move on; next must then find a started
        // activity, or open fails on a null intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Each screen is opened from the intent its predecessor started, in the order the app
        // starts them.
        Activity first = open(next(splash));
        Activity welcome = open(next(first));
        // The welcome screen moves on only through its done handler.
        clickHandler(welcome, "onDoneClick");
        Activity second = open(next(welcome));
        RequiredPreferencesActivity profile = (RequiredPreferencesActivity) open(next(second));
        ((EditText) profile.findViewById(R.id.activityRequiredPreferences_name)).setText("Анна");
        ((EditText) profile.findViewById(R.id.activityRequiredPreferences_phoneNumber)).setText("+7 999 000-11-22");
        // The profile screen's done handler must start MainActivity next, or the cast below fails.
        clickHandler(profile, "onDoneButtonClick");
        MainActivity main = (MainActivity) open(next(profile));

        // The app asks for the location permission: the user agrees.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking the rationale's positive button makes the activity request permissions, which
        // the shadow records instead of showing.
        waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
        String[] permissions = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Grants exactly what was asked, then reports the result as the platform would, with one
        // GRANTED entry per permission.
        shadowOf(app).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, permissions, granted);

        // The address is set before the fix, so the geocoder lookup that the fix triggers already
        // has an answer.
        giveAddress("Москва, Тверская улица, 1");
        givePosition(55.7575, 37.6135);
        TextView address = main.findViewById(R.id.addressText);
        TextView summary = main.findViewById(R.id.summaryInfoText);
        // All four must hold together: the main fragment is current, both texts are filled and the
        // server has given a client id.
        waitUntil(() -> main.getCurrentControlsFragmentLayout() instanceof MainActivityFragment
                && address.getText().length() > 0 && summary.getText().length() > 0 && clientId() != null);

        System.out.println("Адрес: " + address.getText());
        System.out.println("Гудеры: " + summary.getText());
        System.out.println("Имя в меню: " + ((TextView) main.findViewById(R.id.navigation_drawer_user_name)).getText());
        System.out.println("Client id: " + clientId());
    }

    private static Intent next(Activity activity) {
        // The intent this activity started most recently; each call takes it out of the shadow's
        // queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The target class is loaded from the intent's component name, so the intent must be
        // explicit.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Created with the intent, so the activity's getIntent sees its extras.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            // as Android does, an activity that finished in onCreate goes no further
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }
}
