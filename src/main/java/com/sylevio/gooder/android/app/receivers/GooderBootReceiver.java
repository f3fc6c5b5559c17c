/*
 * Reschedules the application's alarm after the device finishes booting.
 */
package com.sylevio.gooder.android.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylevio.gooder.android.app.GooderApplication;

public class GooderBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored. The cast requires the application
        // class to be GooderApplication.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ((GooderApplication) context.getApplicationContext()).scheduleAlarm();
        }
    }
}
