/*
 * Shows a looping splash animation while the app decides which screen opens next, and keeps the
 * splash up until at least two seconds after onCreate. In onStart it registers for push messaging.
 * With stored session credentials it downloads the profile, may queue a job for the selected
 * company's info, and waits for the bus event in onLoadSelectedCompanyInfo before opening the main
 * screen. Without credentials it sends the push token and a geocoded location to fetch
 * configuration, then goes to login or to the license screen. Each failure path ends in
 * onFailureAction, which leaves the splash showing and wipes the stored user and session.
 */
package com.melnedor.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.event.CompaniesGetSelectedCompanyInfoEvent;
import com.melnedor.client.gps.GPSTrackerFunction;
import com.melnedor.client.job.JobCompaniesGetSelectedCompanyInfo;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.GCMManager;
import com.melnedor.client.managers.LoginManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.managers.ProfileManager;
import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.CokeUserBusiness;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.models.LoginSignupResponse;
import com.melnedor.liblib.utils.LogD;

import java.util.List;
import java.util.Locale;

public class SplashActivity extends Activity {

	public static final String TAG = SplashActivity.class.getSimpleName();

	private long startTime;
	private AnimationDrawable rocketAnimation;
	/**
	 * Menu section taken from the launching intent, defaulting to 0, and passed on unchanged to
	 * MainActivity by startHomeActivity.
	 */
	int section = 0;

	/**
	 * Callback for the configuration request sent from onStart when no session credentials exist;
	 * it is built once per activity instance as a field.
	 */
	public AsyncHandlerCheckErrorsLibrary configurationHandler = new AsyncRequestManager(new AsyncHandler() {

		@Override
		public void onSuccess(Object strJSON) {
			// This has to run before startLicenseActivity, because that screen's delayed runnable
			// reads the license URL back from the response stored here.
			setLoginSignupUrls((LoginSignupResponse) strJSON);
			
			if (PreferencesManager.getLicenseAcepted(SplashActivity.this)) {
				LogD.d("X-NET", "LICENCIA ACEPTADA!!!!!!!!!!!!!!!!!!!!");
				// Postponed so that login opens no sooner than two seconds after startTime.
				long remainTime = getRemainingTime();
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						startLoginActivity(SplashActivity.this);
					}
				};
				handler.postDelayed(r, remainTime);
			} else
				startLicenseActivity();

		}

		@Override
		public void onFailure(int httpCode, String msgError) {
			LogD.e(TAG, "Code: " + httpCode + " Error: " + msgError);
			onFailureAction();
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_layout);

		// Init GPS
		ClientApplication.getInstance().startGPSTracker(this);
		
		// Init Crashlytics
        Crashlytics.start(this);

        // Extras can be absent on a normal launch, so section then stays 0.
        if (getIntent().getExtras() != null) {
			section = getIntent().getExtras().getInt(MenuActivity.EXTRA_SECTION, 0);
		}

		ImageView rocketImage = (ImageView) findViewById(R.id.animation);
		rocketImage.setImageResource(R.drawable.splash_animation);

		// Get the background, which has been compiled to an AnimationDrawable
		// object.
		rocketAnimation = (AnimationDrawable) rocketImage.getDrawable();

		// Start the animation (looped playback by default).
		rocketAnimation.start();

		// getRemainingTime measures from this moment, and onStart runs after onCreate, so this is
		// set before any navigation delay is computed.
		startTime = System.currentTimeMillis();

	}

	@Override
	protected void onStart() {

		super.onStart();

		// If this check fails, no request is sent at all and the failure path runs instead.
		boolean gcm = new GCMManager(this).checkPlayServicesAndRegisterGcm();

		if (gcm) {
			if (PreferencesManager.checkSessionUserCredentials(this)) {
				// Updateamos los datos, y desde el callback de esas llamadas
				// cargamos la activity.
				downloadAndHomeActivity();
			} else {
				String gcmToken = PreferencesManager.getGcmToken(this);
				
				// These defaults are sent unchanged if there is no tracker, no fix, no geocoder
				// match, or the geocoder throws.
				double latitude = 0.0;
				double longitude = 0.0;
				String zipCode = "";
				String province = "";
				String country = "";
				
				try {
					GPSTrackerFunction gpsTracker = ClientApplication.getInstance().getGpsTrackerFunction();
					if (gpsTracker!=null) {
						latitude = gpsTracker.getLatitude();
						longitude = gpsTracker.getLongitude();
						// A reading of exactly 0 on either axis counts as no fix, so geocoding is
						// skipped and zeros are sent.
						if (latitude != 0 && longitude != 0){
							Geocoder geocoder = new Geocoder(this, Locale.getDefault());
							// Geocoder.getFromLocation can throw IOException, which the empty
							// catch swallows; coordinates read before the throw are still sent,
							// with empty address fields.
							List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
							if(addresses.size() > 0) {
								// Address getters may return null, so these fields can reach the
								// request as null rather than empty.
								zipCode = addresses.get(0).getPostalCode();
								province = addresses.get(0).getSubAdminArea();
								country = addresses.get(0).getCountryName();
							}
						}
					}
				} catch (Exception e) {
				}
				
				LoginManager.getConfigurationDataApp(this,gcmToken,latitude,longitude,province,country,zipCode,configurationHandler);
			}

		}else {
			LogD.i(TAG, "Problemas con el GCM");
			onFailureAction();
		}

		// Runs on every start, after either branch, so it logs even when registration failed.
		LogD.i(TAG, "GCM: " + PreferencesManager.getGcmToken(this));
	}


	protected void setLoginSignupUrls(LoginSignupResponse strJSON) {
		ClientApplication.getInstance().setLoginRegisterUrl(strJSON);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with onPause, so bus events are only delivered to this screen
		// while it is in the foreground.
		BusManager.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusManager.getInstance().unregister(this);
	}

	/**
	 * Opens MainActivity after the remaining splash time, carrying the section, and finishes the
	 * splash so Back does not return to it.
	 */
	public void startHomeActivity() {
		long remainTime = getRemainingTime();
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				i.putExtra(MenuActivity.EXTRA_SECTION, section);

				startActivity(i);
				finish();
			}
		};

		handler.postDelayed(r, remainTime);
	}

	/**
	 * Remaining time up to the 2000 ms minimum: after 1500 ms elapsed it returns 500; after 2300
	 * ms the result of -300 is clamped to 0, so navigation is immediate.
	 */
	public long getRemainingTime() {
		long maxtime = 2000;
		long timeSplash = System.currentTimeMillis() - startTime;
		long remainTime = maxtime - timeSplash;
		if (remainTime <= 0) {
			remainTime = 0;
		}
		return remainTime;
	}

	/**
	 * Metodo para accedr a la activita que contiene la licencia que debe
	 * esperaar ser aceptad para proseguir con la utilizacion de la app
	 * 
	 */
	public void startLicenseActivity() {

		long remainTime = getRemainingTime();
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {

				// These keys must match what LicenseWebActivity reads; classToLaunch names the
				// screen it opens when the accept button is pressed.
				Bundle bundle = new Bundle();

				String urlLicence = ((ClientApplication) getApplication())
						.getLoginRegisterUrl().getUrlLicenceClient();
				bundle.putString(
						"webView",
						urlLicence);

				// Rellenamos los campos necesarios de la actionbar
				bundle.putBoolean("showUpArrow", false);
				bundle.putString("actionBarTittle",
						getString(R.string.menu_license));
				bundle.putInt("actionBarIcon",
						R.drawable.ic_menu_help);
				// boton de acepar licencia
				bundle.putBoolean("showButton", true);
				bundle.putString("buttonText",
						getString(R.string.btn_accept));
				// definimos la clase a la que nos debemos dirigir para que se
				// ejecute lo que tenga definido en el onclick
				bundle.putSerializable("classToLaunch",
						LoginClientActivity.class);

				Intent i = new Intent(SplashActivity.this,
						LicenseWebActivity.class);
				i.putExtras(bundle);
				startActivity(i);
				finish();

			}
		};

		handler.postDelayed(r, remainTime);

	}

	/**
	 * Does not navigate: the splash stays on screen with its animation stopped, and the user,
	 * session cookie and basic credentials are cleared, so the next start takes the configuration
	 * path.
	 */
	public void onFailureAction() {
		Toast.makeText(this, R.string.conection_error, Toast.LENGTH_LONG).show();
		if(rocketAnimation!=null){
			rocketAnimation.stop();
		}
		ClientApplication.getInstance().setCokeUser(null);
		PreferencesManager.storeSessionCookie(
				ClientApplication.getInstance(), null);
		PreferencesManager.setBasicUserLoginCredentials(
				ClientApplication.getInstance(), null);
	}

	public void downloadAndHomeActivity() {
		// Fetches the profile and stores it in the application; the home screen opens either
		// directly or after the company-info event arrives.
		ProfileManager.getProfileClientInfo(SplashActivity.this,new AsyncRequestManager(new AsyncHandler() {

			@Override
			public void onSuccess(Object object) {

				CokeUser cokeUser = (CokeUser)object;
				ClientApplication.getInstance().setCokeUser(cokeUser);
				// With at least one company, navigation is deferred until
				// onLoadSelectedCompanyInfo receives the job's result; with none, or a null list,
				// home opens at once.
				if(cokeUser.getCompanies()!=null && cokeUser.getCompanies().size()>0){
					JobQueueManager.getInstance().addJob(new JobCompaniesGetSelectedCompanyInfo());
				}else{
					startHomeActivity();
				}
			}

			@Override
			public void onFailure(int httpCode, String msgError) {

				LogD.e("X-NET", "Error actualizando los datos del cliente ["
						+ httpCode + "-" + msgError + "]");
				onFailureAction();
			}
		}));
	}
	
	
	@Subscribe
	public void onLoadSelectedCompanyInfo(CompaniesGetSelectedCompanyInfoEvent event) {
		// A null response on the event is treated as a failed load.
		if(event.getResponse()!=null){
			onSuccessLoadSelectedCompanyInfo(event);
		}else{
			onFailureLoadSelectedCompanyInfo();
		}

	}
	private void onSuccessLoadSelectedCompanyInfo(CompaniesGetSelectedCompanyInfoEvent event){
		// Attaches the business to the user stored during downloadAndHomeActivity, which is set
		// before the job is queued.
		CokeUserBusiness business = (CokeUserBusiness)event.getResponse().getData();
		ClientApplication.getInstance().getCokeUser().setBusiness(business);
		startHomeActivity();
	}
	private void onFailureLoadSelectedCompanyInfo(){
		onFailureAction();
	}

}
