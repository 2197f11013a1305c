/*
 * A card for a plan ticket: an image, a title whose background shows the category colour, and
 * place, distance and schedule rows that can each be hidden. A global layout listener keeps the
 * image height in proportion to its width. loadTicket requests the image through ImageManager,
 * with a placeholder drawable.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.Category;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.utils.HexValidator;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.utils.LogD;

public class PlanTicketCard extends LinearLayout {
	
	public static final int ICON_PLAN_WIDTH = 55;
	public static final int ICON_PLAN_HEIGHT = 55;
	
	private ImageView imagePlan;
	private TextView txtTitle;
	private TextView txtPlace;
	private TextView txtDistance;
	private TextView txtSchedule;
	private LinearLayout layoutPlace;
	private LinearLayout layoutDistance;
	private LinearLayout layoutSchedule;
	/**
	 * Used for resource lookups and passed to ImageManager.
	 */
	Context context;
	/**
	 * Holds the most recent download request; each loadImage call replaces it.
	 */
	ImageDataToDownload idtd;

	public PlanTicketCard(Context context) {
		super(context);
		this.context = context;
		initViews(context, null);
	}

	public PlanTicketCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context, attrs);
	}

	public PlanTicketCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// then inflate the views from XML
		LayoutInflater.from(context).inflate(R.layout.plan_ticket, this);
		txtTitle = (TextView) findViewById(R.id.ticket_title);
		txtPlace = (TextView) findViewById(R.id.place_name);
		txtDistance = (TextView) findViewById(R.id.distance);
		txtSchedule = (TextView) findViewById(R.id.txt_schedule);
		imagePlan = (ImageView) findViewById(R.id.ticket_image);
		layoutPlace = (LinearLayout) findViewById(R.id.layout_place);
		layoutDistance = (LinearLayout) findViewById(R.id.layout_location);
		layoutSchedule = (LinearLayout) findViewById(R.id.layout_schedule);
		
		// keep the ticket image at the 1000x907 aspect ratio of the source image
		imagePlan.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Never removed, so it runs on every layout pass and the height follows later width
			// changes; the params are only replaced when the height changes, which ends the pass.
			@Override
			public void onGlobalLayout() {
				int originalWidth = 1000;
				int originalHeight = 907;
				int width = imagePlan.getWidth();
				// Example: a width of 500 gives 500 * 907 / 1000 = 453.5, which the cast truncates
				// to 453.
				int height = (int) (width * (float) originalHeight / originalWidth);
				if (imagePlan.getLayoutParams().height == height) {
					return;
				}
				// FrameLayout params assume the image's parent in plan_ticket is a FrameLayout.
				imagePlan.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			}
		});
	}

	/**
	 * Sets the listener on the whole card, so a tap anywhere on it fires.
	 */
	public void setOnClickL(View.OnClickListener ocl) {
		setOnClickListener(ocl);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}
	
	public void setPlace(String place) {
		txtPlace.setText(place);
	}
	
	public void setDistance(String distance) {
		txtDistance.setText(distance);
	}
	
	public void setSchedule(String schedule) {
		txtSchedule.setText(schedule);
	}

	public void setPlaceVisible(boolean visible) {
		if(visible)
			layoutPlace.setVisibility(View.VISIBLE);
		else
			layoutPlace.setVisibility(View.GONE);
	}
	
	public void setDistanceVisible(boolean visible) {
		if(visible)
			layoutDistance.setVisibility(View.VISIBLE);
		else
			layoutDistance.setVisibility(View.GONE);
	}
	
	public void setScheduleVisible(boolean visible) {
		if(visible)
			layoutSchedule.setVisibility(View.VISIBLE);
		else
			layoutSchedule.setVisibility(View.GONE);
	}

	/**
	 * The size goes into the request as strings, along with the default and error drawables;
	 * ImageManager gets the view and the request together.
	 */
	private void loadImage(String imageId, ImageView icon, int width, int height, int imageDefault, int imageError) {
		idtd = new ImageDataToDownload();
		idtd.setImageId(imageId);
		idtd.setWidth(Integer.toString(width));
		idtd.setHeight(Integer.toString(height));
		idtd.setImageDefault(imageDefault);
		idtd.setImageError(imageError);
		ImageManager.loadImage(context, icon, idtd);
	}
	
	public void loadTicket(String identifier) {
		// Requests the image at the fixed Constants size, not the view's measured size; the same
		// placeholder is used while loading and on error.
		loadImage(identifier, imagePlan, Constants.IMAGE_WIDTH_NEW, Constants.IMAGE_HEIGHT_NEW, R.drawable.image_placeholder_planes, R.drawable.image_placeholder_planes);
	}

	/**
	 * A colour that HexValidator rejects falls back to black; the log line reads
	 * category.getMedia().getTicket(), so category and its media are dereferenced.
	 */
	public void setCategoryPreview(Category category) {
		if (HexValidator.validate(category.getColor()))
			txtTitle.setBackgroundColor(Color.parseColor(category.getColor()));
		else 
			txtTitle.setBackgroundColor(context.getResources().getColor(R.color.black));
		LogD.d("X-NET","Imagen de la categoria[" + category.getMedia().getTicket() + "]");
	}
	
	public void setCategory(Category category) {
		// The colour is parsed without validation, so a string Color.parseColor cannot read throws
		// IllegalArgumentException; setCategoryPreview falls back to black instead.
		txtTitle.setBackgroundColor(Color.parseColor(category.getColor()));
	}

	public ImageView getTicketImageView() {
		return this.imagePlan;
	}
	
	public void setImagePlanURI(String uri) {
		// ImageView.setImageURI decodes the image on the calling thread, unlike the ImageManager
		// path used by loadTicket.
		this.imagePlan.setImageURI(Uri.parse(uri));
	}
}
