/*
 * Hosts a two-tab messages screen. A SwitchRedView switches between tab 0, the current client's
 * user messages, and tab 1, the notification list; each tab is a child fragment placed into
 * R.id.body. On creation it picks the starting tab from the launching intent's "typeAlert" extra,
 * or else from the stored pending notification type. It then resets the stored type to "generic"
 * and the pending count to zero. Tab 0 needs a client id, and when the stored user has none, the
 * profile and business places are downloaded first and the list is shown once they arrive. Plan
 * taps from tab 1 come back through DetailNotificationListener and open the plan detail screen.
 */
package com.melnedor.client.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melnedor.client.DetailPlanActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.enums.AppType;
import com.melnedor.client.fragments.message.MessageWhatsRedFragment;
import com.melnedor.client.fragments.message.UserMessagesFragment;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.managers.ProfileManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Places;
import com.melnedor.client.model.Plan;
import com.melnedor.client.ui.SwitchRedView;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.utils.LogD;

public class MessagesFragment extends BaseFragment implements MessageWhatsRedMainFragment.DetailNotificationListener {

    /**
     * Set in findViews and wired in setListeners, both called from onActivityCreated, so it is
     * null before then.
     */
    SwitchRedView switchRedView;
    private View v;
    private FragmentManager mFragmentManager;
    private Fragment mCurrentFragment;
    /**
     * Index of the tab on screen; -1 means none yet, so the first changeVisibleSection call always
     * goes through, even for tab 0.
     */
    private int mCurrentSelected = -1;

    public static MessagesFragment newInstance() {
        // The screen event is pushed when the instance is built, not when it is displayed.
        MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_messages");
        return new MessagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_messages_layout, container, false);
        // A support Fragment's getFragmentManager is the activity-level manager, so child
        // fragments replace R.id.body through the activity's manager.
        mFragmentManager = getFragmentManager();
        // Reseteamos el número de notificaciones pendientes
        PreferencesManager.storeNumPendingNotifications(activity, 0);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        findViews();
        setOptions();
        setListeners();

        String notificationType;
        // The intent extra takes priority. It is read only when the activity, its intent, its
        // extras and the "typeAlert" string all exist; otherwise the stored pending type is used.
        if (getActivity() != null && getActivity().getIntent() != null
                && getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().getString("typeAlert", null) != null) {
            // Si viene de aquí es porque el tipo de la notificación ya lo conocemos
            notificationType = activity.getIntent().getExtras().getString("typeAlert");
        } else
            // Obtenemos la notificación pendiente
            notificationType = PreferencesManager.getTypePendingNotifications(activity);

        // Tab 0 is the default. For example, "NEW_WHATSRED_URL" selects tab 1, and "clientRating"
        // or "clientFavorite" select tab 0. Any other type, such as "generic", also ends on tab 0,
        // but selectItem is not called.
        int visibleSection = 0;

        // Mostramos la lista y/o detalle correspondiente en función del tipo de notificación recibida
        if (goWhatsRedScreen(notificationType)) {
            visibleSection = 1;
            // Even if the switch's listener reports this selection, the mCurrentSelected guard in
            // changeVisibleSection stops a second replace for the same tab.
            switchRedView.selectItem(false);
        } else if (notificationType.equals("clientRating") || notificationType.equals("clientFavorite")) {
            visibleSection = 0;
            switchRedView.selectItem(true);
        }

        changeVisibleSection(visibleSection);
        // Actualizamos el tipo de última notificación al tipo genérico
        PreferencesManager.storeTypeLastPendingNotification(activity, "generic");
    }

    /**
     * Matches, without regard to case, the four notification types that open tab 1. It expects a
     * non-null type.
     */
    private boolean goWhatsRedScreen(String notificationType) {
        return notificationType.equalsIgnoreCase("NEW_WHATSRED_PLAN")
                || notificationType.equalsIgnoreCase("NEW_WHATSRED_PLACE")
                || notificationType.equalsIgnoreCase("NEW_WHATSRED_URL")
                || notificationType.equalsIgnoreCase("NEW_WHATSRED_MSG");
    }

    private void findViews() {
        // getView() is available here because onActivityCreated runs after onCreateView has
        // returned the view.
        switchRedView = (SwitchRedView) getView().findViewById(R.id.switch_red_view);
    }

    private void setOptions() {
        switchRedView.setTextComponent(R.string.messages_users, R.string.messages_whatsred);
    }

    private void setListeners() {
        // The switch reports the selected index, which goes straight to changeVisibleSection. An
        // index other than 0 or 1 hits the default case and only updates mCurrentSelected.
        switchRedView.setOnChangeListener(new SwitchRedView.OnChangeListener() {
            @Override
            public void onItemSelected(int selectedItem) {
                LogD.d("X-NET", "Item Selected [" + selectedItem + "]");
                changeVisibleSection(selectedItem);
            }
        });
    }

    /**
     * Returns null when there is no stored user or the user has no id. Callers treat null as a
     * profile that has not loaded yet.
     */
    private String getClientId() {
        return (ClientApplication.getInstance().getCokeUser() != null && ClientApplication.getInstance()
                .getCokeUser().getId() != null) ? ClientApplication.getInstance().getCokeUser().getId() : null;
    }

    /**
     * Reselecting the shown tab does nothing, so the child fragment is not rebuilt and the
     * analytics event is not pushed again. mCurrentFragment is cleared first so that the commit
     * below runs only when a case has built a fragment.
     */
    private void changeVisibleSection(int newSelected) {
        if (newSelected != mCurrentSelected) {
            mCurrentSelected = newSelected;
            mCurrentFragment = null;
            switch (newSelected) {
                case 0:
                    ClientApplication.getInstance().getAnalyticsManager()
                            .pushEventValues("Messages", "event_messages_favorites");
                    String clientId = getClientId();
                    if (clientId != null) {
                        goNotificationsClientFragment(clientId);
                    } else {
                        // With no client id, the profile is fetched, and no child fragment is
                        // committed on this pass; downloadUserData shows the list once it has come.
                        downloadUserData();
                    }
                    break;
                case 1:
                    // Enviamos algún evento pendiente a GA
                    ClientApplication.getInstance().getAnalyticsManager()
                            .pushEventValues("Messages", "event_messages_whatsred");
                    // The listener is set before the commit, which the base class needs before any
                    // plan row is tapped.
                    MessageWhatsRedFragment mess = MessageWhatsRedFragment.newInstance();
                    mess.setListener(this);
                    mCurrentFragment = mess;
                    break;
                default:
                    break;
            }

            if (mCurrentFragment != null)
                mFragmentManager.beginTransaction().replace(R.id.body, mCurrentFragment).commit();
        }
    }

    /**
     * Public; the success path of downloadUserData calls it again once a client id exists.
     */
    public void goNotificationsClientFragment(String clientId) {
        mCurrentFragment = UserMessagesFragment.newInstance(clientId, AppType.CLIENT);
        if (mCurrentFragment != null)
            mFragmentManager.beginTransaction().replace(R.id.body, mCurrentFragment).commit();
    }

    /**
     * Two chained requests: first the profile, then the places of its business, which are attached
     * to the stored user, and then tab 0 gets its list. Either failure shows a connection-error
     * toast.
     */
    private void downloadUserData() {
        // Actualizamos los datos del propio cliente
        ProfileManager.getProfileClientInfo(activity, new AsyncRequestManager(new AsyncHandler() {

            @Override
            public void onSuccess(Object result) {
                CokeUser cokeUser = (CokeUser) result;
                ((ClientApplication) MessagesFragment.this.activity.getApplication()).setCokeUser(cokeUser);

                // The places request starts only after the profile is stored, because its result
                // is attached to that stored user's business.
                PlaceManager.getAllPlacesInfoById(MessagesFragment.this.activity, new AsyncRequestManager(
                        new AsyncHandler() {

                            @Override
                            public void onSuccess(Object result) {
                                Places places = (Places) result;
                                ((ClientApplication) MessagesFragment.this.activity.getApplication()).getCokeUser()
                                        .getBusiness().setPlaces(places);
                                // Tab 0, if still shown, now gets its list.
                                if (isAdded() && mCurrentSelected == 0 && getClientId() != null)
                                    goNotificationsClientFragment(getClientId());
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                // La descarga no es correcta.
                                LogD.e("X-NET",
                                        "Error actualizando los datos de los sitios del cliente [" + code + "-" + error
                                                + "]");
                                onFailureAction();
                            }
                        }));

            }

            @Override
            public void onFailure(int code, String error) {
                // La descarga no es correcta.
                LogD.e("X-NET", "Error actualizando los datos del cliente [" + code + "-" + error + "]");
                onFailureAction();
            }
        }));
    }

    /**
     * Shared by both failure paths of downloadUserData. No retry is scheduled; switching to tab 1
     * and back to tab 0 runs the download again.
     */
    private void onFailureAction() {
        Toast.makeText(activity, R.string.conection_error, Toast.LENGTH_LONG).show();

    }

    @Override
    public void setOnDetailNotificationPlace(Place place) {
        // No implementado en Cliente
    }

    @Override
    public void setOnDetailNotificationPlan(Plan plan) {
        // A null or expired plan only shows a toast. Otherwise the plan goes out under the
        // "MainActivity:plan" extra, the same key that MyPlansFragment and PlansFragment use for
        // DetailPlanActivity.
        if (plan == null || plan.isExpired()) {
            Toast.makeText(activity, R.string.error_plan_expired, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, DetailPlanActivity.class);
            intent.putExtra("MainActivity:plan", plan);
            startActivity(intent);
        }
    }
}
