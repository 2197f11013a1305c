/*
 * Lets the user edit a company's name, tax identifier and phone, prefilled from the activity's
 * temporary edit copy of the user, and saves them through a queued background job whose result
 * comes back over the event bus. The save menu item validates the fields, writes them into the
 * temporary company, shows progress and enqueues the job, while isUploadingData blocks further
 * saves until a result arrives. The result handler defers the event while paused; otherwise it
 * either stores the returned company in the application's user and closes the screen, or shows an
 * error toast. Bus registration spans onCreate to onDestroy.
 */
package com.melnedor.client.fragments.profile.edit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aeat.valida.Validador;
import com.squareup.otto.Subscribe;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.event.CompaniesCreateCompanyEvent;
import com.melnedor.client.job.JobCompaniesUpdateCompany;
import com.melnedor.client.model.Company;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;
import com.melnedor.liblib.utils.Utils;

public class EditCompanyDataFragment extends EditProfileBaseFragment {

  public static final String TAG = EditCompanyDataFragment.class.
      getSimpleName();

  private EditText companyNameEdit;
  private EditText companyCifEdit;
  private TextView companyCifLabel;
  private EditText companyPhoneEdit;
  private ProgressBar progressBar;

  /**
   * Set when a save job is enqueued and cleared by both the success and the failure handler, so
   * save taps during an upload enqueue nothing.
   */
  private boolean isUploadingData = false;

  /** An upload result that came while the screen was paused, handled when it resumes. */
  private CompaniesCreateCompanyEvent pausedEvent;

  public static Fragment newInstance() {
    return new EditCompanyDataFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    BusManager.getInstance().register(this);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_profile_edit_company_data, container, false);
    companyNameEdit = (EditText) v.findViewById(R.id.company_name_edit);
    companyCifEdit = (EditText) v.findViewById(R.id.company_cif_edittext);
    companyCifLabel = (TextView) v.findViewById(R.id.company_cif_label);
    companyPhoneEdit = (EditText) v.findViewById(R.id.company_phone_edittext);
    progressBar = (ProgressBar) v.findViewById(R.id.progressEditCompany);
    fillViews();
    return v;
  }

  /**
   * The bus is registered from onCreate to onDestroy, so a result posted while paused is kept and
   * handled here, when the screen can leave again.
   */
  @Override public void onResume() {
    super.onResume();
    if (pausedEvent != null) {
      CompaniesCreateCompanyEvent event = pausedEvent;
      pausedEvent = null;
      onUploadCompanyFinished(event);
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    BusManager.getInstance().unregister(this);
  }

  /**
   * Copies only the non-null company fields into the views; when the company itself is null every
   * field keeps its layout default. The label switches to the NIF text only when the type is
   * exactly "nif", otherwise the layout's label stays.
   */
  private void fillViews() {

    if (activity.getTempEditDataCokeUser().
        getBusiness().getCompany() != null) {
      if (activity.getTempEditDataCokeUser()
          .getBusiness().getCompany().getName() != null) {
        companyNameEdit.setText(activity.getTempEditDataCokeUser()
            .getBusiness().getCompany().getName());
      }
      if (activity.getTempEditDataCokeUser()
          .getBusiness().getCompany().getType().equals("nif")) {
        companyCifLabel.setText(R.string.profile_main_client_nif);
      }
      if (activity.getTempEditDataCokeUser()
          .getBusiness().getCompany().getIdentifier() != null) {
        companyCifEdit.setText(activity.getTempEditDataCokeUser()
            .getBusiness().getCompany().getIdentifier());
      }
      if (activity.getTempEditDataCokeUser()
          .getBusiness().getCompany().getPhone() != null) {
        companyPhoneEdit.setText(activity.getTempEditDataCokeUser()
            .getBusiness().getCompany().getPhone());
      }
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.save_menu, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_save:
        ClientApplication
            .getInstance()
            .getAnalyticsManager()
            .pushEventValues("Profile", "act_companyInfo_save");
        // Validation runs first and marks errors even while an upload is running; the typed values
        // reach the temporary company only after both checks pass, so a rejected save leaves it
        // unchanged.
        if (!checkIfViewsHaveErrorAndShow() && !isUploadingData) {
          isUploadingData = true;
          activity.getTempEditDataCokeUser().getBusiness().
              getCompany().setName(companyNameEdit.getText().toString());
          activity.getTempEditDataCokeUser().getBusiness().
              getCompany().setIdentifier(companyCifEdit.getText().toString());
          activity.getTempEditDataCokeUser().getBusiness().
              getCompany().setPhone(companyPhoneEdit.getText().toString());
          progressBar.setVisibility(View.VISIBLE);
          Utils.hideKeyboard(activity
              .getWindow()
              .getDecorView()
              .getWindowToken(), getActivity());
          // The job gets the same company object held by the temporary edit user; its outcome
          // arrives later as a CompaniesCreateCompanyEvent in onUploadCompanyFinished.
          JobQueueManager.getInstance()
              .addJob(new JobCompaniesUpdateCompany(activity.getTempEditDataCokeUser()
                  .getBusiness()
                  .getCompany()));
        }
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    // The save item counts as handled even when validation failed or an upload was already
    // running.
    return true;
  }

  /**
   * Checks all three fields without stopping at the first failure, so every problem is shown at
   * once; returns true if any field got an error.
   */
  public boolean checkIfViewsHaveErrorAndShow() {
    boolean error = false;
    if (companyNameEdit.getText().toString().isEmpty()) {
      companyNameEdit.setError(getString(R.string.profile_registration_required_field));
      error = true;
    }
    if (companyPhoneEdit.getText().toString().isEmpty()) {
      companyPhoneEdit.setError(getString(R.string.profile_registration_required_field));
      error = true;
    }
    if (companyCifEdit.getText().toString().isEmpty()) {
      companyCifEdit.setError(getString(R.string.profile_registration_required_field));
      error = true;
    } else {
      // Si el texto no corresponde al patrón de un CIF
      Validador validador = new Validador();
      // The text is upper-cased before the check, so "b12345678" is checked as "B12345678", and a
      // checkNif result of zero or below counts as invalid. The company type only picks the
      // message: the CIF one for type "cif", the DNI one for any other type.
      if (activity.getTempEditDataCokeUser().getBusiness().getCompany().getType().
          equals("cif")) {
        if (validador.checkNif(companyCifEdit.
            getText().toString().toUpperCase()) <= 0) {
          companyCifEdit.setError(getString(R.string.profile_registration_cif_no_valid));
          error = true;
        }
      } else {
        if (validador.checkNif(companyCifEdit.
            getText().toString().toUpperCase()) <= 0) {
          companyCifEdit.setError(getString(R.string.profile_registration_dni_no_valid));
          error = true;
        }
      }
    }
    return error;
  }

  @Subscribe public void onUploadCompanyFinished(CompaniesCreateCompanyEvent event) {
    // While paused the event is parked for onResume to replay; a second event arriving before
    // resuming replaces the first.
    if (!isResumed()) {
      pausedEvent = event;
    } else if (event.getResponse() != null) {
      onSuccessUploadCompany(event);
    } else {
      onFailureUploadCompany();
    }
  }

  private void onSuccessUploadCompany(CompaniesCreateCompanyEvent event) {
    ClientApplication
        .getInstance()
        .getAnalyticsManager()
        .pushEventValues("Profile", "event_companyInfo_edited");
    activity.setChangedData(true);
    ((ClientApplication) activity.getApplication()).getCokeUser().getBusiness().
        setCompany((Company) event.getResponse().getData());
    Toast.makeText(activity, R.string.update_company, Toast.LENGTH_SHORT).show();
    // The result is set before leaving so the caller sees RESULT_OK when this screen closes.
    activity.setResult(Activity.RESULT_OK);
    activity.onBackPressed();
    isUploadingData = false;
    progressBar.setVisibility(View.GONE);
  }

  private void onFailureUploadCompany() {
    LogD.i(TAG, "FAIL - NO hay cambios en el perfil de usuario");
    progressBar.setVisibility(View.GONE);
    // Clearing the flag lets the user press save again to retry with the same field values, which
    // remain in the temporary company.
    Toast.makeText(activity, R.string.error_no_update_headquarter, Toast.LENGTH_SHORT).show();
    isUploadingData = false;
  }
}
