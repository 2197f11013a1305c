/*
 * Lets the user redeem a code, either typed in or read by the scanner screen that the listener
 * switches to. A typed code is checked by a JobPincodeValidate queued in the background. The
 * resulting PincodeValidateEvent comes back over the bus, which this fragment joins in onResume
 * and leaves in onPause. A valid template plan opens AddPlanActivity in preview or
 * preloaded-detail mode depending on its type, a redemption shows a confirmation dialog, and error
 * codes map to specific dialog titles. plan and validQR keep the last validation result between
 * the event and a later dialog click.
 */
package com.melnedor.client.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.AlertDialogFragment;
import com.melnedor.client.dialogs.listeners.ShowDialogListener;
import com.melnedor.client.event.PincodeValidateEvent;
import com.melnedor.client.job.JobPincodeValidate;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.jobs.CustomMainJob;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;

import retrofit.RetrofitError;

/**
 * Main fragment for QR detection
 */
public class QRMainFragment extends BaseFragment implements View.OnClickListener,
  AlertDialogFragment.OnAlertDialogClickListener, ChangeSectionListener {

  private Button useCode, qrScan;
  private EditText codeNumber;
  /**
   * Host callback that switches the QR sub-screen. It must be set with setListener before the scan
   * button or a dialog click calls it.
   */
  private ScanFragment.OnChangeQRFragmentListener listener;
  /**
   * Must be set before onResume, which calls it whenever the current user has no places.
   */
  private ShowDialogListener dialogListener;
  private Plan plan;
  /**
   * Set on a successful validation and cleared, with plan, when a new code is used.
   * onAlertDialogClick relies on it together with plan.
   */
  private boolean validQR = false;

  /**
   * Create instance of fragment.
   *
   * @return new fragment instance
   */
  public static QRMainFragment newInstance() {

    // Each new instance records a redemption screen view.
    MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_redemption");

    QRMainFragment frag = new QRMainFragment();
    Bundle args = new Bundle();
    frag.setArguments(args);

    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main_qr, container, false);
    codeNumber = (EditText) view.findViewById(R.id.edit_code_number);
    useCode = (Button) view.findViewById(R.id.button_use_code);
    qrScan = (Button) view.findViewById(R.id.button_qr_scan);

    useCode.setOnClickListener(this);
    qrScan.setOnClickListener(this);

    return view;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_qr_scan:
        ClientApplication.getInstance().getAnalyticsManager()
          .pushEventValues("Redeem", "act_redemption_scanQR");

        // Scanning is handed to the listener; this click queues no job.
        listener.changeQRFragment(101);
        break;
      case R.id.button_use_code:
        ClientApplication.getInstance().getAnalyticsManager()
          .pushEventValues("Redeem", "act_redemption_useCode");

        // Empty input shows the 11100 message locally without queuing a job. Input is not trimmed,
        // so spaces are sent as-is. The plan of an earlier code is dropped first.
        plan = null;
        validQR = false;
        if (codeNumber.getText().toString() != null) {
          if (!codeNumber.getText().toString().isEmpty()) {
            loadQRChecker(codeNumber.getText().toString());
          } else {
            showAlertDialog(R.string.dialog_tittle_qr_error_11100);
          }
        }
        break;
    }
  }

  public void setListener(ScanFragment.OnChangeQRFragmentListener listener) {
    this.listener = listener;
  }

  public void setListenerCompleteProfileDialog(ShowDialogListener dialogListener) {
    this.dialogListener = dialogListener;
  }

  /**
   * Queue a job that validates the code
   *
   * @param data value captured in QR
   */
  public void loadQRChecker(String data) {

    LogD.i("X-NET", "Comprobando código QR...");

    // The job runs off the main thread. Its result is not returned here but arrives later at
    // onQrValidateFinished as a bus event, so a result posted while the fragment is paused and
    // unregistered does not reach this handler.
    JobQueueManager.getInstance()
      .addJobInBackground(new JobPincodeValidate(data));

  }

  @Subscribe
  public void onQrValidateFinished(PincodeValidateEvent event) {

    // Events are ignored once the fragment is detached. A non-null response counts as success;
    // otherwise the event's error is handled as a failure.
    if (isAdded()) {
      if (event.getResponse() != null) {
        onSuccess(event);
      } else {
        onFailure(event.getError());
      }
    }
  }

  public void onSuccess(PincodeValidateEvent event) {

    ClientApplication.getInstance().getAnalyticsManager()
      .pushEventValues("Redeem", "event_redemption_success");

    // Action and type decide the next step. TEMPLATE_PLAN with type fixed opens the preview,
    // editable opens the preloaded detail step, and any other type does nothing. REDEMPTION shows
    // the valid-code dialog. Action is compared case-sensitively and type is not. The plan's
    // template origin is set to its own id before it is passed on.
    plan = (Plan) event.getResponse().getData();
    validQR = true;
    plan.setTemplateOrigin(plan.getId());
    if (plan.getAction().equals("TEMPLATE_PLAN")) {
      if (plan.getType().equalsIgnoreCase("fixed")) {
        changePreviewFragment(plan);
      } else if (plan.getType().equalsIgnoreCase("editable")) {
        changeDetailPlanFragment(plan);
      }
    } else if (plan.getAction().equals("REDEMPTION")) {
      showAlertDialog(R.string.dialog_title_valid);
    }
  }

  public void onFailure(RetrofitError error) {

    // The server error code picks the dialog title. For example, 11011 shares the 11002 message,
    // and any unlisted code gets the default title.
    int code = CustomMainJob.getErrorData(error).getCode();

    LogD.i("X-NET", "Error con el código QR");
    LogD.e("X-NET", "Code: " + code);

    // If showing the coded dialog throws, the dialog is shown again with the default title.
    try {
      switch (code) {
        case 11001:
          showAlertDialog(R.string.dialog_tittle_qr_error_11001);
          break;
        case 11002:
        case 11011:
          showAlertDialog(R.string.dialog_tittle_qr_error_11002);
          break;
        case 11100:
          showAlertDialog(R.string.dialog_tittle_qr_error_11100);
          break;
        default:
          showAlertDialog(R.string.dialog_title_default);
          break;
      }
    } catch (Exception e) {
      showAlertDialog(R.string.dialog_title_default);
    }
  }

  /**
   * Show an alert dialog with the given title
   */
  void showAlertDialog(Integer tittle) {

    // Every alert has yes/no buttons, uses this fragment as its click listener and is shown under
    // the fixed tag "dialog".
    AlertDialogFragment newFragment = AlertDialogFragment.newInstance(
      tittle, R.string.dialog_yes, R.string.dialog_no);

    newFragment.setOnAlertDialogClickListener(this, true);

    newFragment.show(getFragmentManager(), "dialog");
  }

  @Override
  public void onAlertDialogClick() {
    // Only a validated template plan moves to QR sub-screen 2. After a redemption or a failed
    // typed code, plan is non-template or null, so the click does nothing.
    if (plan != null
      && plan.getAction().equals("TEMPLATE_PLAN")
      && validQR) {
      listener.changeQRFragment(2);
    }
  }

  /**
   * Change Fragment to Plan Preview
   */
  private void changePreviewFragment(Plan plan) {
    // The host activity starts AddPlanActivity, so the result goes to the activity and not to this
    // fragment; the same holds for the detail step below.
    Intent i = new Intent(getActivity().getApplicationContext(), AddPlanActivity.class);
    i.putExtra("AddPlanActivity:plan", plan);
    i.putExtra("AddPlanActivity:section", AddPlanActivity.STEP_PREVIEW);
    getActivity().startActivityForResult(i, QRMainFragment.REQUEST_CREATE_PLAN);
  }

  /**
   * Change Fragment to Plan Detail
   */
  private void changeDetailPlanFragment(Plan plan) {
    Intent i = new Intent(getActivity().getApplicationContext(), AddPlanActivity.class);
    i.putExtra("AddPlanActivity:plan", plan);
    i.putExtra("AddPlanActivity:section", AddPlanActivity.STEP_ONE_PRELOAD_PLAN);
    activity.startActivityForResult(i, REQUEST_CREATE_PLAN);
  }

  @Override
  public void onResume() {
    super.onResume();
    BusManager.getInstance().register(this);
    // The check runs on every resume, so the dialog listener is called again each time the user
    // still has no places; a null user counts the same.
    CokeUser cokeUser = ClientApplication.getInstance().getCokeUser();
    if (cokeUser == null
      || cokeUser.getBusiness().getPlaces() == null
      || cokeUser.getBusiness().getPlaces().size() == 0) {
      dialogListener.setOnShowDialog();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    BusManager.getInstance().unregister(this);
  }

  @Override
  public void setChangeSection(int section) {

  }

  /**
   * The section argument is ignored; any call opens the preview for the given plan.
   */
  @Override
  public void setChangeSection(int section, Plan plan) {

    changePreviewFragment(plan);
  }

  /**
   * Request code shared by the preview and detail launches, so the result code alone does not tell
   * the host which of them finished.
   */
  public static final int REQUEST_CREATE_PLAN = 5644;
}
