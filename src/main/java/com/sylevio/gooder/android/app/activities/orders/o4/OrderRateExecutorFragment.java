/*
 * Shows the rating screen for a finished order: a name taken from the fragment arguments, five
 * star buttons, a description box and a rate button. The star handlers set rate to a value from 1
 * to 5, light that many stars and enable the button. rate survives recreation through
 * onSaveInstanceState and initView, which redraws the stars from it. onCreateView must run
 * bindView before initView, because initView writes to the bound views. The rate button handler
 * builds a SendRatingDTO when a rate exists, then calls MainActivity.processEnd.
 */
package com.sylevio.gooder.android.app.activities.orders.o4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briteren.gooder.model.dto.SendRatingDTO;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;

public class OrderRateExecutorFragment extends Fragment {

	/**
	 * Used as both the screen name and the event name for the analytics calls in onCreateView.
	 */
	public static final String ACTIVITY_NAME = "o4.Rate";
	/**
	 * Argument key under which newInstance stores the name and initView reads it back.
	 */
	public static final String GOODER_NAME = "gooderName";
    public static final int RESOURCE_STAR_OFF = R.drawable.star_bg;
    public static final int RESOURCE_STAR_ON = R.drawable.star_b;

    /**
     * Bundle key for the chosen rate; onSaveInstanceState writes it only after a star has been
     * chosen.
     */
    private static final String ACTIVITY_SAVED_PARAMS_RATE = "rate";

    private TextView gooderName;
    private EditText rateDescription;
    private ImageButton rateSelectButton1;
    private ImageButton rateSelectButton2;
    private ImageButton rateSelectButton3;
    private ImageButton rateSelectButton4;
    private ImageButton rateSelectButton5;
    private Button rateButton;

    /**
     * Chosen star count, 1 to 5 as set by the star handlers; it stays null until a star is tapped,
     * and onRateExecutor and onSaveInstanceState both test for that.
     */
    private Integer rate;

    /**
     * Use this factory instead of the constructor, so that the name travels in the arguments
     * bundle, which the system keeps when it recreates the fragment.
     */
    public static OrderRateExecutorFragment newInstance(String gooderName) {
		OrderRateExecutorFragment fragment = new OrderRateExecutorFragment();
		Bundle args = new Bundle();
		args.putString(GOODER_NAME, gooderName);
        fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_order_rate_executor, container, false);

		initToolbar();
		bindView(view);
        // initView has to run after bindView because it sets text and star images on the views
        // that bindView looks up.
        initView(savedInstanceState);

        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Order);

        return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Guards the casts to MainActivity in initToolbar, initView and onRateExecutor, so any
		// other host fails at attach time rather than with a ClassCastException later.
		if (!(context instanceof MainActivity)) {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	//region View Base
	private void bindView(View view) {
		gooderName 			= (TextView) view.findViewById(R.id.activityOrderRateExecutor_gooderName);
        rateDescription     = (EditText) view.findViewById(R.id.activityOrderRateExecutor_rateDescription);

        rateSelectButton1 = (ImageButton)view.findViewById(R.id.rateSelectButton1);
        rateSelectButton2 = (ImageButton)view.findViewById(R.id.rateSelectButton2);
        rateSelectButton3 = (ImageButton)view.findViewById(R.id.rateSelectButton3);
        rateSelectButton4 = (ImageButton)view.findViewById(R.id.rateSelectButton4);
        rateSelectButton5 = (ImageButton)view.findViewById(R.id.rateSelectButton5);

        rateButton = (Button)view.findViewById(R.id.rateButton);
	}

	private void initView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // -1 marks a missing key, since the key is written only when rate is non-null; a
            // stored rate is 1 to 5, so the >= 0 test passes for each saved value.
            int newRate = savedInstanceState.getInt(ACTIVITY_SAVED_PARAMS_RATE, -1);
            if (newRate >= 0) {
                rate = newRate;
                // the stars and the button as the chosen star left them
                ImageButton[] stars = {rateSelectButton1, rateSelectButton2, rateSelectButton3, rateSelectButton4, rateSelectButton5};
                for (int i = 0; i < stars.length; i++) stars[i].setImageResource(i < rate ? RESOURCE_STAR_ON : RESOURCE_STAR_OFF);
                rateButton.setEnabled(true);
            }
        }

		Bundle bundle = getArguments();
		if (bundle != null) {
			String name = bundle.getString(GOODER_NAME);
			gooderName.setText(name);
		}

        // Turns off geocoding and clears the gooder location on the host activity each time the
        // view is built.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setGeoCodingEnabled(false);
        mainActivity.setGooderLocation(null);
	}

	private void initToolbar() {
		ActionBarHelper.modifyFragmentedToolbar((AppCompatActivity)getActivity(), getResources().getString(R.string.order_rate_executor_title));
		((MainActivity)getActivity()).hideDrawer();
	}
	//endregion

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The rate is stored as a primitive int, so a null rate has to be skipped rather than
		// unboxed.
		if (rate != null) outState.putInt(ACTIVITY_SAVED_PARAMS_RATE, rate);
	}

	//region View Handlers
	public void onRateExecutor(View view) {
        // Without a chosen star no rating is built, but processEnd is still called, so the button
        // leaves the screen either way.
        if (this.rate != null) this.sendRate();
        ((MainActivity)getActivity()).processEnd();
	}
	//endregion

	//region Internal Logic

    private void sendRate() {
        // The client id and the order session id come from the application's session manager and
        // are combined with the rate and the typed description.
        GooderApplication application = (GooderApplication)getActivity().getApplication();
        String clientID = application.getSessionManager().getClientID();
        String orderSessionId = application.getSessionManager().getOrderSessionId();

        // The rating is only built here; no request is sent yet
        SendRatingDTO sendRatingDTO = new SendRatingDTO(clientID, orderSessionId, rate, rateDescription.getText().toString());
    }

    private static class SendRatingByTakerRequestListener extends MainActivityPendingRequestListener<Void> {
        public SendRatingByTakerRequestListener(MainActivity parent) {
            super(parent);
        }

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(Void anIntent) {
        }
    }

    //endregion

    //region Handlers Rate Star Buttons
    public void onSelectRate1(View view) {
        // Every star handler sets all five images, stars 1 to N on and the rest off; tapping 4 and
        // then 2 turns stars 3 and 4 back off and leaves rate at 2.
        rateSelectButton1.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton2.setImageResource(RESOURCE_STAR_OFF);
        rateSelectButton3.setImageResource(RESOURCE_STAR_OFF);
        rateSelectButton4.setImageResource(RESOURCE_STAR_OFF);
        rateSelectButton5.setImageResource(RESOURCE_STAR_OFF);
        this.rate = 1;
        // Apart from restoring saved state, this is how the rate button gets enabled; each of the
        // five handlers ends the same way.
        this.rateButton.setEnabled(true);
    }

    public void onSelectRate2(View view) {
        rateSelectButton1.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton2.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton3.setImageResource(RESOURCE_STAR_OFF);
        rateSelectButton4.setImageResource(RESOURCE_STAR_OFF);
        rateSelectButton5.setImageResource(RESOURCE_STAR_OFF);
        this.rate = 2;
        this.rateButton.setEnabled(true);
    }

    public void onSelectRate3(View view) {
        rateSelectButton1.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton2.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton3.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton4.setImageResource(RESOURCE_STAR_OFF);
        rateSelectButton5.setImageResource(RESOURCE_STAR_OFF);
        this.rate = 3;
        this.rateButton.setEnabled(true);
    }

    public void onSelectRate4(View view) {
        rateSelectButton1.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton2.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton3.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton4.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton5.setImageResource(RESOURCE_STAR_OFF);
        this.rate = 4;
        this.rateButton.setEnabled(true);
    }

    public void onSelectRate5(View view) {
        rateSelectButton1.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton2.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton3.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton4.setImageResource(RESOURCE_STAR_ON);
        rateSelectButton5.setImageResource(RESOURCE_STAR_ON);
        this.rate = 5;
        this.rateButton.setEnabled(true);
    }
    //endregion

}
