/*
 * Describes an entity placed on the map: its map type, wrapped item, position, display name,
 * marker images, category color, description and distance.
 */
package com.melnedor.client.model;

import android.graphics.Bitmap;

import com.melnedor.client.enums.MapType;

public interface LocatedEntity {

    MapType getMapType();

    Object getItem();

    String getId();

    double getCurrentLatitude();

    double getCurrentLongitude();

    String getName();

    Bitmap getPOI();

    String getBalloonIcon();

    int getColorCategory();

    String getDescription();


    float getDistance();

}
