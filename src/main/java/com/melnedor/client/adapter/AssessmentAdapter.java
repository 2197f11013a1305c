/*
 * Feeds assessment rows to a list. Each row reuses a recycled view whose AssessmentView shows one
 * Assessment, and a denounce tap on any row is passed to the GoDenounceListener given in the
 * constructor. alertTwoButtons offers the same hand-off behind a confirmation dialog.
 */
package com.melnedor.client.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnedor.client.R;
import com.melnedor.client.model.Assessment;
import com.melnedor.client.ui.AssessmentView;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;

public class AssessmentAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<Assessment> mItems;
    private GoDenounceListener listener;
    private int selectedItem;


    public AssessmentAdapter(Context context, ArrayList<Assessment> items, GoDenounceListener listener) {
        this.context = context;
        this.mItems = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem has no such guard, so it is only safe for
        // positions below getCount.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Assessment getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder stored with setTag
        // lets later binds skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.assessment_item, parent, false);

            holder.assessmentView = (AssessmentView) convertView.findViewById(R.id.assessment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        final Assessment assessment = getItem(position);
        holder.assessmentView.setAssessment(assessment);
        // The callback is replaced on each bind, but it uses the Assessment handed back by the
        // view rather than a position, so a recycled row reports its current item.
        holder.assessmentView.setOnDenounceListener(new AssessmentView.OnDenounceListener() {
			
			@Override
			public void denounceAssessment(Assessment assessment) {
				LogD.d("X-NET","Pulsado, para denunciar a ["+assessment.getNameUser()+"]");
				listener.setGoDenounce(assessment);
			}
		});

        return convertView;
    }

    /**
     * The positive button forwards the assessment to the listener and then closes; the negative
     * button only closes.
     */
    public void alertTwoButtons(final Assessment assessment) {

        new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.messages_denounce_assessment))
                .setPositiveButton(context.getResources().getString(R.string.messages_denounce_assessment_accept_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        listener.setGoDenounce(assessment);
                        dialog.cancel();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.messages_denounce_assessment_cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();

    }


    private class ViewHolder {
        AssessmentView assessmentView;
    }

    /**
     * Implemented by the host screen to act on a denounce request for one assessment.
     */
    public interface GoDenounceListener {
        public void setGoDenounce(Assessment assessment);
    }


}
