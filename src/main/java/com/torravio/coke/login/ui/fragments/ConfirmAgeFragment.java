/*
 * Builds two answer buttons in code. The chosen answer is saved before the activity closes with
 * the matching result code.
 */
package com.torravio.coke.login.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravio.coke.login.utils.PreferenceManager;

/**
 * Age question for guests. The answer is remembered (PreferenceManager.isUnderAge) and
 * LoginActivity answers 8 (18 or over, button "over18") or 9 (under 18, button "under18").
 */
public class ConfirmAgeFragment extends GFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = newForm();

        TextView question = new TextView(getActivity());
        question.setText("¿Tienes 18 años o más?");
        form.addView(question);

        addButton(form, "Sí, tengo 18 años o más", "over18", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "yes" button passes underAge = false, which gives result 8.
                answerAge(false);
            }
        });
        addButton(form, "No, soy menor de 18 años", "under18", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerAge(true);
            }
        });
        return form;
    }

    private void answerAge(boolean underAge) {
        // Saved first, while getActivity still gives the activity whose context the write uses.
        PreferenceManager.setUnderAge(getActivity(), underAge);
        answer(underAge ? 9 : 8, null);
    }
}
