/*
 * Second step of the add-plan flow: shows the plan's title, description, price, discount price and
 * discount percentage in edit boxes, and locks each field the plan does not list as editable. When
 * Next is tapped and the form passes, it writes the boxes back into the plan and asks the listener
 * to switch to step three. onActivityCreated gets the plan from the hosting AddPlanActivity, then
 * runs findViews, setListeners and setValues in that order, because the later two use the views
 * the first looks up. The two show-hint flags set in setValues control both which hints appear and
 * whether validateForm checks title and description.
 */
package com.melnedor.client.fragments.addplan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.PlanType;
import com.melnedor.liblib.utils.Utils;

import java.util.List;

public class StepTwoFragment extends BaseFragmentPlan {
    EditText editTitle, editDescription;
    Button btnNext;
    Plan plan;

    /**
     * True when the field is editable, including when the plan's editable-fields list is null;
     * setValues sets them, and both setHintTitleAndDescription and validateForm read them.
     */
    private boolean showHintTitle,showHintDescription;
    /**
     * Set by setChangeSectionListener; goStepThree calls it, so it must be set before Next can
     * pass validation.
     */
    private ChangeSectionListener listener;

    private TextView txtDiscountPercent, txtDiscountPrice, txtOriginalPrice, txtTitle, txtDescription;
    private View txtOptionalField;
    private EditText editPrice, editPriceDiscount, editDiscountPercentage;
    private ScrollView scrollView;

    /**
     * Loaded in setValues; setHintTitleAndDescription reads entries by index, so each comparison
     * it reaches needs at least that many stored types.
     */
    private List<PlanType> planTypes;

    public static BaseFragmentPlan newInstance() {
        // Logs the screen name to analytics each time a fragment is built.
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planGeneral");
        return new StepTwoFragment();
    }

    @Override
    public void setChangeSectionListener(ChangeSectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_step_two, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The cast needs the host to be an AddPlanActivity; the Next handler writes into the plan
        // read here.
        plan = ((AddPlanActivity) activity).getPlan();
        // findViews must run first, since setListeners and setValues use the fields it fills.
        findViews();
        setListeners();
        setValues();

    }

    /**
     * Each field follows one pattern: fill the box, then lock it only when the editable-fields
     * list is non-null and lacks that field's key. A null list leaves every field editable. For
     * example, a list of just "title" locks the description and all three price boxes.
     */
    private void setValues() {
        planTypes = PreferencesManager.getPlanTypes(getActivity());
        editTitle.setText(plan.getTitle());
        showHintTitle = false;
        if (plan.getEditableFields() != null && !plan.getEditableFields().contains("title")) {
            txtTitle.setText(R.string.step_two_title_locked);
            // Only the title hides the optional-field marker when it is locked.
            txtOptionalField.setVisibility(View.INVISIBLE);
            editTitle.setEnabled(false);
        } else {
            showHintTitle = true;
            txtTitle.setText(R.string.step_two_title);
            editTitle.setEnabled(true);
        }

        editDescription.setText(plan.getDescription());
        showHintDescription = false;
        if (plan.getEditableFields() != null && !plan.getEditableFields().contains("description")) {
            txtDescription.setText(R.string.step_two_description_locked);
            editDescription.setEnabled(false);
        } else {
            showHintDescription = true;
            txtDescription.setText(R.string.step_two_description);
            editDescription.setEnabled(true);
        }
        // Null or negative values leave the box empty; Next writes -1 for an empty box, so -1
        // shows as empty again.
        if (plan.getPrice() != null && plan.getPrice() >= 0) {
            editPrice.setText(String.valueOf(plan.getPrice()));
        }
        if (plan.getEditableFields() != null && !plan.getEditableFields().contains("price")) {
            txtOriginalPrice.setText(R.string.step_two_original_price_locked);
            editPrice.setEnabled(false);
            // A locked box shows no hint, only its value if one was filled above.
            editPrice.setHint(null);
        } else {
            txtOriginalPrice.setText(R.string.step_two_original_price);
            editPrice.setEnabled(true);
        }
        if (plan.getDiscountPrice() != null && plan.getDiscountPrice() >= 0) {
            editPriceDiscount.setText(String.valueOf(plan.getDiscountPrice()));
        }
        if (plan.getEditableFields() != null && !plan.getEditableFields().contains("discountPrice")) {
            txtDiscountPrice.setText(R.string.step_two_discount_price_locked);
            editPriceDiscount.setEnabled(false);
            editPriceDiscount.setHint(null);
        } else {
            txtDiscountPrice.setText(R.string.step_two_discount_price);
            editPriceDiscount.setEnabled(true);
        }
        if (plan.getDiscountPercentage() != null && plan.getDiscountPercentage() >= 0) {
            editDiscountPercentage.setText(String.valueOf(plan.getDiscountPercentage()));
        }
        if (plan.getEditableFields() != null && !plan.getEditableFields().contains("discountPercentage")) {
            txtDiscountPercent.setText(R.string.step_two_discountPercent_locked);
            editDiscountPercentage.setEnabled(false);
            editDiscountPercentage.setHint(null);
        } else {
            txtDiscountPercent.setText(R.string.step_two_discountPercent);
            editDiscountPercentage.setEnabled(true);
        }

        setHintTitleAndDescription(showHintTitle,showHintDescription);
    }

    /**
     * Compares the plan type's name, ignoring case, with stored types 0 to 3 in order, and the
     * first match picks the hint pair. With no match, the boxes keep their existing hints. The
     * flags then clear the hint on any locked box.
     */
    private void setHintTitleAndDescription(boolean hintTitle, boolean hintDescription) {
        if (plan.getPlanType().getName().equalsIgnoreCase(planTypes.get(0).getName())) {
            editTitle.setHint(getResources().getString( R.string.step_two_title_hint_discount));
            editDescription.setHint(getResources().getString(R.string.step_two_description_hint_discount));
        } else if (plan.getPlanType().getName().equalsIgnoreCase(planTypes.get(1).getName())) {
            editTitle.setHint(getResources().getString(R.string.step_two_title_hint_price));
            editDescription.setHint(getResources().getString(R.string.step_two_description_hint_price));
        } else if (plan.getPlanType().getName().equalsIgnoreCase(planTypes.get(2).getName())) {
            editTitle.setHint(getResources().getString(R.string.step_two_title_hint_gift));
            editDescription.setHint(getResources().getString(R.string.step_two_description_hint_gift));
        } else if (plan.getPlanType().getName().equalsIgnoreCase(planTypes.get(3).getName())){
            editTitle.setHint(getResources().getString(R.string.step_two_title_hint_communication));
            editDescription.setHint(getResources().getString(R.string.step_two_description_hint_communication));
        }


        // A locked field loses whatever hint the branches above set.
        if(!hintTitle) editTitle.setHint(null);
        if(!hintDescription) editDescription.setHint(null);
    }

    private void findViews() {
        txtTitle = (TextView) getView().findViewById(R.id.txt_title);
        txtDescription = (TextView) getView().findViewById(R.id.txt_description);
        txtOriginalPrice = (TextView) getView().findViewById(R.id.txt_originalPrice);
        txtDiscountPrice = (TextView) getView().findViewById(R.id.txt_discountPrice);
        txtDiscountPercent = (TextView) getView().findViewById(R.id.txt_discountPercent);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollViewId);

        // Each label's length is measured from its layout text at this point, before setValues
        // replaces the text, and the result less a fixed count goes to Utils.convertSpannable.
        Utils.convertSpannable(txtTitle, (txtTitle.getText().toString().length() - 16));
        Utils.convertSpannable(txtOriginalPrice, (txtOriginalPrice.getText().toString().length() - 10));
        Utils.convertSpannable(txtDiscountPrice, (txtDiscountPrice.getText().toString().length() - 10));
        Utils.convertSpannable(txtDiscountPercent, (txtDiscountPercent.getText().toString().length() - 10));

        btnNext = (Button) getView().findViewById(R.id.btn_next);
        editTitle = (EditText) getView().findViewById(R.id.edit_title);
        editDescription = (EditText) getView().findViewById(R.id.edit_description);
        editPrice = (EditText) getView().findViewById(R.id.edit_originalPrice);
        editPriceDiscount = (EditText) getView().findViewById(R.id.edit_discountPrice);
        editDiscountPercentage = (EditText) getView().findViewById(R.id.edit_discountPercent);
        // Lets the description wrap onto several lines.
        editDescription.setSingleLine(false);
        txtOptionalField = getView().findViewById(R.id.txt_optional_field);
    }

    private void setListeners() {
        // Only the title and description boxes use the watcher; the price boxes keep their errors
        // until validation runs again.
        editTitle.addTextChangedListener(textWatcher);
        editDescription.addTextChangedListener(textWatcher);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged before validation, so every tap is counted, including failed ones.
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planGeneral_next");
                // Title, description and the number boxes are validated; on failure the form scrolls
                // to the top so the errors can be seen.
                if (validateForm()) {
                    // Title is stored untrimmed even though validateForm checks the trimmed text.
                    plan.setTitle(editTitle.getText().toString());
                    plan.setDescription(editDescription.getText().toString());
                    String price = editPrice.getText().toString();
                    String priceDiscount = editPriceDiscount.getText().toString();
                    String discountPercentage = editDiscountPercentage.getText().toString();

                    // An empty field becomes -1, e.g. "" gives -1 and "12.5" gives 12.5. Other
                    // text was refused by validateForm. Locked fields are read and written back
                    // unchanged.
                    plan.setPrice(price.equalsIgnoreCase("") ? -1 : Double.parseDouble(price));
                    plan.setDiscountPrice(priceDiscount.equalsIgnoreCase("") ? -1 : Double.parseDouble(priceDiscount));
                    plan.setDiscountPercentage(discountPercentage.equalsIgnoreCase("") ? -1 : Double.parseDouble(discountPercentage));

                    // Runs only after every plan field has been written.
                    goStepThree();
                } else {
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        });
    }


    /**
     * Checks title and description only where their flag marks them editable, and that each price
     * box is empty or a number ("." or "12,5" is refused). All checks run, so all errors can show
     * at once.
     */
    private boolean validateForm() {
        boolean result = true;
        // Only the title is trimmed, so a title of "   " counts as empty while a description of "
        // " passes.
        String title = editTitle.getText().toString().trim();
        String description = editDescription.getText().toString();

        if(showHintTitle) {
            if (title.equals("")) {
                editTitle.setError(getString(R.string.plan_error_need_title));
                result = false;
            } else if (title.length() > AddPlanActivity.TITLE_MAX_SIZE) {
                editTitle.setError(getString(R.string.plan_error_max_chars, AddPlanActivity.TITLE_MAX_SIZE));
                result = false;
            }
        }
        if(showHintDescription) {
            if (description.equals("")) {
                editDescription.setError(getString(R.string.plan_error_need_description));
                result = false;
            } else if (description.length() > AddPlanActivity.DESCRIPTION_MAX_SIZE) {
                editDescription.setError(getString(R.string.plan_error_max_chars, AddPlanActivity.DESCRIPTION_MAX_SIZE));
                result = false;
            }
        }
        // Double.parseDouble also accepts text such as "-5", " 7 ", "1e3", "NaN" and "Infinity",
        // so these pass and are stored as numbers.
        for (EditText edit : new EditText[] {editPrice, editPriceDiscount, editDiscountPercentage}) {
            try {
                if (!edit.getText().toString().equals("")) Double.parseDouble(edit.getText().toString());
            } catch (NumberFormatException e) {
                edit.setError(getString(R.string.plan_error_number));
                result = false;
            }
        }
        return result;
    }

    /**
     * One watcher is shared by both boxes; it clears the error on the focused view, which while
     * typing is the box being edited.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // getCurrentFocus can return null, for instance when no view has focus; the null check
            // skips that case.
            EditText edit = (EditText) getActivity().getCurrentFocus();
            if (edit != null) edit.setError(null);
        }
    };


    private void goStepThree() {
        // Hides the keyboard using the title box's window token before switching section.
        Utils.hideKeyboard(editTitle.getWindowToken(), activity);
        listener.setChangeSection(AddPlanActivity.STEP_THREE);
    }

}
