/*
 * Shows a looping search animation while an order waits for an executor, and pins the host
 * activity's map to the order coordinates passed in the arguments. The host must be MainActivity:
 * onAttach rejects anything else, and the other methods cast getActivity() to it. startedTime
 * holds the elapsed-realtime moment the wait began. It is carried through the saved-state bundle
 * so that a cancel click can report how many seconds were spent waiting. Cancelling queues a
 * request on the activity's SpiceManager, and a successful response makes the listener ask the
 * activity to restore itself.
 */
package com.sylevio.gooder.android.app.activities.orders.o2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.CancelOrderSessionByOrderDTO;
import com.google.android.gms.analytics.HitBuilders;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.AnaliticsConstants;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.gps.UpdateCurrentLocationModeEnum;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

public class OrderExecutorSearchFragment extends Fragment {

    public static final String ACTIVITY_NAME = "o2.WaitExecutors";

    public static final String ACTIVITY_SAVED_PARAMS_STARTED_TIME = "startedTime";

    private ImageView searchAnimationImage;
    private AnimationDrawable animation;

    /**
     * Measured with SystemClock.elapsedRealtime, so wall-clock changes do not distort the waiting
     * duration computed on cancel.
     */
    private long startedTime;

    /**
     * The framework also calls this no-argument constructor when it recreates the fragment, which
     * resets startedTime; initView then overwrites it from saved state.
     */
    public OrderExecutorSearchFragment(){
        startedTime = SystemClock.elapsedRealtime();
    }

    /**
     * The address is stored in the arguments, but initView reads only latitude and longitude.
     */
    public static OrderExecutorSearchFragment newInstance(double longitude, double latitude, String address) {
        Bundle args = new Bundle();
        args.putDouble("longitude", longitude);
        args.putDouble("latitude", latitude);
        args.putString("address", address);
        OrderExecutorSearchFragment fragment = new OrderExecutorSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_order_executor_search, container, false);

        // Order matters: bindView must assign searchAnimationImage before initView sets its
        // background.
        initToolbar();
        bindView(view);
        initView(savedInstanceState);

        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Order);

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
                getResources().getString(R.string.order_executor_search_fragment_title));

        ((MainActivity)getActivity()).hideDrawer();
    }

    private void bindView(View view){
        searchAnimationImage = (ImageView)view.findViewById(R.id.searchAnimationImage);
    }

    private void initView(Bundle savedInstanceState){
        Bundle bundle = this.getArguments();

        // onStart casts this background to AnimationDrawable, so the resource must inflate as one
        // or that cast fails.
        searchAnimationImage.setBackgroundResource(R.drawable.gooder_search);

        // Without arguments the map is left untouched and startedTime keeps its construction-time
        // value.
        if (bundle != null){

            double latitude = bundle.getDouble("latitude");
            double longitude = bundle.getDouble("longitude");

            if (savedInstanceState != null){
                // -1 is the default for a missing key, and the check below ignores it, so the
                // constructor's value stays.
                long tempStartedTime = savedInstanceState.getLong(ACTIVITY_SAVED_PARAMS_STARTED_TIME, -1);
                if (tempStartedTime >= 0)
                    startedTime = tempStartedTime;
            }
            Location location = new Location(GooderMapConstants.CUSTOM_GOODER_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            updateMap(location);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateView, so the background set in initView is already in place
        // when it is read here.
        animation = (AnimationDrawable)searchAnimationImage.getBackground();
        animation.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // animation is assigned in onStart, which always precedes onStop, so it is non-null here.
        animation.stop();
    }

    /**
     * Clears the executor location and switches the activity to a fixed, auto-focused location
     * with geocoding off. The setters run first so that updateUIByLocation sees the new state.
     */
    private void updateMap(Location location){
        MainActivity mainActivity = (MainActivity)getActivity();

        mainActivity.setGooderLocation(null);
        mainActivity.setAutoFocusCamera(true);
        mainActivity.setUpdateCurrentLocationMode(UpdateCurrentLocationModeEnum.FIXED);
        mainActivity.setCurrentLocation(location);
        mainActivity.setGeoCodingEnabled(false);

        mainActivity.updateUIByLocation();
    }

    public void onOrderCancelledOrderButtonClick(View view){
        GooderApplication gooderApplication = (GooderApplication)getActivity().getApplication();

        // Both ids come from the application-wide session manager rather than from the fragment
        // arguments.
        String clientID = gooderApplication.getSessionManager().getClientID();
        String orderSessionId = gooderApplication.getSessionManager().getOrderSessionId();

        CancelOrderSessionByOrderDTO cancelOrderSessionByOrderDTO = new CancelOrderSessionByOrderDTO(clientID, orderSessionId);

        RoboRequest<CancelOrderSessionByOrderDTO, Void> request = new RoboRequest<>(getActivity(), URLConstants.buildURL(URLConstants.SESSION, URLConstants.CANCEL_ORDER_SESSION_BY_ORDER), cancelOrderSessionByOrderDTO, Void.class);
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.getSpiceManager().execute(request, request.createCacheKey(), -1L, new CancelOrderSessionByOrderUpdatertListener(mainActivity));

        // Integer division truncates to whole seconds; e.g. 125,900 ms elapsed gives 125. The
        // event is sent right after queuing, whatever the request's outcome.
        long poseToWaitExecutorsDuration = (SystemClock.elapsedRealtime() - startedTime) / 1000;
        AnaliticsHelper.send(gooderApplication, ACTIVITY_NAME, AnaliticsCategory.Order, AnaliticsConstants.ORDER_CANCELLED_ORDER, new HitBuilders.EventBuilder().setValue(poseToWaitExecutorsDuration));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets a recreated fragment keep the original start time instead of the reset one from its
        // constructor.
        outState.putLong(ACTIVITY_SAVED_PARAMS_STARTED_TIME, startedTime);
    }

    /**
     * Inner class; it only overrides success, which triggers the base class's self-restore intent
     * to MainActivity.
     */
    private class CancelOrderSessionByOrderUpdatertListener extends MainActivityPendingRequestListener<Void> {

        public CancelOrderSessionByOrderUpdatertListener(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public void onRequestSuccess(Void aVoid) {
            sendSelfRestoreIntentToMainActivity();
        }
    }

}
