/*
 * Shows one order description, taken from the fragment arguments, in a single text view. It must
 * be attached to MainActivity.
 */
package com.sylevio.gooder.android.app.activities.executors;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;

public class BaseViewDescriptionExecutorFragment extends Fragment {

    private TextView orderDescription;

    public BaseViewDescriptionExecutorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_view_description_executor, container, false);
        initToolbar();
        bindView(view);
        initView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host other than MainActivity throws at once.
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    private void bindView(View view) {
        orderDescription = (TextView) view.findViewById(R.id.orderDescription);
    }

    private void initView() {
        // The text is read as a CharSequence under the description key; the caller must supply it
        // in the arguments bundle.
        CharSequence description = getArguments().getCharSequence(GooderMapConstants.VIEW_DESCRIPTION_ACTIVITY_PARAMS_DESCRIPTION);
        orderDescription.setText(description);
    }

    private void initToolbar() {
    }

}
