/*
 * Edits the plan's audience and redemption options: fans-only, over-eighteen, redeemable with an
 * optional stock count, and a promotional URL. onActivityCreated takes the shared Plan from
 * AddPlanActivity, binds the views, attaches listeners and then fills the controls from the plan,
 * enabling or locking each one according to the plan's editable-fields list. While the user edits,
 * the stock field drops leading zeros and the redeem checkbox turns the stock field on or off.
 * Next validates the URL, copies every control back into the plan and moves to step five.
 */
package com.melnedor.client.fragments.addplan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.model.Plan;
import com.melnedor.client.utils.CheckerData;
import com.melnedor.liblib.utils.Utils;

public class StepFourFragment extends BaseFragmentPlan implements TextWatcher,
                                                                 CompoundButton.OnCheckedChangeListener,
                                                                 View.OnClickListener {

    /**
     * Same Plan object the activity holds, so the setters in onClick update it directly.
     */
    private Plan plan;

    //DATA BINDINGS
    private CheckBox onlyFans;
    private CheckBox age;
    private CheckBox chkRedeem;
    private EditText stockAvailable;
    private EditText urlPromo;

    //UI BINDINGS
    private View layoutOnlyFans;
    private TextView txtAge;
    private View layoutAge;
    private View layoutRedeem;
    private Button btnNext;
    private View txtTitleAgeAlert;
    private View txtTitleSmallStock;

    public StepFourFragment(){}


    public static BaseFragmentPlan newInstance(){
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planTarget");
        return new StepFourFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are looked up later, in onActivityCreated, through getView().
        return inflater.inflate(R.layout.fragment_plan_step_four, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        plan =  ((AddPlanActivity)activity).getPlan();
        // Listeners are attached before setValues, so any setChecked there that changes a box also
        // runs onCheckedChanged and sends its analytics event.
        findViews();
        setListeners();
        setValues();
    }

    private void findViews() {
        onlyFans = (CheckBox)getView().findViewById(R.id.chk_onlyFans);
        layoutOnlyFans = getView().findViewById(R.id.layout_onlyFans);
        age = (CheckBox)getView().findViewById(R.id.chk_age);
        txtAge = (TextView)getView().findViewById(R.id.txt_age);
        layoutAge = getView().findViewById(R.id.layout_age);
        txtTitleAgeAlert = getView().findViewById(R.id.txt_title_age_alert);
        //Obtenemos el campo del stock available
        stockAvailable = (EditText)getView().findViewById(R.id.edit_stock);
        txtTitleSmallStock = getView().findViewById(R.id.txt_title_small_stock);

        urlPromo = (EditText)getView().findViewById(R.id.edit_url);

        layoutRedeem = getView().findViewById(R.id.layout_redeem);
        chkRedeem = (CheckBox)getView().findViewById(R.id.chk_redeem);

        btnNext = (Button)getView().findViewById(R.id.btn_next);
    }

    private void setListeners() {
        btnNext.setOnClickListener(this);
        stockAvailable.addTextChangedListener(this);
        chkRedeem.setOnCheckedChangeListener(this);
        onlyFans.setOnCheckedChangeListener(this);
        age.setOnCheckedChangeListener(this);
    }

    private void setValues() {



        onlyFans.setChecked(plan.getOnlyFans());
        // A non-null editable-fields list that lacks a key locks that control; a null list leaves
        // every control editable.
        if (plan.getEditableFields() != null && !plan.getEditableFields().contains("onlyFans")) {
            layoutOnlyFans.setEnabled(false);
            onlyFans.setEnabled(false);
        } else {
            layoutOnlyFans.setEnabled(true);
            onlyFans.setEnabled(true);
        }

        // The age box is only preset when the plan has a profile; otherwise it keeps the layout's
        // state.
        if(plan.getProfile()!=null){
            age.setChecked(plan.getProfile().isOverEighteen());
        }

        if(plan.getEditableFields() != null && !plan.getEditableFields().contains("overEighteen")) {
            txtAge.setText(R.string.step_four_select_age_locked);
            layoutAge.setEnabled(false);
            age.setEnabled(false);
            txtTitleAgeAlert.setVisibility(View.GONE);
        } else {
            txtAge.setText(R.string.step_four_select_age);
            layoutAge.setEnabled(true);
            age.setEnabled(true);
            txtTitleAgeAlert.setVisibility(View.VISIBLE);
        }

        //Comprobamos si el checkbox del redeem esta seleccionado y por lo tanto el EditText del stock
        //lo display como enable o disable
        chkRedeem.setChecked(plan.isRedeemable());

        if(plan.getEditableFields() != null && !plan.getEditableFields().contains("isRedeemable")){
            layoutRedeem.setEnabled(false);
            chkRedeem.setEnabled(false);
        }else{
            layoutRedeem.setEnabled(true);
            chkRedeem.setEnabled(true);
        }

        // A null or negative stock leaves the field as the layout sets it.
        if(plan.getStock() != null) {
            if(plan.getStock() >= 0) {
                stockAvailable.setText(String.valueOf(plan.getStock()));
            }
        }
        if(plan.getEditableFields() != null && !plan.getEditableFields().contains("stock")){
            txtTitleSmallStock.setVisibility(View.GONE);
            stockAvailable.setEnabled(false);
        }else{
            txtTitleSmallStock.setVisibility(View.VISIBLE);
            stockAvailable.setEnabled(true);
        }

        // Runs after the editable check, so an unchecked redeem box always disables stock,
        // whatever the editable list says. Example: stock editable but redeem off gives a disabled
        // field with its title hidden.
        if(!chkRedeem.isChecked()){
            stockAvailable.setEnabled(false);
            txtTitleSmallStock.setVisibility(View.GONE);
        }

        urlPromo.setText(plan.getUrlPromo());

        if(plan.getEditableFields() != null && !plan.getEditableFields().contains("urlPromo")){
            urlPromo.setEnabled(false);
        }else{
            urlPromo.setEnabled(true);
        }
    }

    private void goStepFive() {
        // Asks the section listener to show step five.
        listener.setChangeSection(AddPlanActivity.STEP_FIVE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //Quitamos los ceros a la izquierda del stock available
        try {
            //Si el editText esta vacio no hacemos nada
            if (!s.toString().isEmpty()) {
                // Removes every leading zero: "007" becomes "7" and "0" becomes an empty field.
                String withoutLeadingZeros = s.toString().replaceFirst("^0+", "");
                // setText fires this watcher again; the second pass finds no leading zeros and
                // leaves the text alone, so the calls stop there.
                if (!withoutLeadingZeros.equals(s.toString())) {
                    stockAvailable.setText(withoutLeadingZeros);
                }
            }
        } catch (NumberFormatException e) {
            //Si hay NumberFormatException vaciamos el editText
            stockAvailable.setText("");
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch(buttonView.getId()){
            case R.id.chk_redeem:
                // The redeem box only toggles the stock field when stock is editable, the same
                // rule setValues applies.
                if (plan.getEditableFields() == null || plan.getEditableFields().contains("stock")) {
                    if (isChecked) {
                        txtTitleSmallStock.setVisibility(View.VISIBLE);
                    } else {
                        txtTitleSmallStock.setVisibility(View.GONE);
                    }
                    stockAvailable.setEnabled(isChecked);
                }
                // Each checkbox sends its own analytics event whenever its state changes.
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planTarget_selectRedeem");
                break;
            case R.id.chk_onlyFans:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planTarget_selectFans");
                break;
            case R.id.chk_age:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planTarget_overage");
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){

            case R.id.btn_next:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planTarget_next");
                boolean error = false;

                // An empty URL skips validation and is saved as an empty string.
                if(urlPromo.getText()!= null && !urlPromo.getText().toString().isEmpty()) {
                    // The protocol is added before checking and written back into the field, so
                    // the user sees the value that gets validated and saved.
                    urlPromo.setText(Utils.addProtocolToUrl(urlPromo.getText().toString()));
                    if (!CheckerData.isUrlValid(urlPromo.getText().toString())) {
                        error = true;
                        // On an invalid URL the error is shown on the field and nothing is written
                        // to the plan.
                        urlPromo.setError(getString(R.string.no_url_valid));
                    }
                }

                if(!error){
                    plan.setOver18(age.isChecked());
                    plan.setRedeemable(chkRedeem.isChecked());
                    if(chkRedeem.isChecked()){
                        try {
                            String stockText = stockAvailable.getText().toString().trim();
                            // Empty text gives a null stock; text that does not fit an int, such
                            // as 9999999999, throws and also leaves stock null.
                            plan.setStock(stockText.equalsIgnoreCase("") ? null : Integer.parseInt(stockText));
                        } catch (NumberFormatException e) {
                            plan.setStock(null);
                        }

                    }else{
                        // A plan that is not redeemable never keeps a stock value.
                        plan.setStock(null);
                    }
                    plan.setOnlyFans(onlyFans.isChecked());
                    plan.setRedeemable(chkRedeem.isChecked());

                    plan.setUrlPromo(urlPromo.getText().toString());

                    goStepFive();
                }

                break;
        }
    }
}
