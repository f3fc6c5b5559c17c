/*
 * Shows the closing thanks screen for an executor and then returns the app to its main screen. On
 * creation it clears the host's gooder location and reports the screen to analytics. The click
 * handler then empties the fragment stack and shows MainActivityFragment as the new root.
 */
package com.sylevio.gooder.android.app.activities.executors.e4;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.MainActivityFragment;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;

public class ThanksExecutorFragment extends Fragment {

    /**
     * Screen name sent to analytics when the fragment is created.
     */
    private final static String ACTIVITY_NAME = "e4.Thanks";

    public static ThanksExecutorFragment newInstance() {
        ThanksExecutorFragment fragment = new ThanksExecutorFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap();
        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
    }

    /**
     * Passing null clears whatever location the host MainActivity holds; the cast throws
     * ClassCastException if this fragment sits in any other activity.
     */
    private void initMap() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setGooderLocation(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thanks_executor, container, false);
        return view;
    }

    /**
     * The stack is cleared before the new fragment is pushed, so MainActivityFragment ends up with
     * no earlier screen beneath it.
     */
    public void onThanksDoneByExecutorClick(View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.clearFragmentsStack();
        mainActivity.changeFragment(MainActivityFragment.newInstance(), true, true);
    }


}
