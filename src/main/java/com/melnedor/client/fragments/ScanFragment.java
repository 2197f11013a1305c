/*
 * Scans barcodes with a ScanLife decoder view and has each decoded value validated by a background
 * job, then acts on the result. onResume registers on the event bus and schedules the decoder
 * view. A decode pauses scanning and queues JobQrValidate, whose QrValidateEvent comes back
 * through onQrValidateFinished to onSuccess or onFailure. These either show a dialog or start
 * AddPlanActivity. The dialog click reads the shared plan and validQR state to decide between
 * telling the host listener to switch and resuming the decoder. onPause unregisters from the bus
 * and tears the view down.
 */
package com.melnedor.client.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ScanLife.BarcodeScanner.DecodeResult;
import com.ScanLife.BarcodeScanner.ScanLifeDecoderView;
import com.squareup.otto.Subscribe;
import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.AlertDialogFragment;
import com.melnedor.client.event.QrValidateEvent;
import com.melnedor.client.job.JobQrValidate;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.jobs.CustomMainJob;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class ScanFragment extends BaseFragment implements ScanLifeDecoderView.DecoderViewListener, AlertDialogFragment.OnAlertDialogClickListener{

	/**
	 * Host callback. onAlertDialogClick calls it with index 2 once a TEMPLATE_PLAN code has been
	 * validated.
	 */
	public interface OnChangeQRFragmentListener{
		public void changeQRFragment(int idx);
	}		


	private static String TAG = ScanFragment.class.getSimpleName();
	private final String SCANLIFE_ID = "YOUR_SCANLIFE_APP_ID";
	/**
	 * Counts validation requests sent from onDecodeResultReturn and appears only in the debug log.
	 */
	int iContador = 0;

	/**
	 * Delay that initScanlifeSDK waits before building the decoder view.
	 */
	public static int TIME_INIT_SCANLIFE_DELAY_MILLISECONDS = 500;

	private ProgressBar progressBar;
    private RelativeLayout conteinerMacro;
    private ScanLifeDecoderView mScanView;
    private FrameLayout sdkHolder;
    /**
     * Set true on the first successful validation and never set back to false in this class.
     * onAlertDialogClick and onDestroyView read it.
     */
    private boolean validQR=false;

    private String bCode;
    private OnChangeQRFragmentListener listener;

	/**
	 * Passed to the host activity's startActivityForResult, so the activity's onActivityResult
	 * receives the result, not this fragment.
	 */
	public static final int REQUEST_CREATE_PLAN = 5644;
	/**
	 * Compared case-insensitively with Plan.getType() in onSuccess to choose between the preview
	 * step and the editable step of AddPlanActivity.
	 */
	public static final String TYPE_FIXED = "fixed";
	public static final String TYPE_EDITABLE = "editable";

	/**
	 * Plan from the latest successful validation. It is cleared at the start of every decode
	 * result.
	 */
	private Plan plan;

	/** Runs the delayed start of the camera view, so that onPause can cancel it. */
	private final Handler handler = new Handler();

	/**
	 * Constructors
	 */
	
	public ScanFragment() {}
	
	/**
	 * Records the screen analytics value on each call, then returns a fragment with no arguments.
	 */
	public static ScanFragment newInstance(){ 
		MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_scanQr");
		return new ScanFragment();
	}

	/**
	 * Must be set before a dialog click can take the TEMPLATE_PLAN branch, since
	 * onAlertDialogClick calls it without a null check.
	 */
	public void setListener(OnChangeQRFragmentListener listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_scan, null, false);

		sdkHolder = (FrameLayout) v.findViewById(R.id.scanlifesdk_ViewLayout);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		conteinerMacro = (RelativeLayout) v.findViewById(R.id.conteinerMacro);

		// The view starts with only the spinner visible. conteinerMacro is shown again when the
		// fade-in of the scanner begins.
		showOnlyProgressBar();

		return v;
	}

	private void initScanlifeSDK(final Activity activity){
		// The camera view is built TIME_INIT_SCANLIFE_DELAY_MILLISECONDS (500 ms) after onResume,
		// on the fragment's Handler (the main looper), while the spinner set up in
		// onCreateView stays visible.
		handler.postDelayed(new Runnable() {
			@Override
            public void run() {
					mScanView = new ScanLifeDecoderView(activity, SCANLIFE_ID, ScanFragment.this);
            		mScanView.setShowDefaultOverlay(false);
            		sdkHolder.addView(mScanView);

            		// When the decoder cannot handle camera orientation itself, the whole activity
            		// is locked to landscape.
            		if(!mScanView.canConfigureCameraOrientation())
            		{
            			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            		}
            		
            		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
	                anim.setAnimationListener(new Animation.AnimationListener() {
					    @Override
					    public void onAnimationStart(Animation animation) {
					    	conteinerMacro.setVisibility(View.VISIBLE);
					    	// Starting the camera and decoding runs off the UI thread, so it does
					    	// not stall the fade-in animation that has just begun.
					    	new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(final Void... params) {
									mScanView.resume();
			            			mScanView.resumeDecoding();
									return null;
								}
					    	}.execute();
						}
						@Override public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The spinner stays until the fade finishes, so it covers the camera
							// start-up.
							progressBar.setVisibility(View.GONE);
						}
					});
            		sdkHolder.setAnimation(anim);                        		
                	sdkHolder.startAnimation(anim);
            }
		}, TIME_INIT_SCANLIFE_DELAY_MILLISECONDS);
	}

	/**
	 * Restarts camera and decoding after a dialog click. Any exception is caught and only printed,
	 * for example when mScanView has not been built yet.
	 */
	public void retryReadQR(final Activity act){
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					mScanView.resume();
        		    mScanView.resumeDecoding();

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		BusManager.getInstance().register(this);
		// Every onResume schedules a new decoder view and adds it to sdkHolder; onPause has removed
		// the one before.
		initScanlifeSDK(activity);
	}

	/**
	 * Posted through the activity so the visibility change happens on the UI thread even when
	 * called from elsewhere.
	 */
	private void showOnlyProgressBar() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
				conteinerMacro.setVisibility(View.GONE);
			}

		});
	}

	private void hideProgressBar() {
			progressBar.setVisibility(View.GONE);
			conteinerMacro.setVisibility(View.VISIBLE);	
	}

	@Override
	public void onCameraFailure() {
		// If a view exists, it is paused. If no view exists yet, another build is scheduled with
		// the same delay. The error toast is shown in both cases.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if(mScanView != null){
						mScanView.pause();
    					mScanView.pauseDecoding();				    
					} else {
						initScanlifeSDK(activity);
					}
					Toast.makeText(activity, R.string.scan_error, Toast.LENGTH_LONG).show();	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

	}
	
	@Override
	public void onDecodeResultReturn(final DecodeResult decodeResult) {
		// Status 0 stores the value, then pauses scanning so no second read fires while validation
		// is pending. Status 3 shows an error dialog. Other status codes get no action here. The
		// plan of an earlier code is dropped first, so its dialog click restarts scanning.
		plan = null;
		if (decodeResult.getStatusCode() == 0) {
    			bCode = decodeResult.getBarcodeValue();
    			mScanView.pause();
				mScanView.pauseDecoding();

    			LogD.d("X-NET", "Lanzamos peticion de creación de plan vez["+iContador+"]---");
    			iContador++;
    			loadQRChecker(bCode);

		} else if (decodeResult.getStatusCode() == 3){
			showAlertDialog(R.string.dialog_tittle_error_code);
		}

	}

	/**
	 * Every dialog shown here reports its click to onAlertDialogClick, which decides from plan and
	 * validQR whether to move on or scan again.
	 */
	void showAlertDialog(Integer title){	
		AlertDialogFragment newFragment = AlertDialogFragment.newInstance(title, R.string.dialog_yes, R.string.dialog_no);
	    newFragment.setOnAlertDialogClickListener(this, true);
	    newFragment.show(getFragmentManager(), "dialog");
	}



	public void loadQRChecker(String data){
		LogD.i(TAG, "Comprobando código QR...");
		// The job runs in the background. Its QrValidateEvent reaches this fragment only while it
		// is registered on the bus, between onResume and onPause.
		JobQueueManager.getInstance().addJobInBackground(new JobQrValidate(data));
	}

	@Subscribe
	public void onQrValidateFinished(QrValidateEvent event){		
		// Events that arrive after the fragment is detached are dropped, because both outcomes
		// need the host for dialogs or activity launches. A null response counts as a failure.
		if (isAdded()) {
			if (event.getResponse() != null) {
				onSuccess(event);
			} else {
				onFailure(event.getError());
			}

		}
	}

	

	public void onSuccess(QrValidateEvent event){
		ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Redeem", "event_scanQr_success");
		// The response data is cast to Plan. REDEMPTION shows the valid dialog, and TEMPLATE_PLAN
		// opens AddPlanActivity. For any other action, only plan and validQR change.
		plan = (Plan) event.getResponse().getData();
		LogD.i(TAG, plan.toString());
		validQR = true;
		if(plan.getAction().equals("REDEMPTION"))
			showAlertDialog(R.string.dialog_title_valid);
		else if(plan.getAction().equals("TEMPLATE_PLAN")){
			ClientApplication app = (ClientApplication)activity.getApplication();
			// Only the first place of the user's business is attached to the plan, and only when
			// the list is non-empty. Otherwise the plan's place list is left as received.
			if(app.getCokeUser().getBusiness().getPlaces()!=null && app.getCokeUser().getBusiness().getPlaces().size()>0){
				ArrayList<Place> placeArrayList = new ArrayList<Place>();
				placeArrayList.add(app.getCokeUser().getBusiness().getPlaces().get(0));
				plan.setPlaceList(placeArrayList);
			}
			
			// fixed opens the preview step, and editable opens step one with the plan preloaded. A
			// type matching neither opens nothing.
			if(plan.getType().equalsIgnoreCase(TYPE_FIXED)){
				changePreviewFragment(plan);
			} else if (plan.getType().equalsIgnoreCase(TYPE_EDITABLE)){
				changeDetailPlanFragment(plan);
			}				
		}		
	}
	
	public void onFailure(RetrofitError error){
		LogD.i(TAG, "Error con el código QR");
		int code = CustomMainJob.getErrorData(error).getCode();
		LogD.e("X-NET","Code: "+code);
		try{
			// Each known server error code picks its own dialog title, with 11002 and 11011
			// sharing one. Any other code gets the default title. If showing a dialog throws, the
			// default dialog is tried instead.
			switch (code) {
				case 11001:
					showAlertDialog(R.string.dialog_tittle_qr_error_11001);
					break;
				case 11002:
				case 11011:
					showAlertDialog(R.string.dialog_tittle_qr_error_11002);
					break;
				case 11010:
					showAlertDialog(R.string.dialog_tittle_qr_error_11010);
					break;
				case 11100:
					showAlertDialog(R.string.dialog_tittle_qr_error_11100);
					break;
				default:
					showAlertDialog(R.string.dialog_title_default);
					break;
			} 
		} catch(Exception e){
			showAlertDialog(R.string.dialog_title_default);
		}

		
	}
 
	/**
	 * Se borra la view que lee el qr
	*/
	 @Override 
	 public void onDestroy(){
	  super.onDestroy();
	  // onPause has normally already paused and removed the view. This pauses it again and clears
	  // its children at destroy time.
	  if(mScanView != null){
			mScanView.pause();
		    mScanView.pauseDecoding();
		    mScanView.removeAllViews();

	    }
	 }

	@Override
	public void onAlertDialogClick() {		
		// Only a validated TEMPLATE_PLAN moves the host on. Every other dialog, for example an
		// error or a REDEMPTION confirmation, resumes scanning.
		if(plan != null && plan.getAction().equals("TEMPLATE_PLAN") && validQR){
			listener.changeQRFragment(2);
		} else {
			retryReadQR(activity);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		BusManager.getInstance().unregister(this);
		// The camera is released and its view removed; a view not yet built is not built. onResume
		// builds a new one.
		handler.removeCallbacksAndMessages(null);
		if(mScanView != null){
			mScanView.pause();
			mScanView.pauseDecoding();
			sdkHolder.removeView(mScanView);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A cancel event is recorded when the view goes away without any successful validation.
		if(!validQR)
			ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Redeem", "act_scanQR_cancel");
	}

	/**
	 * Both launches pass the plan under the same extra key and differ only in the section
	 * constant.
	 */
	private void changePreviewFragment(Plan plan){
		Intent i = new Intent(getActivity().getApplicationContext(), AddPlanActivity.class);
		i.putExtra("AddPlanActivity:plan",plan);
		i.putExtra("AddPlanActivity:section",AddPlanActivity.STEP_PREVIEW);
		getActivity().startActivityForResult(i, REQUEST_CREATE_PLAN);
	}

	private void changeDetailPlanFragment(Plan plan){
		Intent i = new Intent(getActivity().getApplicationContext(), AddPlanActivity.class);
		i.putExtra("AddPlanActivity:plan",plan);
		i.putExtra("AddPlanActivity:section",AddPlanActivity.STEP_ONE_PRELOAD_PLAN);
		getActivity().startActivityForResult(i, REQUEST_CREATE_PLAN);
	}
	
	
}
