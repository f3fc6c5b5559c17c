/*
 * Base listener for requests started from MainActivity: subclasses supply the success handling,
 * and failures show a long error toast whose text is read once from resources at construction. It
 * also gives access to the activity and its application. It can post a local broadcast that tells
 * MainActivity to restore its state, sent through a LocalBroadcastManager obtained for the
 * application.
 */
package com.sylevio.gooder.android.app.utils.robospice;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.services.IncomePushServiceHelper;
import com.sylevio.gooder.android.app.utils.messages.ToastHelper;

public abstract class MainActivityPendingRequestListener<RESULT> implements PendingRequestListener<RESULT> {
    private final MainActivity mainActivity;
    private final GooderApplication application;
    private final String errorMessage;

    public MainActivityPendingRequestListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // The cast throws ClassCastException if the activity's application is not a
        // GooderApplication.
        this.application = (GooderApplication)mainActivity.getApplication();
        errorMessage = mainActivity.getResources().getString(R.string.operationErrorToast);
    }

    @Override
    public void onRequestNotFound() {

    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        ToastHelper.showVerboseLongToast(mainActivity, errorMessage);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public GooderApplication getGooderApplication() {
        return application;
    }

    @NonNull
    private Intent createIntent(String actionType) {
        // The action string targets MainActivity's receiver, and the actual command travels in the
        // ACTION_TYPE extra.
        final Intent broadcastIntent = new Intent(MainActivity.MainActivityBroadcastReceiver.ACTION);
        broadcastIntent.putExtra(MainActivity.MainActivityBroadcastReceiver.ACTION_TYPE, actionType);
        return broadcastIntent;
    }

    private void sendIntentToMainActivity(String actionType) {
        final Intent broadcastIntent = createIntent(actionType);
        // The broadcast manager is obtained with the application rather than the activity as its
        // context.
        LocalBroadcastManager.getInstance(application).sendBroadcast(broadcastIntent);
    }

    public void sendSelfRestoreIntentToMainActivity() {
        sendIntentToMainActivity(IncomePushServiceHelper.ACTION_EVENT_RESTORE_STATE);
    }

}
