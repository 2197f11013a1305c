/*
 * Runs the login flow. At creation it picks a section from the intent, and uses the app-update
 * screen as the default when the configured minimum version check fails. The login section shows
 * no fragment; it starts an external login activity for result, and onActivityResult turns that
 * activity's result codes into a signed-in user, a guest, or a cancelled flow. For a signed-in
 * user with companies, a company-selection job is queued, and its completion arrives through the
 * event bus before startNextActivity runs. startNextActivity either returns RESULT_OK to the
 * caller or opens the tutorial or home screen. The bus subscription is active only between
 * onResume and onPause, and cokeUser, needUserBeLoggedAction and wasLoggedOver18User carry state
 * across these steps.
 */
package com.melnedor.client;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.torravio.coke.login.ui.activities.LoginActivity;
import com.squareup.otto.Subscribe;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.event.CompaniesSelectCompanyEvent;
import com.melnedor.client.fragments.login.LoginErrorFragment;
import com.melnedor.client.fragments.login.LoginUpdateAppFragment;
import com.melnedor.client.job.JobCompaniesSelectCompany;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.CokeUserBusiness;
import com.melnedor.client.parsers.CokeUserParser;
import com.melnedor.client.utils.Utils;
import com.melnedor.liblib.LoginMainActivity;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.constants.ApiConstants;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;

import org.json.JSONObject;

/**
 * @brief Activity que obtiene los datos de nuestro usuario y los graba en la aplicación
 * @description Se genera un CokeUser a partir del resultado de la librería de login y se persiste.
 * Esta activity define que se debe hacer en cada uno de los resultados devueltos por la librería.
 * También lanza el CompaniesSelectCompany (Job) con la primera empresa del usuario tras el login.
 */
public class LoginClientActivity extends LoginMainActivity {

    /**
     * Tag for the debug log lines written by onActivityResult and the user parser fallback.
     */
    private static final String TAG = LoginClientActivity.class.getSimpleName();

    /**
     * Holds the user built from the login result, or a guest placeholder; onSuccess and
     * startNextActivity read it, so it must be set before a company event is handled.
     */
    private CokeUser cokeUser;
    protected Fragment mCurrentFragment;
    protected int mCurrentSection;
    /**
     * True when the caller opened this screen to require a login: guest outcomes then cancel
     * instead of going home, and a completed login can return RESULT_OK.
     */
    private boolean needUserBeLoggedAction;
    /**
     * A value of -1 means no menu section was requested; any other value makes the back button go
     * home and is forwarded to the home screen after a real login.
     */
    protected int currentMainMenuSection;
    protected boolean hasToReturnMenuSection = false;
    protected boolean backSection = false;
    /**
     * Set only when the user was a guest marked over 18 just before logging in; startNextActivity
     * then requires the new user to be over eighteen before it reports RESULT_OK.
     */
    private boolean wasLoggedOver18User = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this line
        // cannot move below the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        String updateMinVersion = null;

        // The minimum version stays null when no login/register configuration is loaded.
        if (ClientApplication.getInstance().getLoginRegisterUrl() != null) {
            updateMinVersion = ClientApplication.getInstance().getLoginRegisterUrl().getMinVersion();
        }

        //Save information if we need the user to be authenticated
        needUserBeLoggedAction = getIntent().getBooleanExtra(
                "LoginClientActivity::::NeedUserBeLoggedAction", false);

        //Save information that the login activity is being shown
        PreferencesManager.setShowedLoginActivity(LoginClientActivity.this, true);
        PreferencesManager.setInputPhoneShowAlready(LoginClientActivity.this, false);
        // -1 is the sentinel for "no section requested" and is tested again in startHomeActivity.
        currentMainMenuSection = getIntent().getIntExtra("LoginActivity:mainMenuSection", -1);
        if (currentMainMenuSection != -1) {
            hasToReturnMenuSection = true;
        }
        backSection = getIntent().getBooleanExtra("LoginActivity:backSection", false);
        // Only the default section changes here; an EXTRA_SECTION in the intent still wins in both
        // branches.
        if (Utils.validVersion(this, updateMinVersion)) {
            updateSectionFromIntent(getIntent(), 120);
        } else {
            updateSectionFromIntent(getIntent(), AsyncHandler.SECTION_UPDATE_APP);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means company results are handled only
        // while the activity is in the foreground; events posted while it is paused do not reach
        // it.
        BusManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    /**
     * Change the section and the fragment in the main content of the activity.
     *
     * @param intent the intent that initiated this section change action
     * @param defaultRequestedSection the section used when the intent has none
     */
    public void updateSectionFromIntent(Intent intent, int defaultRequestedSection) {
        // The intent extra overrides the default: an intent carrying EXTRA_SECTION 122 with
        // default 120 shows the error fragment.
        mCurrentSection = intent.getIntExtra(
                AsyncHandler.EXTRA_SECTION,
                defaultRequestedSection);
        changeLoginSection();
    }

    private void changeLoginSection() {
        // Recover the fragment from the currentSection
        mCurrentFragment = null;
        // Unknown sections leave mCurrentFragment null, so the current content is kept; section
        // 120 also yields null because it launches an activity instead.
        switch (mCurrentSection) {
            case 120:
                mCurrentFragment = getLoginFragmentInstance();
                break;
            case 122:
                mCurrentFragment = LoginErrorFragment.newInstance();
                break;
            case AsyncHandler.SECTION_UPDATE_APP:
                mCurrentFragment = LoginUpdateAppFragment.newInstance();
                break;
            case AsyncHandler.SECTION_LOST_SESSION:
                mCurrentFragment = LoginErrorFragment.newInstance(R.string.lost_session_text);
                break;
        }
        // Place the fragment into the main content view
        if (mCurrentFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content_frame, mCurrentFragment)
                    .commit();
        }
    }


    @Override
    public void onBackPressed() {
        // Checks run in order: a pending menu section sends the user home first, then the login or
        // update screens exit normally, and any other section falls back to login.
        if (hasToReturnMenuSection) {
            //If we want to go to a specific section
            startHomeActivity(false);
        } else if ((mCurrentSection == 120) || (mCurrentSection == AsyncHandler.SECTION_UPDATE_APP)) {
            //If we are in login section make the normal back action.
            super.onBackPressed();
        } else {
            //The normal behaiour is go back to login section
            Intent i = new Intent();
            // Going back to section 120 relaunches the external login activity through
            // getLoginFragmentInstance.
            i.putExtra(AsyncHandler.EXTRA_SECTION, 120);
            updateSectionFromIntent(i, 120);
        }
    }

    public void startLoginFragment() {
        // Same effect as the last branch of onBackPressed: it shows section 120 and launches the
        // login activity.
        Intent i = new Intent();
        i.putExtra(AsyncHandler.EXTRA_SECTION, 120);
        updateSectionFromIntent(i, 120);
    }

    protected Fragment getLoginFragmentInstance() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The host, saved session cookie and client version let the login activity talk to the
        // login service for this client.
        intent.putExtra("host", "https://api.clientlogin.example");
        intent.putExtra("cookie", PreferencesManager.getSavedSessionCookie(this));
        intent.putExtra("version", ApiConstants.getClientVersion(this));
        // Both URL extras are added only when the configuration exists and has a coke id URL; the
        // legal URL is passed even if it is null.
        if (ClientApplication.getInstance().getLoginRegisterUrl() != null &&
                ClientApplication.getInstance().getLoginRegisterUrl().getUrlCokeId() != null) {
            intent.putExtra("url_coke_id", ClientApplication.getInstance().getLoginRegisterUrl().getUrlCokeId());
            intent.putExtra("url_legal", ClientApplication.getInstance().getLoginRegisterUrl().getUrlLegalTermsClient());
        }
        // Guest access is offered when a login is being required, or when the current user is
        // already a guest.
        if (needUserBeLoggedAction || PreferencesManager.isGuestUser(this)) {
            intent.putExtra("continue_as_guest", true);
        }
        intent.putExtra("client_login", true);
        // Request code 5 is the only one onActivityResult handles.
        startActivityForResult(intent, 5);

        // Returns null so that changeLoginSection places no fragment for the login section.
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                switch (resultCode) {
                    case 6:
                        // Reads the over-18 guest state before the next line clears the guest
                        // flag, because after that it can no longer be seen.
                        if (PreferencesManager.isGuestUser(this) && PreferencesManager.isGuestOver18User(this)) {
                            wasLoggedOver18User = true;
                        }
                        PreferencesManager.setGuestUser(this, false);
                        PreferencesManager.setBasicUserLoginCredentials(this, null);
                        // The user JSON comes in the "result" extra; when it is absent this branch
                        // navigates nowhere.
                        String userResultRequest = data.getExtras().getString("result");
                        if (userResultRequest != null) {
                            setCokeUserAndLaunchHomeActivity(userResultRequest);
                            LogD.d(TAG, "onActivityResult logged user");
                        }
                        break;
                    // 9 and 8 are the under-18 and over-18 guest outcomes; 10 keeps the stored age
                    // flag and only marks the user as a guest.
                    case 9:
                        LogD.d(TAG, "onActivityResult guest user under18");
                        if (needUserBeLoggedAction) {
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            PreferencesManager.setGuestUser(this, true);
                            PreferencesManager.setGuestUserOver18(this, false);
                            saveGuestLoginCredentials();
                            startHomeActivity(false);
                        }
                        break;
                    case 8:
                        LogD.d(TAG, "onActivityResult guest user over18");
                        if (needUserBeLoggedAction) {
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            PreferencesManager.setGuestUser(this, true);
                            PreferencesManager.setGuestUserOver18(this, true);
                            saveGuestLoginCredentials();
                            startHomeActivity(false);
                        }
                        break;
                    case 10:
                        if (needUserBeLoggedAction) {
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            PreferencesManager.setGuestUser(this, true);
                            saveGuestLoginCredentials();
                            startHomeActivity(false);
                        }
                        break;
                    // Any other result code ends this activity; when a login was required the
                    // caller receives RESULT_CANCELED, otherwise guest state and stored
                    // credentials are cleared.
                    default:
                        if (needUserBeLoggedAction) {
                            setResult(RESULT_CANCELED);
                        } else {
                            PreferencesManager.setGuestUser(this, false);
                            PreferencesManager.setBasicUserLoginCredentials(this, null);
                            LogD.d(TAG, "onActivityResult login incomplete");
                        }
                        finish();
                        break;
                }
                break;

            default:
                break;
        }
        //Save information that the login activity is no longer shown
        PreferencesManager.setShowedLoginActivity(LoginClientActivity.this, false);
    }


    private void saveGuestLoginCredentials() {
        // Guests are stored as a placeholder user whose id is "guest".
        cokeUser = new CokeUser();
        cokeUser.setId("guest");
        saveUserLoginCredentials();
    }

    private void setCokeUserAndLaunchHomeActivity(String userResultRequest) {
        cokeUser = null;

        try {
            JSONObject json = new JSONObject(userResultRequest);
            cokeUser = CokeUserParser.parseCokeUser(json);
        } catch (Exception e) {
            LogD.d(TAG, "Error al parsear el usuario de Coca Cola: " + e.getMessage());
            // If parsing fails, an empty user is used, so the following steps still run with a
            // non-null cokeUser.
            cokeUser = new CokeUser();
        }

        // Set main application user
        ClientApplication.getInstance().setCokeUser(cokeUser);

        // Save credentials in shared preferences
        saveUserLoginCredentials();
        // Once the login is successful launch the companies request
        if (cokeUser.getCompanies() == null || cokeUser.getCompanies().size() == 0) {
            startNextActivity();
        } else {
            JobQueueManager.getInstance().addJob(new JobCompaniesSelectCompany(cokeUser.getCompanies().get(0).getId()));
        }
    }

    private void saveUserLoginCredentials() {
        PreferencesManager.setBasicUserLoginCredentials(this, cokeUser);
    }

    public void startHomeActivity(boolean startAsLoggedUser) {
        String currentUserId = "";
        // When no user is set, the exception is swallowed and the tutorial flag is looked up with
        // the empty id.
        try {
            currentUserId = ClientApplication.getInstance().getCokeUser().getId();
        } catch (Exception e) {
            // Noting to do here, no user logged
        }
        boolean tutorialShown = PreferencesManager.getShowedTutorial(this, currentUserId);
        // The tutorial takes precedence over the home screen, and this activity is finished in
        // both cases.
        if (!tutorialShown) {
            startActivity(Utils.getTutorialIntent(this, true, R.array.tutorial_pages_client));
            finish();
        } else {
            Intent homeIntent = new Intent(LoginClientActivity.this, MainActivity.class);
            // The requested section is forwarded only for logged-in starts; the guest paths pass
            // false, so they open the default home section.
            if (currentMainMenuSection != -1 && startAsLoggedUser) {
                homeIntent.putExtra(MenuActivity.EXTRA_SECTION, currentMainMenuSection);
            }
            // Clearing the task removes this login screen from the back stack.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            finish();
        }
    }

    @Subscribe
    public void onSelectedCompanyFinished(CompaniesSelectCompanyEvent companyEvent) {
        // A null response counts as failure; both paths end in startNextActivity, so a failed
        // company lookup does not block the login.
        if (companyEvent.getResponse() != null) {
            onSuccess(companyEvent);
        } else {
            onFailure();
        }
    }

    /**
     * Callback for retrieved company event operation success.
     *
     * @param companySelectedEvent
     */
    private void onSuccess(CompaniesSelectCompanyEvent companySelectedEvent) {
        // Reload cokeUser since business has been loaded asynchronously and update persisted login credentials
        CokeUserBusiness business = (CokeUserBusiness) companySelectedEvent.getResponse().getData();
        // The business loaded by the job is attached to the user, and the user is published and
        // persisted again.
        cokeUser.setBusiness(business);
        ClientApplication.getInstance().setCokeUser(cokeUser);
        saveUserLoginCredentials();

        startNextActivity();
    }

    /**
     * Callback for retrieved company event operation failure.
     */
    private void onFailure() {
        startNextActivity();
    }

    private void startNextActivity() {
        // Example: login required, previous guest over 18, new user under 18 gives false, so the
        // home screen opens instead of RESULT_OK; with no prior over-18 guest state it returns
        // RESULT_OK.
        if (needUserBeLoggedAction && (!wasLoggedOver18User || cokeUser.isOverEighteen())) {
            setResult(RESULT_OK);
            finish();
        } else {
            startHomeActivity(true);
        }
    }
}
