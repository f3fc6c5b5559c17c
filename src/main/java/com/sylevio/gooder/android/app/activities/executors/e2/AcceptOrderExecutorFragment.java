/*
 * Shows one order to the executor and lets them call its taker, read its full description or
 * accept it. onCreateView locks the drawer, binds the text views, then reads the serialized order
 * from the arguments to fill them, estimate a travel time and point the MainActivity map at the
 * taker. The order stored in selectedOrderItem is shared with the click handlers. Accepting sends
 * the executor's profile from default shared preferences to the server, and the static listener
 * either shows a refusal dialog or asks MainActivity to restore itself.
 */
package com.sylevio.gooder.android.app.activities.executors.e2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.AcceptOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.AnaliticsConstants;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.executors.e1.ViewOrdersExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e3.OrderExecutionExecutorFragment;
import com.sylevio.gooder.android.app.services.GeoNotificationIntentService;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.gps.UpdateCurrentLocationModeEnum;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

public class AcceptOrderExecutorFragment extends Fragment {

    /**
     * Used both as the analytics screen name and as the event name sent from this fragment.
     */
    public static final String ACTIVITY_NAME = "e2.AcceptOrder";
    public static final String TOKEN = "Token";
    /**
     * Maximum length of the shortened description, counting the three-dot ellipsis.
     */
    public static final int DESCRIPTION_SIZE = 100;

    private TextView addressTextView;
    private TextView dialNumberTextView;
    private TextView orderInfoTextView;
    private TextView distanceInfoTextView;
    
    /**
     * The same key carries the order both in this fragment's arguments and in the arguments built
     * for OrderExecutionExecutorFragment.
     */
    public static final String ACCEPT_ORDER_EXECUTOR_ACTIVITY_PARAMS_SELECTED_ORDER = "selected";

    /**
     * Set in initView from the arguments; the click handlers read it, so they rely on onCreateView
     * having run first.
     */
    private OrderSessionsDTO selectedOrderItem;

    public AcceptOrderExecutorFragment() {
    }

    public static AcceptOrderExecutorFragment newInstance(Bundle args) {
        AcceptOrderExecutorFragment fragment = new AcceptOrderExecutorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the order's session id and switches geo notifications to position updates before
     * navigating, so the next screen starts with that state already set. The back stack is cleared
     * first, so back does not return to this screen or the order list.
     */
    public static void gotoOrderExecutionExecutorFragment(MainActivity mainActivity, OrderSessionsDTO selectedOrderItem) {
        GooderApplication application = (GooderApplication) mainActivity.getApplication();
        application.getSessionManager().setOrderSessionId(application, selectedOrderItem.getSessionID());
        application.setGeoNotificationMode(GeoNotificationIntentService.GeoNotificationMode.SEND_POSITION_UPDATE);

        // Fragment's params
        Bundle args = new Bundle();

        args.putSerializable(ACCEPT_ORDER_EXECUTOR_ACTIVITY_PARAMS_SELECTED_ORDER, selectedOrderItem);

        mainActivity.clearFragmentsStack();
        mainActivity.changeFragment(OrderExecutionExecutorFragment.newInstance(args), true, true);
    }

    /**
     * Never returns null: a null description becomes an empty string.
     */
    @NonNull
    public static String processLongString(String description) {
        if (description == null) {
            description = "";
        }

        // remove enters
        description = description.replace("\n", "");

        // cut string
        if (description.length() > DESCRIPTION_SIZE) {
            description = description.substring(0, DESCRIPTION_SIZE - 3) + "...";
        }
        return description;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_accept_order_executor, container, false);
        // initToolbar only needs the activity, but bindView must run before initView because
        // initView writes into the bound text views.
        initToolbar();
        bindView(view);
        initView();

        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Executor);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every other method casts getActivity() to MainActivity, so hosting this fragment
        // elsewhere fails here at attach time instead.
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void bindView(View view) {
        addressTextView = (TextView) view.findViewById(R.id.acceptOrderExecutorActivity_addressText);
        dialNumberTextView = (TextView) view.findViewById(R.id.acceptOrderExecutorActivity_dialNumber);
        orderInfoTextView = (TextView) view.findViewById(R.id.acceptOrderExecutorActivity_orderInfo);
        distanceInfoTextView = (TextView) view.findViewById(R.id.acceptOrderExecutorActivity_distanceInfoText);
    }

    private void initView() {
        // Initializing the variables
        Bundle bundle = this.getArguments();
        // The arguments must hold an OrderSessionsDTO under this key; without it the next line
        // throws a NullPointerException.
        selectedOrderItem = (OrderSessionsDTO) bundle.getSerializable(ACCEPT_ORDER_EXECUTOR_ACTIVITY_PARAMS_SELECTED_ORDER);

        ActionBarHelper.modifyFragmentedToolbar((AppCompatActivity) getActivity(),
                selectedOrderItem.getTakerName());

        addressTextView.setText(selectedOrderItem.getTakerAddress());
        dialNumberTextView.setText(selectedOrderItem.getTakerPhone());
        String description = selectedOrderItem.getDescription();
        description = processLongString(description);
        orderInfoTextView.setText(description);

        GeoLocation takerLocation = selectedOrderItem.getGetLocation();
        MainActivity mainActivity = ((MainActivity) getActivity());
        Location currentLocation = mainActivity.getCurrentLocation();
        // Without a current fix or a taker location the distance view keeps its layout default.
        if (currentLocation != null && takerLocation != null) {
            Location execLocation = new Location(GooderMapConstants.CUSTOM_GOODER_PROVIDER);
            execLocation.setLatitude(takerLocation.getLatitude());
            execLocation.setLongitude(takerLocation.getLongitude());

            // Location.distanceTo gives metres; dividing by 60 and truncating gives whole minutes,
            // e.g. 750 m gives 12.5, shown as 12.
            float distance = currentLocation.distanceTo(execLocation);
            distance = distance / 60;
            long distanceLong = (long) distance;
            String minuteStr;
            // Counts ending in 1, except those ending in 11, take the
            // acceptOrderDistanceFullMinute form: 1 and 21 do, but 11 and 12 use
            // acceptOrderDistanceFullMinutah.
            if (distanceLong % 10 == 1 && distanceLong % 100 != 11) {
                minuteStr = getString(R.string.acceptOrderDistanceFullMinute);
            } else {
                minuteStr = getString(R.string.acceptOrderDistanceFullMinutah);
            }
            String distanceFull = getString(R.string.acceptOrderDistanceFullPrefix) +
                    distanceLong + minuteStr + getString(R.string.acceptOrderDistanceFullSuffix);
            distanceInfoTextView.setText(distanceFull);
        }

        // Must run after selectedOrderItem is set, because initMap reads its location.
        initMap();
    }

    private void initToolbar() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.lockDrawer();
    }

    /**
     * Points the shared map at the taker's location with auto-focus, updates the current location
     * by geo and turns geocoding off, then redraws the map UI.
     */
    private void initMap() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        // Update position
        mainActivity.setGooderLocation(selectedOrderItem.getGetLocation());
        mainActivity.setAutoFocusCamera(true);
        mainActivity.setUpdateCurrentLocationMode(UpdateCurrentLocationModeEnum.BY_GEO);
        mainActivity.setGeoCodingEnabled(false);
        mainActivity.updateUIByLocation();
    }

    public void onAcceptDialToOrderButtonClick(View view) {
        AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Executor, AnaliticsConstants.EXECUTOR_DIAL_TO_ORDER);
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        // Uses ACTION_DIAL, which opens the dialer with the number filled in, so no call
        // permission is needed.
        phoneIntent.setData(Uri.parse("tel:" + selectedOrderItem.getTakerPhone()));
        startActivity(phoneIntent);
    }

    public void onWillHelpButtonClick(View view) {

        MainActivity mainActivity = (MainActivity) getActivity();
        // The activity can be null after the fragment is detached, and in that case the click does
        // nothing.
        if (mainActivity != null) {
            GooderApplication application = (GooderApplication) mainActivity.getApplication();

            String instanceIdToken = FirebaseInstanceId.getInstance().getToken();

            // Getting executor info
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String name = sharedPref.getString(PreferencesConstants.NAME, null);
            String dialNumber = sharedPref.getString(PreferencesConstants.DIAL_NUMBER, null);
            String sexStr = sharedPref.getString(PreferencesConstants.SEX, null);

            // Parsing sex
            Boolean manSex = null;
            if (getResources().getString(R.string.prefernces_sex_male).equals(sexStr)) {
                manSex = true;
            } else if (getResources().getString(R.string.prefernces_sex_female).equals(sexStr)) {
                manSex = false;
            }

            // Prepare request
            AcceptOrderSessionByGooderDTO acceptParams = new AcceptOrderSessionByGooderDTO(
                    application.getSessionManager().getClientID(), selectedOrderItem.getSessionID(),
                    name, dialNumber, manSex, TakerObserverPlatform.ANDROID, instanceIdToken
            );

            RoboRequest<AcceptOrderSessionByGooderDTO, Boolean> request = new RoboRequest<>(
                    getContext(),
                    URLConstants.buildURL(URLConstants.GOODER, URLConstants.ACCEPT_ORDER_SESSION_BY_GOODER),
                    acceptParams,
                    Boolean.class);

            // Hide order notifications
            mainActivity.setHideNewOrderNotificationsToSharedPreferences(true);
            // The listener keeps only the activity, not this fragment, and the result is handled
            // in MainActivity.
            mainActivity.getSpiceManager().execute(request, request.createCacheKey(), -1L,
                    new AcceptOrderSessionByGooderRequestListener(mainActivity));
        }
    }

    public void onShowLongDescriptionAccept(View view) {
        Bundle bundle = new Bundle();
        bundle.putString(GooderMapConstants.VIEW_DESCRIPTION_ACTIVITY_PARAMS_DESCRIPTION, selectedOrderItem.getDescription());
        ((MainActivity) getActivity()).changeFragment(ViewDescriptionExecutorFragment.newInstance(bundle), true, true);
    }

    /**
     * Static, so it holds no reference to the fragment; getMainActivity can return null once the
     * activity is gone, and onRequestSuccess checks for that.
     */
    private static class AcceptOrderSessionByGooderRequestListener extends MainActivityPendingRequestListener<Boolean> {
        public AcceptOrderSessionByGooderRequestListener(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public void onRequestSuccess(Boolean result) {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                // A false result means the server would not give this order to the executor; OK
                // returns to the ViewOrdersExecutorFragment screen.
                if (!result) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
                    // Setting Dialog Title
                    alertDialog.setTitle(mainActivity.getString(R.string.alert_info_title));

                    // Setting Dialog Message
                    alertDialog.setMessage(mainActivity.getString(R.string.alert_info_message_cant_choose_taker));

                    // Setting Ok Button
                    alertDialog.setPositiveButton(mainActivity.getString(R.string.alert_info_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.backFragment(ViewOrdersExecutorFragment.class);
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                } else {
                    // On acceptance the listener does not navigate itself; it leaves the next
                    // screen to MainActivity's self-restore intent.
                    sendSelfRestoreIntentToMainActivity();
                }
            }
        }
    }
}
