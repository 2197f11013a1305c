/*
 * Shows the tutorial as a full-screen page: onCreate removes the title bar, reuses the main
 * layout's content frame and, on first creation only, puts a new TutorialFragment there with this
 * activity's intent extras as its arguments.
 */
package com.melnedor.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.melnedor.client.fragments.tutorial.TutorialFragment;

/**
 * Hosts TutorialFragment. The intent extras built by Utils.getTutorialIntent ("imagesTutorial",
 * "goMainTutorial") become the fragment's arguments; the fragment's finish button either opens
 * the main screen or just finishes this activity.
 */
public class TutorialActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // After a recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            Fragment tutorial = TutorialFragment.newInstance();
            // getExtras returns null when the intent carries no extras, and the fragment then gets
            // no arguments.
            tutorial.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content_frame, tutorial)
                    .commit();
        }
    }
}
