/*
 * Lists the favourites of the signed-in client's first place. On activity creation it checks
 * whether the client profile is already cached in ClientApplication. If it is, it fetches
 * favourites directly. If not, it first downloads the profile and stores it, then downloads the
 * client's places, attaches them to the business, and only then fetches favourites. The progress
 * bar is shown during these requests and hidden on success, on empty data and on failure. A client
 * with no places or no favourites sees the empty message instead of the list.
 */
package com.melnedor.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnedor.client.R;
import com.melnedor.client.adapter.FavouriteAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.FavouriteManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.managers.ProfileManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.Favourite;
import com.melnedor.client.model.Places;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;

public class FavouriteFragment extends BaseFragment {

	public static final String TAG = FavouriteFragment.class.getSimpleName();
    ListView listView;
	private ArrayList<Favourite> mFavourites;
	private FavouriteAdapter mAdapter;
	private View v;
	private TextView emptyView;
    private ProgressBar progressBar;
	
	/**
	 * Takes no arguments, because the place comes from the cached client rather than from a
	 * bundle.
	 */
	public static BaseFragment newInstance() {
		// Instantiate a new fragment
		return new FavouriteFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// emptyView is looked up here from the inflated layout, while listView is read later in
		// findViews through getView().
		v = inflater.inflate(R.layout.fragment_messages_list_layout, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        emptyView = (TextView) v.findViewById(R.id.no_data_message);
		return v;
	}
	
	@Override
	public void onActivityCreated(final Bundle state) {
		super.onActivityCreated(state);
        findViews();
		getFavourites();
	}
	
	/**
	 * Skipped when the fragment is detached. Otherwise it uses the cached client when present, and
	 * downloads the profile first when the cache is null.
	 */
	private void getFavourites() {
        if (isAdded()) {
			CokeUser client = ((ClientApplication) activity.getApplication()).getCokeUser();
			// Comprobamos si estan descargados los datos del cliente
			if (client != null) {
				downloadFavorites();
			} else {
				downloadUserData();
			}
		}
	}
	
	/**
	 * Requires a non-null cached client, which getFavourites or downloadUserData makes sure of
	 * before calling. Only index 0 is used, so with two places the favourites of the first one are
	 * requested. A null or empty place list shows the empty message without any request.
	 */
	private void downloadFavorites() {
		// Obtenemos los datos del usuario guardados
		CokeUser client = ((ClientApplication) activity.getApplication()).getCokeUser();
		// Comprobamos que el cliente tenga sitios y obtenemos su identificador
		if (client.getBusiness().getPlaces() != null && client.getBusiness().getPlaces().size() > 0) {
			// Obtenemos el primer sitio
			String placeId = client.getBusiness().getPlaces().get(0).getId();
			LogD.d("X-NET", "getFavourites:: Obtenemos los ratings");
			progressBar.setVisibility(View.VISIBLE);
			FavouriteManager.getFavourites(getActivity(), placeId, new AsyncRequestManager(new AsyncHandler() {
				
				@Override
				public void onSuccess(Object result) {
                    // The callback can arrive after the fragment is detached, so views are touched
                    // only while it is still added.
                    if (isAdded()) {
                        mFavourites = (ArrayList<Favourite>) result;
                        LogD.d("X-NET", "getFavourites:: onSuccess " + mFavourites.size());
                        if (mFavourites.size() > 0) {
                            setAdapter();
                        } else {
                            loadViewNoPlan();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
				}

				@Override
				public void onFailure(int code, String error) {
					LogD.e(TAG, "Code obteniendo Favourites: " + code + " Error: " + error);
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                    }
				}
			}));
		} else {
			loadViewNoPlan();
            progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Chains two requests. The profile must be stored before the places are set, because the inner
	 * callback reads the client back from ClientApplication to attach the places to its business.
	 */
	private void downloadUserData() {
		progressBar.setVisibility(View.VISIBLE);
		ProfileManager.getProfileClientInfo(activity, new AsyncRequestManager(new AsyncHandler() {

			@Override
				public void onSuccess(Object result) {
				CokeUser cokeUser = (CokeUser) result;
				((ClientApplication) activity.getApplication()).setCokeUser(cokeUser);
				// Obtenerlo todos los sitios
				PlaceManager.getAllPlacesInfoById(activity, new AsyncRequestManager(new AsyncHandler() {

					@Override
                    public void onSuccess(Object result) {
						Places places = (Places) result;
						// Se añade a la instancia
						((ClientApplication) activity.getApplication()).getCokeUser().getBusiness().setPlaces(places);

						// Runs only after the places are attached, so downloadFavorites reads the
						// freshly downloaded list.
						downloadFavorites();
					}

					@Override
					public void onFailure(int code, String error) {
						LogD.e("X-NET", "Error actualizando los datos de los sitios del cliente [" + code + "-" + error + "]");
							onFailureAction();
					}
				}));
			}

			@Override
			public void onFailure(int code, String error) {
				LogD.e("X-NET", "Error actualizando los datos del cliente [" + code + "-" + error + "]");
					onFailureAction();
			}
		}));
	}

    /**
     * Shared failure path for both steps of downloadUserData. It shows a long connection-error
     * toast and hides the progress bar shown at the start.
     */
    private void onFailureAction() {
		Toast.makeText(activity, R.string.conection_error, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the empty message and hides the list. It is used both when the client has no places
     * and when zero favourites come back.
     */
    private void loadViewNoPlan() {
		emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
	}


	/**
	 * Needs the fragment's view, so it must run after onCreateView. onActivityCreated calls it
	 * before any request starts, which loadViewNoPlan and setAdapter rely on.
	 */
	private void findViews() {
		listView = (ListView) getView().findViewById(R.id.list_view);
	}

	/**
	 * Replaces any previous adapter with a new one over the latest mFavourites, then shows the
	 * list in place of the empty message.
	 */
	private void setAdapter() {
		mAdapter = new FavouriteAdapter(getActivity(), mFavourites);
		listView.setAdapter(mAdapter);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
	}
}
