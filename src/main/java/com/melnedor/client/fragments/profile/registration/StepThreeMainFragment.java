/*
 * Shows the list of headquarter types for step three of registration. The list comes from the
 * application's cache when it is loaded, or else from PlaceManager, whose result is cached on the
 * application so that later screens, such as the preview, reuse it. Tapping a row stores that
 * type's id on the first place of the activity's temporary user, then asks the activity to switch
 * to step four. The adapter and the click handler both read the same cached list, so a row
 * position is also an index into it.
 */
package com.melnedor.client.fragments.profile.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melnedor.client.ProfileCompleteRegisterActivity;
import com.melnedor.client.R;
import com.melnedor.client.adapter.TypeHeadquarterListAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.model.TypeHeadquarterList;
import com.melnedor.client.ui.StepsView;
import com.melnedor.liblib.utils.LogD;

public class StepThreeMainFragment extends StepRegistrationBaseFragment implements AdapterView.OnItemClickListener {
	
	private ProgressBar progressBar;
	private ListView list;
	private View emptyText;
	
	public static Fragment newInstance() {
		return new StepThreeMainFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // Screen analytics are pushed each time the view is created, not once per fragment.
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_business");

		View v = inflater.inflate(
				R.layout.fragment_profile_step_three_main_layout, container,
				false);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		StepsView steps = (StepsView) v.findViewById(R.id.steps);
		steps.setText(R.array.complete_register_steps_name);
		
		list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        
        emptyText = v.findViewById(R.id.empty_text);
        // The empty text stays hidden until a type list request fails.
        emptyText.setVisibility(View.GONE);
		
		// A cached list fills the adapter at once, so no request is made and the progress bar is
		// never shown.
		if (((ClientApplication)activity.getApplication()).getHeadquarterTypeList() != null) {
        	setDataTypePlaces(((ClientApplication)activity.getApplication()).getHeadquarterTypeList());
        } else {
        	progressBar.setVisibility(View.VISIBLE);
    		PlaceManager.getListTypePlaces(activity, 
        			listTypePlacesHandler);
        }

		return v;
	}
	
	/**
	 * On success the list is cached on the application before the adapter is built, so onItemClick
	 * can look items up by position. On failure only the empty text is shown and the response is
	 * logged.
	 */
	AsyncRequestManager listTypePlacesHandler = new AsyncRequestManager(new AsyncHandler() {
		
		@Override
		public void onSuccess(Object response) {
			TypeHeadquarterList typeHeadquarters = (TypeHeadquarterList)response;
			((ClientApplication)activity.getApplication()).setHeadquarterTypeList(typeHeadquarters);
			setDataTypePlaces(typeHeadquarters);
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onFailure(int statusCode, String content) {
			emptyText.setVisibility(View.VISIBLE);
			LogD.i("TAG", statusCode+ " " + content);
		}
	});
	
	private void setDataTypePlaces(TypeHeadquarterList typeHeadquarters) {
		list.setAdapter(new TypeHeadquarterListAdapter(activity, typeHeadquarters));
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

        ClientApplication.getInstance()
                .getAnalyticsManager()
                .pushEventValues("Profile", "act_business_select");

		// The position indexes this cached list, which is the same object that the adapter was
		// built from.
		TypeHeadquarterList typeHeadquarters = ((ClientApplication)activity.getApplication()).getHeadquarterTypeList();
		
		activity.getTempEditDataCokeUser()
            .getBusiness()
            .getPlaces()
            .get(0)
            .setTypeid(typeHeadquarters.get(position).getId());

		// The intent is never started; it only carries the section key and the step four value to
		// the activity's updateSectionFromIntent.
		Intent intent = new Intent();
		intent.putExtra("ProfileCompleteRegisterActivity:section", ProfileCompleteRegisterActivity.SECTION_STEP_FOUR_MAIN);
		activity.updateSectionFromIntent(intent);

	}

}
