package com.melnedor.client.managers.asyncrequest;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.utils.LogD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for request callbacks. Subclasses get the parsed result in onSuccess or the server code in
 * onFailure, and can pass that code to checkServerErrors or checkDefaultErrors, which route it to
 * the handler field.
 */
public abstract class AsyncHandlerCheckErrorsLibrary {

	private static final String TAG = AsyncHandlerCheckErrorsLibrary.class.getSimpleName();
	
	/**
	 * Must be set before either check method runs. A null handler raises a NullPointerException,
	 * which each method catches in its own way; with no handler no screen is opened.
	 */
	protected AsyncHandlerLibrary handler;
	
	/**
	 * Called when the manager has complete successfully
	 */
	public abstract void onSuccess(Object data);
	
	/**
	 * Called when the manager has failed
	 */
	public abstract void onFailure(Context context, int errorCode, String message, Object data);

	
	/**
	 * Metodo que chequea errores de servidor genericos
	 * @param context               - Actividad que ejecuto el request
	 * @param code                  - El codigo de error
	 * @param message               - El mensaje de error
	 * @param data                  - El data de la respuesta
	 */
	protected void checkDefaultErrors(Activity context, int code, String message, Object data){
		try {
			LogD.d(TAG, "Code: " + code + " Message: "+message);
			switch (code) {
			case 401:
				/*
				 * Si ya hubo un error de autorización no vuelvo a login,
				 * para no entrar en un loop infinito de redirección
				 */
				if (MainApplication.getInstance().getUnauthorizedError()){
					handler.onFailure(code, message);
					break;
				} 	
				// The flag is set before navigating, so once it is true every later 401 only
				// reaches handler.onFailure.
				MainApplication.getInstance().setUnauthorizedError(true);
				handler.startLoginActivity(context);
				break;
			default:		
				handler.onFailure(code, message);
				break;
			}
		}
		catch(NullPointerException e){
			PreferencesManager.storeSessionCookie(ClientApplication.getInstance(), null);
			PreferencesManager.setBasicUserLoginCredentials(ClientApplication.getInstance(), null);
			if (handler != null) {
				handler.startSplashActivity(context);
			}
			LogD.e(TAG, "Error en el handler. Es NULL");
		}
	}
	
	
	
	/**
	 * Metodo que chequea errores del servidor especificos
	 * @param context               - Actividad que ejecuto el request
	 * @param code                  - El codigo de error
	 * @param message               - El mensaje de error
	 * @param data                  - El data de la respuesta
	 */
	protected void checkServerErrors(Activity context, int code, String message, Object data){
		try {
			LogD.d(TAG, "Code: " + code + " Message: "+message);
			// Codes not listed here fall through to checkDefaultErrors, so 401 is handled only
			// there.
			switch (code) {
			/**
			 * Vuelvo a login
			 */
			case 10001:
			case 10002:
			case 10020:
			case 10021:
			case 10022:
				handler.startLoginActivity(context);
				break;
			
			case 10003:
				LogD.i(TAG, "Code: " + code + " Message: "+message);
				// The raw response data goes on unchanged, so the redirect target must come from
				// it.
				handler.redirectToURLLogin(context,data);
				break;
				
			case 10004:
			case 11100:
			case 11001:        
			case 11020:        
				handler.onFailure(code, message);
				break;
			case 11200:
				handler.onFailure(code, message);
				break;
			case 11002:
			case 11004:
			case 11010:
				handler.onFailure(code, message);
				break;
			case 10023:
				handler.startUpdateVersionApp(context);
				break;
			case 11300:
				// Uses the application context so the toast does not depend on the activity.
				// onFailure is still called afterwards.
				Toast.makeText(ClientApplication.getInstance(), R.string.error_limit_exceeded, Toast.LENGTH_SHORT).show();
				handler.onFailure(code, message);
				break;

			default:		
				checkDefaultErrors(context, code, message, data);
				break;
			}
		}
		catch(NullPointerException e){
			LogD.e(TAG, "Error en el handler. Es NULL");
		}
	}

    /**
     * A String is parsed and any other object is cast. Null returns null, and a non-JSONObject
     * throws ClassCastException.
     */
    protected JSONObject castJsonObject(Object data) throws JSONException {

        JSONObject jsonResponse;

        if (data instanceof String) {

            jsonResponse = new JSONObject((String) data);

        } else {

            jsonResponse = (JSONObject) data;

        }

        return jsonResponse;
    }
}
