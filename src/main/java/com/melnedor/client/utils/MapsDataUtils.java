/*
 * Wraps plans and places into MapData entries that carry the device position and a map type, then
 * turns those entries into LocationPoint objects, one per entry in input order, for map display.
 * convert also writes a POI bitmap into each MapData when an image map is supplied, so the input
 * entries are changed as well as read.
 */
package com.melnedor.client.utils;

import android.graphics.Bitmap;

import com.melnedor.client.enums.MapType;
import com.melnedor.client.model.LocationPoint;
import com.melnedor.client.model.MapData;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Plan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapsDataUtils {


    public static List<MapData> buildDataPlaces(double lat, double lng, List<Place> placeList) {
        List<MapData> mapData = new ArrayList<MapData>();
        // Every entry gets the same current coordinates; an empty list gives an empty result.
        for (Place pl : placeList) {
            MapData data = new MapData();
            data.setCurrentLatitude(lat);
            data.setCurrentLongitude(lng);
            data.setMapType(MapType.PLACE);
            data.setPlace(pl);
            mapData.add(data);
        }
        return mapData;
    }

    public static List<MapData> buildDataPlans(double lat, double lng, List<Plan> planList) {
        List<MapData> mapData = new ArrayList<MapData>();
        for (Plan pl : planList) {
            MapData data = new MapData();
            data.setCurrentLatitude(lat);
            data.setCurrentLongitude(lng);
            data.setMapType(MapType.PLAN);
            data.setPlan(pl);
            mapData.add(data);
        }
        return mapData;
    }

    public static List<LocationPoint> convert(List<MapData> data, HashMap<String, Bitmap> imagesPoi) {
        List<LocationPoint> points = new ArrayList<LocationPoint>();
        for (MapData item : data) {
            addData(points, item,imagesPoi);
        }
        return points;
    }


    private static void addData(List<LocationPoint> points, MapData mapData,  HashMap<String, Bitmap> imagesPoi) {
        points.add(createPointMapData(mapData, imagesPoi));
    }

    private static LocationPoint createPointMapData(MapData mapData, HashMap<String, Bitmap> imagesPoi) {
        LocationPoint point = new LocationPoint();
        // The point sits at the entry's cluster coordinates, not at the current position stored on
        // it.
        point.setLatitude(mapData.getLatitudeCluster());
        point.setLongitude(mapData.getLongitudeCluster());
        if(imagesPoi!=null){
            // The bitmap key is the media POI value of the plan's category; a key absent from the
            // map sets a null POI.
            mapData.setPoi(imagesPoi.get(mapData.getPlan().getCategory().getMedia().getPoi()));
        }
        point.addEntity(mapData);
        return point;
    }

}
