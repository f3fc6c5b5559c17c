package com.sylevio.gooder.android.app.activities.executors.e3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.CancelOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.FinalizeOrderSessionByGooderDTO;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.briteren.gooder.model.dto.UpdateGooderLocationDTO;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.AnaliticsConstants;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.activities.chat.ChatFragment;
import com.sylevio.gooder.android.app.activities.executors.e2.AcceptOrderExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e4.ThanksExecutorFragment;
import com.sylevio.gooder.android.app.services.GeoNotificationIntentService;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.gps.UpdateCurrentLocationModeEnum;
import com.sylevio.gooder.android.app.utils.messages.ToastHelper;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

/**
 * Executor screen for an order in progress: shows a wait timer, sends the executor location every
 * 15 seconds, and finishes or cancels the order session.
 */
public class OrderExecutionExecutorFragment extends Fragment {

  private static final String ACTIVITY_SAVED_PARAMS_STARTED_TIME = "startedTime";

  /**
   * Screen name used for analytics hits from this fragment.
   */
  public final static String ACTIVITY_NAME = "e3.Execution";

  private OrderSessionsDTO selectedOrderItem;
  private Handler executorLocationHandler;

  /**
   * Guards executorLocationHandler and executorLocationHandlerRunnable, which start, reschedule
   * and stop replace or clear together.
   */
  private final Object executorLocationHandlerLock = new Object();
  private Runnable executorLocationHandlerRunnable;
  // контейнер для таймера
  private RelativeLayout infoLayout;
  // таймер
  private TextView waitTimeTextView;
  private TextView orderInfoTextView;
  private TextView addressTextView;
  private TextView dialNumberTextView;
  private Menu menu;
  private boolean newMessages;

  /**
   * Default start is the moment this fragment object is created; initStartedTime may overwrite it
   * with the value saved for the same session.
   */
  private long startedTime = SystemClock.elapsedRealtime();

  public static OrderExecutionExecutorFragment newInstance(Bundle bundle) {
    OrderExecutionExecutorFragment fragment = new OrderExecutionExecutorFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.activity_order_execution_executor, container, false);
    initToolbar();
    bindView(view);
    initView(savedInstanceState);

    AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
    AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Executor);

    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Every cast of getActivity() to MainActivity in this class relies on this check.
    if (!(context instanceof MainActivity)) {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  /**
   * Инициализация тулбара
   */
  private void initToolbar() {
    ((MainActivity) getActivity()).hideDrawer();
  }

  private void bindView(View view) {
    infoLayout = (RelativeLayout) view.findViewById(R.id.execution_info);
    addressTextView = (TextView) view.findViewById(R.id.orderExecutionExecutorActivity_addressText);
    dialNumberTextView = (TextView) view.findViewById(R.id.orderExecutionExecutorActivity_dialNumber);
    orderInfoTextView = (TextView) view.findViewById(R.id.orderExecutionExecutorActivity_orderInfo);
    // кол-во минут тчк
    waitTimeTextView = (TextView) view.findViewById(R.id.orderExecutionExecutorActivity_waitTime);
  }

  private void initView(Bundle savedInstanceState) {
    // The arguments must hold the order under this key; without it the next line fails on a null
    // order.
    selectedOrderItem =
        (OrderSessionsDTO) getArguments().getSerializable(AcceptOrderExecutorFragment.ACCEPT_ORDER_EXECUTOR_ACTIVITY_PARAMS_SELECTED_ORDER);
    ActionBarHelper.modifyFragmentedToolbar((AppCompatActivity) getActivity(), selectedOrderItem.getTakerName());

    // Runs from onCreateView, before onStart begins the update loop, so the first timer tick
    // already uses the restored start time.
    initStartedTime((MainActivity) getActivity(), selectedOrderItem.getSessionID());

    addressTextView.setText(selectedOrderItem.getTakerAddress());
    dialNumberTextView.setText(selectedOrderItem.getTakerPhone());
    String description = selectedOrderItem.getDescription();
    description = AcceptOrderExecutorFragment.processLongString(description);
    orderInfoTextView.setText(description);
    initMap();
  }

  private void initStartedTime(MainActivity mainActivity, String sessionID) {
    SharedPreferences sharedPreferences =
        mainActivity.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      String savedSessionID = sharedPreferences.getString(PreferencesConstants.PRIVATE_PREF_WAIT_TIME_SESSION_ID, null);
      // The saved start time is reused only when it belongs to the same order session; otherwise
      // the timer counts from when this fragment was created.
      if (savedSessionID != null && savedSessionID.equals(sessionID)) {
        // -1 marks a missing value, so only non-negative stored times replace the default.
        long newStartedTime = sharedPreferences.getLong(PreferencesConstants.PRIVATE_PREF_WAIT_TIME_START_TIME, -1);
        if (newStartedTime >= 0) {
          startedTime = newStartedTime;
        }
      }
    }
  }

  private void saveStartedTime(MainActivity mainActivity, String sessionID) {
    SharedPreferences sharedPreferences =
        mainActivity.getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putLong(PreferencesConstants.PRIVATE_PREF_WAIT_TIME_START_TIME, startedTime);
        editor.putString(PreferencesConstants.PRIVATE_PREF_WAIT_TIME_SESSION_ID, sessionID);
        editor.apply();
      }
    }
  }

  /**
   * Инициализация карты
   */
  private void initMap() {
    MainActivity mainActivity = (MainActivity) getActivity();
    // The map targets the order location with camera auto-focus and no geocoding while the order
    // runs.
    mainActivity.setGooderLocation(selectedOrderItem.getGetLocation());
    mainActivity.setAutoFocusCamera(true);
    mainActivity.setUpdateCurrentLocationMode(UpdateCurrentLocationModeEnum.BY_GEO);
    mainActivity.setGeoCodingEnabled(false);
    mainActivity.updateUIByLocation();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The start time is saved with its session ID on every state save, so the timer survives the
    // fragment being recreated for that session.
    saveStartedTime((MainActivity) getActivity(), selectedOrderItem.getSessionID());
  }


  private void startExecutorLocationUpdates() {
    synchronized (executorLocationHandlerLock) {
      // Created in onStart on the main thread, so the runnable runs on that thread and may update
      // the timer view directly.
      executorLocationHandler = new Handler();
      executorLocationHandlerRunnable = new Runnable() {
        @Override
        public void run() {
          // Whole minutes since startedTime, truncated by integer division: 125000 ms elapsed
          // shows as 2.
          long executionDurationInMin = (SystemClock.elapsedRealtime() - startedTime) / 60000;
          // A saved start time later than the current elapsedRealtime gives a negative duration;
          // the label then keeps its previous text.
          if (executionDurationInMin >= 0) {
            String text
                = Long.toString(executionDurationInMin)
                  + getString(R.string.order_execution_executor_wait_time);
            waitTimeTextView.setText(text);
          }

          MainActivity mainActivity = (MainActivity) getActivity();
          if (mainActivity != null) {
            Location currentLocation = mainActivity.getCurrentLocation();
            if (currentLocation != null) {
              GooderApplication gooderApplication =
                  (GooderApplication) mainActivity.getApplication();
              String clientID = gooderApplication.getSessionManager().getClientID();
              // The session ID is taken from the session manager, not from selectedOrderItem.
              String orderSessionID = gooderApplication.getSessionManager().getOrderSessionId();

              UpdateGooderLocationDTO updateGooderLocationDTO = new UpdateGooderLocationDTO();
              updateGooderLocationDTO.setClientID(clientID);
              updateGooderLocationDTO.setOrderSessionID(orderSessionID);
              updateGooderLocationDTO.setGeoLocation(
                  new GeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude())
              );

              // формируем запрос
              final RoboRequest<UpdateGooderLocationDTO, Boolean> request =
                  new RoboRequest<>
                      (
                          getContext(),
                          URLConstants.buildURL(URLConstants.GOODER, URLConstants.UPDATE_GOODER_LOCATION),
                          updateGooderLocationDTO,
                          Boolean.class
                      );
              // запускаем запрос (кэш всегда просрочен)
              mainActivity.getSpiceManager().execute(
                  request,
                  request.createCacheKey(),
                  -1L,
                  new UpdateGooderLocationRequestListener(mainActivity)
              );
            }

            // Rescheduling happens only while the fragment is attached, whether or not a location
            // was sent; once getActivity() is null the loop stops itself.
            startExecutorLocationUpdateNext();
          }
        }
      };
      // Zero delay: the first tick and location send run on the next pass of the message loop,
      // then every 15 seconds.
      executorLocationHandler.postDelayed(executorLocationHandlerRunnable, 0);
    }
  }

  private void startExecutorLocationUpdateNext() {
    synchronized (executorLocationHandlerLock) {
      if (executorLocationHandler != null) {
        // After stopExecutorLocationUpdates the handler is null, so a run already in progress
        // cannot re-post itself.
        executorLocationHandler.postDelayed(executorLocationHandlerRunnable, 15000);
      }
    }
  }

  private void stopExecutorLocationUpdates() {
    synchronized (executorLocationHandlerLock) {
      // Assumes startExecutorLocationUpdates ran first; onStart and onStop keep the two calls
      // paired.
      executorLocationHandler.removeCallbacks(executorLocationHandlerRunnable);
      executorLocationHandlerRunnable = null;
      executorLocationHandler = null;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    startExecutorLocationUpdates();
  }

  @Override
  public void onResume() {
    super.onResume();
    SharedPreferences sharedPreferences =
        getActivity().getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
    // Set by ViewDescriptionExecutorFragment while the description screen was shown; it is cleared
    // here so the new-message icon is raised only once.
    boolean newMessage = sharedPreferences.getBoolean(PreferencesConstants.PRIVATE_PREF_NEW_MESSAGE_FROM_DESCRIPTION, false);
    if (newMessage) {
      addNewMessages();
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean(PreferencesConstants.PRIVATE_PREF_NEW_MESSAGE_FROM_DESCRIPTION, false);
      editor.apply();
    }
  }

  @Override
  public void onStop() {
    stopExecutorLocationUpdates();
    super.onStop();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_order_execution, menu);
    this.menu = menu;
    // The menu may be built after addNewMessages ran, so the stored flag restores the new-message
    // icon.
    if (newMessages) menu.findItem(R.id.chat).setIcon(R.drawable.chat_new);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // обрабатываем нажатие
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.chat) {
      newMessages = false;
      // menu is non-null here because the selected item came from the menu built in
      // onCreateOptionsMenu.
      menu.findItem(R.id.chat).setIcon(R.drawable.chat);

      Bundle bundle = new Bundle();
      bundle.putCharSequence(
          ChatFragment.CHAT_ACTIVITY_PARAMS_FIO,
          selectedOrderItem.getTakerName()
      );
      ((MainActivity) getActivity()).changeFragment(
          ChatFragment.newInstance(bundle),
          true /* addToBackstack*/,
          true /* isStacked */
      );
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Позвонить заказчику
   */
  public void onExecutionDialToOrderButtonClick(View v) {

    AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Executor, AnaliticsConstants.EXECUTOR_DIAL_TO_ORDER);

    Intent intent = new Intent(Intent.ACTION_DIAL);
    // ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
    intent.setData(Uri.parse("tel:" + this.selectedOrderItem.getTakerPhone()));
    startActivity(intent);
  }

  /**
   * отмена исполнения исполнителем
   */
  public void onCancelExecutionByExecutorClick(View view) {
    MainActivity mainActivity = (MainActivity) getActivity();
    GooderApplication gooderApplication =
        (GooderApplication) mainActivity.getApplication();
    String clientID = gooderApplication.getSessionManager().getClientID();
    String orderSessionId = gooderApplication.getSessionManager().getOrderSessionId();
    CancelOrderSessionByGooderDTO cancelOrderSessionByGooderDTO
        = new CancelOrderSessionByGooderDTO(clientID, orderSessionId);

    // формируем запрос
    final RoboRequest<CancelOrderSessionByGooderDTO, Void> request =
        new RoboRequest<>
            (
                getContext(),
                URLConstants.buildURL(URLConstants.SESSION, URLConstants.CANCEL_ORDER_SESSION_BY_GOODER),
                cancelOrderSessionByGooderDTO,
                Void.class
            );
    // запускаем запрос (кэш всегда просрочен)
    mainActivity.getSpiceManager().execute(
        request,
        request.createCacheKey(),
        -1L,
        new CancelOrderSessionByGooderRequestListener(mainActivity)
    );

    // Duration in whole seconds for the analytics value: 90500 ms becomes 90.
    long executionDuration = (SystemClock.elapsedRealtime() - startedTime) / 1000;
    AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Executor, AnaliticsConstants.EXECUTOR_CANCELLED_ORDER,
        new HitBuilders.EventBuilder()
            .setValue(executionDuration));
  }

  /**
   * Заказ выполнен
   */
  public void onDoneByExecutorClick(View view) {
    MainActivity mainActivity = (MainActivity) getActivity();
    GooderApplication gooderApplication =
        (GooderApplication) mainActivity.getApplication();
    String clientID = gooderApplication.getSessionManager().getClientID();
    String orderSessionId = gooderApplication.getSessionManager().getOrderSessionId();
    FinalizeOrderSessionByGooderDTO finalizeOrderSessionByGooderDTO
        = new FinalizeOrderSessionByGooderDTO(clientID, orderSessionId);

    // формируем запрос
    final RoboRequest<FinalizeOrderSessionByGooderDTO, Void> request =
        new RoboRequest<>
            (
                getContext(),
                URLConstants.buildURL(URLConstants.SESSION, URLConstants.FINALIZE_ORDER_SESSION_BY_GOODER),
                finalizeOrderSessionByGooderDTO,
                Void.class
            );
    // запускаем запрос (кэш всегда просрочен)
    mainActivity.getSpiceManager().execute(
        request,
        request.createCacheKey(),
        -1L,
        new FinalizeOrderSessionByGooderRequestListener(mainActivity)
    );

    // Measured after the request is queued, not after it completes; 90500 ms becomes 90 seconds.
    long executionDuration = (SystemClock.elapsedRealtime() - startedTime) / 1000;

    AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, AnaliticsCategory.Executor, AnaliticsConstants.EXECUTOR_EXECUTED_ORDER,
        new HitBuilders.EventBuilder()
            .setValue(executionDuration));
  }

  /**
   * Спрятать / показать логотип и таймер
   */
  public void onHideUIClick(View view) {
    // Any state other than GONE, including INVISIBLE, counts as shown and is hidden.
    if (infoLayout.getVisibility() == View.GONE) {
      infoLayout.setVisibility(View.VISIBLE);
    } else {
      infoLayout.setVisibility(View.GONE);
    }
  }

  public void addNewMessages() {
    // the menu is built (again) after onResume: onCreateOptionsMenu shows the flag then
    newMessages = true;
    MenuItem chatItem = menu == null ? null : menu.findItem(R.id.chat);
    if (chatItem != null) chatItem.setIcon(R.drawable.chat_new);
  }

  public void onShowLongDescriptionExecution(View view) {
    Bundle bundle = new Bundle();
    bundle.putString(
        GooderMapConstants.VIEW_DESCRIPTION_ACTIVITY_PARAMS_DESCRIPTION,
        selectedOrderItem.getDescription()
    );
    ((MainActivity) getActivity()).changeFragment(
        ViewDescriptionExecutorFragment.newInstance(bundle),
        true /* addToBackstack*/,
        true /* isStacked */
    );
  }

  private static class UpdateGooderLocationRequestListener
      extends MainActivityPendingRequestListener<Boolean> {
    /**
     * Field initializers run after the super constructor, so the strings are resolved from the
     * activity passed in.
     */
    private String errorLocation = getMainActivity().getString(
        R.string.orderExecutionExecutorActivity_cant_send_location);
    private String okLocation = getMainActivity().getString(
        R.string.orderExecutionExecutorActivity_sent_location);

    public UpdateGooderLocationRequestListener(MainActivity mainActivity) {
      super(mainActivity);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      ToastHelper.showVerboseLongToast(getMainActivity(), errorLocation);
    }

    @Override
    public void onRequestSuccess(Boolean updated) {
      ToastHelper.showVerboseLongToast(getMainActivity(), okLocation);
    }
  }

  private static class FinalizeOrderSessionByGooderRequestListener
      extends MainActivityPendingRequestListener<Void> {

    public FinalizeOrderSessionByGooderRequestListener(MainActivity mainActivity) {
      super(mainActivity);
    }

    public void onRequestSuccess(Void nothingResult) {
      MainActivity mainActivity = getMainActivity();
      if (mainActivity != null) {
        GooderApplication gooderApplication = getGooderApplication();
        gooderApplication.setGeoNotificationMode(
            GeoNotificationIntentService.GeoNotificationMode.SEARCH_ORDERS);
        // The order session ID is cleared only after the server confirmed finalization.
        gooderApplication.getSessionManager().setOrderSessionId(
            mainActivity,
            null
        );
        // The stack is cleared first, so the thanks screen is pushed onto an emptied stack.
        mainActivity.clearFragmentsStack();
        mainActivity.changeFragment(
            ThanksExecutorFragment.newInstance(),
            true /* addToBackstack*/,
            true /* isStacked */
        );
        // With the session finished, the map stops targeting the order location.
        mainActivity.setGooderLocation(null);
        mainActivity.updateUIByLocation();
      }
    }
  }

  private static class CancelOrderSessionByGooderRequestListener
      extends MainActivityPendingRequestListener<Void> {

    public CancelOrderSessionByGooderRequestListener(MainActivity mainActivity) {
      super(mainActivity);
    }

    public void onRequestSuccess(Void nothingResult) {
      // A confirmed cancel leaves navigation to the restored main activity instead of a direct
      // fragment change.
      sendSelfRestoreIntentToMainActivity();
    }
  }

}
