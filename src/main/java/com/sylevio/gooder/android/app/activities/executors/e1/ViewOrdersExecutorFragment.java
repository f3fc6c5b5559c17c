/*
 * Lists the open order sessions of takers within a fixed radius of the latitude and longitude
 * given in the arguments. The list loads when the activity is created, on swipe-to-refresh and
 * from the refresh menu item. Each load sends one request through MainActivity's spice manager.
 * The success listener stops the refresh indicator and rebuilds the list with
 * OrderItemArrayAdapter. It then shows or hides the no-orders text and reports the count to
 * analytics and to MainActivity. Tapping a row hands that session to MainActivity.
 */
package com.sylevio.gooder.android.app.activities.executors.e1;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.LoadAllTakersDTO;
import com.briteren.gooder.model.dto.OrdeDescriptorDTO;
import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.google.android.gms.analytics.HitBuilders;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.AnaliticsConstants;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.gps.GoogleMapHelper;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ViewOrdersExecutorFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String PARAM_HAS_NOTIFICATION = "hasNotification";
    public static final String PARAM_ORDERS_LIST = "ordersList";
    /**
     * Screen and event name sent to analytics.
     */
    public static final String ACTIVITY_NAME = "e1.OrdersList";

    private ListView orderItemList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noOrdersTextView;

    public ViewOrdersExecutorFragment() {
    }

    public static ViewOrdersExecutorFragment newInstance(Bundle bundle) {
        ViewOrdersExecutorFragment fragment = new ViewOrdersExecutorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_view_orders_executor, container, false);
        initToolbar();
        bindView(view);
        initView();
        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Executor);
        // Needed so the framework calls onCreateOptionsMenu and shows the refresh item.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The indicator is turned on by hand because it only shows on its own when the user
        // swipes; the success listener turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadDataInitView();
    }

    private void initView() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture has already shown the indicator, so only the load is started.
                loadDataInitView();
            }
        });
        ((MainActivity) getActivity()).setGeoCodingEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    private void bindView(View view) {
        orderItemList = (ListView) view.findViewById(R.id.orderItemList);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activityViewOrdersExecutor_swiperefresh);
        noOrdersTextView = (TextView) view.findViewById(R.id.activityViewOrdersExecutor_noOrders);
    }

    private void loadDataInitView() {
        GooderApplication application = (GooderApplication) getActivity().getApplication();
        String clientID = application.getSessionManager().getClientID();
        Bundle arguments = getArguments();
        // Bundle.getDouble returns 0.0 when a key is absent, so the caller must supply both
        // coordinates.
        double latitude = arguments.getDouble("latitude");
        double longitude = arguments.getDouble("longitude");

        LoadAllTakersDTO loadAllTakersDTO = new LoadAllTakersDTO(clientID, new GeoLocation(latitude, longitude));
        // Only takers within this radius of the given point are requested.
        loadAllTakersDTO.setRadius(GoogleMapHelper.MAX_LOAD_TAKERS_RADIUS);
        RoboRequest<LoadAllTakersDTO, OrderSessionsDTO[]> request = new RoboRequest<>(getContext(), URLConstants.buildURL(URLConstants.GOODER, URLConstants.LOAD_ALL_OPEN_SESSION_TAKERS),
                loadAllTakersDTO, OrderSessionsDTO[].class);

        MainActivity activity = (MainActivity) getActivity();
        // Without an activity no request is sent and no listener runs.
        if (activity != null) {
            activity.getSpiceManager()
                    .execute(request, request.createCacheKey(), -1L, new LoadAllOpenSessionTakersRequestListener(activity));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_view_orders_executor, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The refresh item restarts the load with the indicator showing; other items go to the
        // default handling.
        if (item.getItemId() == R.id.menu_view_orders_executor_menu_refresh) {
            swipeRefreshLayout.setRefreshing(true);
            loadDataInitView();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Sets a new adapter on each load, replacing the previous rows. The no-orders text is visible
     * only for an empty array; INVISIBLE still keeps its space in the layout. The list size goes
     * to analytics as the event value.
     */
    private void initListByOrders(OrderSessionsDTO[] orderDescriptors) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            orderItemList.setOnItemClickListener(this);
            final ArrayAdapter<OrderSessionsDTO> adapter = new OrderItemArrayAdapter(activity, orderDescriptors);
            orderItemList.setAdapter(adapter);
            if (orderDescriptors.length == 0) {
                noOrdersTextView.setVisibility(View.VISIBLE);
            } else {
                noOrdersTextView.setVisibility(View.INVISIBLE);
            }
            AnaliticsHelper.send(activity, ACTIVITY_NAME, AnaliticsCategory.Executor, AnaliticsConstants.EXECUTOR_ORDER_LIST_SIZE
                    , new HitBuilders.EventBuilder().setValue(orderDescriptors.length));
        }

    }

    /**
     * Collects the order ids in array order.
     */
    private ArrayList<Long> getIdsByOrders(OrdeDescriptorDTO[] orderDescriptors) {
        ArrayList<Long> result = new ArrayList<>();
        for (OrdeDescriptorDTO orderDescriptor : orderDescriptors) {
            result.add(orderDescriptor.getOrderId());
        }
        return result;
    }

    private void initToolbar() {
        // Locks the drawer while this list is shown.
        ActionBarHelper.modifyFragmentedToolbar((AppCompatActivity) getActivity(), getResources().getString(R.string.activityViewOrdersExecutor_title));
        ((MainActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the row's session from the adapter by position and passes it to MainActivity to
        // accept the order.
        OrderSessionsDTO selectedValue = (OrderSessionsDTO) orderItemList.getAdapter().getItem(position);
        ((MainActivity) getActivity()).onAcceptOrderExecutorActivity(selectedValue);
    }

    private class LoadAllOpenSessionTakersRequestListener extends MainActivityPendingRequestListener<OrderSessionsDTO[]> {
        public LoadAllOpenSessionTakersRequestListener(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public void onRequestSuccess(OrderSessionsDTO[] result) {
            // A null reply is treated as no orders, so the empty text shows and the count sent to
            // MainActivity is 0.
            if (result == null) {
                result = new OrderSessionsDTO[0];
            }
            swipeRefreshLayout.setRefreshing(false);
            initListByOrders(result);
            getMainActivity().assignOpenSessionsCount(result.length);
            // Reports the number of open sessions to MainActivity and turns its green menu off
            // after each load.
            getMainActivity().setGreenMenu(false);
        }

        private void sortByDistanceFromCurrentLocation(OrderSessionsDTO[] result) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                final Location currentLocation = activity.getCurrentLocation();
                if (currentLocation != null) {
                    Arrays.sort(result, new Comparator<OrderSessionsDTO>() {
                        @Override
                        public int compare(OrderSessionsDTO t1, OrderSessionsDTO t2) {
                            Location location = new Location(GooderMapConstants.CUSTOM_GOODER_PROVIDER);
                            location.setLatitude(t1.getGetLocation().getLatitude());
                            location.setLongitude(t1.getGetLocation().getLongitude());

                            Location location2 = new Location(GooderMapConstants.CUSTOM_GOODER_PROVIDER);
                            location2.setLatitude(t2.getGetLocation().getLatitude());
                            location2.setLongitude(t2.getGetLocation().getLongitude());

                            return (int) ((currentLocation.distanceTo(location) - currentLocation.distanceTo(location2)));

                        }
                    });
                }
            }
        }

    }


}
