/*
 * Shows an order's full description, with all behaviour inherited from
 * BaseViewDescriptionExecutorFragment.
 */
package com.sylevio.gooder.android.app.activities.executors.e2;

import android.os.Bundle;

import com.sylevio.gooder.android.app.activities.executors.BaseViewDescriptionExecutorFragment;

public class ViewDescriptionExecutorFragment extends BaseViewDescriptionExecutorFragment {

    public ViewDescriptionExecutorFragment() {
    }

    /**
     * The bundle is expected to carry the description, as AcceptOrderExecutorFragment builds it.
     */
    public static ViewDescriptionExecutorFragment newInstance(Bundle bundle) {
        ViewDescriptionExecutorFragment fragment = new ViewDescriptionExecutorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
