/*
 * Binds Plan objects to plan_ticket rows in one of two modes chosen by the PlanCategory given at
 * construction: PLAN shows the first place name and a distance, and MY_PLAN shows start and end
 * dates. Every row gets the title on a colour parsed from the plan's category, a ticket image
 * requested through ImageManager, and a stock line. After the first layout pass, each inflated
 * row's image container is resized to a fixed aspect ratio. Inflation and image loading use the
 * application context, while strings and distance formatting use the activity's resources.
 * setDistance reads the device coordinates at bind time, so a change made through the setters
 * appears on rows bound afterwards.
 */
package com.melnedor.client.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.enums.PlanCategory;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.model.Plan;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.client.utils.Utils;
import com.melnedor.liblib.adapters.paginator.DecorableBaseAdapter;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.utils.LibUtils;

import java.util.Calendar;
import java.util.List;

public class PlanClientListAdapter extends DecorableBaseAdapter {

	// Variables usadas para llenar la lista
	private List<Plan> items;
	/**
	 * Fixed for the adapter's life, it decides which holder fields get set. Under any other
	 * category, txtPlace, txtDistance and the section layouts stay null.
	 */
	private PlanCategory category;
	/**
	 * Taken from the application singleton, not the activity, and used for inflation, fallback
	 * colours and image loading.
	 */
	private Context context = ClientApplication.getInstance()
			.getApplicationContext();

	protected double deviceLat, deviceLon;
	/**
	 * Replaced on every loadImage call, so it only holds the last request built.
	 */
	private ImageDataToDownload idtd;
	protected Activity activity;

	public PlanClientListAdapter(Activity activity, List<Plan> items,
			PlanCategory category, double latitude, double longitude) {
		this.items = items;
		this.category = category;
		this.activity = activity;
		this.deviceLat = latitude;
		this.deviceLon = longitude;
	}

	public double getDeviceLat() {
		return deviceLat;
	}

	public void setDeviceLat(double deviceLat) {
		this.deviceLat = deviceLat;
	}

	public double getDeviceLon() {
		return deviceLon;
	}

	public void setDeviceLon(double deviceLon) {
		this.deviceLon = deviceLon;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public class ViewHolder {
		public TextView txtTitle, txtSchedule, txtPlace, txtDistance;
		public ImageView imagePlan;
		public LinearLayout layoutPlace, layoutDistance, layoutSchedule;
		public TextView txtStock;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.plan_ticket, parent, false);

			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.ticket_title);
			holder.txtSchedule = (TextView) convertView
					.findViewById(R.id.txt_schedule);
			holder.imagePlan = (ImageView) convertView
					.findViewById(R.id.ticket_image);
			holder.txtStock = (TextView) convertView
					.findViewById(R.id.txt_stock);

			// The resize listener is attached once per inflated row, not on every bind.
			View layout = convertView.findViewById(R.id.layout);
			View ticketImageShadow = convertView.findViewById(R.id.ticket_image_shadow);
			setImageLayout(layout,ticketImageShadow);

			// Only the views for the current mode are looked up and shown. The rest stay null in
			// the holder, so bind code must check the mode or test for null before using them.
			if (category == PlanCategory.PLAN) {

				holder.layoutPlace = (LinearLayout) convertView.findViewById(R.id.layout_place);
				holder.layoutPlace.setVisibility(View.VISIBLE);
				holder.layoutDistance = (LinearLayout) convertView.findViewById(R.id.layout_location);
				holder.layoutDistance.setVisibility(View.VISIBLE);

				holder.txtPlace = (TextView) convertView.findViewById(R.id.place_name);
				holder.txtDistance = (TextView) convertView.findViewById(R.id.distance);
			} else if (category == PlanCategory.MY_PLAN) {
				holder.layoutSchedule = (LinearLayout) convertView.findViewById(R.id.layout_schedule);
				holder.layoutSchedule.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Plan plan = items.get(position);

		// txtPlace is null outside PLAN mode, and a plan with no places leaves the recycled text
		// as it was.
		if (holder.txtPlace!=null && plan.getPlaceList()!=null && plan.getPlaceList().size()>0){
			holder.txtPlace.setText(plan.getPlaceList().get(0).getName());
		}
		
		holder.txtTitle.setText(plan.getTitle());
		// Color.parseColor throws IllegalArgumentException on an unrecognised string. The broad
		// catch also covers a null category or colour, and in each of these cases the background
		// falls back to black.
		try {
			holder.txtTitle.setBackgroundColor(Color.parseColor(plan.getCategory().getColor()));	
		} catch (Exception e) {
			holder.txtTitle.setBackgroundColor(context.getResources().getColor(R.color.black));	
		}

		loadImage(plan.getMedia().getTicket(), holder.imagePlan, Constants.IMAGE_WIDTH_NEW, Constants.IMAGE_HEIGHT_NEW, R.drawable.image_placeholder_planes, R.drawable.image_placeholder_planes);
		
		if (category == PlanCategory.PLAN) {
			setDistance(holder, plan);
		} else if (category == PlanCategory.MY_PLAN) {
			holder.txtSchedule.setText( getSchedule(plan));
		}

		// The stock line appears for zero and above, so a stock of 0 still shows; a null or
		// negative stock hides it.
		if(plan.getStock()!=null && plan.getStock()>=0 ){
			holder.txtStock.setText(activity.getResources().getString(R.string.stockAvailable,plan.getStock()));
			holder.txtStock.setVisibility(View.VISIBLE);
		}else {
			holder.txtStock.setVisibility(View.GONE);
		}

		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void setImageLayout(final View layout, final View ticketImageShadow) {
		// The listener waits for a layout pass because getWidth returns 0 before the view has been
		// measured.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				int width = layout.getWidth();
				// The height is 0.907 of the width: a width of 360 gives 326.52, which the int
				// cast truncates to 326.
				int height = (int) (width*907f/1000f);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						width,
						height);
				layout.setLayoutParams(lp);

				// The listener is removed only when LibUtils.checkJellyBean() returns true.
				// Otherwise it stays registered and reapplies the size on later layout passes.
				if (LibUtils.checkJellyBean()) {
					layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

	}

	/**
	 * The width and height are stored as strings because ImageDataToDownload's setters take them
	 * that way. The same drawable may be passed for both default and error.
	 */
	private void loadImage(String imageId, ImageView imageView,int imageWidthDefault, int imageHeightDefault,int resImageDefault, int resImageError) {
		idtd = new ImageDataToDownload();
		idtd.setImageId(imageId);
		idtd.setWidth(Integer.toString(imageWidthDefault));
		idtd.setHeight(Integer.toString(imageHeightDefault));
		idtd.setImageDefault(resImageDefault);
		idtd.setImageError(resImageError);
		ImageManager.loadImage(context,imageView,idtd);
	}

	/**
	 * Both dates are formatted with CalendarUtils as day, month and year and then inserted into
	 * the my_plans_schedule_nexus string.
	 */
	private String getSchedule(Plan plan) {
		Calendar startTime = plan.getStart();
		Calendar endTime = plan.getEnd();
		return activity.getResources().getString(R.string.my_plans_schedule_nexus, CalendarUtils.getDateInFormatDDMMYY(startTime), CalendarUtils.getDateInFormatDDMMYY(endTime));
	}

	/**
	 * Takes meters, while setDistance passes kilometres to a different Utils formatter.
	 */
	protected String getDistanceFormatted(double distance) {
		return Utils.getDistanceFormattedFromMeters((float) distance,
				activity.getResources());
	}

	@Override
	public void addItems(List items) {
		for (int i = 0; i < items.size(); i++) {
			this.items.add((Plan) items.get(i));
		}
	}

	/**
	 * Replaces the list reference, so later addItems, clear and getView calls act on the new list.
	 * Observers are not notified here.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public void clear() {
		items.clear();
	}

	protected void setDistance(ViewHolder holder, Plan plan) {
		// The distance is hidden only when both coordinates are zero, so one zero coordinate still
		// shows it. The value comes from plan.getDistance() rather than from the device position.
		// INVISIBLE keeps the row's height unchanged.
		if (deviceLat == 0 && deviceLon == 0) {
			holder.layoutDistance.setVisibility(View.INVISIBLE);
		} else {
			float distance = (float) plan.getDistance(); // in kilometers
			holder.txtDistance.setText(Utils.getDistanceFormattedFromKm(distance,
					activity.getResources()));
			holder.layoutDistance.setVisibility(View.VISIBLE);
		}
	}

}
