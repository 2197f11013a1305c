/*
 * Lets the user pick the plan's category from a list fetched from the server, then moves the
 * wizard to the preview step. onCreateView builds the list with a title header and a footer
 * holding the Next button, and onActivityCreated takes the shared Plan from AddPlanActivity.
 * onResume loads the categories once, while adapter is still null, and reuses the adapter
 * afterwards. When the download succeeds, each category gets a summary text of its children and
 * setValues fills the list: every main category when the category is editable, or only the one
 * holding the plan's category when it is locked. On Next, the checked row is copied into the plan.
 */
package com.melnedor.client.fragments.addplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.R;
import com.melnedor.client.adapter.CategoriesListAddPlanAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.CategoryManager;
import com.melnedor.client.model.Category;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;
import java.util.List;

public class StepFiveFragment extends BaseFragmentPlan {

    private Plan plan;
    private ChangeSectionListener listener;
    /**
     * Stays null until the first successful download; onResume uses that to decide whether to
     * fetch or just reattach.
     */
    private CategoriesListAddPlanAdapter adapter;
    /**
     * Top-level categories as returned by CategoryManager; each may carry child categories.
     */
    private List<Category> mainCategories;
    /**
     * Filled by generateChildCategories with the same Category objects, in the same order, as
     * mainCategories; the Next button maps the adapter's checked position into this list.
     */
    private List<Category> subCategories = new ArrayList<>();

    // UI BINDINGS
    private TextView txtTitle;
    private ListView categoriesList;
    private Button btnNext;
    private ProgressBar progressBar;

    public StepFiveFragment(){}


    /**
     * Records the screen view with the analytics manager each time a new instance is made.
     */
    public static BaseFragmentPlan newInstance(){
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planCategory");
        return new StepFiveFragment();
    }

    @Override
    public void setChangeSectionListener(ChangeSectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The header and footer are added after categoriesList is bound, since both helpers attach
        // their views to it.
        View v = inflater.inflate(R.layout.fragment_plan_step_five, container, false);
        // FIRST VIEW BINDINGS
        categoriesList = (ListView)v.findViewById(R.id.category_list);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        // SECOND VIEW BINDINGS
        addHeader(inflater);
        addFooter(inflater);
        return v;
    }

    /**
     * Inflated without a parent because addFooterView takes the view itself; btnNext only exists
     * after this inflation, so setListeners has to run here.
     */
    private void addFooter(LayoutInflater inflater){
        View footer = inflater.inflate(R.layout.fragment_plan_step_five_footer, null, false);
        btnNext = (Button)footer.findViewById(R.id.btn_next);
        setListeners();
        categoriesList.addFooterView(footer);
    }

    private void addHeader(LayoutInflater inflater){
        View header = inflater.inflate(R.layout.fragment_plan_step_five_header, null, false);
        txtTitle = (TextView)header.findViewById(R.id.txt_title);
        categoriesList.addHeaderView(header);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The plan is the activity's own object, so changes made here are seen by the other steps.
        plan =  ((AddPlanActivity)activity).getPlan();

    }

    private void setValues() {

        // A non-null editable-fields list without "category" locks the field; a null list means
        // everything is editable.
        if (plan.getEditableFields() != null && !plan.getEditableFields().contains("category")) {
            txtTitle.setText(R.string.step_five_select_category_locked);

            //Creamos un array category donde solo tenemos la categoria del plan
            List<Category> cat = new ArrayList<>();
            boolean found = false;
            int i = 0;
            // Finds the position of the main category that equals the plan's category or has it as
            // a child. Example: with [A(children X, Y), B] and plan category Y, i stays 0; with
            // plan category B, i ends at 1; with no match, i ends at mainCategories.size().
            while (i < mainCategories.size() && !found) {
                if (mainCategories.get(i).getId().equals(plan.getCategory().getId())) {
                    cat.add(mainCategories.get(i));
                    found = true;
                } else {
                    if(mainCategories.get(i).getChildrens() != null) {
                        for (int j = 0; j < mainCategories.get(i).getChildrens().size() && !found; j++) {
                            if (mainCategories.get(i).getChildrens().get(j).getId().equals(plan.getCategory().getId())) {
                                cat.add(mainCategories.get(i));
                                found = true;
                            }
                        }
                    }
                }
                // i only advances on a miss, so after the loop it still points at the matching
                // entry.
                if (!found) {
                    i++;
                }
            }
            // The adapter gets the one-element list and is told to select position i.
            adapter = new CategoriesListAddPlanAdapter(activity, cat);
            adapter.selectedCategory(i);
            categoriesList.setAdapter(adapter);

        } else {
            txtTitle.setText(R.string.step_five_select_category);
            adapter = new CategoriesListAddPlanAdapter(activity, mainCategories);
            // With no category yet on the plan, nothing is preselected.
            if(plan.getCategory() != null) {
                boolean found = false;
                int i = 0;
                // Same search as the locked branch: a match on a child selects its parent's row.
                while (i < mainCategories.size() && !found) {
                    if (mainCategories.get(i).getId().equals(plan.getCategory().getId())) {
                        found = true;
                    } else {
                        if(mainCategories.get(i).getChildrens() != null) {
                            for (int j = 0; j < mainCategories.get(i).getChildrens().size() && !found; j++) {
                                if (mainCategories.get(i).getChildrens().get(j).getId().equals(plan.getCategory().getId())) {
                                    found = true;
                                }
                            }
                        }
                    }
                    if (!found) {
                        i++;
                    }
                }
                adapter.selectedCategory(i);
            }

            categoriesList.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first resume the categories are fetched; when coming back to this step the existing
        // adapter, with its selection, is put back on the list.
        if(adapter == null) {
            getPlanCategories();
        } else {
            categoriesList.setAdapter(adapter);
        }

    }

    private void getPlanCategories() {
        LogD.d("X-NET", "getPlanCategories:: Obtenemos las categorias");
        // Only hidden in onSuccess; onFailure just logs the message and leaves the bar showing.
        progressBar.setVisibility(View.VISIBLE);

        CategoryManager.getPlanCategories(getActivity(), new AsyncRequestManager(new AsyncHandler() {
            @Override
            public void onSuccess(Object response) {
                //Comprobamos que el fragment sigue añadido
                if(isAdded()){
                    // Runs only while the fragment is still added, so views and string resources
                    // are only used on an attached fragment.
                    mainCategories = (List<Category>) response;
                    generateChildCategories(mainCategories);
                    progressBar.setVisibility(View.GONE);
                    setValues();
                }
            }

            @Override
            public void onFailure(int responseCode, String responseMessage) {
                LogD.d("X-NET", "getPlanCategories:: onFailure" + responseMessage);
            }
        }));
    }

    /**
     * Sets on each category a text made of the include string followed by its children's names
     * separated by ", ", with nothing after the last. Example: children Music and Theatre give the
     * include text plus "Music, Theatre"; null or empty children leave only the include text. Each
     * category is also appended to subCategories.
     */
    private void generateChildCategories(List<Category> categories) {
        for(int i=0; i<categories.size(); i++){
            Category cat =categories.get(i);
            List<Category> childrens = cat.getChildrens();
            String childs = getString(R.string.include);
            if( childrens != null){
                for(int j=0; j<childrens.size(); j++){
                    if(j == childrens.size()-1){
                        childs = childs + childrens.get(j).getName();
                    }else{
                        childs = childs + childrens.get(j).getName()+", ";
                    }
                }
            }
            cat.setChilds(childs);
            subCategories.add(cat);
        }
    }

    private void setListeners() {
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planCategory_preview");

                // Without a checked row an alert says a category is mandatory and the wizard stays
                // on this step.
                if (adapter.isItemChecked()) {
                    // The checked position indexes subCategories, which holds only main
                    // categories, so a main category is stored on the plan.
                    plan.setCategory(subCategories.get(adapter.getItemChecked()));
                    goStepPreview();

                } else {
                    showAlert(activity.getResources().getString(R.string.step_five_category_mandatory));
                }
            }
        });
    }

    private void goStepPreview() {
        // The listener, set through setChangeSectionListener, performs the switch to the preview
        // step.
        listener.setChangeSection(AddPlanActivity.STEP_PREVIEW);
    }
}
