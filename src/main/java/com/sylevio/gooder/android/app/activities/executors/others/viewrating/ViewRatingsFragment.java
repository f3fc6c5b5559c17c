/*
 * Displays a list of feedback items inside a host MainActivity. onCreateView inflates the layout,
 * runs toolbar setup, binds the ListView and runs view setup in that order, then reports a screen
 * view and an Executor-category event to analytics. initListByFeedbackDTOs fills the bound
 * ListView through a RatingItemArrayAdapter and sends the list size as an analytics event value,
 * so it depends on bindView having run first.
 */
package com.sylevio.gooder.android.app.activities.executors.others.viewrating;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briteren.gooder.model.dto.SingleFeedbackDTO;
import com.google.android.gms.analytics.HitBuilders;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.AnaliticsConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;

import java.util.List;

public class ViewRatingsFragment extends Fragment {

    /**
     * Used both as the analytics screen name and as the label of the events this fragment sends.
     */
    private final static String ACTIVITY_NAME = "ViewRatingsFragment";

    /**
     * Null until bindView runs inside onCreateView.
     */
    private ListView itemList;

    /**
     * args may be null; they are attached as the fragment's arguments as given.
     */
    public static ViewRatingsFragment newInstance(Bundle args) {
        ViewRatingsFragment fragment = new ViewRatingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_view_ratings, container, false);
        initToolbar();
        bindView(view);
        initView();
        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        AnaliticsHelper.send(getActivity(),
                ACTIVITY_NAME, AnaliticsCategory.Executor);
        return view;
    }

    /**
     * Rejects any host that is not a MainActivity by throwing RuntimeException at attach time,
     * before any view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void bindView(View view) {
        itemList = (ListView) view.findViewById(R.id.ratingItemList);
    }

    private void initView() {
    }

    private void initToolbar() {

    }

    /**
     * For example, three DTOs give a three-row list and an event whose value is 3, while an empty
     * list leaves the view empty and sends 0.
     */
    private void initListByFeedbackDTOs(List<SingleFeedbackDTO> feedbackDTOs) {
        final RatingItemArrayAdapter adapter = new RatingItemArrayAdapter(getActivity(), feedbackDTOs);
        itemList.setAdapter(adapter);
        AnaliticsHelper.send(getActivity(),
                ACTIVITY_NAME, AnaliticsCategory.Executor,
                AnaliticsConstants.EXECUTOR_RATINGS_LIST_SIZE,
                new HitBuilders.EventBuilder().setValue(feedbackDTOs.size()));
    }
}
