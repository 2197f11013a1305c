/*
 * Provides shared helpers for the login screens: replacing the current screen, closing
 * LoginActivity with a result, and building simple forms in code.
 */
package com.torravio.coke.login.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torravio.coke.login.ui.activities.LoginActivity;

/**
 * Base of the login screens: moves between them inside LoginActivity and answers its caller.
 */
public class GFragment extends Fragment {

    /**
     * Shows the fragment in place of the current screen of the hosting LoginActivity.
     */
    public void switchFragment(Fragment fragment, Activity activity, String tag, boolean addToBackStack) {
        // replace removes whatever is in the container; only with addToBackStack does Back bring
        // the earlier screen back.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction()
                .replace(LoginActivity.CONTENT, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous, and committing after the activity has saved its state throws
        // IllegalStateException.
        transaction.commit();
    }

    /**
     * Closes LoginActivity with the result code; user, when given, is the "result" extra.
     */
    protected void answer(int resultCode, String user) {
        Activity activity = getActivity();
        // A fragment that is no longer attached has no activity to close, so nothing happens.
        if (activity == null) {
            return;
        }
        // An intent is always passed, so the caller's data is non-null even without a user.
        Intent intent = new Intent();
        if (user != null) {
            intent.putExtra("result", user);
        }
        // The result is set before finish, so the caller receives it in onActivityResult.
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    /** Vertical layout with the screens' padding, for the views built in code. */
    protected LinearLayout newForm() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: with density 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    /** Adds a button found by its tag. */
    protected Button addButton(LinearLayout layout, String text, String tag, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(listener);
        layout.addView(button);
        // The button is returned so the caller can configure it further.
        return button;
    }
}
