/*
 * Builds a form from getFields, sends the typed values as a JSON body through send, and reports
 * the result. onCreateView creates one EditText per field, tagged with its key, plus a hidden red
 * error text and a submit button. onSubmit checks and collects the fields, disables the button and
 * calls send with the shared callback. The callback keeps the session cookie from any successful
 * response, then either answers 6 with the user JSON or shows an error and re-enables the button.
 * Subclasses override only getFields, getButtonText and send, so validation and answer handling
 * are shared.
 */
package com.torravio.coke.login.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torravio.coke.login.servers.LoginServer;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.constants.ApiConstants;
import com.melnedor.liblib.managers.PreferencesMainManager;
import com.melnedor.liblib.server.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Sign-in with e-mail and password. On success LoginActivity answers 6 with the user JSON; on
 * failure the server's message is shown and the screen stays. Fields are tagged with their JSON
 * key, the button with "submit" and the error text with "error".
 */
public class LoginFragment extends GFragment {

    /**
     * Refilled on each onCreateView in getFields order, and onSubmit reads it in that order, so
     * the JSON keys follow the field order.
     */
    private final List<EditText> edits = new ArrayList<>();
    private Button submit;
    private TextView error;

    /** JSON key and hint of each field of the form. */
    protected String[][] getFields() {
        return new String[][]{{"email", "E-mail"}, {"password", "Contraseña"}};
    }

    protected String getButtonText() {
        return "Entrar";
    }

    /**
     * RegisterFragment overrides this to call signup. The callback is the same either way.
     */
    protected void send(JsonObject body, Callback<ServerResponse<JsonObject>> callback) {
        LoginServer.getInstance().getClient().signin(body, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = newForm();
        // Cleared because onCreateView can run again for the same instance when its view is
        // recreated. Otherwise onSubmit would also read the EditTexts of the old view.
        edits.clear();
        for (String[] field : getFields()) {
            EditText edit = new EditText(getActivity());
            edit.setTag(field[0]);
            edit.setHint(field[1]);
            // The input type is chosen by the key. "password" hides the text, "email" gets the
            // e-mail keyboard, and any other key, such as RegisterFragment's "name", capitalises
            // each word.
            if ("password".equals(field[0])) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if ("email".equals(field[0])) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            }
            form.addView(edit);
            edits.add(edit);
        }

        error = new TextView(getActivity());
        error.setTag("error");
        error.setTextColor(Color.RED);
        error.setVisibility(View.GONE);
        form.addView(error);

        // The button is kept in a field so onSubmit can disable it and showError can enable it
        // again.
        submit = addButton(form, getButtonText(), "submit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        return form;
    }

    private void onSubmit() {
        JsonObject body = new JsonObject();
        for (EditText edit : edits) {
            String key = (String) edit.getTag();
            String value = edit.getText().toString();
            // An empty field is refused before any request.
            if (value.trim().isEmpty()) {
                showError("Rellena todos los campos");
                return;
            }
            body.addProperty(key, "password".equals(key) ? value : value.trim());
        }
        error.setVisibility(View.GONE);
        // Disabling before send stops a second tap from sending a duplicate request. Only
        // showError enables the button again, so every failure path has to pass through it.
        submit.setEnabled(false);
        send(body, callback);
    }

    /**
     * Also re-enables submit, so the form can be retried after any error, whether it came from
     * validation or from the server.
     */
    private void showError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
        submit.setEnabled(true);
    }

    /** Retrofit answers on the main thread. */
    private final Callback<ServerResponse<JsonObject>> callback = new Callback<ServerResponse<JsonObject>>() {
        @Override
        public void success(ServerResponse<JsonObject> serverResponse, Response response) {
            // The cookie is stored before the isAdded check, so a sign-in that succeeds after the
            // screen was left still keeps its session.
            storeSessionCookie(response);
            // After detaching, the fragment touches no views and answers nothing.
            if (!isAdded()) {
                return;
            }
            // A successful HTTP answer whose envelope or data is null is treated as a failed
            // sign-in.
            JsonObject user = serverResponse != null ? serverResponse.getData() : null;
            if (user == null) {
                showError("No se ha podido iniciar la sesión");
                return;
            }
            // The access test names result code 6 LOGGED_IN. The user travels as its JSON string.
            answer(6, user.toString());
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (!isAdded()) {
                return;
            }
            String message = null;
            // Wrong credentials and taken e-mails come back as HTTP errors with the envelope.
            if (retrofitError.getResponse() != null) {
                try {
                    // getBodyAs can throw when the body is not a ServerResponse envelope. The
                    // catch below turns that case into the generic message.
                    ServerResponse<?> body = (ServerResponse<?>) retrofitError.getBodyAs(ServerResponse.class);
                    if (body != null) {
                        message = body.getMessage();
                    }
                } catch (RuntimeException e) {
                    // Not an envelope: the generic message below is shown.
                }
            }
            // An empty server message counts as none, so the user always sees some text.
            showError(message != null && !message.isEmpty() ? message : "Error de conexión. Inténtalo de nuevo.");
        }
    };

    /**
     * Keeps the session cookie of the answer, so every later request of the app carries it.
     */
    private static void storeSessionCookie(Response response) {
        // Only Set-Cookie headers whose value starts with API_COOKIE_NAME followed by "=" are
        // kept. The part before the first ";" is stored, so "X=abc; Path=/" becomes "X=abc"
        // without its attributes. If several headers match, the last one stored wins.
        for (Header header : response.getHeaders()) {
            String value = header.getValue();
            if ("Set-Cookie".equalsIgnoreCase(header.getName()) && value != null
                    && value.startsWith(ApiConstants.API_COOKIE_NAME + "=")) {
                PreferencesMainManager.storeSessionCookie(MainApplication.getInstance(), value.split(";")[0]);
            }
        }
    }
}
