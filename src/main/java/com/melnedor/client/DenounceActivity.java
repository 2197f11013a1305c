/*
 * Lets the user pick one of three denounce subjects for a place and a client, and send it.
 * onCreate reads the place and client ids from the intent extras, binds the three
 * DenounceSubjectView selectors, collects them into radioSelectors and wires the listeners.
 * subjectClickListener makes the selectors act as a single-choice group. The send button checks
 * that one is selected, then asks for confirmation through showAlertYesNoSure. Only a positive
 * answer calls denounce, which posts through AssessmentManager and reacts in the async handler.
 */
package com.melnedor.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AssessmentManager;
import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.ui.DenounceSubjectView;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;
import java.util.List;

public class DenounceActivity extends Activity{

    public static final String KEY_ASSESSMENT = "KEY_ASSESSMENT";

    Button btnSend;
    DenounceSubjectView denounceSubjectViewA;
    DenounceSubjectView denounceSubjectViewB;
    DenounceSubjectView denounceSubjectViewC;
    /**
     * Filled once by addSelectorsToList in A, B, C order. Both the exclusive-check loop and
     * denounce walk this list, so a selector left out of it is neither unchecked by the others nor
     * read when sending.
     */
    List<DenounceSubjectView> radioSelectors = new ArrayList<DenounceSubjectView>();
    private ProgressBar progressBar;
    private String placeId;
    private String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.denounce);

        MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_denounce");

        Bundle bundle = getIntent().getExtras();
        // The extras are read without a null check, so the launching intent must carry them. A
        // missing place or client id is tolerated here and only stops denounce later.
        placeId = bundle.getString("place");
        clientId = bundle.getString("clientId");

        // Order matters: the views must be found before setText, addSelectorsToList and
        // setListeners use them, or those calls meet null fields.
        findViews();
        setText();

        addSelectorsToList();
        setListeners();
    }

    private void findViews() {
        btnSend = (Button) findViewById(R.id.btn_send);
        denounceSubjectViewA = (DenounceSubjectView) findViewById(R.id.denounce_a);
        denounceSubjectViewB = (DenounceSubjectView) findViewById(R.id.denounce_b);
        denounceSubjectViewC = (DenounceSubjectView) findViewById(R.id.denounce_c);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void setText() {
        denounceSubjectViewA.setSubject(R.string.denounce_client_type_a);
        denounceSubjectViewB.setSubject(R.string.denounce_client_type_b);
        denounceSubjectViewC.setSubject(R.string.denounce_client_type_c);
    }

    private void addSelectorsToList() {
        radioSelectors.add(denounceSubjectViewA);
        radioSelectors.add(denounceSubjectViewB);
        radioSelectors.add(denounceSubjectViewC);
    }

    private void setListeners() {
        btnSend.setOnClickListener(sendClickListener);
        denounceSubjectViewA.setOnCheckedListener(subjectClickListener);
        denounceSubjectViewB.setOnCheckedListener(subjectClickListener);
        denounceSubjectViewC.setOnCheckedListener(subjectClickListener);
    }

    /**
     * Sends the denounce with the selected subject
     */
    private void denounce() {

        // If several selectors were checked, the last one in list order wins. If none was checked,
        // the empty text stays, though the send path only gets here after validateForm found one
        // checked.
        String text = "";
        for (DenounceSubjectView selector : radioSelectors) {
            if (selector.isChecked()) {
                text = selector.getSubject();
            }
        }

        // Missing ids end the send silently, before the progress bar shows or the button is
        // disabled, so the screen stays usable.
        if (placeId == null || clientId == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Disabling the button blocks a second send while the request is running; both callbacks
        // enable it again.
        btnSend.setEnabled(false);

        AsyncHandlerCheckErrorsLibrary asyncHandlerCheckErrorsLibrary = new AsyncHandlerCheckErrorsLibrary() {
            @Override
            public void onSuccess(Object result) {
                progressBar.setVisibility(View.GONE);
                btnSend.setEnabled(true);
                showAlert(getString(R.string.messages_denounce_successful), true);
            }

            @Override
            public void onFailure(Context context, int code, String message, Object e) {
                LogD.d("X-NET", "La denuncia ha ido mal!!![" + code + "][" + message + "]");

                btnSend.setEnabled(true);
                progressBar.setVisibility(View.GONE);

                // On failure the error is only logged, and the screen closes without a message to
                // the user.
                finish();
            }
        };

        AssessmentManager.denounceAssessment(this, text, clientId, placeId, asyncHandlerCheckErrorsLibrary);
    }

    /**
     * Form validation
     *
     * @return true if a subject is selected
     */
    private boolean validateForm() {

        return this.denounceSubjectViewA.getCheckView().isChecked() ||
                this.denounceSubjectViewB.getCheckView().isChecked() ||
                this.denounceSubjectViewC.getCheckView().isChecked();

    }

    /**
     * With exit true, accepting the dialog also closes the activity, as after a successful send.
     * With false it only dismisses, as for the missing-subject message.
     */
    public void showAlert(String msg, final boolean exit) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (exit) {
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Acts as a radio group: a click on a selector or on its check view checks that one and
     * unchecks every other. Example: clicking B's check view leaves A unchecked, B checked and C
     * unchecked.
     */
    View.OnClickListener subjectClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Messages", "act_denounce_selectProblem");

            for (int i = 0; i < radioSelectors.size(); i++) {
                DenounceSubjectView ds = radioSelectors.get(i);
                if (ds == v || ds.getCheckView() == v){
                    ds.getCheckView().setChecked(true);
                }
                else {
                    ds.getCheckView().setChecked(false);
                }
                radioSelectors.set(i, ds);
            }

        }
    };

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(validateForm()){
                showAlertYesNoSure(getString(R.string.denounce_are_you_sure));
            } else {
                showAlert(getResources().getString(R.string.denounce_no_subject_message), false);
            }
        }
    };

    /**
     * The positive button records the send event and calls denounce. The negative button only
     * records the cancel and dismisses, leaving the current selection as it was.
     */
    public void showAlertYesNoSure(String msg) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(msg).setPositiveButton(getResources().getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Messages", "act_denounce_send");

                        dialog.cancel();
                        denounce();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int id) {
                                           ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Messages", "act_denounce_cancel");

                                           dialog.cancel();
                                       }
                                   }
                );
        alt_bld.create().show();
    }
}
