package com.melnedor.client.managers.asyncrequest;

import android.app.Activity;

/**
 * Callbacks the request layer uses to report results and to navigate. Each navigation method
 * receives the Activity that started the request.
 */
public abstract class AsyncHandlerLibrary {
	/**
	 * Hace el manejo de la respuesta
	 */
	public abstract void onSuccess(Object data);
	
	/**
	 * maneja el estado de falla
	 */
	public abstract void onFailure(int code, String message);
	
	/**
	 * Inicia la pantalla de login
	 */
	public abstract void startLoginActivity(Activity context);

	
	
	public abstract void startSplashActivity(Activity context);
	
	/**
	 * Inicia la pantalla de login cuando hay error
	 */
	public abstract void startLoginError(Activity context);
	
	/**
	 * Inicia la pantalla de actualizar la version
	 */
	public abstract void startUpdateVersionApp(Activity context);
	
	/**
	 * Abre la pantalla a la que debe redirigirse para el login por URL
	 */
	public abstract void redirectToURLLogin(Activity context, Object data);
}
