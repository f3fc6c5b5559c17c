/*
 * Collects an order description for a chosen address and submits it to the server as a new order
 * session. newInstance packs the coordinates, address text and a summary text into the arguments.
 * onCreateView shows the address and summary, sets the toolbar title, locks the drawer and turns
 * off the host's geocoding. The final-button handler builds a CreateOrderSessionDTO from those
 * arguments, the on-screen text, the client ID, stored preferences and the Firebase token, then
 * runs it through the host's SpiceManager. The nested listener answers the StringDTO reply by
 * asking the host to restore its session, with a toast first when the reply is null.
 */
package com.sylevio.gooder.android.app.activities.orders.o1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.CreateOrderSessionDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.StringDTO;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.AnaliticsConstants;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.orders.o2.OrderExecutorSearchFragment;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.gps.GoogleMapHelper;
import com.sylevio.gooder.android.app.utils.messages.ToastHelper;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

public class CreateOrderFragment extends Fragment {

    /**
     * Analytics screen name and event label for this fragment.
     */
    public final static String ACTIVITY_NAME = "o1.CreateOrder";
    public static final String TOKEN = "Token";

    private TextView addressTextView;
    private TextView summaryInfoTextView;
    private EditText orderDescriptionEditText;

    /**
     * The coordinates travel as doubles and the address and summary as CharSequences, each under
     * its own GooderMapConstants key that initView and the click handler read back.
     */
    public static CreateOrderFragment newInstance(
            double latitude, double longitude,
            CharSequence address,
            CharSequence goodersNum) {
        Bundle args = new Bundle();
        args.putCharSequence(GooderMapConstants.CREATE_ORDER_ACTIVITY_PARAMS_ADDRESS, address);
        args.putCharSequence(GooderMapConstants.CREATE_ORDER_ACTIVITY_PARAMS_GOODERS_NUM, goodersNum);
        args.putDouble(GooderMapConstants.CREATE_ORDER_ACTIVITY_PARAMS_LOCATION_LATITUDE, latitude);
        args.putDouble(GooderMapConstants.CREATE_ORDER_ACTIVITY_PARAMS_LOCATION_LONGITUDE, longitude);
        CreateOrderFragment fragment = new CreateOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the host's fragment stack first, so the OrderExecutorSearchFragment it pushes has no
     * earlier screen beneath it.
     */
    public static void gotoSearchFragment(MainActivity mainActivity, String orderSessionId, double latitude, double longitude, String address) {
        mainActivity.clearFragmentsStack();
        mainActivity.changeFragment(OrderExecutorSearchFragment.newInstance(longitude,
                latitude, address), true, true);
    }

    /**
     * bindView has to run before initView, which writes into the text views that bindView looks
     * up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_create_order, container, false);
        bindView(view);
        initView(savedInstanceState);
        initToolbar();

        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        AnaliticsHelper.send(getActivity(),
                ACTIVITY_NAME, AnaliticsCategory.Order);

        return view;
    }

    /**
     * Also calls lockDrawer on the host, relying on the MainActivity host that onAttach enforces.
     */
    private void initToolbar() {
        ActionBarHelper.modifyFragmentedToolbar((AppCompatActivity) getActivity(),
                getResources()
                        .getString(R.string.create_order_fragment_title));
        ((MainActivity) getActivity()).lockDrawer();
    }

    private void bindView(View view) {
        addressTextView = (TextView) view.findViewById(R.id.addressText);
        summaryInfoTextView = (TextView) view.findViewById(R.id.createOrderFragment_summaryInfoText);
        orderDescriptionEditText = (EditText) view.findViewById(R.id.orderDescription);
    }

    /**
     * args is read without a null check, so the fragment must be built through newInstance; a
     * missing key makes getCharSequence return null and leaves that text view empty.
     */
    private void initView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CharSequence address = args.getCharSequence(GooderMapConstants.CREATE_ORDER_ACTIVITY_PARAMS_ADDRESS);
        addressTextView.setText(address);
        CharSequence goodersNum = args.getCharSequence(GooderMapConstants.CREATE_ORDER_ACTIVITY_PARAMS_GOODERS_NUM);
        summaryInfoTextView.setText(goodersNum);

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setGeoCodingEnabled(false);
    }

    /**
     * Throws RuntimeException for any host that is not a MainActivity; the MainActivity casts
     * elsewhere in this class rely on that.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Missing coordinate keys read back as 0.0, and missing name, phone or sex preferences read
     * back as null, so those DTO fields can be null.
     */
    public void onCreateOrderFinalButtonClick(View v) {
        Bundle args = getArguments();
        double latitude = args.getDouble(GooderMapConstants.CREATE_ORDER_ACTIVITY_PARAMS_LOCATION_LATITUDE);
        double longitude = args.getDouble(GooderMapConstants.CREATE_ORDER_ACTIVITY_PARAMS_LOCATION_LONGITUDE);
        final GooderApplication app = (GooderApplication) getActivity().getApplication();
        String clientID = app.getSessionManager().getClientID();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        String userName = sp.getString(PreferencesConstants.NAME, null);
        String dialNumber = sp.getString(PreferencesConstants.DIAL_NUMBER, null);
        String sex = sp.getString(PreferencesConstants.SEX, null);
        // getToken can return null while no token has been generated yet, and the DTO then carries
        // a null token.
        String token = FirebaseInstanceId.getInstance().getToken();

        CreateOrderSessionDTO param = new CreateOrderSessionDTO();
        param.setClientID(clientID);
        // The address comes from the text view rather than the arguments, so it is whatever
        // initView displayed.
        param.setAddress(addressTextView.getText().toString());
        param.setDescription(orderDescriptionEditText.getText().toString());
        param.setLocation(new GeoLocation(latitude, longitude));
        param.setName(userName);
        param.setPhone(dialNumber);
        param.setPlatform(TakerObserverPlatform.ANDROID);
        param.setToken(token);
        param.setNotificationRadius(GoogleMapHelper.MAX_CREATE_ORDER_NOTIFICATION_RADIUS);
        // Sex is matched against the localized preference strings: the male string gives true, the
        // female string gives false, and anything else, including an unset preference (null),
        // gives null. For example, a stored value equal to prefernces_sex_female sets manSex to
        // false.
        if (getResources().getString(R.string.prefernces_sex_male).equals(sex)) {
            param.setManSex(true);
        } else if (getResources().getString(R.string.prefernces_sex_female).equals(sex)) {
            param.setManSex(false);
        } else {
            param.setManSex(null);
        }
        // Posts the DTO to the create-order-session URL and expects a StringDTO reply.
        RoboRequest<CreateOrderSessionDTO, StringDTO> request =
                new RoboRequest<CreateOrderSessionDTO, StringDTO>(
                        getContext(),
                        URLConstants.buildURL(URLConstants.SESSION, URLConstants.CREATE_ORDER_SESSION),
                        param,
                        StringDTO.class);
        MainActivity mainActivity = (MainActivity) getActivity();
        // The request is queued only when getActivity returned a host, and the
        // hide-new-order-notifications flag is set on that host before the request is queued.
        if (mainActivity != null) {
            mainActivity.setHideNewOrderNotificationsToSharedPreferences(true);
            mainActivity.getSpiceManager().execute(
                    request,
                    request.createCacheKey(),
                    -1L,
                    new CreateOrderSessionRequestListener(
                            mainActivity,
                            latitude, longitude, addressTextView.getText().toString()));
            // The event value is the description length, so a description of "Need help" sends 9.
            AnaliticsHelper.send(mainActivity,
                    ACTIVITY_NAME, AnaliticsCategory.Order,
                    AnaliticsConstants.ORDER_CREATE_ORDER,
                    new HitBuilders.EventBuilder().setValue(orderDescriptionEditText.getText().length()));
        }

    }

    /**
     * Being static, the listener holds no implicit reference to the fragment; it reaches the host
     * only through the MainActivity given to its superclass.
     */
    private static class CreateOrderSessionRequestListener extends
            MainActivityPendingRequestListener<StringDTO> {

        private double latitude;
        private double longitude;

        private final String text;

        private String address;

        public CreateOrderSessionRequestListener(MainActivity mainActivity, double latitude, double longitude, String address) {
            super(mainActivity);
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            // The toast text is resolved once, when the request is submitted.
            text = mainActivity.getString(R.string.toast_restore_session);
        }

        @Override
        public void onRequestSuccess(final StringDTO stringDTO) {
            // Both branches ask the host to restore its session; a null reply also shows the long
            // restore toast first.
            if (stringDTO == null) {
                ToastHelper.showVerboseLongToast(getMainActivity(), text);
                sendSelfRestoreIntentToMainActivity();
            } else {
                sendSelfRestoreIntentToMainActivity();
            }
        }
    }

}
