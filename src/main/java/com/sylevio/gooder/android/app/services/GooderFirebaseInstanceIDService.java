/*
 * Reacts to Firebase instance-ID token refreshes by posting the new token, together with the
 * stored client ID, order session ID and the Android platform marker, to the push service's
 * update-token endpoint. The spice manager is started in onCreate and asked to stop in onDestroy,
 * so requests run between the two. A request listener reports success or failure with debug toasts
 * on the application context.
 */
package com.sylevio.gooder.android.app.services;

import android.content.Context;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.UpdateSessionTokenDTO;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.utils.messages.ToastHelper;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

/**
 * Используется для коррекции идентификатора Google (сообщения по запросам с клиента). Поскольку идентификаторы google не вечные
 */
public class GooderFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "Token update";

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The token is passed on as returned, even if it is null.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Without a client ID there is no session to update, so the refresh is dropped and not retried
     * here; a null order session ID is sent as is.
     */
    private void sendRegistrationToServer(String token) {
        GooderApplication application = (GooderApplication) getApplication();
        String clientID = application.getSessionManager().getClientID();
        if(clientID == null) {
            return;
        }
        String orderSessionId = application.getSessionManager().getOrderSessionId();
        UpdateSessionTokenDTO updateSessionTokenDTO = new UpdateSessionTokenDTO();
        updateSessionTokenDTO.setClientID(clientID);
        updateSessionTokenDTO.setOrderSessionId(orderSessionId);
        updateSessionTokenDTO.setPlatform(TakerObserverPlatform.ANDROID);
        updateSessionTokenDTO.setToken(token);

        RoboRequest <UpdateSessionTokenDTO, Void> request = new RoboRequest < UpdateSessionTokenDTO, Void> (getApplicationContext(),
                URLConstants.buildURL(URLConstants.PUSH, URLConstants.UPDATE_TOKEN), updateSessionTokenDTO, Void.class);
        // ALWAYS_EXPIRED bypasses any cached response, so each refresh really reaches the server.
        mSpiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new UpdateTokenRequestListener());
    }

    /**
     * Initialized with the service object; onCreate starts it before any refresh callback can use
     * it.
     */
    private SpiceManager mSpiceManager = new SpiceManager(Jackson2SpringAndroidSpiceService.class);

    @Override
    public void onCreate() {
        super.onCreate();
        mSpiceManager.start(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSpiceManager.shouldStop();
    }

    private class UpdateTokenRequestListener implements PendingRequestListener<Void> {
        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The null check skips the toast when no application context is available.
            Context context = GooderFirebaseInstanceIDService.this.getApplicationContext();
            if(context != null) {
                ToastHelper.showDebugLongToast(context, context.getString(R.string.operationErrorToast));
            }
        }

        @Override
        public void onRequestSuccess(Void result) {
            Context context = GooderFirebaseInstanceIDService.this.getApplicationContext();
            if (context != null) {
                ToastHelper.showDebugLongToast(context, context.getString(R.string.pushTokenUpdated));
            }
        }
    }
}
