/*
 * Hosts a DetailPlanFragment, built from the launching intent's extras, in the main content frame.
 * It sets a fixed action bar icon and title, and closes when the home item is selected.
 */
package com.melnedor.client;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.melnedor.client.fragments.DetailPlanFragment;

public class DetailPlanActivity extends FragmentActivity {

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getActionBar().setIcon(R.drawable.ic_menu_my_plans);

        Bundle b = getIntent().getExtras();

        getActionBar().setTitle("Detalle del Plan");

        mFragmentManager = getSupportFragmentManager();

        // The whole extras bundle goes to the fragment unchanged; this activity reads nothing from
        // it itself.
        mFragmentManager.beginTransaction().replace(R.id.main_content_frame, DetailPlanFragment.newInstance(b)).commit();

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home closes the screen and reports the item handled; any other item is left to the
        // default handling.
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }

        return result;
    }

}
