package com.melnedor.client.managers;

import android.content.Context;

import com.melnedor.client.model.CokeUser;

/**
 * Works out the user's action role and stores it through PreferencesManager.setActionRole.
 */
public class RoleManager {

    // indica si el rol a ejecutar será el de un usuario basico o admin
	public static final String ROLE_ADMIN = "ADMIN";
	public static final String ROLE_BASIC = "BASIC";
    // -1 indica que no hay rol definido
	public static final int UNDEFINED = -1;
    // 1 significa que el usuario tiene 1 empresa pero mas de un establecimiento
    public static final int BUSINESS_MONO_PLACE_MULTI = 1;
    // 2 significa que el usuario tiene mas de 1 empresa
    public static final int BUSINESS_MULTI = 2;
    // 3 significa que el usuario tiene 1 empresa y un establecimiento
    public static final int BUSINESS_MONO_PLACE_MONO_ADMIN = 3;
    // 4 significa que el usuario tiene 1 empresa y un establecimiento pero no es administrador
    public static final int BUSINESS_MONO_PLACE_MONO_USER = 4;
    // 5 significa que el usuario tiene 1 empresa pero ningun establecimiento y es administrador
    public static final int BUSINESS_MONO_PLACE_NONE_ADMIN = 5;
    // 6 significa que el usuaro tiene 1 empresa y ningun establecimiento, ni es administrador
    public static final int BUSINESS_MONO_PLACE_NONE_USER = 6;
    // 7 significa que el usuario no pertenece a ninguna empresa
    public static final int BUSINESS_NONE_PLACE_NONE = 7;
	
	/**
	 * Se le pasa el usuario y se guarda el rol de acción que le corresponde
	 * según sus empresas y establecimientos
	 * @param context
	 * @param cokeUser usuario de la app
	 */
	public void setRoleAction(Context context, CokeUser cokeUser) {
		// A null user leaves the stored role unchanged.
		if (cokeUser != null) {
			// && binds tighter than ||, so this reads as: companies non-empty, or places
			// non-empty.
			if (cokeUser.getCompanies() != null && cokeUser.getCompanies().size() != 0 || cokeUser.getBusiness().getPlaces() != null && cokeUser.getBusiness().getPlaces().size() != 0) {
                if (cokeUser.getCompanies() != null && cokeUser.getCompanies().size() == 1) {  // el usuario pertenece a una empresa
                    boolean admin = cokeUser.getBusiness().getRol() != null && ROLE_ADMIN.equals(cokeUser.getBusiness().getRol().getUser());
                    if (cokeUser.getBusiness().getPlaces() != null && cokeUser.getBusiness().getPlaces().size() != 0 && cokeUser.getBusiness().getPlaces().size() != 1) {
                        PreferencesManager.setActionRole(context, BUSINESS_MONO_PLACE_MULTI); // la empresa tiene mas de un establecimiento
                    } else if (cokeUser.getBusiness().getPlaces() != null && cokeUser.getBusiness().getPlaces().size() == 1) {
                        PreferencesManager.setActionRole(context, admin ? BUSINESS_MONO_PLACE_MONO_ADMIN : BUSINESS_MONO_PLACE_MONO_USER);
                    } else {
                        PreferencesManager.setActionRole(context, admin ? BUSINESS_MONO_PLACE_NONE_ADMIN : BUSINESS_MONO_PLACE_NONE_USER);
                    }
                } else {
                    // Any company count other than 1 lands here. For example, an empty or missing
                    // company list with three places stores BUSINESS_MULTI.
                    PreferencesManager.setActionRole(context, BUSINESS_MULTI);
                }
			} else {
				// Reached only when there are neither companies nor places.
				PreferencesManager.setActionRole(context, BUSINESS_NONE_PLACE_NONE);
			}
		}
	}
	
	/**
	 * Consigue el rol de acción guardado
	 * @return
	 */
	public int getRoleAction(Context context) {
		return PreferencesManager.getActionRole(context);
	}
	
	/**
	 * Limpia el rol actual
	 * @param context
	 */
	public void clearRoleAction(Context context) {
		PreferencesManager.setActionRole(context, UNDEFINED);
	}
}
