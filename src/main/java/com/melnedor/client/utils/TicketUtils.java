/*
 * Helpers for plan tickets: loading a plan's image by id at a fixed size, formatting the distance
 * from the device to a place, and building a plan's start-to-end schedule text.
 */
package com.melnedor.client.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.melnedor.client.R;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.managers.LocationManager;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.constants.Constants;

import java.util.Calendar;

public class TicketUtils {

    private Activity activity;

    /**
     * Load Ticket's Image of a Plan
     */
    public static void loadImage(Context context, String planId, final ImageView imageView, int defaultImage) {
        ImageDataToDownload idtd = new ImageDataToDownload();

        idtd.setImageId(planId);
        // Sizes are sent as strings, and the same drawable serves as both placeholder and error
        // image.
        idtd.setWidth(Integer.toString(Constants.IMAGE_WIDTH_NEW));
        idtd.setHeight(Integer.toString(Constants.IMAGE_HEIGHT_NEW));
        idtd.setImageDefault(defaultImage);
        idtd.setImageError(defaultImage);

        ImageManager.loadImage(context, imageView, idtd);
    }

    private final int ICON_CATEGORY_WIDTH = 55;
    private final int ICON_CATEGORY_HEIGHT = 55;

    public static String getDistance(Context context, double latPlace, double lonPlace, double deviceLat, double deviceLon) {
        LocationManager myLocationManager = new LocationManager(deviceLat, deviceLon);
        float distance = 0;

        // A device position of exactly 0,0 is treated as unknown, so the distance stays 0 and is
        // still formatted.
        if ((deviceLat != 0) || (deviceLon != 0)) {
            distance = myLocationManager.distanceToLocation(latPlace, lonPlace);
        }

        return Utils.getDistanceFormattedFromMeters(distance, context.getResources());
    }

    private String getSchedule(Plan plan) {
        Calendar startTime = plan.getStart();
        Calendar endTime = plan.getEnd();

        // Reads resources through the activity field, so that field must be set first; both dates
        // use the dd-MM-yy form, such as "09-11-34".
        return activity.getResources().getString(R.string.my_plans_schedule_nexus, CalendarUtils.getDateInFormatDDMMYY(startTime), CalendarUtils.getDateInFormatDDMMYY(endTime));
    }
}
