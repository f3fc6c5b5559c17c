/*
 * Shows the assigned executor while the order runs: their name, an avatar chosen by sex, the
 * distance to the current location, a dial action, a chat menu entry and cancel. The arguments
 * carry the executor's coordinates and a serialized GooderInfoBySessionDTO. initView pins
 * MainActivity's map to those coordinates. The distance text is computed from the current and
 * executor locations that MainActivity holds. startedTime is kept across recreation via saved
 * state, so a cancel can report the execution time in seconds. The menu reference saved in
 * onCreateOptionsMenu lets addNewMessages mark new chat messages, and opening the chat clears that
 * mark.
 */
package com.sylevio.gooder.android.app.activities.orders.o3;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.CancelOrderSessionByOrderDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.GooderInfoBySessionDTO;
import com.google.android.gms.analytics.HitBuilders;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.AnaliticsConstants;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.chat.ChatFragment;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.gps.UpdateCurrentLocationModeEnum;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

public class OrderExecutionFragment extends Fragment {


    public static final String ACTIVITY_NAME = "o3.Execution";

    /**
     * Argument key for the serialized GooderInfoBySessionDTO read in initView.
     */
    public static final String ACTIVITY_PARAM_GOODER_INFO = "gooderInfo";

    private static final String ACTIVITY_SAVED_PARAMS_STARTED_TIME = "startedTime";
    private static final String ACTIVITY_SAVED_PARAMS_GOODER_LOCATION = "gooderLocation";

    private TextView distanceInfoTextView;
    private TextView fioTextView;
    private ImageView avatarView;
    /**
     * Assigned in onCreateOptionsMenu; addNewMessages and the chat branch of onOptionsItemSelected
     * dereference it.
     */
    private Menu menu;

    private GooderInfoBySessionDTO gooderInfo;

    private long startedTime;



    /**
     * Also invoked on recreation, which resets startedTime until initView restores it from saved
     * state.
     */
    public OrderExecutionFragment() {
        startedTime = SystemClock.elapsedRealtime();
    }

    /**
     * The bundle must be non-null and should hold latitude, longitude and optionally
     * ACTIVITY_PARAM_GOODER_INFO; initView reads it without a null check.
     */
    public static OrderExecutionFragment newInstance(Bundle bundle) {
        OrderExecutionFragment fragment = new OrderExecutionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_order_execution, container, false);

        initToolbar();
        bindView(view);
        initView(savedInstanceState);

        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Order);

        // Needed for the framework to call onCreateOptionsMenu and add the chat item.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    private void initToolbar(){
        ActionBarHelper.modifyFragmentedToolbar(
                (AppCompatActivity)getActivity(),
                getResources().getString(R.string.order_execution_title));

        ((MainActivity)getActivity()).hideDrawer();
    }

    private void bindView(View view){
        distanceInfoTextView = (TextView)view.findViewById(R.id.distanceInfoText);

        fioTextView = (TextView)view.findViewById(R.id.fio);
        avatarView = (ImageView) view.findViewById(R.id.activityOrderExecution_avatar);
    }

    private void initView(Bundle savedInstanceState){
        Bundle bundle = this.getArguments();

        // Bundle.getDouble returns 0.0 for a missing key, which would place the map at latitude 0,
        // longitude 0.
        double gooderLatitude = bundle.getDouble("latitude");
        double gooderLongitude = bundle.getDouble("longitude");
        gooderInfo = (GooderInfoBySessionDTO)getArguments().getSerializable(ACTIVITY_PARAM_GOODER_INFO);

        // Without the DTO, the name and avatar keep their layout defaults and the dial button does
        // nothing.
        if (gooderInfo != null) {
            fioTextView.setText(gooderInfo.getGooderName());

            assignGooderAvatar();
        }

        MainActivity mainActivity = (MainActivity)getActivity();
        Location location = new Location(GooderMapConstants.CUSTOM_GOODER_PROVIDER);
        location.setLatitude(gooderLatitude);
        location.setLongitude(gooderLongitude);

        mainActivity.setAutoFocusCamera(true);
        mainActivity.setUpdateCurrentLocationMode(UpdateCurrentLocationModeEnum.FIXED);
        mainActivity.setCurrentLocation(location);
        mainActivity.setGeoCodingEnabled(false);

        mainActivity.updateUIByLocation();

        // On recreation, restores the start time and passes the activity's stored executor
        // location back into changeGooderLocation.
        if (savedInstanceState != null){
            long tempStartedTime = savedInstanceState.getLong(ACTIVITY_SAVED_PARAMS_STARTED_TIME, -1);
            if (tempStartedTime >= 0)
                startedTime = tempStartedTime;

            mainActivity.changeGooderLocation(mainActivity.getGooderLocation());
        }

        // Runs after the location setters above, so it reads the updated current location.
        updateDistanceText();
    }

    /**
     * Public and returns quietly when the fragment is detached (getActivity() null) or either
     * location is unknown, leaving the previous text.
     */
    public void updateDistanceText(){
        MainActivity mainActivity = (MainActivity)getActivity();

        if (mainActivity != null){
            Location currentLocation = mainActivity.getCurrentLocation();
            GeoLocation gooderGeoLocation = mainActivity.getGooderLocation();

            if (currentLocation != null && gooderGeoLocation != null){
                Location gooderLocation = new Location(GooderMapConstants.CUSTOM_GOODER_PROVIDER);
                gooderLocation.setLatitude(gooderGeoLocation.getLatitude());
                gooderLocation.setLongitude(gooderGeoLocation.getLongitude());

                // Location.distanceTo returns meters as a float.
                float distanceInMeters = currentLocation.distanceTo(gooderLocation);

                long distance;
                String distanceTypeKey;

                //distance less than 1 km
                if (((long)distanceInMeters) < 1000){
                    distance = (long)distanceInMeters;
                    distanceTypeKey = mainActivity.getString(R.string.orderExecutionDistanceMeters);
                } else {
                    distance = ((long)distanceInMeters) / 1000;
                    distanceTypeKey = mainActivity.getString(R.string.orderExecutionDistanceKilometers);
                }

                // Concatenates prefix, number, unit and suffix strings with no added spaces, so
                // any spacing must come from the string resources.
                String fullString = mainActivity.getString(R.string.orderExecutionDistanceMetersPrefix) + distance + distanceTypeKey + mainActivity.getString(R.string.orderExecutionDistanceSuffix);

                distanceInfoTextView.setText(fullString);
            }
        }
    }

    private void assignGooderAvatar() {
        // Tri-state: null selects the neutral avatar, true the man and false the woman.
        Boolean gooderManSex = gooderInfo.getGooderManSex();

        int resourceId;

        if (gooderManSex == null)
            resourceId = R.drawable.nosex;
        else if (gooderManSex)
            resourceId = R.drawable.man;
        else
            resourceId = R.drawable.woman;

        avatarView.setImageResource(resourceId);
    }

    public void onDialToExecutorButtonClick(View view){

        if (gooderInfo != null) {

            // With no phone number, nothing happens and no analytics event is sent.
            if (gooderInfo.getGooderPhone() != null) {

                AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Order, AnaliticsConstants.ORDER_DIAL_TO_EXECUTOR);

                // ACTION_DIAL only opens the dialer with the number filled in; the user must place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + gooderInfo.getGooderPhone()));
                startActivity(intent);
            }
        }
    }

    public void onOrderCancelledOrderButtonClick(View view){
        GooderApplication gooderApplication = (GooderApplication)getActivity().getApplication();

        String clientID = gooderApplication.getSessionManager().getClientID();
        String orderSessionId = gooderApplication.getSessionManager().getOrderSessionId();

        CancelOrderSessionByOrderDTO cancelOrderSessionByOrderDTO = new CancelOrderSessionByOrderDTO(clientID, orderSessionId);

        // Built from getContext before the attachment check, so the request object is created even
        // when it is never executed.
        RoboRequest<CancelOrderSessionByOrderDTO, Void> request = new RoboRequest<>(getContext(), URLConstants.buildURL(URLConstants.SESSION, URLConstants.CANCEL_ORDER_SESSION_BY_ORDER), cancelOrderSessionByOrderDTO, Void.class);

        // When detached, both the cancel request and the duration event are skipped.
        if (getActivity() != null){
            ((MainActivity)getActivity()).getSpiceManager().execute(request, request.createCacheKey(), -1L, new CancelOrderSessionByOrderRequestListener((MainActivity) getActivity()));

            // Whole seconds since startedTime, truncated; e.g. 61,999 ms gives 61.
            long orderExecutionDuration = (SystemClock.elapsedRealtime() - startedTime) / 1000;
            AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Order, AnaliticsConstants.ORDER_CANCELLED_ORDER, new HitBuilders.EventBuilder().setValue(orderExecutionDuration));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(ACTIVITY_SAVED_PARAMS_STARTED_TIME, startedTime);

        MainActivity mainActivity = (MainActivity)getActivity();
        // The executor location is saved only while attached; otherwise the key is absent from
        // outState.
        if (mainActivity != null){
            GeoLocation gooderGeoLocation = mainActivity.getGooderLocation();
            outState.putSerializable(ACTIVITY_SAVED_PARAMS_GOODER_LOCATION, gooderGeoLocation);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_order_execution, menu);
        // Kept so that addNewMessages and chat selection can change the chat item's icon later.
        this.menu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection

        boolean resultHandled = false;

        int itemId = item.getItemId();

        if (itemId == R.id.chat) {

            // Opening the chat clears the new-message icon set by addNewMessages.
            menu.findItem(R.id.chat).setIcon(R.drawable.chat);

            Bundle bundle = new Bundle();
            // The chat is given the executor name as currently displayed, so it is the layout
            // default if no DTO arrived.
            bundle.putCharSequence(ChatFragment.CHAT_ACTIVITY_PARAMS_FIO, fioTextView.getText());

            ((MainActivity) getActivity()).changeFragment(ChatFragment.newInstance(bundle), true, true);

            resultHandled =  true;
        } else {
            resultHandled = super.onOptionsItemSelected(item);
        }

        return resultHandled;
    }

    /**
     * Marks unread chat messages by swapping in the chat_new icon; it needs the menu to be created
     * first.
     */
    public void addNewMessages(){
        menu.findItem(R.id.chat).setIcon(R.drawable.chat_new);
    }

    /**
     * Static nested class, so it holds no reference to the fragment; the base class gets the
     * activity instead.
     */
    private static class CancelOrderSessionByOrderRequestListener extends MainActivityPendingRequestListener<Void> {

        public CancelOrderSessionByOrderRequestListener(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public void onRequestSuccess(Void aVoid) {
            sendSelfRestoreIntentToMainActivity();
        }
    }

}
