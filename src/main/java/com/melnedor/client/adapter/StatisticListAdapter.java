/*
 * Binds StatsPlan objects to stats_ticket rows: the title on a parsed colour, a ticket image,
 * subscription and redemption counts in two TableBoxView cells, and a stock line. Unlike the
 * paginated adapters, it extends plain BaseAdapter and has no addItems or clear, so its content is
 * only the list passed in. Rows are recycled through a ViewHolder kept in the view tag, and every
 * field is rebound on each getView call.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.model.StatsPlan;
import com.melnedor.client.ui.TableBoxView;
import com.melnedor.liblib.constants.Constants;

import java.util.List;

public class StatisticListAdapter extends BaseAdapter{

    //Variables usadas para llenar la lista
    private List<StatsPlan> items;
    private Context context;
    /**
     * Rebuilt on every loadImage call; only the latest request is held.
     */
    private ImageDataToDownload idtd;

    public StatisticListAdapter(Context context, List<StatsPlan> items){
        this.context=context;
        this.items=items;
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
        TextView plan_title;
        ImageView imagePlan;
        TextView txtStock;
        TableBoxView plan_subscriptions;
        TableBoxView plan_redemptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The lookups run only at inflation; recycled rows take their holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stats_ticket, parent, false);
            holder.plan_title = (TextView)convertView.findViewById(R.id.ticket_title);
            holder.plan_subscriptions = (TableBoxView)convertView.findViewById(R.id.plan_subscriptions);
            holder.plan_redemptions = (TableBoxView)convertView.findViewById(R.id.plan_redemptions);
            holder.imagePlan = (ImageView)convertView.findViewById(R.id.ticket_image);
            holder.txtStock = (TextView)convertView.findViewById(R.id.txt_stock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        StatsPlan statsPlan =  items.get(position);
        holder.plan_title.setText(statsPlan.getTitle());
        // An unparsable or null colour string makes parseColor throw, and the catch falls back to
        // black.
        try {
            holder.plan_title.setBackgroundColor(Color.parseColor(statsPlan.getColor()));
        } catch (Exception e) {
            holder.plan_title.setBackgroundColor(context.getResources().getColor(R.color.black));
        }

        // One colour is read per bind and applied to both the subscription and the redemption
        // values.
        int color = context.getResources().getColor(R.color.red_text_tablebox);

        loadImage(statsPlan,holder.imagePlan);

        // The titles are set on every bind even though they never change between rows.
        holder.plan_subscriptions.setTitle(context.getString(R.string.plan_subscriptions));
        holder.plan_subscriptions.setValueWithColor(statsPlan.getSuscriptions(), color);

        holder.plan_redemptions.setTitle(context.getString(R.string.plan_redemptions));
        holder.plan_redemptions.setValueWithColor(statsPlan.getRedemptions(), color);

        // A stock of zero or more is shown, for example 0 shows as available; a null or negative
        // stock hides the line.
        if(statsPlan.getStock()!=null && statsPlan.getStock()>=0 ){
            holder.txtStock.setText(context.getResources().getString(R.string.stockAvailable,statsPlan.getStock()));
            holder.txtStock.setVisibility(View.VISIBLE);
        }else {
            holder.txtStock.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Builds a download request at the fixed new-image width and height, using the same
     * placeholder while loading and on error.
     */
    private void loadImage(StatsPlan statsPlan, ImageView imageView) {
        idtd = new ImageDataToDownload();
        idtd.setImageId(statsPlan.getMedia().getTicket());
        idtd.setWidth(String.valueOf(Constants.IMAGE_WIDTH_NEW));
        idtd.setHeight(String.valueOf(Constants.IMAGE_HEIGHT_NEW));
        idtd.setImageDefault(R.drawable.image_placeholder_planes);
        idtd.setImageError(R.drawable.image_placeholder_planes);
        ImageManager.loadImage(context,imageView,idtd);
    }

}
