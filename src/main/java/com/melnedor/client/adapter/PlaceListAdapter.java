/*
 * Binds Place objects to plan_ticket rows, showing the name, full address, first media image, a
 * favourite icon and, when the device position is known, the distance. Rows are recycled through a
 * ViewHolder kept in the view tag. The place and location sections of the layout, which
 * PlanClientListAdapter also inflates, are made visible once at inflation. The device latitude and
 * longitude are fixed at construction, and a zero in either one counts as unknown. addItems and
 * clear modify the caller's list.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.model.Place;
import com.melnedor.client.utils.TicketUtils;
import com.melnedor.liblib.adapters.paginator.DecorableBaseAdapter;
import com.melnedor.liblib.utils.LogD;

import java.util.List;

public class PlaceListAdapter extends DecorableBaseAdapter  {

	//Variables usadas para llenar la lista
	private List<Place> items;
	private Context context;
	/**
	 * Set only in the constructor and there is no setter, so a new position fix needs a new
	 * adapter.
	 */
	private double deviceLat, deviceLon;
	
	
	public PlaceListAdapter(Context context, List<Place> items, double lat, double lon){
		this.context=context;
		this.items=items;
		this.deviceLat=lat;
		this.deviceLon=lon;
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
	
	public class ViewHolder{
		TextView  txtTitle, txtSchedule, txtPlace, txtDistance;
		ImageView imagePlan, imageDistance;		
		LinearLayout layoutPlace, layoutDistance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.plan_ticket, parent, false);
            holder.layoutPlace = (LinearLayout) convertView.findViewById(R.id.layout_place);
            // Made visible once at inflation; recycled rows keep that state, so getView does not
            // repeat it.
            holder.layoutPlace.setVisibility(View.VISIBLE);
            holder.layoutDistance = (LinearLayout) convertView.findViewById(R.id.layout_location);
            holder.layoutDistance.setVisibility(View.VISIBLE);
            holder.txtTitle = (TextView)convertView.findViewById(R.id.ticket_title);            
            holder.txtSchedule = (TextView)convertView.findViewById(R.id.txt_schedule);               
            holder.imagePlan = (ImageView)convertView.findViewById(R.id.ticket_image);            
            holder.txtPlace = (TextView)convertView.findViewById(R.id.place_name);
            holder.txtDistance = (TextView)convertView.findViewById(R.id.distance);
            holder.imageDistance = (ImageView)convertView.findViewById(R.id.img_location);
            convertView.setTag(holder);
         } else {
     		holder = (ViewHolder)convertView.getTag();
         }
		
		Place place =  items.get(position);
		holder.txtTitle.setText(place.getName());
		// The title background is the same fixed places colour for every row.
		holder.txtTitle.setBackgroundColor(context.getResources().getColor(R.color.tittle_ticket_places));
		// Distance is shown only when both device coordinates are nonzero; for example, latitude
		// 40.4 with longitude 0 takes the else branch. The first two entries of the place's loc
		// list are passed with the device coordinates to TicketUtils.getDistance, which returns
		// the display text.
		if (deviceLat!=0 && deviceLon!=0 ){
			holder.txtDistance.setText(TicketUtils.getDistance(context, place.getLoc().get(0).doubleValue(), place.getLoc().get(1).doubleValue(),deviceLat,deviceLon));
		} else {
			holder.txtDistance.setVisibility(View.GONE);
			holder.imageDistance.setVisibility(View.GONE);
		}
		holder.txtPlace.setText(place.getFullAddress());	
			
		// The first image is used only if the list is non-null and non-empty; getMedia itself is
		// dereferenced without a check.
		if(place.getMedia().getImages()!=null && place.getMedia().getImages().size()>0){
			TicketUtils.loadImage(context, place.getMedia().getImages().get(0),holder.imagePlan,R.drawable.image_ticket_placeholder);
		} else {
			holder.imagePlan.setImageResource(R.drawable.image_ticket_placeholder);
		}
		
		// Both branches set the right-hand drawable, so a recycled row never keeps the previous
		// place's favourite icon.
		if (place.isFavorite()){
			holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_favourite, 0);
		} else {
			holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_favorites, 0);
		}
		
		return convertView;
	}

	@Override
	public void addItems(List items) {
		// Each element is cast to Place, so an element of another type throws ClassCastException
		// after the earlier elements are added.
		for (int i=0;i<items.size();i++){
			this.items.add((Place) items.get(i));
		}
		LogD.i("listdebug","Items size: "+items.size());
	}

	@Override
	public void clear() {
		items.clear();
	}

}
