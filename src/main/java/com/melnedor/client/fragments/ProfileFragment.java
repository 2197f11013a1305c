/*
 * Shows the signed-in user's profile, company and first place, and handles avatar changes, account
 * edits, data edits and logout. On the first onResume the sections are hidden. If the application
 * holds a user, loadPlacesUserInfo binds the cached data and, when the user has places, fetches
 * full place info through placesInfoHandler. That callback stores the places back into the
 * application user and chooses the registered or the need-registration layout. Edit screens are
 * started for a result, and onActivityResult sends successful edits to hideViewsAndLoadPlace,
 * which repeats the load. Every method reads the application's current user, and the load callback
 * and updateCokeUser write it.
 */
package com.melnedor.client.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torravio.coke.login.connections.LogoutManager;
import com.torravio.coke.login.model.OnLogoutCompleted;
import com.melnedor.client.LoginClientActivity;
import com.melnedor.client.ProfileCompleteRegisterActivity;
import com.melnedor.client.ProfileEditDataActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.CustomAlertDialog;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.managers.ProfileManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.Places;
import com.melnedor.client.ui.ProfileView;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.utils.LogD;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, ProfileView.ProfileViewData,
  OnLogoutCompleted {

  public static final String TAG = ProfileFragment.class.getSimpleName();

  /**
   * The three edit request codes share one branch in onActivityResult. The avatar and account
   * edit codes are ProfileView's.
   */
  public static final int COMPLETE_REGISTER_REQUEST = 5884;

  /**
   * Records a profile screen view with the analytics manager each time an instance is created.
   */
  public static BaseFragment newInstance() {

    MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_profile");

    return new ProfileFragment();
  }
  /**
   * Request code for the company edit screen, started by a click on the company layout. It, 5883
   * and 5884 must differ from each other and from ProfileView's codes, because onActivityResult
   * switches on all of them and duplicate case labels do not compile.
   */
  public static final int EDIT_COMPANY_REQUEST = 5882;

  /**
   * Request code for the headquarter edit screen. It opens the same edit activity as the company
   * code, but adds a section extra that selects the headquarter data.
   */
  public static final int EDIT_HEADQUARTER_REQUEST = 5883;

  /**
   * Cast once in onCreate. Its current user is read on every bind, so it is the source of the data
   * shown rather than any copy kept here.
   */
  private ClientApplication app;
  /**
   * Reset in onCreate and set after the first onResume, so returning to the fragment, for example
   * from an edit screen, does not reload by itself. Reloads then come only from onActivityResult
   * or the retry button.
   */
  private boolean isFirstLoaded;

  // UI References
  private ProfileView profileView;
  private View companyLayout;
  private TextView companyName;
  private TextView companyCifLabel;
  private TextView companyCif;
  private TextView companyPhone;
  private View headquarterLayout;
  private TextView placeName;
  private TextView placeStreet;
  private View logoutButton;
  private View registrationLayout;
  private View needRegistrationLayout;
  private View progress;
  private View retryButton;
  private View clientRegisterButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app = (ClientApplication) activity.getApplication();
    isFirstLoaded = false;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Inflate the layout for this fragment

    View v = inflater.inflate(R.layout.fragment_profile_layout, container, false);

    profileView = (ProfileView) v.findViewById(R.id.profileId);
    clientRegisterButton = v.findViewById(R.id.complete_register_button);
    companyLayout = v.findViewById(R.id.company_layout);
    companyName = (TextView) v.findViewById(R.id.company_name);
    companyCifLabel = (TextView) v.findViewById(R.id.company_cif_label);
    companyCif = (TextView) v.findViewById(R.id.company_cif);
    companyPhone = (TextView) v.findViewById(R.id.company_phone);
    headquarterLayout = v.findViewById(R.id.headquarter_layout);
    placeName = (TextView) v.findViewById(R.id.headquarter_name);
    placeStreet = (TextView) v.findViewById(R.id.headquarter_address);
    logoutButton = v.findViewById(R.id.logout_button);
    registrationLayout = v.findViewById(R.id.registration_layout);
    needRegistrationLayout = v.findViewById(R.id.need_registration_layout);
    progress = v.findViewById(R.id.progress);
    retryButton = v.findViewById(R.id.retry_button);

    // Sends ProfileView's callbacks (image change, personal data edit, legal terms and user
    // update) to the overrides below.
    profileView.setProfileViewDataListener(this);

    clientRegisterButton.setOnClickListener(this);
    companyLayout.setOnClickListener(this);
    headquarterLayout.setOnClickListener(this);
    logoutButton.setOnClickListener(this);
    retryButton.setOnClickListener(this);
    return v;
  }

  @Override public void onResume() {
    super.onResume();
    // Runs once per fragment instance. If the application has no user, every section stays hidden
    // and nothing is fetched, yet the flag is still set, so later resumes do not try again.
    if (!isFirstLoaded) {
      registrationLayout.setVisibility(View.GONE);
      needRegistrationLayout.setVisibility(View.GONE);
      logoutButton.setVisibility(View.GONE);
      profileView.setVisibility(View.GONE);
      if (app.getCokeUser() != null) {
        loadPlacesUserInfo();
      }
      isFirstLoaded = true;
    }
  }

  /**
   * Binds what the cached user already holds, then chooses between a network fetch and the
   * need-registration layout. Example: a user whose business has two places gets the spinner and a
   * PlaceManager call. A user with a null or empty place list gets the profile, the logout button
   * and the need-registration layout at once, with no request.
   */
  private void loadPlacesUserInfo() {
    // setAllProfile reads the user without a null check, so this path needs app.getCokeUser() to
    // be set; onResume checks that before calling.
    setAllProfile(app.getCokeUser());
    if (app.getCokeUser() != null
      && app.getCokeUser().getBusiness().getPlaces() != null
      && app.getCokeUser().getBusiness().getPlaces().size() > 0) {
        progress.setVisibility(View.VISIBLE);
      PlaceManager.getAllPlacesInfoById(activity, placesInfoHandler);
    } else {
      progress.setVisibility(View.GONE);
      profileView.setVisibility(View.VISIBLE);
      logoutButton.setVisibility(View.VISIBLE);
      showNeedRegistration();
    }
  }

  /**
   * The client argument is used only for the avatar; every other field comes from
   * app.getCokeUser(), so both must be the same user for the view to be consistent.
   */
  private void setAllProfile(CokeUser client) {
    setProfileInfo();
    profileView.setImageProfile(client);
  }

  private void showNeedRegistration() {
    registrationLayout.setVisibility(View.GONE);
    needRegistrationLayout.setVisibility(View.VISIBLE);
    logoutButton.setOnClickListener(this);
  }

  private void showRegistration() {
    registrationLayout.setVisibility(View.VISIBLE);
    needRegistrationLayout.setVisibility(View.GONE);
  }

  /**
   * Each field is written only when it is non-null, so a missing value leaves the view's earlier
   * or layout text in place rather than clearing it. Only the first place is shown. The CIF label
   * switches to the NIF string only when the company type equals "nif" exactly, case-sensitively;
   * any other type leaves the label unchanged.
   */
  private void setProfileInfo() {
    if (app.getCokeUser().getMedia() != null
      && app.getCokeUser().getMedia().getAvatar() != null) {
      profileView.setImageProfile(app.getCokeUser());
    }
    if (app.getCokeUser().getName() != null) {
      profileView.setClientName(app.getCokeUser().getName());
      profileView.setClientVisibility(View.VISIBLE);
    }

    if (app.getCokeUser().getBusiness().getCompany() != null) {
      if (app.getCokeUser().getBusiness().getCompany().getName() != null) {
        companyName.setText(app.getCokeUser().getBusiness().getCompany().getName());
      }
      if (app.getCokeUser().getBusiness().getCompany().getType() != null
        && app.getCokeUser().getBusiness().getCompany().getType().equals("nif")) {
        companyCifLabel.setText(R.string.profile_main_client_nif);
      }
      if (app.getCokeUser().getBusiness().getCompany().getIdentifier() != null) {
        companyCif.setText(app.getCokeUser().getBusiness().getCompany().getIdentifier());
      }
      if (app.getCokeUser().getBusiness().getCompany().getPhone() != null) {
        companyPhone.setText(app.getCokeUser().getBusiness().getCompany().getPhone());
      }
    }
    if (app.getCokeUser().getBusiness().getPlaces() != null
      && app.getCokeUser().getBusiness().getPlaces().size() > 0) {
      if (app.getCokeUser().getBusiness().getPlaces().get(0).getName() != null) {
        placeName.setText(app.getCokeUser().getBusiness().getPlaces().get(0).getName());
      }
      // The address is written only when the street is set, but the text shown is the full
      // address, not the street alone.
      if (app.getCokeUser().getBusiness().getPlaces().get(0).getStreet() != null) {
        placeStreet.setText(app.getCokeUser().getBusiness().getPlaces().get(0).getFullAddress());
      }
    }
  }

  @Override public void onClick(View view) {
    // Every click except logout and retry opens another screen for a result, and onActivityResult
    // then decides whether to reload.
    switch (view.getId()) {
      case R.id.retry_button:
        hideViewsAndLoadPlace();
        break;
      case R.id.logout_button:
        // Captura del Analytics
        ClientApplication.getInstance().getAnalyticsManager()
          .pushEventValues("Profile", "act_profile_logout");

        // Logout does not happen here; only the dialog's positive button, positiveClickLogout,
        // calls logout(). The negative listener is null.
        Dialog dialog =
          CustomAlertDialog.onCreateAlertDialog(activity, R.string.app_name, R.string.profile_logout_app_text_dialog,
            positiveClickLogout, null);
        // Show the Alert Dialog box
        dialog.show();

        break;
      case R.id.complete_register_button:
        // Captura del Analytics
        ClientApplication.getInstance().getAnalyticsManager()
          .pushEventValues("Profile", "act_profile_completeRegister");

        Intent intent = new Intent(activity, ProfileCompleteRegisterActivity.class);
        startActivityForResult(intent, COMPLETE_REGISTER_REQUEST);
        break;
      case R.id.company_layout:
        // Captura del Analytics
        ClientApplication.getInstance().getAnalyticsManager()
          .pushEventValues("Profile", "act_profile_company");

        Intent companyEdit = new Intent(activity, ProfileEditDataActivity.class);
        startActivityForResult(companyEdit, EDIT_COMPANY_REQUEST);
        break;
      case R.id.headquarter_layout:
        // Captura del Analytics
        ClientApplication.getInstance().getAnalyticsManager()
          .pushEventValues("Profile", "act_profile_place");

        Intent headquaterEdit = new Intent(activity, ProfileEditDataActivity.class);
        // The company case starts this same activity with no section extra; this extra selects the
        // headquarter section.
        headquaterEdit.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_DATA_SHOW);
        startActivityForResult(headquaterEdit, EDIT_HEADQUARTER_REQUEST);
        break;
    }
  }

  /**
   * The logout request is started and the stored basic credentials are set to null before the
   * login screen is launched and the host activity finished. LogoutManager reports back through
   * onLogout, which ignores the result.
   */
  private void logout() {

    MainApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "event_profile_userLogout");

    LogoutManager logoutManager = new LogoutManager(activity, this);
    logoutManager.logout();
    PreferencesManager.setBasicUserLoginCredentials(activity, null);
    Intent i = new Intent(activity, LoginClientActivity.class);
    startActivity(i);
    activity.finish();
  }

  /**
   * Kept as a field so each logout dialog gets the same listener. It records the confirmed logout,
   * then calls logout().
   */
  private DialogInterface.OnClickListener positiveClickLogout = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialogInterface, int which) {
      // Captura del Analytics
      ClientApplication.getInstance().getAnalyticsManager()
        .pushEventValues("Profile", "event_profile_logout");

      logout();
    }
  };

  /**
   * Created at construction as a field initializer, but it touches views only inside its
   * callbacks. Those follow the request started in loadPlacesUserInfo, by which time onCreateView
   * has set the views.
   */
  AsyncRequestManager placesInfoHandler = new AsyncRequestManager(new AsyncHandler() {
    public void onSuccess(Object obj) {
      Places places = (Places) obj;
      profileView.setVisibility(View.VISIBLE);
      logoutButton.setVisibility(View.VISIBLE);
      // A non-empty result replaces the cached place list on the application user and rebinds. For
      // example, if three places are returned, the first is shown and the registered layout
      // appears. An empty list shows the need-registration layout and leaves the cached places as
      // they were.
      if (places.size() > 0) {
        CokeUser cokeUser = app.getCokeUser();
        cokeUser.getBusiness().setPlaces(places);
        app.setCokeUser(cokeUser);
        setAllProfile(cokeUser);
        showRegistration();
      } else {
        showNeedRegistration();
      }
      progress.setVisibility(View.GONE);
    }

    // On failure only the profile header and the retry button are shown; the logout button and
    // both registration layouts stay hidden until a retry succeeds.
    public void onFailure(int errorCode, String errorMessage) {
      progress.setVisibility(View.GONE);
      profileView.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.VISIBLE);
    }
  });

  /**
   * ProfileView's avatar request records success or cancellation and applies the chosen image only
   * on RESULT_OK. The edit-profile request reloads whatever the result code. Unknown codes go to
   * the superclass.
   */
  public void onActivityResult(int requestCode, int resultcode, Intent intent) {
    switch (requestCode) {
      case ProfileView.CHANGE_IMAGE_REQUEST:
        if (resultcode == activity.RESULT_OK) {
          ClientApplication.getInstance().getAnalyticsManager()
            .pushEventValues("Profile", "event_profile_changedAvatar");

          profileView.changeClientImage(intent, app.getCokeUser());
        } else {
          ClientApplication.getInstance().getAnalyticsManager()
            .pushEventValues("Profile", "event_profile_canceledAvatar");
        }
        break;
      case COMPLETE_REGISTER_REQUEST:
      case EDIT_COMPANY_REQUEST:
      case EDIT_HEADQUARTER_REQUEST:
        if (resultcode == activity.RESULT_OK) {
          hideViewsAndLoadPlace();
        }
        break;
      case ProfileView.EDIT_PROFILE_REQUEST:
        hideViewsAndLoadPlace();
        break;
      default:
        super.onActivityResult(requestCode, resultcode, intent);
    }
  }

  @Override public void openLegalTerms() {
  }

  /**
   * Asks the edit-account endpoint held by the application for a URL, then opens the login
   * activity on that URL. The spinner is shown before the request and hidden in both callbacks.
   */
  @Override public void openPersonalDataListener() {
    //Collect Client URL to edit profile data
    String editAccountUrl = ((ClientApplication) activity.getApplication()).getLoginRegisterUrl().getEditAccountUrl();
    progress.setVisibility(View.VISIBLE);
    ProfileManager.getEditProfileInfo(getActivity(), editAccountUrl, new AsyncRequestManager(new AsyncHandler() {
      @Override public void onSuccess(Object obj) {

        // isAdded drops the response silently when the fragment was detached while the request
        // ran, since activity and resources may no longer be usable then.
        if (isAdded()) {

          progress.setVisibility(View.GONE);

          String url = (String) obj;
          // A null or empty URL counts as a failure and shows the same toast as a network error.
          if (url != null && !url.equalsIgnoreCase("")) {
            Intent i = new Intent(activity, LoginClientActivity.class);
            i.putExtra("LoginActivity:mainMenuSection", 6);
            i.putExtra("LoginActivity:section", 121);
            i.putExtra("LoginActivity:url", url);
            i.putExtra("LoginActivity:backSection", true);
            startActivityForResult(i, ProfileView.EDIT_PROFILE_REQUEST);
            activity.finish();
          } else {
            Toast.makeText(activity, getResources().getString(R.string.profile_edit_error), Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override public void onFailure(int errorCode, String errorMessage) {

        if (isAdded()) {

          progress.setVisibility(View.GONE);
          LogD.e("X-NET", "Error al obtener el json para editar los datos del usuario [" + errorCode + "-" + errorMessage + "]");
          Toast.makeText(activity, getResources().getString(R.string.profile_edit_error), Toast.LENGTH_SHORT).show();
        }
      }
    }));
  }

  /**
   * ProfileView builds the picker intent; starting it from the fragment sends the result to
   * onActivityResult under CHANGE_IMAGE_REQUEST.
   */
  @Override public void changeImageListener(Intent intent) {
    startActivityForResult(intent, ProfileView.CHANGE_IMAGE_REQUEST);
  }

  @Override public void onLogout(boolean b) { }

  /**
   * Lets ProfileView store an updated user in the application, so later binds read it.
   */
  @Override public void updateCokeUser(CokeUser cokeUser) {
    app.setCokeUser(cokeUser);
  }

  /**
   * Returns the screen to its loading state before reloading. Hiding the retry button here means
   * it comes back only if this new attempt fails.
   */
  private void hideViewsAndLoadPlace() {
    registrationLayout.setVisibility(View.GONE);
    needRegistrationLayout.setVisibility(View.GONE);
    logoutButton.setVisibility(View.GONE);
    profileView.setVisibility(View.GONE);
    retryButton.setVisibility(View.GONE);
    loadPlacesUserInfo();
  }
}
