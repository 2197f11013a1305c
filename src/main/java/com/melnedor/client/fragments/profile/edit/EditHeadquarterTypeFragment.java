/*
 * Lets the user pick the first place's type from a list and then returns to the previous screen.
 * The list of types is taken from the application cache or fetched through PlaceManager. The
 * success callback caches the list before building the adapter from it. A row tap reads the type
 * at that position from the cache and stores its id on the place in the edit data.
 */
package com.melnedor.client.fragments.profile.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnedor.client.R;
import com.melnedor.client.adapter.TypeHeadquarterListAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.model.TypeHeadquarterList;
import com.melnedor.liblib.utils.LogD;

public class EditHeadquarterTypeFragment extends EditProfileBaseFragment implements AdapterView.OnItemClickListener {

    private ListView list;
    private View emptyText;

    /**
     * On failure the empty message is shown and the status code and body are logged.
     */
    AsyncRequestManager listTypePlacesHandler = new AsyncRequestManager(new AsyncHandler() {
        @Override
        public void onSuccess(Object data) {
            TypeHeadquarterList typeHeadquarters = ((TypeHeadquarterList) data);
            ((ClientApplication) activity.getApplication()).setHeadquarterTypeList(typeHeadquarters);

            setDataTypePlaces(typeHeadquarters);
        }

        @Override
        public void onFailure(int statusCode, String data) {
            emptyText.setVisibility(View.VISIBLE);
            LogD.i("TAG", statusCode + " " + data);
        }
    });

    public EditHeadquarterTypeFragment() {
    }

    public static Fragment newInstance() {
        return new EditHeadquarterTypeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_edit_headquarter_type, container, false);
        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        emptyText = v.findViewById(R.id.empty_text);
        // Hidden at first; only a failed request shows it.
        emptyText.setVisibility(View.GONE);
        // A cached list fills the adapter at once; otherwise the request fills it later.
        if (((ClientApplication) activity.getApplication()).getHeadquarterTypeList() != null)
            setDataTypePlaces(((ClientApplication) activity.getApplication()).getHeadquarterTypeList());
        else {
            PlaceManager.getListTypePlaces(activity, listTypePlacesHandler);
        }
        return v;
    }

    private void setDataTypePlaces(TypeHeadquarterList typeHeadquarters) {
        list.setAdapter(new TypeHeadquarterListAdapter(activity, typeHeadquarters));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the cache rather than the adapter. The adapter is only ever built from the cached
        // list, so the tapped position points to the same type in both.
        TypeHeadquarterList typeHeadquarters = ((ClientApplication) activity.getApplication()).getHeadquarterTypeList();
        activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setTypeid(typeHeadquarters.get(position).getId());
        // The choice takes effect on tap; there is no separate accept step.
        activity.onBackPressed();
    }
}
