/*
 * Android Application subclass that acts as the app-wide holder for the signed-in user, plan
 * types, headquarter data, a chosen map position and a single shared GPS tracker. Screens read and
 * write these values through getInstance(), so they live as long as the process and are shared by
 * every activity. It also sets up analytics at startup and provides the hand-off from the login
 * flow to the main screen.
 */
package com.melnedor.client.app;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.melnedor.client.MainActivity;
import com.melnedor.client.gps.GPSTrackerFunction;
import com.melnedor.client.managers.AnalyticsManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.PlanType;
import com.melnedor.client.model.TypeHeadquarterList;
import com.melnedor.liblib.app.MainApplication;

import java.util.List;

public class ClientApplication extends MainApplication {

    private CokeUser cokeUser;

    private GPSTrackerFunction gpsTracker;

    private List<PlanType> planTypes;

    private HeadquarterServices headquarterServices;

    private LatLng selectUserPosition;

    private TypeHeadquarterList headquarterTypeList;

    private boolean cokeUserDataUpdated = false;

    public static synchronized ClientApplication getInstance() {
        // Casts the instance kept by the base application class, so it only works while the app's
        // declared application class is this one.
        return (ClientApplication) sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // No position is selected at startup; the position is null until a screen sets it.
        selectUserPosition = null;
        // analyticsManager is a field of the base class, created here with the application as its
        // context.
        analyticsManager = new AnalyticsManager(this);
    }

    public CokeUser getCokeUser() {
        return cokeUser;
    }

    public void setCokeUser(CokeUser cokeUser) {
        this.cokeUser = cokeUser;
    }

    /**
     * The tracker is built once with the first activity passed in; later calls reuse that tracker
     * and ignore the new activity.
     */
    public void startGPSTracker(Activity activity) {

        if (gpsTracker == null) {
            gpsTracker = new GPSTrackerFunction(activity);
        }

        gpsTracker.startGPSTracker();
    }

    public void stopGPSTracker() {
        // Requires startGPSTracker to have run first, because gpsTracker is only created there.
        gpsTracker.stopGPSTracker();
    }

    public List<PlanType> getPlanTypes() {
        return planTypes;
    }

    public void setPlanTypes(List<PlanType> planTypes) {
        this.planTypes = planTypes;
    }

    public GPSTrackerFunction getGpsTrackerFunction() {
        return gpsTracker;
    }

    public HeadquarterServices getHeadquarterServices() {
        return headquarterServices;
    }

    public void setHeadquarterServices(HeadquarterServices headquarterServices) {
        this.headquarterServices = headquarterServices;
    }

    public TypeHeadquarterList getHeadquarterTypeList() {
        return headquarterTypeList;
    }

    public void setHeadquarterTypeList(TypeHeadquarterList headquarterTypeList) {
        this.headquarterTypeList = headquarterTypeList;
    }

    public LatLng getSelectUserPosition() {
        return selectUserPosition;
    }

    public void setSelectUserPosition(LatLng selectUserPosition) {
        this.selectUserPosition = selectUserPosition;
    }

    public void startMainActivityFromLogin(Activity activity) {
        String userId = "";
        // If no user is stored, the exception is swallowed and userId keeps its initial value, so
        // the tutorial flag is still written.
        try {
            userId = ClientApplication.getInstance().getCokeUser().getId();
        } catch (Exception e) {
        }
        PreferencesManager.setShowedTutorial(activity, userId, true);
        Intent mainIntent = new Intent(activity, MainActivity.class);
        // startActivity is called on the application context rather than on an activity, and
        // Android needs FLAG_ACTIVITY_NEW_TASK to launch from a non-activity context.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        // Finishing the calling activity removes it from the back stack, so Back does not return
        // to login.
        activity.finish();
    }
}
