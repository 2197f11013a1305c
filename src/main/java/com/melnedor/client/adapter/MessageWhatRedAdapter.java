/*
 * Binds WhatsRed notifications to list rows, inflating message_whatsred_item only when no recycled
 * row exists and caching its views in a ViewHolder stored as the row's tag. getView fills in the
 * subject, message and formatted creation date, then either a user image or a placeholder, and
 * shows an arrow only for three notification types. The holder is kept in a field rather than a
 * local, so setUserImage acts on whichever row getView bound last and must run inside getView
 * after the holder is set. addItems and clear change the list passed to the constructor, which the
 * adapter shares with its caller.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.NotificationWhatsRed;
import com.melnedor.client.ui.DateTimeView;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.client.utils.ImageUtils;
import com.melnedor.liblib.adapters.paginator.DecorableBaseAdapter;
import com.melnedor.liblib.utils.LogD;

import java.util.Calendar;
import java.util.List;

public class MessageWhatRedAdapter extends DecorableBaseAdapter{

	/**
	 * Overwritten on every getView call, and setUserImage reads it, so it always points to the
	 * most recently bound row.
	 */
	private ViewHolder holder;
	
	//Variables usadas para llenar la lista
	private List<NotificationWhatsRed> messages;
	private Context context;
	
	public MessageWhatRedAdapter(Context context, List<NotificationWhatsRed> messages){
		this.context=context;
		this.messages=messages;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public NotificationWhatsRed getItem(int i) {
		return messages.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift whenever items are added or the list is
		// cleared.
		return i;
	}
	
	public class ViewHolder {
		TextView title, description;	
		DateTimeView date;
		ImageView imageView;
		ImageView action;		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A null convertView means no row is available for reuse. Otherwise the holder tagged at
		// inflation is reused, so the findViewById lookups run only once per row view.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_whatsred_item, parent, false);
    		holder.title = (TextView)convertView.findViewById(R.id.message_whatsred_tittle);
    		holder.description = (TextView)convertView.findViewById(R.id.message_whatsred_description);
    		holder.date = (DateTimeView)convertView.findViewById(R.id.message_date_time);
    		holder.imageView = (ImageView)convertView.findViewById(R.id.image_user);   
    		holder.action = (ImageView) convertView.findViewById(R.id.arrow_action);
    		convertView.setTag(holder);
         } else {
     		holder = (ViewHolder)convertView.getTag();
         }
		
		NotificationWhatsRed notification=getItem(position);
		holder.title.setText(notification.getSubject());
		holder.description.setText(notification.getMessage());
		
		// The creation date is wrapped in a Calendar so CalendarUtils can format it as a string
		// for DateTimeView; the time value is passed as null.
		Calendar cal = Calendar.getInstance();
		cal.setTime(notification.getCreatedAt().getDate());
		holder.date.setDate(CalendarUtils.getDateInFormatYYYYMMDDHHmmss(cal));
		holder.date.setTime(null);
		
		// Both branches set the image, so a recycled row never keeps the previous notification's
		// picture.
		if (notification.getImage()!=null){
			setUserImage(notification.getImage());
		} else {
			holder.imageView.setImageResource(R.drawable.menu_image_placeholder_rounded);
		}
				
		// Visibility is set on every bind because a recycled row may carry the other state.
		// INVISIBLE rather than GONE keeps the arrow's space in the row.
		if (addImageAction(notification)) {
			holder.action.setVisibility(View.VISIBLE);
		} else {
			holder.action.setVisibility(View.INVISIBLE);
		}
	
		return convertView;
		
	}	
	
	/**
	 * Returns true only for NEW_WHATSRED_PLAN, NEW_WHATSRED_PLACE or NEW_WHATSRED_URL, compared
	 * ignoring case. A null type returns false.
	 */
	private boolean addImageAction(NotificationWhatsRed notification) {
		if (notification.getType() != null) {
			String notificationType = notification.getType();
			if(notificationType.equalsIgnoreCase("NEW_WHATSRED_PLAN")
					|| notificationType.equalsIgnoreCase("NEW_WHATSRED_PLACE")
					|| notificationType.equalsIgnoreCase("NEW_WHATSRED_URL")){
				return true;
			} 
		} 
		return false;
	}	
	
	@Override
	public void addItems(List items) {
		// Each element is cast on its own, so a non-notification element throws ClassCastException
		// partway, after the earlier elements have already been added.
		for (int i=0;i<items.size();i++){
			messages.add((NotificationWhatsRed) items.get(i));
		}
		LogD.i("listdebug","Items size: "+items.size());
	}

	public void setUserImage(String imageUrl) {
		// Skips loading when the URL is null; getView handles that case with a placeholder before
		// reaching this method.
		if (holder.imageView!=null && imageUrl!=null){
			ImageManager.loadRoundImage(context,ImageUtils.getImageDataToDownload(imageUrl),holder.imageView,R.color.gray_light,R.drawable.placeholders_imagenes_bordegris);
		}
	}
	
	@Override
	public void clear() {
		messages.clear();
	}
}
