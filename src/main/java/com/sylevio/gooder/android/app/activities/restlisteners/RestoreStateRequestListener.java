/*
 * Restores the main activity's screen from the current-session info sent back by the server.
 * onRequestSuccess sorts the reply by how many order sessions it holds. With none,
 * processNoSession acts on the reported session state and then turns new-order notifications back
 * on. With one or more, processSingleSession gets the newest session, hides new-order
 * notifications and opens a search, execution or acceptance screen. It picks the screen by whether
 * this client is the session's taker. A not-found reply is retried from the RoboSpice cache under
 * the key given at construction, with this same listener.
 */
package com.sylevio.gooder.android.app.activities.restlisteners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.briteren.gooder.model.dto.FindOrderSessionsCurrentInfoDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.GooderInfoBySessionDTO;
import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.briteren.gooder.model.persistence.OrderSession;
import com.briteren.gooder.model.persistence.OrderSessionState;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.MainActivityFragment;
import com.sylevio.gooder.android.app.activities.chat.ChatFragment;
import com.sylevio.gooder.android.app.activities.executors.e1.ViewOrdersExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e2.AcceptOrderExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e4.ThanksExecutorFragment;
import com.sylevio.gooder.android.app.activities.orders.o1.CreateOrderFragment;
import com.sylevio.gooder.android.app.activities.orders.o3.OrderExecutionFragment;
import com.sylevio.gooder.android.app.activities.orders.o4.OrderRateExecutorFragment;
import com.sylevio.gooder.android.app.services.GeoNotificationIntentService;
import com.sylevio.gooder.android.app.utils.messages.ToastHelper;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Restores the UI state from the current order session info returned by the server.
 */
public class RestoreStateRequestListener extends MainActivityPendingRequestListener<FindOrderSessionsCurrentInfoDTO>
{

    public static final String RESTORE_STATE = "RestoreState";

    /**
     * Toast texts are looked up once in the constructor, so the activity's resources are only read
     * at construction time.
     */
    private final String more_than_one_session_text;
    private final String state_restored_from_server;
    private final String session_restored_from_server;

    /**
     * Cache key of the last restore-state request; onRequestNotFound uses it to read a cached
     * reply.
     */
    private final String lastRestoreStateRequestCacheKey;

    public RestoreStateRequestListener(MainActivity mainActivity, String lastRestoreStateRequestCacheKey)
    {
        super(mainActivity);

        this.lastRestoreStateRequestCacheKey = lastRestoreStateRequestCacheKey;

        more_than_one_session_text = mainActivity.getString(R.string.toast_found_more_than_one_session);
        state_restored_from_server = mainActivity.getString(R.string.toast_state_restored_from_server);
        session_restored_from_server = mainActivity.getString(R.string.toast_session_restored_from_server);
    }

    /* Go to order execution screen */
    public static void gotoOrderExecutionFragment(MainActivity mainActivity, GooderInfoBySessionDTO result,
                                                  double latitude, double longitude)
    {
        // clear stack
        mainActivity.clearFragmentsStack();

        // The location is passed as separate latitude and longitude doubles, next to the
        // serialized session info.
        Bundle args = new Bundle();
        args.putDouble("longitude", longitude);
        args.putDouble("latitude", latitude);
        args.putSerializable(OrderExecutionFragment.ACTIVITY_PARAM_GOODER_INFO, result);

        OrderExecutionFragment fragment = OrderExecutionFragment.newInstance(args);

        // start order execution fragment
        mainActivity.changeFragment(fragment, true, true);
    }

    @Override
    public void onRequestNotFound()
    {
        // This listener is passed as the cache callback, so a cached entry found here is handled
        // by onRequestSuccess just like a server reply.
        getMainActivity().getSpiceManager().getFromCache(FindOrderSessionsCurrentInfoDTO.class,
                lastRestoreStateRequestCacheKey, 0L, this);
    }

    @Override
    public void onRequestSuccess(FindOrderSessionsCurrentInfoDTO result)
    {

        // A null result is ignored: the screen, the stored session id and the notification flag
        // stay unchanged.
        if(result != null)
        {
            List<OrderSession> orderSessions = result.getOrderSessions();

            // A null list counts as empty, so the state-based handling in processNoSession runs.
            if(orderSessions == null || orderSessions.size() == 0)
            {
                processNoSession(result);
            }
            else if(orderSessions.size() == 1)
            {
                OrderSession currentOrderSession = orderSessions.iterator().next();
                processSingleSession(currentOrderSession);
            }
            else
            {
                processMultiSession(orderSessions);
            }
        }
    }

    /**
     * Process multiple sessions found for this gooder.
     * The most recently created session is restored.
     */
    public void processMultiSession(List<OrderSession> orderSessions)
    {
        ToastHelper.showDebugLongToast(getMainActivity(),
                more_than_one_session_text + orderSessions.size());

        // sort by time desc
        Collections.sort(orderSessions, new Comparator<OrderSession>()
        {
            @Override
            public int compare(OrderSession lhs, OrderSession rhs)
            {
                // Negating the comparison reverses the natural order of the created values, so the
                // newest comes first: created values t1 < t2 sort as [t2, t1]. The sort reorders
                // the list it is given, in place.
                return -lhs.getCreated().compareTo(rhs.getCreated());
            }
        });

        // After the descending sort the first element is the most recently created session, and it
        // is the only one restored.
        OrderSession currentOrderSession = orderSessions.iterator().next();
        processSingleSession(currentOrderSession);
    }

    /**
     * Process single found session for this gooder.
     * This is fine - we restore state from this session.
     */
    public void processSingleSession(OrderSession currentOrderSession)
    {
        final GooderApplication application = getGooderApplication();
        String clientID = application.getSessionManager().getClientID();

        // The numeric session id is kept as a string, because the session manager and the search
        // screen take it in that form.
        final String currentOrderSessionId = Long.toString(currentOrderSession.getId());

        ToastHelper.showVerboseLongToast(getMainActivity(), session_restored_from_server);

        // do not show notifications if applicable
        getMainActivity().setHideNewOrderNotificationsToSharedPreferences(true);

        Fragment controlsFragment = getMainActivity().getCurrentControlsFragmentLayout();

        // When this client's id equals the session's taker id, the user is the taker. The session
        // id is then stored and the taker's screens are used. Otherwise the executor's acceptance
        // screen is shown, and no session id is stored here.
        if(clientID.equals(currentOrderSession.getTakerId()))
        {
            application.getSessionManager().setOrderSessionId(application, currentOrderSessionId);

            // A null gooder id means no executor has been assigned yet, so the taker goes back to
            // searching at the session's location and address.
            if(currentOrderSession.getGooderId() == null)
            {
                // go to search for gooders
                CreateOrderFragment.gotoSearchFragment( getMainActivity(),
                        currentOrderSessionId, currentOrderSession.getLatitude(),
                        currentOrderSession.getLongitude(), currentOrderSession.getTakerAddress() );
            }
            else
            {
                // An open chat screen is left in place, and the execution screen is not opened
                // over it.
                if(!(controlsFragment instanceof ChatFragment))
                {
                    // go to order execution
                    gotoOrderExecutionFragment(getMainActivity(),
                            new GooderInfoBySessionDTO(currentOrderSession), currentOrderSession.getLatitude(),
                            currentOrderSession.getLongitude());
                }
            }
        }
        else
        {
            // The executor side also keeps an open chat. Otherwise the session is copied into an
            // OrderSessionsDTO, with its id as a string and its coordinates packed into a
            // GeoLocation.
            if(!(controlsFragment instanceof ChatFragment))
            {
                // go to order acceptance
                AcceptOrderExecutorFragment.
                        gotoOrderExecutionExecutorFragment(getMainActivity(),
                        new OrderSessionsDTO(Long.toString(currentOrderSession.getId()),
                                currentOrderSession.getTakerId(), currentOrderSession.getTakerName(),
                                currentOrderSession.getTakerAddress(), currentOrderSession.getTakerPhone(),
                                currentOrderSession.getDescription(),
                                new GeoLocation(currentOrderSession.getLatitude(), currentOrderSession.getLongitude())
                        ));
            }
        }
    }

    public void processNoSession(FindOrderSessionsCurrentInfoDTO result)
    {
        MainActivity mainActivity = getMainActivity();

        ToastHelper.showVerboseLongToast(mainActivity, this.state_restored_from_server);

        // A null state skips the switch and only resets to the main screen. Enum values without a
        // case below cause no navigation at all, and notifications are still re-enabled
        // afterwards.
        OrderSessionState state = result.getState();
        if(state != null)
        {
            // getGooder tells whether this user is the executor. Each cancellation alert goes only
            // to the party who did not cancel.
            boolean isGooder = result.getGooder();

            switch (state)
            {
                case CANCELLED_BY_GOODER:
                    changeToMainFragment(mainActivity);

                    // The taker is told about a cancellation by the gooder. The alert cannot be
                    // dismissed by back or an outside tap, only by its button, which has no extra
                    // action.
                    if(!isGooder)
                    {
                        // show alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setTitle(mainActivity.getString(R.string.cancelled_by_gooder_alert_title));
                        builder.setMessage(mainActivity.getString(R.string.cancelled_by_gooder_alert_message));
                        builder.setCancelable(false);
                        builder.setPositiveButton(mainActivity.getString(R.string.cancelled_by_gooder_alert_button), null);
                        builder.show();
                    }
                    break;

                case CANCELLED_BY_TAKER:
                    changeToMainFragment(mainActivity);

                    // The gooder is told about a cancellation by the taker, with the same
                    // non-cancelable dialog.
                    if(isGooder)
                    {
                        // show alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setTitle(mainActivity.getString(R.string.cancelled_by_taker_alert_title));
                        builder.setMessage(mainActivity.getString(R.string.cancelled_by_taker_alert_message));
                        builder.setCancelable(false);
                        builder.setPositiveButton(mainActivity.getString(R.string.cancelled_by_taker_alert_button), null);
                        builder.show();
                    }
                    break;

                case EXECUTED:
                    // After execution only the taker is sent to rate the gooder. The gooder
                    // returns to the main screen, which also clears the session.
                    if(!isGooder)
                    {
                        Fragment controlsFragment = mainActivity.getCurrentControlsFragmentLayout();

                        // When the rating screen is already showing, nothing is done, so it is not
                        // recreated and the stack is not cleared. This is the only case here that
                        // does not clear the session.
                        if(controlsFragment != null && controlsFragment instanceof OrderRateExecutorFragment)
                        {

                        }
                        else
                        {
                            mainActivity.clearFragmentsStack();
                            mainActivity.changeFragment( OrderRateExecutorFragment
                                    .newInstance(result.getGooderName()), true, true);
                        }

                    }
                    else
                    {
                        changeToMainFragment(mainActivity);
                    }
                    break;
            }
        }
        else
        {
            changeToMainFragment(mainActivity);
        }

        // enable notifications
        mainActivity.setHideNewOrderNotificationsToSharedPreferences(false);
    }

    /**
     * Clears the session first and then switches screens, so the main screen opens with no session
     * id and no gooder location.
     */
    private void changeToMainFragment(MainActivity mainActivity)
    {
        clearSession(mainActivity);

        Fragment controlsFragment = mainActivity.getCurrentControlsFragmentLayout();
        // The stack is cleared and the main screen opened unless the current fragment is one of
        // the kept types. With no current fragment the main screen is always opened.
        if(controlsFragment == null || !isKeepCurrentFragments(controlsFragment))
        {
            mainActivity.clearFragmentsStack();

            mainActivity.changeFragment(MainActivityFragment.newInstance(),
                    true, true);
        }
    }

    private boolean isKeepCurrentFragments(Fragment controlsFragment)
    {
        // These screens are kept after a reset, so a user already on the main screen or on the
        // executor's browse, accept or thanks screens is not moved.
        return controlsFragment instanceof MainActivityFragment
                || controlsFragment instanceof ViewOrdersExecutorFragment
                || controlsFragment instanceof AcceptOrderExecutorFragment
                || controlsFragment instanceof ThanksExecutorFragment;
    }

    /**
     * Reset session state .
     */
    private void clearSession(MainActivity mainActivity)
    {

        // Geo notifications go back to order-search mode, which ends the tracking of the old
        // session.
        GooderApplication application = getGooderApplication();
        application.
                setGeoNotificationMode(GeoNotificationIntentService.GeoNotificationMode.SEARCH_ORDERS);

        // Clearing the stored session id means later code sees no active session.
        application.getSessionManager().setOrderSessionId(mainActivity, null);

        // The gooder location is cleared before the UI refresh, so the refresh reflects the
        // missing location.
        mainActivity.setGooderLocation(null);
        mainActivity.updateUIByLocation();
    }
}
