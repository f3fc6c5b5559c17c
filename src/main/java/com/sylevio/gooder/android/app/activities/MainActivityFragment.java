/*
 * Builds the app's start screen inside MainActivity and sends screen analytics for it. It inflates
 * the layout, sets up the host's toolbar and drawer, binds the address, summary and help views,
 * and asks the host to follow the device location again. It then requests the server's count of
 * gooders through the host's RoboSpice manager. The listener writes a prefix plus a
 * number-dependent phrase into the summary view. The host is cast to MainActivity throughout,
 * which onAttach enforces, and the address line can be refreshed from outside through
 * updateLocationAdressText.
 */
package com.sylevio.gooder.android.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briteren.gooder.model.URLConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.gps.UpdateCurrentLocationModeEnum;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

import java.util.Locale;

/**
 * Главный фрагмент, с которого начинается работа пользователями в приложении
 */
public class MainActivityFragment extends Fragment {
    /**
     * Screen name passed to both analytics calls in onCreateView.
     */
    public static final String ACTIVITY_NAME = "Main";
    private TextView summaryInfoTextView;
    private TextView addressTextView;
    private Button needHelpButton;

    public MainActivityFragment() {
    }

    /**
     * Attaches an empty argument Bundle; the fragment reads no arguments from it.
     */
    public static MainActivityFragment newInstance() {
        MainActivityFragment fragment = new MainActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_activity, container, false);

        // Order matters: bindView must run before initView, because updateLocationAdressText does
        // nothing while addressTextView is still null, and the count listener later writes into
        // summaryInfoTextView.
        initToolbar();
        bindView(view);
        initView();
        initMap();

        //Отправляем аналитику
        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, null);

        return view;
    }

    /**
     * Resets the host's map state for this screen: it clears any chosen gooder location, turns
     * camera autofocus and geocoding on, and moves a FIXED location mode back to BY_GEO while
     * leaving other modes as they are. updateUIByLocation runs last so that it sees all of these
     * settings.
     */
    private void initMap() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.setGooderLocation(null);
        mainActivity.setAutoFocusCamera(true);
        if (UpdateCurrentLocationModeEnum.FIXED.equals(mainActivity.getUpdateCurrentLocationMode())) {
            mainActivity.setUpdateCurrentLocationMode(UpdateCurrentLocationModeEnum.BY_GEO);
        }
        mainActivity.setGeoCodingEnabled(true);

        mainActivity.updateUIByLocation();
    }

    /**
     * Привязываем View
     *
     * @param view корневой View фрагмента
     */
    private void bindView(View view) {
        addressTextView = (TextView) view.findViewById(R.id.addressText);
        needHelpButton = (Button) view.findViewById(R.id.needHelpButton);
        summaryInfoTextView = (TextView) view.findViewById(R.id.summaryInfoText);
    }

    /**
     * Fills the address line at once, then queues the gooder count request; the result arrives
     * later in GooderNumInfoUpdatertListener.
     */
    private void initView() {
        updateLocationAdressText();

        //обновляем количество гудеров
        RoboRequest<Void, Long> spiceRequest = new RoboRequest<>(this.getActivity(),
                URLConstants.buildURL(URLConstants.GOODER, URLConstants.COUNT_TAKER_OBSERVERS),
                null, Long.class);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSpiceManager().execute(spiceRequest, spiceRequest.createCacheKey(), -1L, new GooderNumInfoUpdatertListener(mainActivity));
    }

    /**
     * Turns the fetched count into summary text. Its strings are read from resources in the
     * constructor, so it must be built while the fragment is attached, as it is from onCreateView.
     */
    private class GooderNumInfoUpdatertListener extends MainActivityPendingRequestListener<Long> {
        private String prefix;
        private String no_gooders;
        private String one_gooder;

        private String gooder;    //21
        private String goodera;   //3
        private String gooderov;  //11

        public GooderNumInfoUpdatertListener(MainActivity mainActivity) {
            super(mainActivity);
            gooder = getResources().getString(R.string.main_activity_fragment_gooders_num_suffix_gooder);
            goodera = getResources().getString(R.string.main_activity_fragment_gooders_num_suffix_goodera);
            gooderov = getResources().getString(R.string.main_activity_fragment_gooders_num_suffix_gooderov);
            prefix = getResources().getString(R.string.main_activity_fragment_gooders_num_prefix);
            no_gooders = getResources().getString(R.string.main_activity_fragment_gooders_num_no_gooders);
            one_gooder = getResources().getString(R.string.main_activity_fragment_gooders_num_one_gooders);
        }

        @Override
        public void onRequestSuccess(Long result) {
            // A null result leaves the summary text as it was.
            if (result != null) {
                String gooderNumInfo = getGoodersNumString(result);
                // Prefix and count phrase are joined by a single space.
                gooderNumInfo = String.format(Locale.getDefault(), "%s %s", prefix, gooderNumInfo);
                summaryInfoTextView.setText(gooderNumInfo);
            }
        }

        /**
         * Picks the wording: 0 and 1 use whole fixed strings, and any other count is the number
         * followed by one of three suffixes. The 11–14 check on the last two digits comes first,
         * so 11, 12 or 112 take gooderov even though they end in 1 or 2. Otherwise the last digit
         * decides: 21 gets gooder, 22 or 3 gets goodera, and 25 or 10 gets gooderov.
         */
        private String getGoodersNumString(Long result) {
            String gooderNumInfo;

            if (result == 0)
                gooderNumInfo = no_gooders;
            else if (result == 1)
                gooderNumInfo = one_gooder;
            else {
                if (result % 100 >= 11 && result % 100 <= 14) { //11 - 14 - числа с суфиксом 'ов'
                    gooderNumInfo = result + gooderov;
                } else {
                    long rest10 = result % 10;
                    if (rest10 == 1) //Числительные с оканчиванием на 1 (кроме 11)
                        gooderNumInfo = result + gooder;
                    else if (rest10 >= 2 && rest10 <= 4) //Числительные с оканчиванием на 2 - 4 (кроме 12 - 14)
                        gooderNumInfo = result + goodera;
                    else
                        gooderNumInfo = result + gooderov;
                }
            }
            return gooderNumInfo;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every cast to MainActivity in this class relies on this check; any other host fails at
        // attach time with a RuntimeException.
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Инициализация Toolbar Фрагмента
     */
    private void initToolbar() {
        // Passes null as the second argument, then shows the host's navigation drawer.
        ActionBarHelper.modifyFragmentedToolbar((MainActivity) getActivity(), null);
        ((MainActivity) getActivity()).showDrawer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * These getters expose the bound views to the host; they return null until onCreateView has
     * run.
     */
    public TextView getSummaryInfoTextView() {
        return summaryInfoTextView;
    }

    public TextView getAddressTextView() {
        return addressTextView;
    }

    public Button getNeedHelpButton() {
        return needHelpButton;
    }

    /**
     * Обновляет строку с адресом текущей точки расположения пользователя
     */
    public void updateLocationAdressText() {
        // getActivity() is null once the fragment is detached, and the view is null before
        // bindView, so the method does nothing in either case. An empty address from the host is
        // replaced with the no-location message.
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (addressTextView != null && mainActivity != null) {
            String currentLocationAdressText = mainActivity.getCurrentLocationAdressText();
            if ("".equals(currentLocationAdressText)) {
                currentLocationAdressText = getString(R.string.geocodingNoLocation);
            }
            addressTextView.setText(currentLocationAdressText);
        }
    }

}
