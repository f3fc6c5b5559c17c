/*
 * Hosts the app's main map screen. A Google map sits behind a container of swappable control
 * fragments, and a navigation drawer holds a switch that registers the device as an order taker.
 * The class also connects to location services, RoboSpice REST requests and local broadcasts. On
 * startup, onCreate checks the preferences; onStart builds the API client and registers the
 * receiver; onResume connects the client; and onConnected starts location updates plus a network
 * check that ends in generating a client id or restoring order state from the server. Location
 * fixes and camera moves set currentLocation and go through updateUIByLocation, which redraws
 * markers, starts reverse geocoding and may report the position.
 */
package com.sylevio.gooder.android.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.FindOrderSessionsCurrentInfoDTO;
import com.briteren.gooder.model.dto.FindOrderSessionsCurrentInfoDTOParam;
import com.briteren.gooder.model.dto.GeoLocation;
import com.briteren.gooder.model.dto.LoadAllTakersDTO;
import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.briteren.gooder.model.dto.StartTakerObserverDTO;
import com.briteren.gooder.model.dto.StopTakerObserverDTO;
import com.briteren.gooder.model.dto.StringDTO;
import com.briteren.gooder.model.persistence.TakerObserverPlatform;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.sylevio.gooder.android.app.AnaliticsCategory;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.GooderMapConstants;
import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.chat.ChatFragment;
import com.sylevio.gooder.android.app.activities.executors.e1.ViewOrdersExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e2.AcceptOrderExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e3.OrderExecutionExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e3.ViewDescriptionExecutorFragment;
import com.sylevio.gooder.android.app.activities.executors.e4.ThanksExecutorFragment;
import com.sylevio.gooder.android.app.activities.orders.o1.CreateOrderFragment;
import com.sylevio.gooder.android.app.activities.orders.o2.OrderExecutorSearchFragment;
import com.sylevio.gooder.android.app.activities.orders.o3.OrderExecutionFragment;
import com.sylevio.gooder.android.app.activities.orders.o4.OrderRateExecutorFragment;
import com.sylevio.gooder.android.app.activities.preferences.GooderPreferenceActivity;
import com.sylevio.gooder.android.app.activities.restlisteners.LoadOpenOrderSessionsRequestListener;
import com.sylevio.gooder.android.app.activities.restlisteners.RestoreStateRequestListener;
import com.sylevio.gooder.android.app.activities.welcomeswipe.WelcomeActivity;
import com.sylevio.gooder.android.app.dto.LocationDTOHelper;
import com.sylevio.gooder.android.app.net.NetworkUtils;
import com.sylevio.gooder.android.app.net.SessionManager;
import com.sylevio.gooder.android.app.services.GeoNotificationIntentService;
import com.sylevio.gooder.android.app.services.IncomePushServiceHelper;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.activities.MyActionBarDrawerToggle;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.gps.GeocoderAsyncTask;
import com.sylevio.gooder.android.app.utils.gps.GoogleMapHelper;
import com.sylevio.gooder.android.app.utils.gps.UpdateCurrentLocationModeEnum;
import com.sylevio.gooder.android.app.utils.messages.ToastHelper;
import com.sylevio.gooder.android.app.utils.robospice.GeocodingRequest;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Request code handed to the Play services resolution dialog in checkPlayServices.
	 */
	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 9000;

	/**
	 * Keys under which onSaveInstanceState stores the view-mode flags; onRestoreInstanceState
	 * reads each one only when present, so a missing key leaves the field at its default.
	 */
	public static final String SAVED_BUNDLE_GEO_CODING_ENABLED = "geoCodingEnabled";
    public static final String SAVED_BUNDLE_AUTO_FOCUS_CAMERA = "autoFocusCamera";
    public static final String SAVED_BUNDLE_GREEN_MENU = "greenMenu";
    public static final String SAVED_BUNDLE_UPDATE_CURRENT_LOCATION_MODE = "updateCurrentLocationMode";

    /**
     * Keys for the location state, saved as parcelables or serializables and restored only if the
     * key exists.
     */
    private static final String SAVED_BUNDLE_CURRENT_LOCATION = "currentLocation";
    private static final String SAVED_BUNDLE_OLD_GEO_LOCATION = "oldGeoLocation";
    private static final String SAVED_BUNDLE_GOODER_LOCATION = "gooderLocation";
    public static final String SAVED_BUNDLE_LAST_GEO_LOCATION = "lastGeoLocation";
    public static final String SAVED_BUNDLE_CURRENT_LOCATION_ADRESS_TEXT = "currentLocationAdressText";
    /**
     * Keys for the RoboSpice cache keys of in-flight requests; restoring them lets
     * onRestoreInstanceState re-attach listeners to requests still pending after recreation.
     */
    public static final String KEY_LAST_OPEN_SESSIONS_COUNT_CACHE_KEY = "lastOpenSessionsCountCacheKey";
	private static final String KEY_LAST_REQUEST_CACHE_KEY = "lastRequestCacheKey";
	public static final String KEY_LAST_GEOCODING_REQUEST_CACHE_KEY = "lastGeocodingRequestCacheKey";
    public static final String KEY_LAST_RESTORE_STATE_REQUEST_CACHE_KEY = "lastRestoreStateRequestCacheKey";

    private DrawerLayout drawerLayout;
    private TextView findNow;
    private TextView itemCount;
    private SwitchCompat navigationDrawerFindSwitch;
    private Toolbar appToolbar;
    private View navigationDrawerLeftView;
	private ImageView currentLocationStaticView;

    /**
     * Drawer toggle that also draws the toolbar's home indicator; its show-menu flag decides
     * between menu icon and no icon in syncActionBarArrowState.
     */
    private MyActionBarDrawerToggle toggle;

	/**
	 * Cache keys of the latest request of each kind; empty or null means nothing is saved, and the
	 * same key is used to re-attach a listener or read the cache after recreation.
	 */
	private String lastRequestCacheKey;
	private String lastGeocodingRequestCacheKey;
    private String lastRestoreStateRequestCacheKey;
    private String lastOpenSessionsCountCacheKey;
	/**
	 * Listener of the most recent geocoding request; its completed and failed flags decide in
	 * updateUIByLocation whether a new lookup may start.
	 */
	private GeocodingRequestListener currentGeocodingRequestListener;

	/**
	 * Created once in buildGoogleApiClient during onStart, connected in onResume and disconnected
	 * in onStop; stays null until the first onStart.
	 */
	private GoogleApiClient mGoogleApiClient;

    private SupportMapFragment mapFragment;

    /**
     * Receives the app's local broadcasts; registered in onStartStep and unregistered in onStop,
     * so broadcasts sent while the activity is stopped are not handled here.
     */
    private BroadcastReceiver broadcastReceiver = new MainActivityBroadcastReceiver();
    /**
     * Position at which the last geocoding request was started; compared with currentLocation to
     * decide whether the address must be looked up again.
     */
    private Location oldGeoLocation;
	/**
	 * Position the screen works with: a fused location fix in BY_GEO mode or the map's camera
	 * target in BY_CAMERA mode.
	 */
	private Location currentLocation;
	/**
	 * Other party's position received by push during an order; drawn as the second marker and
	 * cleared in processEnd.
	 */
	private GeoLocation gooderLocation;

    /**
     * Markers currently on the map, removed before each redraw so at most one of each exists.
     */
    private Marker oldMarker;
	private Marker oldGooderMarker;

	/**
	 * Runs all REST requests; started in onStart and told to stop in onStop, so requests are
	 * issued between those two calls.
	 */
	private SpiceManager spiceManager = new SpiceManager(Jackson2SpringAndroidSpiceService.class);

	/**
	 * Stays true until the first-start preference has been read as false, so the one-time
	 * automatic start of monitoring is checked on each fix until then.
	 */
	private boolean needStartOrderMonitoringByFirstStart = true;
	/**
	 * Set once the network check passes and cleared when a position is sent, so
	 * sendLocationToServer reports the location once per successful check.
	 */
	private boolean needSendLocationAfterResume = false;
	/**
	 * Chooses the alternative menu icon; set through updateGreenMenuStatus when open order
	 * sessions are loaded and kept across recreation.
	 */
	private boolean greenMenu = false;

	/**
	 * Re-syncs the home indicator whenever the back stack grows or shrinks; added in initToolbar
	 * and removed in onDestroy.
	 */
	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			syncActionBarArrowState();
		}
	};
    /**
     * Reverse geocoding in updateUIByLocation runs only while this is true; it starts false and is
     * changed through setGeoCodingEnabled.
     */
    private boolean geoCodingEnabled = false;
    /**
     * When true, each redraw moves the camera to the tracked positions; a user drag turns it off
     * until the home button or a partner location update turns it back on.
     */
    private boolean autoFocusCamera = true;
    /**
     * Selects the source of currentLocation: BY_GEO takes fused location fixes, BY_CAMERA takes
     * the map centre after the user drags while MainActivityFragment is showing.
     */
    private UpdateCurrentLocationModeEnum updateCurrentLocationMode = UpdateCurrentLocationModeEnum.BY_GEO;
    private String currentLocationAdressText;
    /**
     * Most recent fused location fix regardless of mode, so the home button can jump back to it
     * after camera mode.
     */
    private Location lastGeoLocation;

    public static final String LOCATION = "Location";
	private static final String TAG = "Fragment";
	public static final String TOKEN = "Token";
	/**
	 * Request code matched in onRequestPermissionsResult for the location permission prompt.
	 */
	private static final int PERMISSIONS_REQUEST_CODE = 10;

	/**
	 * Chooses the toolbar indicator. With more than one back-stack entry it shows a back arrow.
	 * Otherwise it shows the menu icon (the green variant when greenMenu is set) if the menu is
	 * enabled, and no icon if not. For example, two entries give the arrow even when the drawer
	 * menu is hidden.
	 */
	private void syncActionBarArrowState() {
		hideSoftKeyboard();
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			toggle.setHomeAsUpIndicator(R.drawable.left_arrow);
		} else if (toggle.isShowMenu()){
		    if (greenMenu) {
                toggle.setHomeAsUpIndicator(R.drawable.menu_new);
            } else {
                toggle.setHomeAsUpIndicator(R.drawable.menu);
            }
		} else {
            toggle.setHomeAsUpIndicator(null);
        }
		toggle.syncState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appFirstStart launches another activity when setup is incomplete; this activity then
		// finishes at once and the view, toolbar and drawer are never built.
		if (appFirstStart()) {
			finish();
		} else {
			setContentView(R.layout.activity_main);
			bindView();
			initToolbar();
			initDrawerByPreferences();
		}
	}

	/**
	 * Checks connectivity in two stages: a quick local check on the UI thread, then a ping and an
	 * address lookup on a worker thread because both block. Either probe succeeding leads to
	 * performNetworkingOperations; if both fail, or the local check fails, the no-connection alert
	 * is shown.
	 */
	private void checkNetwork() {
		if (NetworkUtils.isInternetAvailable(this)) {
			new Thread(new Runnable() {
				public void run() {
					int serverReturnResponse = NetworkUtils.isInternetActiveWithPing();
					// A ping result of zero counts as reachable; any other value falls back to the
					// address lookup.
					if (serverReturnResponse == 0) {
						performNetworkingOperations();
					} else {
						if (NetworkUtils.isInternetActiveWithInetAddress()) {
							performNetworkingOperations();
						} else {
							displayConnectionMessage();
						}
					}
				}
			}).start();
		} else {
			displayConnectionMessage();
		}
	}

	private void performNetworkingOperations() {
		// checkNetwork calls this from its worker thread, so the work is posted to the UI thread,
		// where fragments and RoboSpice requests may be touched.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                FirebaseInstanceId.getInstance().getToken();

				onNetworkAvailable();
			}
		});

	}

	/**
	 * Displays an alert if the device is not connected to the internet.
	 */
	private void displayConnectionMessage() {
		// Posted to the UI thread because checkNetwork's worker thread may call this; the single
		// button only dismisses the dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle(getString(R.string.no_internet_connection_alert_title));
				builder.setMessage(getString(R.string.no_internet_connection_alert_message));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.no_internet_connection_alert_button), null);
				builder.show();
			}
		});
	}

    /**
     * Returns false only when Play services is unavailable with an error the user cannot fix. A
     * fixable error shows the system dialog and still returns true, so onResume goes on with
     * location setup.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(this);
        boolean resultStatus = true;
        if (code != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(code)) {
                api.getErrorDialog(this, code, REQUEST_GOOGLE_PLAY_SERVICES).show();
            } else {
                String str = api.getErrorString(code);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.alert_no_google_services_title));
                builder.setMessage(str);
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.alert_no_google_services_button), null);
                builder.show();
                resultStatus = false;
            }
        }
        return resultStatus;
    }


    /**
     * Builds the client only once; later calls keep the existing instance with its callbacks.
     */
    private void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

	/**
	 * Requests any missing location permission before subscribing to updates. addPermission
	 * returns false for a permission that is not granted while the system reports no rationale is
	 * needed; that sets the flag that shows the explanation dialog, whose OK button then triggers
	 * the system prompt. Because the condition uses a short-circuit or, a false result for fine
	 * location skips checking coarse location. In both branches the method returns, and
	 * onRequestPermissionsResult continues once the user answers.
	 */
	protected void startLocationUpdates() {
		final List<String> permissionsList = new ArrayList<String>();
		boolean permissionsRationaleNeeded = false;

		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)
				|| !addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION))
			permissionsRationaleNeeded = true;

		if (permissionsList.size() > 0) {
            if (permissionsRationaleNeeded) {
                String message = getString(R.string.need_geo_service_rationale_text);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this, permissionsList.toArray(new String[permissionsList.size()]), PERMISSIONS_REQUEST_CODE);
                            }
                        });
            } else
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PERMISSIONS_REQUEST_CODE);
            return;
        } else {
            // Both permissions are already granted, so updates are subscribed at once.
            setupLocationUpdates();
        }
	}

	/**
	 * Callers check the permissions, so the lint warning is suppressed. Updates are requested only
	 * while the client is connected; otherwise nothing happens, and a later onConnected comes back
	 * through startLocationUpdates.
	 */
	@SuppressLint("MissingPermission")
	private void setupLocationUpdates() {
		LocationRequest mLocationRequest = LocationRequest.create();
		// Interval is in milliseconds per the LocationRequest API, with high accuracy priority;
		// each update arrives at onLocationChanged.
		mLocationRequest.setInterval(5L);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}

	/**
	 * Adds a not-yet-granted permission to the list. Returns false only when it was missing and
	 * the system says no rationale should be shown, and true when it is granted or a rationale is
	 * pending.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				return false;
		}
		return true;
	}

	/**
	 * OK-only dialog; a null listener just dismisses it.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Both permissions start as granted in the map and are overwritten by the actual answers,
		// so a permission left out of the request counts as granted. For example, if only fine
		// location was requested and granted, coarse keeps the default and updates start. Any
		// denial shows a dialog whose OK sends the task to the back and finishes the activity.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSIONS_REQUEST_CODE:
				Map<String, Integer> perms = new LinkedHashMap<String, Integer>();
				// Initialize the map with both permissions
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
				// Fill with actual results from user
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check for ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					setupLocationUpdates();
				} else {
					showMessageOKCancel(getString(R.string.geo_service_access_denied),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									moveTaskToBack(true);
									finish();
								}
							});
				}
				break;
		}
	}

	@Override
	public void onLocationChanged( Location location ) {
        // Every fix is kept in lastGeoLocation, but only BY_GEO mode moves currentLocation, so in
        // camera mode GPS fixes do not override the position the user dragged to.
        lastGeoLocation = location;
        if (UpdateCurrentLocationModeEnum.BY_GEO.equals(getUpdateCurrentLocationMode())) {
            currentLocation = location;
            // currentLocation is set before this call so that the automatic switch-on has a
            // position to send.
            initNewOrderMonitoringByFirstStart();

            // Analytics
            geoRegistrationAnalytics(location);
            // revalidate UI
            updateUIByLocation();
        }
	}

    public boolean isAutoFocusCamera() {
        return autoFocusCamera;
    }
    public void setAutoFocusCamera(boolean autoFocusCamera) {
        this.autoFocusCamera = autoFocusCamera;
    }
    public boolean isGeoCodingEnabled() {
        return geoCodingEnabled;
    }
    public void setGeoCodingEnabled(boolean geoCodingEnabled) {
        this.geoCodingEnabled = geoCodingEnabled;
    }
    public boolean isGreenMenu() {
        return greenMenu;
    }
    public void setGreenMenu(boolean greenMenu) {
        this.greenMenu = greenMenu;
    }
    /**
     * Also refreshes the home indicator; toggle is null until initToolbar has run, so the refresh
     * is skipped before then.
     */
    public void updateGreenMenuStatus(boolean greenMenu) {
        this.greenMenu = greenMenu;
        if (toggle != null) {
            toggle.updateHomeAsUpIndicator(this);
            toggle.syncState();
        }
    }
    public UpdateCurrentLocationModeEnum getUpdateCurrentLocationMode() {
        return updateCurrentLocationMode;
    }
    public void setUpdateCurrentLocationMode(UpdateCurrentLocationModeEnum updateCurrentLocationMode) {
        this.updateCurrentLocationMode = updateCurrentLocationMode;
    }

    /**
     * Adds the map fragment on the first call only, enabling the find-now label and the drawer
     * switch at the same time; later calls do nothing. It is reached from updateUIByLocation, so
     * the map appears once a position is known.
     */
    public void initMap() {
		if (mapFragment == null) {
			findNow.setEnabled(true);
			findNow.setTextColor(ContextCompat.getColor(this, R.color.MenuItemTextColor));
			navigationDrawerFindSwitch.setEnabled(true);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			mapFragment = new SupportMapFragment();
			fragmentTransaction.add(R.id.mapFragmentLayout, mapFragment);
			fragmentTransaction.commit();
            GoogleMapHelper.addMarkerClickStub(mapFragment);
            initMapCameraListener();
		}
	}

    /**
     * Wires two map callbacks once the map is ready. A user gesture turns off auto focus and, only
     * while MainActivityFragment is showing, switches to BY_CAMERA mode. When the camera then
     * stops, its target becomes currentLocation under a custom provider name and the UI is
     * refreshed, which can trigger geocoding and location reporting. Camera moves with any other
     * reason code change nothing.
     */
    private void initMapCameraListener() {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                            setAutoFocusCamera(false);
                            // initialize updating by camera
                            if (getCurrentControlsFragmentLayout() instanceof MainActivityFragment) {
                                setUpdateCurrentLocationMode(UpdateCurrentLocationModeEnum.BY_CAMERA);
                            }
                        }
                    }
                });
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        if (UpdateCurrentLocationModeEnum.BY_CAMERA.equals(getUpdateCurrentLocationMode())) {
                            LatLng cameraPositionTarget = googleMap.getCameraPosition().target;
                            Location location = new Location(GooderMapConstants.CUSTOM_GOODER_PROVIDER);
                            location.setLatitude(cameraPositionTarget.latitude);
                            location.setLongitude(cameraPositionTarget.longitude);
                            currentLocation = location;
                            updateUIByLocation();
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends the first position as an analytics event at most once per application, using the
     * application's flag, and checks that flag only once per activity instance. Latitude is sent
     * as the action and longitude as the label.
     */
    private void geoRegistrationAnalytics(Location location) {
		if (!geoAnalyticsCompletedChecked) {
			GooderApplication application = (GooderApplication) getApplication();
			if (!application.isGeoAnalyticsCompleted()) {
				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setLabel(Double.toString(location.getLongitude()));
				AnaliticsHelper.send(application, null, AnaliticsCategory.Geo, Double.toString(location.getLatitude()), eventBuilder);
				application.setGeoAnalyticsCompleted(true);
			}
			geoAnalyticsCompletedChecked = true;
		}
	}

	@Override
	protected void onStart() {
		// RoboSpice is started before anything else in this cycle so later requests can run;
		// onStop pairs it with shouldStop.
		spiceManager.start(this);

		super.onStart();
		// Drawer name and avatar are re-read on each start so edits made in the preferences screen
		// show up on return.
		initDrawerByPreferences();

        buildGoogleApiClient();

        // Registers the broadcast receiver; onStop unregisters it.
        onStartStep();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location work proceeds only when Play services is usable. With both GPS and network
		// providers off, the user is told to enable location and nothing connects. Otherwise a
		// disconnected client is connected, which leads to onConnected, while a client still
		// connected after a pause gets its updates re-requested directly when both permissions are
		// held.
		if (checkPlayServices()) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(!gps_enabled && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				String message = getString(R.string.need_geo_service_text);
				showMessageOKCancel(message,null);
			} else {
				if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// still connected after a pause without stop: onPause removed the updates, onConnected won't come again
					setupLocationUpdates();
				}
			}
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
        // Connection is the first point at which updates can be requested; the network check that
        // follows drives client identification.
        startLocationUpdates();

		checkNetwork();
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// Any connection failure shows the enable-location message with a dismiss-only button.
		String message = getString(R.string.need_geo_service_text);
		showMessageOKCancel(message, null);
	}

	private void onNetworkAvailable() {
		// Allows one location report after this check and then identifies the client; the report
		// itself happens from updateUIByLocation once a position and a push token exist.
		needSendLocationAfterResume = true;
		locateClientIdAndOnStartProcess();
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		// Cache keys and optional texts are written only when present, while the location fields
		// are written even when null; onRestoreInstanceState checks each key before reading.
		super.onSaveInstanceState( outState );
		if (!TextUtils.isEmpty(lastRequestCacheKey)) {
			outState.putString(KEY_LAST_REQUEST_CACHE_KEY, lastRequestCacheKey);
		}
		if (!TextUtils.isEmpty(lastGeocodingRequestCacheKey)) {
			outState.putString(KEY_LAST_GEOCODING_REQUEST_CACHE_KEY, lastGeocodingRequestCacheKey);
		}
        if (!TextUtils.isEmpty(lastRestoreStateRequestCacheKey)) {
            outState.putString(KEY_LAST_RESTORE_STATE_REQUEST_CACHE_KEY, lastRestoreStateRequestCacheKey);
        }
        if (!TextUtils.isEmpty(lastOpenSessionsCountCacheKey)) {
            outState.putString(KEY_LAST_OPEN_SESSIONS_COUNT_CACHE_KEY, lastOpenSessionsCountCacheKey);
        }
        outState.putParcelable(SAVED_BUNDLE_OLD_GEO_LOCATION, oldGeoLocation);
        outState.putParcelable(SAVED_BUNDLE_CURRENT_LOCATION, currentLocation);
        outState.putSerializable(SAVED_BUNDLE_GOODER_LOCATION, gooderLocation);

        outState.putBoolean(SAVED_BUNDLE_GREEN_MENU, greenMenu);

        // activity components
        outState.putBoolean(SAVED_BUNDLE_GEO_CODING_ENABLED, geoCodingEnabled);
        outState.putBoolean(SAVED_BUNDLE_AUTO_FOCUS_CAMERA, autoFocusCamera);
        outState.putSerializable(SAVED_BUNDLE_UPDATE_CURRENT_LOCATION_MODE, getUpdateCurrentLocationMode());

        if (lastGeoLocation != null) {
            outState.putParcelable(SAVED_BUNDLE_LAST_GEO_LOCATION, lastGeoLocation);
        }
        if (currentLocationAdressText != null) {
            outState.putString(SAVED_BUNDLE_CURRENT_LOCATION_ADRESS_TEXT, currentLocationAdressText);
        }
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		// For each saved cache key, the matching listener is re-attached if the request is still
		// pending, so a result that arrives after recreation reaches this instance. If the request
		// is gone, the listener's onRequestNotFound runs; the geocoding and client-id listeners
		// then read the cached result instead.
		if (savedInstanceState.containsKey(KEY_LAST_REQUEST_CACHE_KEY)) {
			lastRequestCacheKey = savedInstanceState.getString(KEY_LAST_REQUEST_CACHE_KEY);
			spiceManager.addListenerIfPending(StringDTO.class, lastRequestCacheKey, new GenerateClientRequestListener(this));
		}
		if (savedInstanceState.containsKey(KEY_LAST_GEOCODING_REQUEST_CACHE_KEY)) {
			lastGeocodingRequestCacheKey = savedInstanceState.getString(KEY_LAST_GEOCODING_REQUEST_CACHE_KEY);
			spiceManager.addListenerIfPending(String.class, lastGeocodingRequestCacheKey, new GeocodingRequestListener(this));
		}
        if (savedInstanceState.containsKey(KEY_LAST_RESTORE_STATE_REQUEST_CACHE_KEY)) {
            lastRestoreStateRequestCacheKey = savedInstanceState.getString(KEY_LAST_RESTORE_STATE_REQUEST_CACHE_KEY);
            spiceManager.addListenerIfPending(FindOrderSessionsCurrentInfoDTO.class, lastRestoreStateRequestCacheKey, new RestoreStateRequestListener(this, lastRestoreStateRequestCacheKey));
        }
        if (savedInstanceState.containsKey(KEY_LAST_OPEN_SESSIONS_COUNT_CACHE_KEY)) {
            lastOpenSessionsCountCacheKey = savedInstanceState.getString(KEY_LAST_OPEN_SESSIONS_COUNT_CACHE_KEY);
            spiceManager.addListenerIfPending(OrderSessionsDTO[].class, lastOpenSessionsCountCacheKey, new LoadOpenOrderSessionsRequestListener(this));
        }
        if (savedInstanceState.containsKey(SAVED_BUNDLE_OLD_GEO_LOCATION)) {
            oldGeoLocation = savedInstanceState.getParcelable(SAVED_BUNDLE_OLD_GEO_LOCATION);
        }
        if (savedInstanceState.containsKey(SAVED_BUNDLE_CURRENT_LOCATION)) {
            currentLocation = savedInstanceState.getParcelable(SAVED_BUNDLE_CURRENT_LOCATION);
        }
        if (savedInstanceState.containsKey(SAVED_BUNDLE_GOODER_LOCATION)) {
            gooderLocation = (GeoLocation) savedInstanceState.getSerializable(SAVED_BUNDLE_GOODER_LOCATION);
        }

        if (savedInstanceState.containsKey(SAVED_BUNDLE_GREEN_MENU)) {
            greenMenu = savedInstanceState.getBoolean(SAVED_BUNDLE_GREEN_MENU);
        }
        // activity components
        if (savedInstanceState.containsKey(SAVED_BUNDLE_GEO_CODING_ENABLED)) {
            geoCodingEnabled = savedInstanceState.getBoolean(SAVED_BUNDLE_GEO_CODING_ENABLED);
        }
        if (savedInstanceState.containsKey(SAVED_BUNDLE_AUTO_FOCUS_CAMERA)) {
            autoFocusCamera = savedInstanceState.getBoolean(SAVED_BUNDLE_AUTO_FOCUS_CAMERA);
        }
        if (savedInstanceState.containsKey(SAVED_BUNDLE_UPDATE_CURRENT_LOCATION_MODE)) {
            setUpdateCurrentLocationMode((UpdateCurrentLocationModeEnum) savedInstanceState.getSerializable(SAVED_BUNDLE_UPDATE_CURRENT_LOCATION_MODE));
        }
        if (savedInstanceState.containsKey(SAVED_BUNDLE_LAST_GEO_LOCATION)) {
            lastGeoLocation = savedInstanceState.getParcelable(SAVED_BUNDLE_LAST_GEO_LOCATION);
        }
        if (savedInstanceState.containsKey(SAVED_BUNDLE_CURRENT_LOCATION_ADRESS_TEXT)) {
            currentLocationAdressText = savedInstanceState.getString(SAVED_BUNDLE_CURRENT_LOCATION_ADRESS_TEXT);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Only the updates stop while paused; the connection stays until onStop, which is why
        // onResume may find the client still connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Paired with spiceManager.start in onStart.
		spiceManager.shouldStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        // Pairs the registration done in onStartStep.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}


	@Override
	protected void onDestroy() {
		// Removes the listener added in initToolbar so the fragment manager no longer calls back
		// into this instance.
		getSupportFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
		super.onDestroy();
	}

    /**
     * Callers check that the client is connected before calling this.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

	// SharedPreferences

	private boolean appFirstStart() {
		// Decides whether the main screen may open. On the very first launch it marks the welcome
		// as viewed and opens WelcomeActivity. Later launches need a non-empty name and dial
		// number in the default preferences, otherwise RequiredPreferencesActivity opens. It
		// returns false only in the complete case, and onCreate finishes on true. For example,
		// welcome seen, name set and number empty gives true plus the required-preferences screen.
		boolean result = true;
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, MODE_PRIVATE);
		boolean welcomeViewed = prefs.getBoolean(PreferencesConstants.PRIVATE_PREF_WELCOME_VIEWED, false);

		if (!welcomeViewed) {
			SharedPreferences.Editor editor = prefs.edit();
			// The viewed flag is stored before the welcome screen starts, so it is shown only once
			// even if the user leaves it early.
			editor.putBoolean(PreferencesConstants.PRIVATE_PREF_WELCOME_VIEWED, true);
			editor.apply();
			Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
			startActivity(welcomeIntent);
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String reqPreferencesDialNumber = sp.getString(PreferencesConstants.DIAL_NUMBER, null);
			String reqPreferencesName = sp.getString(PreferencesConstants.NAME, null);
			if (reqPreferencesDialNumber != null && !"".equals(reqPreferencesDialNumber) && reqPreferencesName != null && !"".equals(reqPreferencesName)) {
				result = false;
			} else {
				Intent prefIntent = new Intent(this, RequiredPreferencesActivity.class);
				startActivity(prefIntent);
			}
		}
		return result;
	}

	private void bindView() {
		findNow = (TextView) findViewById(R.id.menu_drawer_findNow);
		itemCount = (TextView) findViewById(R.id.menu_drawer_items_list_view_count);
		navigationDrawerFindSwitch = (SwitchCompat) findViewById(R.id.navigation_drawer_find_switch);
		appToolbar = (Toolbar) findViewById(R.id.appToolbar);
		currentLocationStaticView = (ImageView) findViewById(R.id.currentLocationStaticView);
	}

	/**
	 * Initializes the Toolbar, the ActionBar, the drawer panel, and 'findNow' Switch components of the app.
	 */
	private void initToolbar() {
		ActionBarHelper.addFragmentedToolbar(this, null);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The overridden drawer callbacks do nothing, so opening or closing the drawer leaves the
		// indicator to syncActionBarArrowState.
		toggle = new MyActionBarDrawerToggle(this, drawerLayout, appToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			public void onDrawerClosed(View view) {
			}

			public void onDrawerOpened(View drawerView) {
			}
		};

		// The toolbar button acts as back when more than one fragment is stacked and opens the
		// drawer otherwise, matching the indicator chosen in syncActionBarArrowState.
		toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
					hideSoftKeyboard();
					getSupportFragmentManager().popBackStack();
				} else {
					drawerLayout.openDrawer(GravityCompat.START);
				}
			}
		});
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();
		getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
		navigationDrawerLeftView = findViewById(R.id.navigation_drawer_left_view);

		// Find-now stays disabled until initMap adds the map.
		findNow.setEnabled(false);
		findNow.setTextColor(ContextCompat.getColor(this, R.color.MenuItemDisabledTextColor));
		// Switch listener that registers or unregisters this device as a taker on the server and
		// keeps the preference and boot alarm in step.
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {
					case R.id.navigation_drawer_find_switch:
						GooderApplication application = (GooderApplication) getApplication();
						String clientID = application.getSessionManager().getClientID();
						String token = FirebaseInstanceId.getInstance().getToken();
						if (isChecked) {
							// Turning on needs both a push token and a position. Without them, the
							// switch flips back without firing and a toast names the missing one,
							// checking the token first.
							if (token == null || currentLocation == null) {
								setNavigationDrawerFindSwitchNoFire(false, this);
								if (token == null) {
									ToastHelper.showLongToast(getApplicationContext(), getString(R.string.application_is_not_ready_cause_token));
								} else {
									ToastHelper.showLongToast(getApplicationContext(), getString(R.string.application_is_not_ready_cause_location));
								}
							} else {
								// The preference is saved before the request;
								// ObserverRequestListener reverts both switch and preference if
								// the request fails.
								setFindSwitchStateToSharedPreferences(true);
								StartTakerObserverDTO startTakerObserverDTO = new StartTakerObserverDTO();
								startTakerObserverDTO.setClientID(clientID);
								startTakerObserverDTO.setLocation(new GeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude()));
								startTakerObserverDTO.setPlatform(TakerObserverPlatform.ANDROID);
								startTakerObserverDTO.setToken(token);
								RoboRequest<StartTakerObserverDTO, Boolean> request = new RoboRequest<StartTakerObserverDTO, Boolean>(getApplicationContext(), URLConstants.buildURL(URLConstants.GOODER, URLConstants.START_TAKER_OBSERVER), startTakerObserverDTO, Boolean.class);
								// The switch listener itself is passed along so a failure can
								// reset the switch without sending another request.
								spiceManager.execute(request, request.createCacheKey(), -1L, new ObserverRequestListener(MainActivity.this, this, true, getString(R.string.new_order_monitoring_on), getString(R.string.operationErrorToast)));
								// The alarm is scheduled here and cancelled on turning off or when
								// the start request fails.
								application.scheduleAlarmWithBoot();
							}
						} else {
							// Turning off has no precondition: the preference and alarm change at
							// once, and the stop request carries the client id and token.
							setFindSwitchStateToSharedPreferences(false);
							StopTakerObserverDTO stopTakerObserverDTO = new StopTakerObserverDTO();
							stopTakerObserverDTO.setClientID(clientID);
							stopTakerObserverDTO.setToken(token);
							RoboRequest<StopTakerObserverDTO, Boolean> request = new RoboRequest<StopTakerObserverDTO, Boolean>(getApplicationContext(), URLConstants.buildURL(URLConstants.GOODER, URLConstants.STOP_TAKER_OBSERVER), stopTakerObserverDTO, Boolean.class);
							spiceManager.execute(request, request.createCacheKey(), -1L, new ObserverRequestListener(MainActivity.this, this, false, getString(R.string.new_order_monitoring_off), getString(R.string.operationErrorToast)));
							application.cancelAlarmWithBoot();
						}
						break;
					default:
						break;
				}
			}
		};
		// Initial state comes from the saved preference and is applied without firing the
		// listener, so opening the activity sends no request.
		boolean checked = getFindSwitchStateFromSharedPreferences();
		setNavigationDrawerFindSwitchNoFire(checked, onCheckedChangeListener);
		drawerLayout.closeDrawer(navigationDrawerLeftView);
	}

	/**
	 * Turns monitoring on automatically on the first location fix after install. The preference is
	 * flipped to false before the switch is checked, and the switch is set with its listener
	 * attached, so the start request fires once. Trace: the preference reads true, false is
	 * written, and the switch is checked. On the next fix the preference reads false, the field
	 * becomes false, and later fixes skip the read.
	 */
	private void initNewOrderMonitoringByFirstStart() {
		if (needStartOrderMonitoringByFirstStart ) {
			// one EVENT only
			SharedPreferences prefs = getSharedPreferences( PreferencesConstants.PRIVATE_PREFS, MODE_PRIVATE );
			if (prefs != null) {
				needStartOrderMonitoringByFirstStart = prefs.getBoolean( PreferencesConstants.PRIVATE_PREF_NEW_ORDER_MONITORING_BY_FIRST_START, true );
				if (needStartOrderMonitoringByFirstStart) {
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null) {
						editor.putBoolean( PreferencesConstants.PRIVATE_PREF_NEW_ORDER_MONITORING_BY_FIRST_START, false );
						editor.apply();

						setNavigationDrawerFindSwitch(true);
					}
				}
			}
		}
	}

	// UI Modifiers
	public void setNavigationDrawerFindSwitchNoFire(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		// Detaching the listener during setChecked keeps programmatic changes from sending start
		// or stop requests; the given listener is attached afterwards, so it must be the switch's
		// real one.
		navigationDrawerFindSwitch.setOnCheckedChangeListener(null);
		setNavigationDrawerFindSwitch(checked);
		navigationDrawerFindSwitch.setOnCheckedChangeListener(listener);
	}

	/**
	 * Unlike the no-fire variant, this triggers the attached listener and, with it, a server
	 * request.
	 */
	public void setNavigationDrawerFindSwitch(boolean checked) {
		navigationDrawerFindSwitch.setChecked(checked);
	}

	/**
	 * Persists the switch state that getFindSwitchStateFromSharedPreferences returns and
	 * sendLocationToServer checks.
	 */
	private void setFindSwitchStateToSharedPreferences(boolean isChecked) {
		SharedPreferences prefs = getSharedPreferences( PreferencesConstants.PRIVATE_PREFS, MODE_PRIVATE );
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putBoolean( PreferencesConstants.PRIVATE_PREF_FIND_TAKERS_MODE, isChecked );
				editor.apply();
			}
		}
	}

	/**
	 * Defaults to off when nothing has been saved.
	 */
	public boolean getFindSwitchStateFromSharedPreferences() {
		return getSharedPreferences( PreferencesConstants.PRIVATE_PREFS, MODE_PRIVATE ).getBoolean( PreferencesConstants.PRIVATE_PREF_FIND_TAKERS_MODE, false );
	}

	/**
	 * Stored in the same private preferences file as the switch state; the getter below defaults
	 * to false.
	 */
	public void setHideNewOrderNotificationsToSharedPreferences(boolean isHidden) {
		SharedPreferences prefs = getSharedPreferences( PreferencesConstants.PRIVATE_PREFS, MODE_PRIVATE );
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putBoolean( PreferencesConstants.PRIVATE_PREF_FIND_TAKERS_MODE_HIDE_NOTIFICATIONS, isHidden );
				editor.apply();
			}
		}
	}

	public boolean getHideNewOrderNotificationsFromSharedPreferences() {
		return getSharedPreferences( PreferencesConstants.PRIVATE_PREFS, MODE_PRIVATE ).getBoolean( PreferencesConstants.PRIVATE_PREF_FIND_TAKERS_MODE_HIDE_NOTIFICATIONS, false );
	}

	private void initDrawerByPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		assignAvatar(sp);
		assignName(sp);
	}

	/**
	 * Shows the open-session count in the drawer, capped as text: 42 gives "42" and 100 gives
	 * "99+".
	 */
	public void assignOpenSessionsCount(int count) {
		TextView textView = (TextView) findViewById(R.id.menu_drawer_items_list_view_count);
		if (textView != null) {
			if (count <= 99) {
				textView.setText(Integer.toString(count));
			} else {
				textView.setText("99+");
			}
		}
	}

	/**
	 * Leaves the current text unchanged when the stored name is null or empty.
	 */
	private void assignName(SharedPreferences sp) {
		TextView textView = (TextView) findViewById(R.id.navigation_drawer_user_name);
		if (textView != null) {
			String userName = sp.getString(PreferencesConstants.NAME, null);
			if (userName != null && !userName.equals("")) {
				textView.setText(userName);
			}
		}
	}

	/**
	 * Compares the stored sex value with the localized male and female strings; any other value,
	 * including none, gives the neutral avatar.
	 */
	private void assignAvatar(SharedPreferences sp) {
		ImageView avatarView = (ImageView) findViewById(R.id.navigation_drawer_avatar_view);
		if (avatarView != null) {
			String sex = sp.getString(PreferencesConstants.SEX, null);
            int avatarResourceId;
			if (getResources().getString(R.string.prefernces_sex_male).equals(sex)) {
                avatarResourceId = R.drawable.man_lk;
			} else if (getResources().getString(R.string.prefernces_sex_female).equals(sex)) {
                avatarResourceId = R.drawable.woman_lk;
			} else {
				avatarResourceId = R.drawable.nosex_lk;
			}
            avatarView.setImageResource(avatarResourceId);
		}
	}

    /**
     * Unlocks the drawer and marks the menu as shown so syncActionBarArrowState picks the menu
     * icon.
     */
    public void showDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toggle.setShowMenu(true);
        toggle.syncState();
    }

    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Locks the drawer closed and hides the menu icon; with a single back-stack entry the toolbar
     * then shows no indicator.
     */
    public void hideDrawer() {
        lockDrawer();
        toggle.setShowMenu(false);
        toggle.syncState();
    }

    /**
     * Central refresh after currentLocation changes, doing nothing while it is null. It makes sure
     * the map exists, may start a reverse-geocoding request, redraws markers and camera once the
     * map is ready, and then tries to report the position.
     */
    public void updateUIByLocation() {
        if (currentLocation != null) {
            initMap();

            // geocoding
            boolean startByNotInProgress = ! (currentGeocodingRequestListener != null && ! currentGeocodingRequestListener.isCompleted());
            // A new lookup starts only when geocoding is enabled and no earlier lookup is still
            // running. In addition, the last lookup must have failed, no lookup may have been made
            // yet, or the position must have moved at least GEO_CODER_PRECISION_IN_METERS from
            // where the last one started. For example, a finished lookup plus a shorter move
            // starts nothing.
            boolean needGeocoding =
                    (currentGeocodingRequestListener != null && currentGeocodingRequestListener.isFailed()) ||
                            oldGeoLocation == null || currentLocation.distanceTo(oldGeoLocation) >= GooderMapConstants.GEO_CODER_PRECISION_IN_METERS;
            // oldGeoLocation moves only when a request starts, so distance is measured from the
            // last looked-up point, not from the last fix. The cache key is kept so the listener
            // can be restored after recreation.
            if (geoCodingEnabled && startByNotInProgress && needGeocoding) {
                GeocoderAsyncTask.GeocoderAsyncTaskParams geocoderAsyncTaskParams = new GeocoderAsyncTask.GeocoderAsyncTaskParams(this, currentLocation);
                GeocodingRequest request = new GeocodingRequest(geocoderAsyncTaskParams);
                lastGeocodingRequestCacheKey = request.createCacheKey();
                currentGeocodingRequestListener = new GeocodingRequestListener(this);
                spiceManager.execute(request, lastGeocodingRequestCacheKey, -1L, currentGeocodingRequestListener);
                oldGeoLocation = currentLocation;
            }

            // Drawing waits for the map; currentLocation may have changed by then, so it is
            // checked again inside the callback.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    Fragment currentControlsFragmentLayout = getCurrentControlsFragmentLayout();
                    // The previous self marker is always removed; a new one is added only for
                    // fragments that need it.
                    if (oldMarker != null) {
                        oldMarker.remove();
                        oldMarker = null;
                    }
                    // The fragment in the controls container decides how the own position is
                    // shown. The search fragment shows nothing, and MainActivityFragment shows the
                    // fixed centre pin, since its position follows the camera. Any other fragment
                    // gets a marker, green in the executor's accept and execution screens and red
                    // elsewhere.
                    if (currentLocation != null) {
                        // update view state by caller type
                        if (currentControlsFragmentLayout instanceof OrderExecutorSearchFragment) {
                            currentLocationStaticView.setVisibility(View.INVISIBLE);
                        } else if (currentControlsFragmentLayout instanceof MainActivityFragment) {
                            currentLocationStaticView.setVisibility(View.VISIBLE);
                        } else {
                            currentLocationStaticView.setVisibility(View.INVISIBLE);

                            // build marker options by caller type
                            LatLng currentPositionForMarker = LocationDTOHelper.createLatLngByLocation(currentLocation);
                            MarkerOptions currentPositionMarkerOptions;
                            if (currentControlsFragmentLayout instanceof OrderExecutionExecutorFragment ||
                                    currentControlsFragmentLayout instanceof AcceptOrderExecutorFragment) {
                                currentPositionMarkerOptions = GoogleMapHelper.buildGreenMarker();
                            } else {
                                currentPositionMarkerOptions = GoogleMapHelper.buildRedMarker();
                            }

                            // add marker to map
                            MarkerOptions marker = currentPositionMarkerOptions.position(currentPositionForMarker);
                            oldMarker = googleMap.addMarker(marker);
                        }
                    } else {
                        currentLocationStaticView.setVisibility(View.INVISIBLE);
                    }

                    // The partner marker is replaced the same way, with colours swapped relative
                    // to the self marker, so the two markers always differ.
                    if (oldGooderMarker != null) {
                        oldGooderMarker.remove();
                        oldGooderMarker = null;
                    }
                    // Gooder location (any)
                    if (gooderLocation != null) {
                        MarkerOptions partnerMarkerOptions;
                        if (currentControlsFragmentLayout instanceof OrderExecutionExecutorFragment ||
                                currentControlsFragmentLayout instanceof AcceptOrderExecutorFragment) {
                            partnerMarkerOptions = GoogleMapHelper.buildRedMarker();
                        } else {
                            partnerMarkerOptions = GoogleMapHelper.buildGreenMarker();
                        }
                        MarkerOptions markerOptions = partnerMarkerOptions.position(
                                new LatLng(gooderLocation.getLatitude(), gooderLocation.getLongitude())
                        );
                        oldGooderMarker = googleMap.addMarker(markerOptions);
                    }

                    // With auto focus on, both positions are fitted into view with 150 pixels of
                    // padding; if only one position exists, the camera centres on it at
                    // DEFAULT_ZOOM.
                    if( isAutoFocusCamera() ) {
                        if (currentLocation != null && oldGooderMarker != null) {
                            LatLngBounds.Builder b = new LatLngBounds.Builder();
                            LatLng currentPosition = LocationDTOHelper.createLatLngByLocation(currentLocation);
                            b.include(currentPosition);
                            b.include(oldGooderMarker.getPosition());
                            LatLngBounds bounds = b.build();
                            // newLatLngBounds without a size throws IllegalStateException when the
                            // map has not been laid out yet. The retry passes the screen size
                            // explicitly, or 350 by 350 when the metrics are not positive, and any
                            // further failure falls back to zooming on the own position.
                            try {
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 150);
                                googleMap.moveCamera(cu);
                            } catch (IllegalStateException ex) {
                                try {
                                    int width = getResources().getDisplayMetrics().widthPixels;
                                    int height = getResources().getDisplayMetrics().heightPixels;
                                    if (width <= 0 || height <= 0) {
                                        width = 350;
                                        height = 350;
                                    }
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 150);
                                    googleMap.moveCamera(cu);
                                } catch (Exception ex2) {
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom (currentPosition, GooderMapConstants.DEFAULT_ZOOM));
                                }
                            }
                        } else if (currentLocation != null) {
                            LatLng currentPosition = LocationDTOHelper.createLatLngByLocation(currentLocation);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom (currentPosition, GooderMapConstants.DEFAULT_ZOOM));
                        } else if (oldGooderMarker != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom (oldGooderMarker.getPosition(), GooderMapConstants.DEFAULT_ZOOM));
                        }
                    }

                    showControlsOnGPS();
                }
            });

			// Runs right away, without waiting for the map callback.
			sendLocationToServer();
        }
    }

	private void showControlsOnGPS() {
	}

	/**
	 * Without a stored client id, a new one is requested and the main fragment is shown at once;
	 * the id arrives later in GenerateClientRequestListener. With an id, the server's current
	 * order state decides the screen.
	 */
	private void locateClientIdAndOnStartProcess() {
		GooderApplication application = (GooderApplication) getApplication();
		String clientID = application.getSessionManager().getClientID();
		if (clientID == null) {
			RoboRequest<Void, StringDTO> request = new RoboRequest<Void, StringDTO>(this.getApplicationContext(), URLConstants.buildURL(URLConstants.SESSION, URLConstants.GENERATE_CLIENT_ID), null, StringDTO.class);
			lastRequestCacheKey = request.createCacheKey();
			spiceManager.execute(request, lastRequestCacheKey, 0, new GenerateClientRequestListener(this));
			changeFragment( MainActivityFragment.newInstance(), true, true );
		} else {
			restoreStateFromServer();
		}
	}

	/**
	 * Reports the position through the same start-observer request the switch uses, so the server
	 * learns the taker's latest location. It needs a pending send from a network check, the switch
	 * on, a token and a position. Any miss returns early without clearing the flag, so the next
	 * location update tries again. For example, with no token on the first fix, the report goes
	 * out on a later fix.
	 */
	private void sendLocationToServer() {
		if (!needSendLocationAfterResume) return;
		boolean checked = getFindSwitchStateFromSharedPreferences();
		if (!checked) return;
		GooderApplication application = (GooderApplication) getApplication();
		String clientID = application.getSessionManager().getClientID();
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token == null || currentLocation == null) return;

		// Cleared before sending so further fixes do not resend until the next network check.
		needSendLocationAfterResume = false;
		StartTakerObserverDTO startTakerObserverDTO = new StartTakerObserverDTO();
		startTakerObserverDTO.setClientID(clientID);
		startTakerObserverDTO.setLocation(new GeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude()));
		startTakerObserverDTO.setPlatform(TakerObserverPlatform.ANDROID);
		startTakerObserverDTO.setToken(token);
		RoboRequest<StartTakerObserverDTO, Boolean> request = new RoboRequest<StartTakerObserverDTO, Boolean>(getApplicationContext(), URLConstants.buildURL(URLConstants.GOODER, URLConstants.START_TAKER_OBSERVER), startTakerObserverDTO, Boolean.class);
		// The result only produces debug toasts; unlike a switch request, a failure leaves the
		// switch and preference unchanged.
		spiceManager.execute(request, request.createCacheKey(), -1L, new ObserverRequestUpdateListener(MainActivity.this, "UPDATE: " + getString(R.string.new_order_monitoring_on), "UPDATE: " + getString(R.string.operationErrorToast))); // NON-NLS

	}

    public void onStartStep() {
        // Listens only for the app's own local broadcast action; the ActionType extra then selects
        // the handling in MainActivityBroadcastReceiver.
        IntentFilter filter = new IntentFilter(MainActivityBroadcastReceiver.ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button before default handling.
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synchronize the state of the drawer indicator/affordance
		// with the linked DrawerLayout
		toggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle adjust its drawing to the new configuration.
		toggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Opens the system location settings screen.
	 */
	public void showSettingsAlert(){
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

    /**
     * Fragment currently in the controls container, or null when none is attached; most UI
     * callbacks cast it to the type they expect.
     */
    public Fragment getCurrentControlsFragmentLayout(){
    	return getSupportFragmentManager().findFragmentById( R.id.controlsFragmentLayout );
	}

	//// UI Callbacks

    // Menu Drawer
    public void onAboutAppClick(View view) {
		drawerLayout.closeDrawer(navigationDrawerLeftView);
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    /**
     * Turns auto focus back on. In the main fragment it also returns to GPS mode, moving to the
     * last GPS fix if one exists, before redrawing.
     */
    public void onMapHomeButtonClick(View view) {
		// one time only
		setAutoFocusCamera(true);

        // initialize updating by LocationService
        if (getCurrentControlsFragmentLayout() instanceof MainActivityFragment) {
            if (lastGeoLocation != null) {
                currentLocation = lastGeoLocation;
            }
            setUpdateCurrentLocationMode(UpdateCurrentLocationModeEnum.BY_GEO);
        }

        updateUIByLocation();
    }

    public void onCloseDrawer(View view) {
		drawerLayout.closeDrawer(navigationDrawerLeftView);
    }

	/**
	 * Pops every entry immediately, so a following changeFragment starts from an empty stack.
	 */
	public void clearFragmentsStack() {
		hideSoftKeyboard();
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops back to the entry named after the given class, leaving that entry on top; nothing
     * changes if no entry has that name.
     */
    public void backFragment( Class<? extends Fragment> fragmentClass ) {
        hideSoftKeyboard();
		String backStateName = fragmentClass.getName();
		getSupportFragmentManager().popBackStackImmediate(backStateName, 0);
    }

    /**
     * Back-stack name and tag are both the fragment's class name, so each class appears at most
     * once. If an entry with that name exists, the stack pops back to it and the new instance is
     * dropped. If not, and no fragment carries that tag, the new fragment replaces the container
     * content. A tagged fragment without a back-stack entry means nothing changes.
     * IllegalStateException, such as a commit after state was saved, is caught and the change is
     * skipped.
     */
    public void changeFragment(Fragment fragment, boolean saveInBackstack, boolean animate) {
		hideSoftKeyboard();
		String backStateName = fragment.getClass().getName();
		try {
			FragmentManager manager = getSupportFragmentManager();
			boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

			if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) {
				FragmentTransaction transaction = manager.beginTransaction();

				transaction.replace(R.id.controlsFragmentLayout, fragment, backStateName);

				if (saveInBackstack) {
					transaction.addToBackStack(backStateName);
				}

				transaction.commit();
			}
		} catch (IllegalStateException e) {
		}
    }

    /**
     * Hides the keyboard only when some view holds focus.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            IBinder windowToken = currentFocus.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
		// Back is ignored with exactly one entry, so the root fragment is never popped to an empty
		// container; with none or several entries the default handling applies.
		if (getSupportFragmentManager().getBackStackEntryCount() != 1) {
			super.onBackPressed();
		}
    }

    public void onPreferencesClick(View view) {
		drawerLayout.closeDrawer(navigationDrawerLeftView);
        Intent intent = new Intent(this, GooderPreferenceActivity.class);
        startActivity(intent);
    }

    public void onWantHelpClick(View view) {
		drawerLayout.closeDrawer(navigationDrawerLeftView);
        // Passes the current position in the arguments of the order list fragment.
        Bundle args = new Bundle();
        LocationDTOHelper.putExtra(args, currentLocation);
        changeFragment(ViewOrdersExecutorFragment.newInstance(args), true, true);
    }
    public void onStarsClick(View view) {
    }

	// Callbacks

	public void onCreateOrderInfoClick(View v) {
		// Called from MainActivityFragment's layout, so the cast assumes that fragment is showing.
		// The create screen opens only with a position and a non-empty address text.
		MainActivityFragment mainActivityFragment = (MainActivityFragment) getCurrentControlsFragmentLayout();
		CharSequence locationText = mainActivityFragment.getAddressTextView().getText();
		if( currentLocation != null && locationText != null && ! "".equals(locationText.toString()) ) {
			changeFragment(CreateOrderFragment.newInstance(
					currentLocation.getLatitude(),
					currentLocation.getLongitude(),
					locationText,
					mainActivityFragment.getSummaryInfoTextView().getText()
			), true, true);
		}
	}

    /**
     * Layout click handlers from here on forward to the fragment on screen; each cast assumes the
     * matching fragment is the current one.
     */
    public void onCreateOrderFinalButtonClick(View v) {
        ((CreateOrderFragment)getCurrentControlsFragmentLayout()).onCreateOrderFinalButtonClick(v);
    }

    public void onCancelOrderExecutorSearchButtonClick(View view) {
        ((OrderExecutorSearchFragment) getCurrentControlsFragmentLayout()).onOrderCancelledOrderButtonClick(view);
    }

    public void onDialToExecutorButtonClick(View view) {
        ((OrderExecutionFragment) getCurrentControlsFragmentLayout()).onDialToExecutorButtonClick(view);
    }

    public void onOrderCancelledOrderButtonClick(View view) {
        ((OrderExecutionFragment) getCurrentControlsFragmentLayout()).onOrderCancelledOrderButtonClick(view);
    }

    public void onSelectRate1(View view) {
        ((OrderRateExecutorFragment) getCurrentControlsFragmentLayout()).onSelectRate1(view);
    }

    public void onSelectRate2(View view) {
        ((OrderRateExecutorFragment) getCurrentControlsFragmentLayout()).onSelectRate2(view);
    }

    public void onSelectRate3(View view) {
        ((OrderRateExecutorFragment) getCurrentControlsFragmentLayout()).onSelectRate3(view);
    }

    public void onSelectRate4(View view) {
        ((OrderRateExecutorFragment) getCurrentControlsFragmentLayout()).onSelectRate4(view);
    }

    public void onSelectRate5(View view) {
        ((OrderRateExecutorFragment) getCurrentControlsFragmentLayout()).onSelectRate5(view);
    }

    public void onRateExecutor(View view) {
        ((OrderRateExecutorFragment) getCurrentControlsFragmentLayout()).onRateExecutor(view);
		// After rating, the stack is cleared and a fresh main screen is shown.
		clearFragmentsStack();
		changeFragment(MainActivityFragment.newInstance(), true, true);
    }

	public void onAcceptOrderExecutorActivity(OrderSessionsDTO selectedValue) {
		// Passes the current position and the chosen order session to the accept screen; a
		// position must exist when this is called.
		Bundle args = new Bundle();
		args.putDouble("longitude", currentLocation.getLongitude());
		args.putDouble("latitude", currentLocation.getLatitude());
		args.putSerializable(AcceptOrderExecutorFragment.ACCEPT_ORDER_EXECUTOR_ACTIVITY_PARAMS_SELECTED_ORDER, selectedValue);
		changeFragment(AcceptOrderExecutorFragment.newInstance(args), true, true);
	}

    public void onAcceptDialToOrderButtonClick(View view) {
        ((AcceptOrderExecutorFragment) getCurrentControlsFragmentLayout()).onAcceptDialToOrderButtonClick(view);
    }

    public void onShowLongDescriptionAccept(View view) {
        ((AcceptOrderExecutorFragment) getCurrentControlsFragmentLayout()).onShowLongDescriptionAccept(view);
    }
    public void onWillHelpButtonClick(View v){
        ((AcceptOrderExecutorFragment) getCurrentControlsFragmentLayout()).onWillHelpButtonClick(v);
    }

	public void onExecutionDialToOrderButtonClick(View v){
		((OrderExecutionExecutorFragment) getCurrentControlsFragmentLayout()).onExecutionDialToOrderButtonClick(v);
	}
    public void onCancelExecutionByExecutorClick(View v){
		((OrderExecutionExecutorFragment) getCurrentControlsFragmentLayout()).onCancelExecutionByExecutorClick(v);
    }

    public void onThanksDoneByExecutorClick(View view) {
        ((ThanksExecutorFragment) getCurrentControlsFragmentLayout()).onThanksDoneByExecutorClick(view);
    }
	public GeoLocation getGooderLocation() {

		return gooderLocation;
	}
	public void setGooderLocation( GeoLocation gooderLocation ) {
		this.gooderLocation = gooderLocation;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Sets the position without redrawing; updateUIByLocation has to be called to show it.
	 */
	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}
    public String getCurrentLocationAdressText() {
        return currentLocationAdressText;
    }


	private void processCancel() {
		processEnd();
	}

	/**
	 * Ends an order on this device: forgets the partner position and the order session id,
	 * switches geo notifications back to order search, and rebuilds the stack around a fresh main
	 * fragment before redrawing without the partner marker.
	 */
	public void processEnd() {
		gooderLocation = null;
		GooderApplication application = (GooderApplication) getApplication();
		application.getSessionManager().setOrderSessionId(this, null);
		application.setGeoNotificationMode(GeoNotificationIntentService.GeoNotificationMode.SEARCH_ORDERS);
		clearFragmentsStack();
		changeFragment(MainActivityFragment.newInstance(), true, true);
		updateUIByLocation();
	}

	public void onDoneByExecutorClick(View view) {
        ((OrderExecutionExecutorFragment) getCurrentControlsFragmentLayout()).onDoneByExecutorClick(view);
    }

    public void onHideUIClick(View view) {
        ((OrderExecutionExecutorFragment) getCurrentControlsFragmentLayout()).onHideUIClick(view);
    }

    public void onShowLongDescriptionExecution(View view) {
        ((OrderExecutionExecutorFragment) getCurrentControlsFragmentLayout()).onShowLongDescriptionExecution(view);
    }

	/**
	 * Per-instance guard for geoRegistrationAnalytics; it is not saved, so a recreated activity
	 * checks the application flag again.
	 */
	private boolean geoAnalyticsCompletedChecked = false;

	public GooderApplication getGooderApplication() {

		return (GooderApplication) getApplication();
	}

	/**
	 * Exposes the manager so requests can run inside this activity's start and stop cycle.
	 */
	public SpiceManager getSpiceManager() {
		return spiceManager;
	}

    /**
     * Asks the server for the current order session by client id and the stored order session id,
     * which may be null; RestoreStateRequestListener handles the answer. The key is stored so the
     * listener can be re-attached after recreation.
     */
    public void restoreStateFromServer() {
		GooderApplication app = (GooderApplication) getApplication();
		SessionManager sessionManager = app.getSessionManager();
        String clientID = sessionManager.getClientID();
        String orderSessionId = sessionManager.getOrderSessionId();
        RoboRequest<FindOrderSessionsCurrentInfoDTOParam, FindOrderSessionsCurrentInfoDTO> request = new RoboRequest<FindOrderSessionsCurrentInfoDTOParam, FindOrderSessionsCurrentInfoDTO>(getApplicationContext(), URLConstants.buildURL(URLConstants.SESSION, URLConstants.FIND_ORDER_SESSIONS_CURRENT_INFO), new FindOrderSessionsCurrentInfoDTOParam(clientID, orderSessionId), FindOrderSessionsCurrentInfoDTO.class);
        lastRestoreStateRequestCacheKey = request.createCacheKey();
        spiceManager.execute(request, lastRestoreStateRequestCacheKey, -1L, new RestoreStateRequestListener(MainActivity.this, lastRestoreStateRequestCacheKey));
    }

	/**
	 * Partner position pushes are applied only while an order session exists and
	 * OrderExecutionFragment is showing; the camera is then re-focused on both markers and the
	 * distance text refreshed. In every other case the update is dropped.
	 */
	public void changeGooderLocation( GeoLocation newGooderLocation ) {
		GooderApplication application = (GooderApplication) getApplication();
		String orderSessionId = application.getSessionManager().getOrderSessionId();
		Fragment currentControlsFragmentLayout = getCurrentControlsFragmentLayout();
		if (orderSessionId != null && currentControlsFragmentLayout instanceof OrderExecutionFragment) {
			gooderLocation = newGooderLocation;
            setAutoFocusCamera(true);
			updateUIByLocation();
			// update text distance from gooder
			OrderExecutionFragment orderExecutionFragment = (OrderExecutionFragment) currentControlsFragmentLayout;
			orderExecutionFragment.updateDistanceText();
		}
	}

	// Private Classes

	public class MainActivityBroadcastReceiver extends BroadcastReceiver {
        /**
         * Local broadcast action; the ActionType extra selects the event.
         */
        public static final String ACTION = "MainActivityBroadcastAction";
        public static final String ACTION_TYPE = "ActionType";

        @Override
        public void onReceive( Context context, Intent intent ) {
            // Dispatches on the event type. Accepted, cancelled, final and restore events all
            // re-sync from the server. A new-order event loads open sessions, a location event
            // moves the partner marker, and a message event reaches the chat-capable fragment.
            // Unknown types are ignored.
            String action = intent.getStringExtra(ACTION_TYPE);

            if (GeoNotificationIntentService.ACTION_TYPE.equals(action)) {
                // nothing to do for this action
            } else if (IncomePushServiceHelper.ACTION_EVENT_ACCEPTED.equals(action)) {
				ToastHelper.showDebugLongToast(MainActivity.this, "Accepted !"); // NON-NLS
				restoreStateFromServer();
            } else if (IncomePushServiceHelper.ACTION_EVENT_CANCELLED.equals(action)) {
				ToastHelper.showDebugLongToast(MainActivity.this, "Cancelled"); // NON-NLS
				restoreStateFromServer();
            } else if (IncomePushServiceHelper.ACTION_EVENT_FINAL.equals(action)) {
				ToastHelper.showDebugLongToast(MainActivity.this, "Executed !"); // NON-NLS
				restoreStateFromServer();
            } else if (IncomePushServiceHelper.ACTION_EVENT_LOAD_OPEN_ORDER_SESSIONS.equals(action)) {
				ToastHelper.showDebugLongToast(MainActivity.this, "New order found"); // NON-NLS
                loadOpenOrderSessions();
            } else if (IncomePushServiceHelper.ACTION_EVENT_LOCATION_UPDATE.equals(action)) {
				ToastHelper.showDebugLongToast(MainActivity.this, "Gooder location updated"); // NON-NLS
				changeGooderLocation((GeoLocation) intent.getSerializableExtra(IncomePushServiceHelper.ACTION_EVENT_LOCATION_UPDATE_PARAM_LOCATION));
            } else if (IncomePushServiceHelper.ACTION_EVENT_NEW_MESSAGE.equals(action)) {
				ToastHelper.showDebugLongToast(MainActivity.this, "New message"); // NON-NLS
				addNewMessages();
            } else if (IncomePushServiceHelper.ACTION_EVENT_RESTORE_STATE.equals(action)) {
				ToastHelper.showDebugLongToast(MainActivity.this, "State self-changed"); // NON-NLS
				restoreStateFromServer();
            }
        }

		/**
		 * Forwards to whichever of the four message-showing fragments is on screen; with any other
		 * fragment, nothing is refreshed here.
		 */
		private void addNewMessages() {
			Fragment currentFragment = getCurrentControlsFragmentLayout();
			if (currentFragment instanceof ChatFragment) {
				((ChatFragment) currentFragment).addNewMessages();
			} else if (currentFragment instanceof OrderExecutionFragment) {
				((OrderExecutionFragment) currentFragment).addNewMessages();
			} else if (currentFragment instanceof OrderExecutionExecutorFragment) {
				((OrderExecutionExecutorFragment) currentFragment).addNewMessages();
			} else if (currentFragment instanceof ViewDescriptionExecutorFragment) {
				((ViewDescriptionExecutorFragment) currentFragment).addNewMessages();
			}
		}

		/**
		 * Needs a client id and a position. It then marks the menu green and requests open order
		 * sessions within MAX_LOAD_TAKERS_RADIUS of the current position, storing the key for
		 * restore; LoadOpenOrderSessionsRequestListener handles the result.
		 */
		private void loadOpenOrderSessions() {
			GooderApplication application = (GooderApplication) getApplication();
			String clientID = application.getSessionManager().getClientID();
			if (clientID != null && currentLocation != null) {
                updateGreenMenuStatus(true);
				LoadAllTakersDTO loadAllTakersDTO = new LoadAllTakersDTO(clientID, new GeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude()));
				loadAllTakersDTO.setRadius(GoogleMapHelper.MAX_LOAD_TAKERS_RADIUS);
				RoboRequest<LoadAllTakersDTO, OrderSessionsDTO[]> request = new RoboRequest<LoadAllTakersDTO, OrderSessionsDTO[]>(getApplicationContext(), URLConstants.buildURL(URLConstants.GOODER, URLConstants.LOAD_ALL_OPEN_SESSION_TAKERS), loadAllTakersDTO, OrderSessionsDTO[].class);
				lastOpenSessionsCountCacheKey = request.createCacheKey();
				spiceManager.execute(request, lastOpenSessionsCountCacheKey, -1L, new LoadOpenOrderSessionsRequestListener(MainActivity.this));
			}
		}
	}

    /**
     * Handles the result of a switch-triggered start or stop request. On failure it undoes the
     * user's change: switch and preference go back to the opposite of enable, and the alarm is
     * reversed. For example, when enable is true and the server fails, the switch shows off
     * without a new request, the alarm is cancelled and the failure toast appears.
     */
    private static class ObserverRequestListener extends MainActivityPendingRequestListener<Boolean> {
        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        private final boolean enable;
        private final String success;
        private final String failure;
        public ObserverRequestListener(MainActivity mainActivity, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, boolean enable, String success, String failure) {
            super(mainActivity);
            this.onCheckedChangeListener = onCheckedChangeListener;
            this.enable = enable;
            this.success = success;
            this.failure = failure;
        }
        @Override public void onRequestFailure( SpiceException spiceException ) {
            getMainActivity().setNavigationDrawerFindSwitchNoFire(!enable, onCheckedChangeListener);
            getMainActivity().setFindSwitchStateToSharedPreferences(!enable);
			if (enable) {
				getGooderApplication().cancelAlarmWithBoot();
			} else {
				getGooderApplication().scheduleAlarmWithBoot();
			}
			ToastHelper.showLongToast(getMainActivity(), failure);
        }
        @Override public void onRequestSuccess( Boolean aBoolean ) {
            ToastHelper.showLongToast(getMainActivity(), success);
        }
        @Override public void onRequestNotFound() {
        }
    }

    /**
     * Handles the result of an automatic location report, with debug toasts only and no state
     * changes.
     */
    private static class ObserverRequestUpdateListener extends MainActivityPendingRequestListener<Boolean> {
        private final String success;
        private final String failure;
        public ObserverRequestUpdateListener(MainActivity mainActivity, String success, String failure) {
            super(mainActivity);
            this.success = success;
            this.failure = failure;
        }
        @Override public void onRequestFailure( SpiceException spiceException ) {
			ToastHelper.showDebugLongToast(getMainActivity(), failure);
        }
        @Override public void onRequestSuccess( Boolean aBoolean ) {
            ToastHelper.showDebugLongToast(getMainActivity(), success);
        }
        @Override public void onRequestNotFound() {
        }
    }

    /**
     * Non-static because it writes the activity's address text and reads its current fragment.
     * Both flags start false, so a new listener counts as running until a result or failure
     * arrives.
     */
    private class GeocodingRequestListener extends MainActivityPendingRequestListener<String> {
        private boolean isCompleted = false;
        private boolean isFailed = false;

        public GeocodingRequestListener( MainActivity mainActivity ) {
			super( mainActivity );
        }

        public boolean isCompleted() {
            return isCompleted;
        }

        public boolean isFailed() {
            return isFailed;
        }

        @Override
        public void onRequestFailure( SpiceException spiceException ) {
            // Failure clears the address text and marks the listener failed, which lets the next
            // updateUIByLocation retry even without movement.
            isCompleted = true;
            isFailed = true;
            currentLocationAdressText = "";
			Fragment currentControlsFragmentLayout = getCurrentControlsFragmentLayout();
			if (currentControlsFragmentLayout instanceof MainActivityFragment) {
				((MainActivityFragment)currentControlsFragmentLayout).updateLocationAdressText();
			}
        }

        @Override
        public void onRequestSuccess( String addrText ) {
            isCompleted = true;
            // A null address leaves the previously shown text in place.
            if (addrText != null) {
                MainActivity.this.currentLocationAdressText = addrText;
                Fragment currentControlsFragmentLayout = getCurrentControlsFragmentLayout();
                if (currentControlsFragmentLayout instanceof MainActivityFragment) {
                    ((MainActivityFragment)currentControlsFragmentLayout).updateLocationAdressText();
                }
            }
        }

        @Override
        public void onRequestNotFound() {
            // Reached when the listener is re-attached after recreation but the request is no
            // longer pending; the result is then read from the cache under the saved key and
            // delivered to this same listener.
            spiceManager.getFromCache(String.class, lastGeocodingRequestCacheKey, 0, this);
        }
    }

    /**
     * Stores the id the server generated for this client in the session manager, where later
     * requests read it.
     */
    private class GenerateClientRequestListener extends MainActivityPendingRequestListener<StringDTO> {
        /**
         * Resolved once per listener from the activity's resources.
         */
        private String toast_response_from_server = getString(R.string.toast_response_from_server);

        public GenerateClientRequestListener(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public void onRequestSuccess( StringDTO stringDTO ) {
            if (stringDTO != null) {
                String clientID = stringDTO.getValue();
				ToastHelper.showDebugLongToast( getApplicationContext(), toast_response_from_server + clientID);
				getGooderApplication().getSessionManager().setClientID( getGooderApplication(), clientID );
            }
        }

        @Override
        public void onRequestNotFound() {
            // Same cache fallback as the geocoding listener, for a request that finished before
            // the listener was re-attached.
            spiceManager.getFromCache(StringDTO.class, lastRequestCacheKey, 0, this);
        }
    }
}
