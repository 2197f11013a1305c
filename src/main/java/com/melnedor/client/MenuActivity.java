package com.melnedor.client;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnedor.client.adapter.MenuAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.resources.TypedArrayUtils;
import com.melnedor.client.utils.ImageUtils;

/**
 * Base activity for screens with a navigation drawer. Subclasses supply the title, icon and
 * selected-icon arrays and the content layout. The three arrays are read by the same menu index,
 * so they must have the same length and order.
 */
public abstract class MenuActivity extends ConfigurationBaseActivity
		implements OnItemClickListener, OnClickListener {

	/**
	 * Bundle key values for adding section name to bundle OUT values
	 */
	public static final String EXTRA_SECTION = "MenuActivity:section";

	private static final int CLOSE_DRAWER_DELAY = 300;
	protected DrawerLayout mDrawer;
	protected MenuAdapter mMenuAdapter;
	protected ListView mDrawerOptions;
	protected boolean changeTitleAndLogo = true;
	private String mCurrentTitle;

	private int[] mTitles, mIcons, mIconsSelected;

	private OnItemClickListener mMenuListener;
	protected int relPosition;

	protected View progressBar;

	protected ActionBarDrawerToggle mToggle;

	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		progressBar = findViewById(R.id.progressBar);

		mTitles = TypedArrayUtils.getResourcesArray(this,
				getMenuTitleNavigation());

		mIcons = TypedArrayUtils.getResourcesArray(this,
				getMenuIconNavigation());

		mIconsSelected = TypedArrayUtils.getResourcesArray(this,
				getMenuIconSelectedNavigation());

		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);

		View.inflate(this, getMainContentResource(), content);

		mDrawerOptions = (ListView) findViewById(R.id.drawer);
		// The adapter gets the three arrays in parallel, so an entry missing from one array shifts
		// or breaks every item after it.
		mMenuAdapter = new MenuAdapter(this, mTitles, mIcons, mIconsSelected,
				getBadgePositionMenu());

		// The header is added before setAdapter because older platform versions reject headers
		// added to a ListView that already has an adapter.
		addHeaderToMenu();

		mDrawerOptions.setAdapter(mMenuAdapter);
		mDrawerOptions.setOnItemClickListener(this);

		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.LEFT);
	}

	private void addHeaderToMenu() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.menu_top_item_drawer,
				mDrawerOptions, false);

		image = (ImageView) header.findViewById(R.id.client_image);

		CokeUser client = ClientApplication.getInstance().getCokeUser();

		if (client != null) {
			// Name wins whenever it is non-null, even if blank. Nickname is used only when it is
			// non-blank. Otherwise the default string is shown.
			String stringToShow = getString(R.string.user_name_default);

			if (client.getName() != null) {
				stringToShow = client.getName();
			} else if (client.getNickname() != null
					&& !client.getNickname().trim().equals("")) {
				stringToShow = client.getNickname();
			}

			TextView title = (TextView) header.findViewById(R.id.client_name);
			title.setText(stringToShow);

			setImageProfile(client);

		}

		// The click listener is set even without a user, so image clicks always reach onClick.
		image.setOnClickListener(this);
		// The header is not selectable, but it still takes list position 0, so every menu item
		// sits one list position further down.
		mDrawerOptions.addHeaderView(header, null, false);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mToggle != null) {
			mToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		if (mToggle != null) {
			mToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A listener set through setMenuListener replaces startSectionMainActivity entirely. Both
		// receive the list position, which counts the header.
		if (mMenuListener == null) {
			startSectionMainActivity(position);
		} else {
			mMenuListener.onItemClick(parent, view, position, id);
		}

		// The adapter and mTitles are indexed without the header. For example, list position 3 is
		// menu index 2.
		final int relPosition = getMenuIndex(position);

		if (mMenuAdapter != null) {
			mMenuAdapter.setSelectedItemMenu(relPosition);
		}

		// The title update and the drawer close wait CLOSE_DRAWER_DELAY milliseconds after the
		// selection changes. They use the local relPosition, not the field.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mCurrentTitle = getString(mTitles[relPosition]);

				mDrawer.closeDrawer(mDrawerOptions);
			}
		}, CLOSE_DRAWER_DELAY);

	}

	/**
	 * position indexes mIcons directly, so it must be a header-less menu index within the array.
	 */
	protected void updateActionBarLogo(int position) {
		getActionBar().setLogo(this.mIcons[position]);
	}

	/**
	 * Start the another Activity in onCLickListener
	 * 
	 * @param position
	 *            : clicked position in the menu
	 */
	protected abstract void startSectionMainActivity(int position);

	/**
	 * gets the position where the main element have put a badge
	 */
	protected abstract int getBadgePositionMenu();

	/**
	 * gets the resource for put into the container in main menu
	 */
	protected abstract int getMainContentResource();

	protected abstract int getMenuTitleNavigation();

	protected abstract int getMenuIconNavigation();

	protected abstract int getMenuIconSelectedNavigation();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The analytics event is sent only when a toggle exists. The toggle then decides whether
		// the item was consumed.
		if (mToggle != null) {
			ClientApplication
					.getInstance()
					.getAnalyticsManager()
					.pushEventValues("Menu",
							"act_navigationBar_menu");
			return mToggle.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setCurrentTitle() {
		ActivityCompat.invalidateOptionsMenu(this);
		getActionBar().setTitle(mCurrentTitle);
	}

	/**
	 * Method for activate the usage of home button as Menu, this one have to be
	 * called to use unsing the menu
	 */
	protected abstract void activateHomeAsMenu();

	/**
	 * Set a listener for the menu click, this is passed the onClickListener to
	 * the menu
	 * 
	 * @param listener
	 *            : listener for the menu items
	 */
	public void setMenuListener(OnItemClickListener listener) {
		this.mMenuListener = listener;
	}

	/**
	 * Set Title for actualize fragment
	 */
	@Override
	public void setTitle(CharSequence title) {
		mCurrentTitle = title.toString();
		getActionBar().setTitle(mCurrentTitle);
	}

	/**
	 * An index past the titles array falls back to the app name. Negative values are not checked.
	 */
	protected void setTitleFromPosition() {
		if (relPosition < mTitles.length) {
			setTitle(mTitles[relPosition]);
		} else {
			setTitle(R.string.app_name);
		}
	}

	/**
	 * Set selected Section in the menu
	 */
	protected void setSelectedSection() {
		mMenuAdapter.notifyDataSetChanged();
		updateActionBarLogo(relPosition);
	}

	/**
	 * Check if is add a header to the view, then recalculate new position of
	 * section
	 * 
	 * @param listPosition
	 *            : position in the list, header included
	 * @return position without the header
	 */
	protected int getMenuIndex(int listPosition) {
		// Position 0, the header itself, maps to 0, the same as the first item. So 0 and 1 both
		// give 0, and 4 gives 3. Without a header the value is returned unchanged.
		if (mDrawerOptions.getHeaderViewsCount() > 0) {
			if (listPosition > 0) {
				listPosition--;
			}
			if (listPosition < 0) {
				listPosition = 0;
			}
		}
		return listPosition;
	}

	protected abstract int getProfileSection();

	protected void setImageProfile(CokeUser client) {

		// With no media the image is left as inflated. With media but no avatar, the placeholder
		// is shown.
		if (client.getMedia() != null) {

			String companyUrlLogo = client.getMedia().getAvatar();

			if (companyUrlLogo == null) {

				image.setImageResource(R.drawable.placeholders_imagenes_bordeblanco);

			} else {

				// Load the avatar as a rounded image
				ImageManager.loadRoundImage(this,
						ImageUtils.getImageDataToDownload(companyUrlLogo),
						image, R.color.white,
						R.drawable.placeholders_imagenes_bordeblanco);

			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.client_image) {

			// The listener gets the list position, which counts the header. Without a listener the
			// section starts as from an item click.
			if (mMenuListener == null) {
				startSectionMainActivity(getProfileSection() + 1);
			} else {
				mMenuListener.onItemClick(null, v, getProfileSection() + 1, 0);
			}

			if (mMenuAdapter != null) {
				// The adapter takes the header-less index, unlike the listener call above.
				mMenuAdapter.setSelectedItemMenu(getProfileSection());
			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mCurrentTitle = getString(mTitles[relPosition]);

					mDrawer.closeDrawer(mDrawerOptions);
				}
			}, CLOSE_DRAWER_DELAY);

		}
	}

}
