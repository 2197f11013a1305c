/*
 * Shows the login landing screen, with enter, join, guest and id buttons. onCreateView makes enter
 * and join swap in the login and registration fragments. It sets up the guest button according to
 * whether the user may continue as a guest, and attaches the id listener only when a URL is
 * configured. onResume runs afterwards and overrides part of that setup: an under-age user gets a
 * warning dialog on enter and join, a logged-in client gets a zero-height guest button, and
 * otherwise the guest button is shown.
 */
package com.torravio.coke.login.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torravio.coke.login.R;
import com.torravio.coke.login.constants.Constants;
import com.torravio.coke.login.utils.PreferenceManager;
import com.torravio.coke.login.widgets.SingleButtonDialog;
import com.melnedor.liblib.app.MainApplication;

public class HomeFragment extends GFragment {

    /**
     * Enter, join and guest buttons are kept as fields because onResume changes them after the
     * view is built.
     */
    private View btn_enter;
    private View btn_join;
    private Button btn_enter_guest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pushed once per fragment creation, not each time the view is rebuilt.
        MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_license");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        btn_enter = view.findViewById(R.id.btn_entra);
        btn_join = view.findViewById(R.id.btn_unete);
        btn_enter_guest = (Button)view.findViewById(R.id.btn_enter_guest);
        View btn_id_coke = view.findViewById(R.id.btn_id_coke);
        View btn_id_coke_second_step = view.findViewById(R.id.btn_id_coke_second_step);

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                MainApplication.getInstance().getAnalyticsManager().pushEventValues("Login", "act_loginhome_enter");


                switchFragment(new LoginFragment(),getActivity(), "Entra", true);
            }
        });


        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {


                MainApplication.getInstance().getAnalyticsManager().pushEventValues("Login", "act_loginhome_register");

                switchFragment(new RegisterFragment(),getActivity(), "Register", true);


            }
        });

        // Starts hidden, and onResume decides its final visibility.
        btn_enter_guest.setVisibility(View.GONE);


        // Pushed every time the view is built, not on a click of the guest button.
        MainApplication.getInstance().getAnalyticsManager().pushEventValues("Login", "act_loginhome_guest");



        // In continue-as-guest mode the button ends the activity with result code 10 and an empty
        // Intent for its caller. Otherwise it leads to the age confirmation fragment.
        if (Constants.LoginManager.isContinueAsGuest())
        {
            btn_enter_guest.setText(getResources().getString(R.string.home_button_continueAsGuest));
            btn_enter_guest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().setResult(10, new Intent());
                    getActivity().finish();
                }
            });
        }
        else
        {
            btn_enter_guest.setText(getResources().getString(R.string.home_button_guest));
            btn_enter_guest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchFragment(new ConfirmAgeFragment(),getActivity(), "Register", true);
                }
            });
        }

        // A null or empty URL leaves both id buttons without a listener, so tapping them does
        // nothing.
        if (Constants.LoginManager.getUrlCokeId()!=null&&!Constants.LoginManager.getUrlCokeId().isEmpty())
        {
            btn_id_coke.setOnClickListener(onClickCokeIdListener);
            btn_id_coke_second_step.setOnClickListener(onClickCokeIdListener);
        }

        // Only one id button stays visible: the second-step one in continue-as-guest mode, the
        // first one otherwise.
        if (Constants.LoginManager.isContinueAsGuest())
        {
            btn_id_coke.setVisibility(View.GONE);

        }
        else
        {
            btn_id_coke_second_step.setVisibility(View.GONE);

        }

        return view;
    }

    /**
     * Shared by both id buttons; opens LegalFragment with TAG_COKE_ID set to true in its
     * arguments.
     */
    View.OnClickListener onClickCokeIdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


                MainApplication.getInstance().getAnalyticsManager().pushEventValues("Login", "act_loginhome_cokeId");

                LegalFragment fragment = new LegalFragment();
                Bundle b = new Bundle();
                b.putBoolean(LegalFragment.TAG_COKE_ID,true);
                fragment.setArguments(b);
                switchFragment(fragment,getActivity(), "", true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();


        // Skips the adjustments when no view has been built.
        if (btn_enter_guest!=null) {
            // The under-age check comes first, so it wins over a client login. INVISIBLE keeps the
            // button's layout space, unlike GONE. The new listeners replace the ones from
            // onCreateView until the view is built again.
            if (PreferenceManager.isUnderAge(getActivity())) {

                btn_enter_guest.setVisibility(View.INVISIBLE);
                btn_enter.setOnClickListener(showMessageUnderAge);
                btn_join.setOnClickListener(showMessageUnderAge);
            } else if (Constants.LoginManager.isClientLogin()) {

                // The cast requires the button's parent to be a RelativeLayout, otherwise a
                // ClassCastException is thrown. Setting the height to 0 collapses the button
                // without changing its visibility.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_enter_guest.getLayoutParams();
                params.height = 0;
                btn_enter_guest.setLayoutParams(params);

            } else {
                btn_enter_guest.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Blocks enter and join for under-age users with a one-button alert, shown under the tag
     * "dialog".
     */
    private View.OnClickListener showMessageUnderAge  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String title = getString(R.string.validation_alert_title);
            String message = getString(R.string.user_under_14);

            SingleButtonDialog dialog = SingleButtonDialog.newInstance(title, message);
            dialog.show(getFragmentManager(), "dialog");
        }
    };

}
