/*
 * Shows one tutorial image on a black background. The image resource id reaches the fragment only
 * through the argument that newInstance sets, so pages must be created with newInstance. Each time
 * the page pauses, it asks the runtime to collect garbage.
 */
package com.melnedor.client.fragments.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnedor.client.R;

public class TutorialPageFragment extends Fragment{
	private static final String ARG_IMAGE_RES = "TutorialPageFragment:imageRes";

    /**
     * Stores the resource id in the arguments Bundle, which is where initImage reads it when the
     * view is created.
     */
    public static TutorialPageFragment newInstance(int imageRes) {
        final TutorialPageFragment fragment = new TutorialPageFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RES, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_config_tutorial_page, container, false);

        initImage(v);

        return v;
    }

    private void initImage(View v) {
		RelativeLayout conteinerTutorial = (RelativeLayout)v.findViewById(R.id.conteinerTutorial);
		conteinerTutorial.setBackgroundColor(getResources().getColor(android.R.color.black));
		
		ImageView image = (ImageView)v.findViewById(R.id.tutorialImage);
		// Bundle.getInt returns 0 when the key is missing, so a fragment created without
		// newInstance gets resource id 0.
		image.setImageResource(getArguments().getInt(ARG_IMAGE_RES));
		image.invalidate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // System.gc() is only a request to the runtime, and it is made every time the page pauses.
        System.gc();
    }
    
}
