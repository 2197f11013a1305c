/*
 * Keeps the app's session and UI state in the private SharedPreferences file named by the
 * USER_NAME string, with one getter and one setter for each key. Setters write with commit(). Some
 * use getEditor, inherited from PreferencesMainManager, and the rest open the file by hand. Values
 * stored here are shared with other classes: RoleManager stores its action role through
 * setActionRole and getActionRole. Getters give fixed defaults when a key is absent, for example
 * false, 0, "" or "generic", and the cookie and user fields default to null.
 */
package com.melnedor.client.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.Companies;
import com.melnedor.client.model.Company;
import com.melnedor.client.model.Media;
import com.melnedor.client.model.PlanType;
import com.melnedor.client.utils.ObjectSerializer;
import com.melnedor.client.utils.Utils;
import com.melnedor.liblib.managers.PreferencesMainManager;
import com.melnedor.liblib.utils.LogD;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreferencesManager extends PreferencesMainManager {
	private static final String TAG = PreferencesManager.class.getSimpleName();
	/**
	 * USER_NAME does two jobs: it names the preferences file in every call, and it is also the key
	 * for the user's name inside that file.
	 */
	private static final String USER_ID = "PreferencesManager:Id";
	private static final String USER_NAME = "PreferencesManager:Name";
	private static final String USER_COMPANY_ID = "PreferencesManager:CompanyId";
	private static final String USER_COMPANY_NAME = "PreferencesManager:CompanyName";
	private static final String USER_MEDIA_AVATAR = "PreferencesManager:MediaAvatar";
	private static final String EDIT_URL_PROFILE = "PreferencesManager:EditUrlProfile";
	private static final String GUEST_USER = "PreferencesManager:GuestUser";
	private static final String ACTION_ROLE = "PreferencesManager:ActionRole";
	private static final String GCM_REG_ID = "PreferencesManager:GcmRegId";
	private static final String APP_VERSION = "PreferencesManager:AppVersion";
	private static final String NUM_PENDING_NOTIFICATIONS = "PreferencesManager:NumPendingNotifications";
	private static final String TYPE_PENDING_NOTIFICATIONS = "PreferencesManager:TypePendingNotifications";
	private static final String SHOWED_TUTORIAL = "PreferencesManager:ShowedTutorial";
	private static final String SHOWED_LOGIN_ACTIVITY = "PreferencesManager::ShowedLogginActivity";
	private static final String LICENSE_ACCEPTED = "PreferencesManager:LicenseAccepted";
	private static final String PLAN_TYPES = "PreferencesManager:PlanTypes";
	private static final String GUEST_OVER_18_USER = "PreferencesManager:GuestOver18User";
	private static final String HAS_PLACES = "PreferencesManager:HasPlaces";
	private static final String INPUT_PHONE_ALERT_SHOW_ALREADY = "INPUT_PHONE_ALERT_SHOW_ALREADY";

	/**
	 * Stores whether the license was accepted. getLicenseAcepted reads it back as false until this
	 * has been called.
	 */
	public static void setLicenseAccepted(Context context, boolean acepted) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesManager.USER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(LICENSE_ACCEPTED, acepted);
		editor.commit();
	}

	public static boolean getLicenseAcepted(Context context) {
		return context.getSharedPreferences(PreferencesManager.USER_NAME,
				Context.MODE_PRIVATE).getBoolean(LICENSE_ACCEPTED, false);
	}

	/**
	 * The cookie uses the inline key "PreferencesManager:Cookie" and not a constant;
	 * storeSCXNETCookie writes the same key and the getter returns null when it is absent.
	 */
	public static String getSavedSCXNETCookie(Context context) {
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE)
				.getString("PreferencesManager:Cookie", null);
	}

	public static void storeSCXNETCookie(Context context, String cookie) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesManager.USER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PreferencesManager:Cookie", cookie);
		editor.commit();
	}

	/**
	 * Saves the user's id, name and avatar, and the id and name of only the first company in the
	 * list. Company fields are written only when the list is non-empty, and the avatar only when
	 * media is non-null.
	 */
	public static void setBasicUserLoginCredentials(Context context,
			CokeUser cokeUser) {
		SharedPreferences prefs = context.getSharedPreferences(
				PreferencesManager.USER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (cokeUser != null) {
			editor.putString(USER_ID, cokeUser.getId());
			editor.putString(USER_NAME, cokeUser.getName());
			if (cokeUser.getCompanies() != null && cokeUser.getCompanies().size() > 0) {
				editor.putString(USER_COMPANY_ID, cokeUser.getCompanies().get(0).getId());
				editor.putString(USER_COMPANY_NAME, cokeUser.getCompanies().get(0).getName());
			}
			if (cokeUser.getMedia() != null) {
				editor.putString(USER_MEDIA_AVATAR, cokeUser.getMedia().getAvatar());
			}
		} else {
			// A null user writes null for the id, name, company name and avatar keys.
			editor.putString(USER_ID, null);
			editor.putString(USER_NAME, null);
			editor.putString(USER_COMPANY_NAME, null);
			editor.putString(USER_MEDIA_AVATAR, null);
		}
		editor.commit();
	}

	/**
	 * Always returns a non-null CokeUser with exactly one Company and a Media object, even when
	 * nothing was saved. In that case every field is null, so callers must check the fields and
	 * not the objects.
	 */
	public static CokeUser getBasicUserLoginCredentials(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PreferencesManager.USER_NAME, Context.MODE_PRIVATE);
		CokeUser cokeUser = new CokeUser();
		cokeUser.setId(prefs.getString(USER_ID, null));
		cokeUser.setName(prefs.getString(USER_NAME, null));
		Company company = new Company();
		company.setId(prefs.getString(USER_COMPANY_ID, null));
		company.setName(prefs.getString(USER_COMPANY_NAME, null));
		Companies companies = new Companies();
		companies.add(company);
		cokeUser.setCompanies(companies);
		Media media = new Media();
		media.setAvatar(prefs.getString(USER_MEDIA_AVATAR, null));
		cokeUser.setMedia(media);
		return cokeUser;
	}

	/**
	 * True only when the saved session cookie and the saved user id are both non-null. The
	 * cokeUser null test always passes, because the getter never returns null.
	 */
	public static boolean checkSessionUserCredentials(Context context) {
		String cookie = getSavedSessionCookie(context);
		CokeUser cokeUser = getBasicUserLoginCredentials(context);
		return cookie != null && cokeUser != null && cokeUser.getId() != null;
	}

	public static String getUserId(Context context) {
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getString(USER_ID, null);
	}

	/**
	 * The list is cast to Serializable and stored as a string by ObjectSerializer. On an
	 * IOException the key is not written, but commit() still runs.
	 */
	public static void setPlanTypes(Context context, List<PlanType> planTypes) {
		SharedPreferences prefs = context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		try {
			editor.putString(PLAN_TYPES, ObjectSerializer.serialize((Serializable) planTypes));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	public static List<PlanType> getPlanTypes(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE);
		List<PlanType> result = new ArrayList<PlanType>();
		try {
			// When the key is absent, the default is a serialized empty list, so deserializing
			// gives an empty list. An IOException leaves the empty list created just above.
			result = (ArrayList<PlanType>) ObjectSerializer.deserialize(prefs.getString(PLAN_TYPES, ObjectSerializer.serialize(new ArrayList<PlanType>())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Store the registration id and app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context   application's context.
	 * @param regId     registration id
	 */
	public static void storeRegistrationId(Context context, String regId) {
		// Stores the registration id together with the current app version from
		// Utils.getAppVersion. The getAppVersion method below reads the stored version back, so a
		// caller can compare the two.
		SharedPreferences prefs = context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE);
		int appVersion = Utils.getAppVersion(context);
		LogD.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GCM_REG_ID, regId);
		editor.putInt(APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Devuelve el token de GCM guardado
	 * @param context
	 */
	public static String getGcmToken(Context context) {
		// Returns "" when no token has been stored.
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getString(GCM_REG_ID, "");
	}

	/**
	 * Obtiene la versionCode de la aplicación
	 * @param context
	 * @return
	 */
	public static int getAppVersion(Context context) {
		// Returns 0 when no version has been stored with storeRegistrationId.
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getInt(APP_VERSION, 0);
	}

	/**
	 * Guarda el numero de notificaciones del usuario
	 * @param context
	 * @param numPendingNotifications
	 */
	public static void storeNumPendingNotifications(Context context, int numPendingNotifications) {
		SharedPreferences prefs = context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Overwrites the count with the given value; nothing here adds to the old count.
		editor.putInt(NUM_PENDING_NOTIFICATIONS, numPendingNotifications);
		editor.commit();
	}

	/**
	 * Obtiene el numero de notificaciones pendientes del usuario
	 * @param context
	 * @return
	 */
	public static int getNumPendingNotifications(Context context) {
		// Returns 0 when no count has been stored.
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getInt(NUM_PENDING_NOTIFICATIONS, 0);
	}

	/**
	 * Guarda el tipo de la última notificación de usuario que ha recibido
	 * @param context
	 * @param type
	 */
	public static void storeTypeLastPendingNotification(Context context, String type) {
		SharedPreferences prefs = context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TYPE_PENDING_NOTIFICATIONS, type);
		editor.commit();
	}

	/**
	 * Obtiene el tipo de la última notificación pendiente del usuario
	 * @param context
	 * @return
	 */
	public static String getTypePendingNotifications(Context context) {
		// Returns "generic" when no notification type has been stored.
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getString(TYPE_PENDING_NOTIFICATIONS, "generic");
	}

	/**
	 * Marca si el usuario ha visto ya el tutorial
	 * @param context
	 * @param showed
	 */
	public static void setShowedTutorial(Context context, String idUser, boolean showed) {
		SharedPreferences prefs = context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The key has the user id appended, so each user has a separate flag: id "42" uses
		// "PreferencesManager:ShowedTutorial42". A null id adds the text "null".
		editor.putBoolean(SHOWED_TUTORIAL + idUser, showed);
		editor.commit();
	}

	/**
	 * Obtiene si el usuario ha visto ya el tutorial
	 * @param context
	 */
	public static boolean getShowedTutorial(Context context, String idUser) {
		SharedPreferences prefs = context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE);
		// Must be given the same idUser used when the flag was set; any other id reads false.
		return prefs.getBoolean(SHOWED_TUTORIAL + idUser, false);
	}

	public static boolean isShowedLoginActivity(Context context) {
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getBoolean(SHOWED_LOGIN_ACTIVITY, false);
	}

    public static void setShowedLoginActivity(Context context, boolean showed) {
		// Writes through the inherited getEditor, while isShowedLoginActivity reads the USER_NAME
		// file directly.
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(SHOWED_LOGIN_ACTIVITY, showed);
		editor.commit();
	}

	public static void setGuestUser(Context context, boolean isGuestUser) {
		// The guest flag and the over-18 guest flag below are separate keys, and each defaults to
		// false.
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(GUEST_USER, isGuestUser);
		editor.commit();
	}

	public static boolean isGuestUser(Context context) {
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getBoolean(GUEST_USER, false);
	}

	public static void setGuestUserOver18(Context context, boolean isOver18) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(GUEST_OVER_18_USER, isOver18);
		editor.commit();
	}

	public static boolean isGuestOver18User(Context context) {
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getBoolean(GUEST_OVER_18_USER, false);
	}

	public static void setActionRole(Context context, int actionRole) {
		// Stores one of the RoleManager int codes; RoleManager.clearRoleAction writes
		// RoleManager.UNDEFINED through this setter.
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(ACTION_ROLE, actionRole);
		editor.commit();
	}

	public static int getActionRole(Context context) {
		// The default is RoleManager.UNDEFINED, so an unset role and a cleared role look the
		// same.
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getInt(ACTION_ROLE, RoleManager.UNDEFINED);
	}

	/**
	 * Pone a true en el caso de que ya se haya mostrado el dialog para que el
	 * usuario introduzca el telefono
	 * @param context
	 * @param show
	 */
	public static void setInputPhoneShowAlready(Context context, boolean show) {
		// The key has no "PreferencesManager:" prefix, unlike the other keys in this class.
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(INPUT_PHONE_ALERT_SHOW_ALREADY, show);
		editor.commit();
	}

	/**
	 * Devuelve si ya se ha mostrado alguna vez el dialogMessage para que el usuario
	 * introduzca el telefono
	 * @param context
	 * @return
	 */
	public static boolean isInputPhoneShowAlready(Context context) {
		// Returns false until setInputPhoneShowAlready has stored true.
		return context.getSharedPreferences(USER_NAME, Context.MODE_PRIVATE).getBoolean(INPUT_PHONE_ALERT_SHOW_ALREADY, false);
	}
}
