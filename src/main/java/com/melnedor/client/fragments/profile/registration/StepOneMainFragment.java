/*
 * Collects the company's tax identifier, name and phone for the first registration step, prefilled
 * from any company already on the user's in-progress business data. A two-option switch chooses
 * between the CIF and NIF identifier kinds. The switch changes the field hint and decides which
 * first-character rule checkError applies before the identifier goes to the Validador from
 * com.aeat.valida. Pressing next validates every field and marks each failing one with an error.
 * On success it stores a new Company with the switch's type, hides the keyboard and moves to step
 * two; otherwise it scrolls back to the top.
 */
package com.melnedor.client.fragments.profile.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.aeat.valida.Validador;
import com.melnedor.client.ProfileCompleteRegisterActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.model.Company;
import com.melnedor.client.ui.StepsView;
import com.melnedor.client.ui.SwitchRedView;
import com.melnedor.liblib.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StepOneMainFragment extends StepRegistrationBaseFragment implements View.OnClickListener {

    private EditText companyCifEditText;
	private EditText companyNameEditText;
    private EditText companyPhoneEditText;
    private SwitchRedView switchRedView;
    private ScrollView scrollView;

    public static Fragment newInstance() {
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_createCompany");
        return new StepOneMainFragment();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_step_one_main_layout, container, false);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        StepsView steps = (StepsView) v.findViewById(R.id.steps);
        steps.setText(R.array.complete_register_steps_name);
        switchRedView = (SwitchRedView)v.findViewById(R.id.switch_red_view);
        switchRedView.setTextComponent(R.string.profile_switch_registration_step_one_CIF_text,R.string.profile_switch_registration_step_one_NIF_text);
        switchRedView.setOnChangeListener(switchChangeHandler);
        companyCifEditText = (EditText) v.findViewById(R.id.company_cif_edittext);
        companyNameEditText = (EditText) v.findViewById(R.id.company_name_edittext);
        companyPhoneEditText = (EditText) v.findViewById(R.id.company_phone_edittext);
        fillTextViews();
        View nextButton = v.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
		return v;
	}

    /**
     * Each field is filled only when its stored value is non-null. The switch keeps its initial
     * selection when the stored type is null or exactly "cif". Any other type, such as "nif",
     * passes false to selectItem.
     */
    private void fillTextViews(){
        if(activity.getTempEditDataCokeUser().getBusiness().getCompany()!=null){
            if(activity.getTempEditDataCokeUser().getBusiness().getCompany().getName()!=null)
                companyNameEditText.setText(activity.getTempEditDataCokeUser().getBusiness().getCompany().getName());
            if(activity.getTempEditDataCokeUser().getBusiness().getCompany().getPhone()!=null)
                companyPhoneEditText.setText(activity.getTempEditDataCokeUser().getBusiness().getCompany().getPhone());
            if(activity.getTempEditDataCokeUser().getBusiness().getCompany().getIdentifier()!=null)
                companyCifEditText.setText(activity.getTempEditDataCokeUser().getBusiness().getCompany().getIdentifier());
            if(activity.getTempEditDataCokeUser().getBusiness().getCompany().getType()!=null &&
                    !activity.getTempEditDataCokeUser().getBusiness().getCompany().getType().equals("cif") )
                switchRedView.selectItem(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_button:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createCompany_next");
                // checkError returns true when any field failed, so the company is built and saved
                // only after all three fields pass.
                if(!checkError()){
                    Company company = new Company();
                    company.setIdentifier(companyCifEditText.getText().toString());
                    company.setName(companyNameEditText.getText().toString());
                    company.setPhone(companyPhoneEditText.getText().toString());
                    // The stored type follows the switch, not the identifier's first character;
                    // fillTextViews reads it back by comparing against "cif".
                    if(switchRedView.isFirstSelected())
                        company.setType("cif");
                    else
                        company.setType("nif");
                    activity.getTempEditDataCokeUser().getBusiness().setCompany(company);
                    Utils.hideKeyboard(companyCifEditText.getWindowToken(),activity);
                    // move on to the next registration section
                    Intent intentCompanyData = new Intent();
                    intentCompanyData.putExtra("ProfileCompleteRegisterActivity:section", ProfileCompleteRegisterActivity.SECTION_STEP_TWO_MAIN);
                    activity.updateSectionFromIntent(intentCompanyData);
                }else {
                    // Scrolls to the top of the form so that error marks above the visible area
                    // come into view.
                    scrollView.smoothScrollTo(0, 0);
                }
                break;
        }
    }

    SwitchRedView.OnChangeListener switchChangeHandler = new SwitchRedView.OnChangeListener() {

        @Override
        public void onItemSelected(int pos) {
            // Position 0 is the CIF option and 1 the NIF option, matching the text order set in
            // onCreateView; any other position changes nothing.
            switch (pos){
                case 0:
                    ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createCompany_cif");
                    companyCifEditText.setHint(R.string.profile_registration_step_one_company_CIF_hint);
                    break;
                case 1:
                    ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_createCompany_nif");
                    companyCifEditText.setHint(R.string.profile_registration_step_one_company_NIF_hint);
                    break;
            }
        }
    };

    /**
     * Checks all three fields without stopping at the first failure, so every invalid field shows
     * its error at once. Returns true when at least one error was set.
     */
    private boolean checkError() {
        boolean isError = false;

        if(companyCifEditText.getText().toString().isEmpty()){
            companyCifEditText.setError(getString(R.string.profile_registration_required_field));
            isError = true;
        }else{
            // Each pattern matches exactly one character, since matches() needs the whole input to
            // fit: digits or X, Y, Z for NIF, and the listed letters for CIF.
            Pattern pNif = Pattern.compile("[0123456789XYZ]");
            Pattern pCif = Pattern.compile("[ABCDEFGHJKLMNPQRSVW]");
            Matcher mNif,mCif;
            // The empty case was handled above, so substring(0, 1) always has a character to take.
            // Uppercasing lets lowercase entries pass the letter classes: "b123" becomes "B123",
            // and its first character B fits the CIF pattern.
            String value = companyCifEditText.getText().toString().toUpperCase();
            String primeraLetra = value.substring(0, 1);
            Validador aeatVal = new Validador();
            if(switchRedView.isFirstSelected()){
                mCif= pCif.matcher(primeraLetra);
                if (mCif.matches()) {
                    // A first character that fits the kind is still accepted only when checkNif
                    // returns a positive value. Zero or negative is treated as invalid and
                    // reported with the CIF message.
                    if(aeatVal.checkNif(value)<=0){
                        companyCifEditText.setError(getString(R.string.profile_registration_cif_no_valid));
                        isError = true;
                    }
                }else{
                    companyCifEditText.setError(getString(R.string.profile_registration_cif_no_valid));
                    isError = true;
                }
            }else {
                mNif= pNif.matcher(primeraLetra);
                if (mNif.matches()) {
                    // Same rule as the CIF branch, applied to the uppercased text, but reported
                    // with the DNI message.
                    if(aeatVal.checkNif(companyCifEditText.getText().toString().toUpperCase())<=0){
                        companyCifEditText.setError(getString(R.string.profile_registration_dni_no_valid));
                        isError = true;
                    }
                }else {
                    companyCifEditText.setError(getString(R.string.profile_registration_dni_no_valid));
                    isError = true;
                }
            }
        }
        if(companyNameEditText.getText().toString().isEmpty()){
            companyNameEditText.setError(getString(R.string.profile_registration_required_field));
            isError = true;
        }
        if(companyPhoneEditText.getText().toString().isEmpty()){
            companyPhoneEditText.setError(getString(R.string.profile_registration_required_field));
            isError = true;
        }
        return isError;
    }


}
