/*
 * Serializable wrapper around the places list read from the JSON key places. It offers
 * null-tolerant size and index lookup, a search by id, and two copy paths of different depth.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Places implements Serializable, Cloneable {

    @SerializedName("places")
    private List<Place> places = new ArrayList<Place>();

    public Places(){
    }

    /**
     * Rebuilds each place through the long Place constructor, so lists, schedule and media stay
     * shared with the source. A null address string in any source place makes it throw.
     */
    public Places(Places places) {
        if (places.places != null)
            for (int i = 0; i < places.places.size(); i++) {
                this.places.add(new Place(places.get(i).getPhone(), places.get(i).getPayForms(),
                        places.get(i).getStreet(), places.get(i).getCity(), places.get(i).getId(),
                        places.get(i).getLanguages(), places.get(i).getWebPage(),
                        places.get(i).isVerified(), places.get(i).getTypeid(), places.get(i).getLocalBusinessId(),
                        places.get(i).getName(), places.get(i).getProvince(), places.get(i).getStreetNumber(),
                        places.get(i).getZip(), places.get(i).getCountFavorites(), places.get(i).getLoc(),
                        places.get(i).isFavorite(), places.get(i).getCountry(), places.get(i).getSchedule(),
                        places.get(i).getFloor(), places.get(i).getServicesid(), places.get(i).isActive(),
                        places.get(i).getMedia(), places.get(i).getAverageRating(), places.get(i).getNumRating(), places.get(i).getWhyGo()));
            }
    }

    public List<Place> getPlaces() {
        return places;
    }

    public void setPlaces(List<Place> places) {
        this.places = places;
    }

    public void addPlace(Place p) {
        if (this.places == null)
            this.places = new ArrayList<Place>();
        this.places.add(p);
    }

    public int size(){
        return places==null?0:places.size();
    }

    /**
     * Returns null past the end, e.g. size 3 and index 3; a negative index still reaches List.get
     * and throws.
     */
    public Place get(int index){
        return size()>index?places.get(index):null;
    }

    /**
     * Linear scan that continues after a match, so with duplicate ids the last one wins. It
     * returns null when nothing matches and needs every place to have a non-null id.
     */
    public Place getPlace(String placeId) {
        Place place=null;
        for(int i=0;i<places.size();i++) {
            if(places.get(i).getId().equals(placeId))
                place=places.get(i);
        }
        return place;
    }

    /**
     * Each element goes through Place.clone, so that method's non-null and ArrayList preconditions
     * apply to every place.
     */
    @Override
    public Places clone() {
        Places obj;
        try{
            obj = (Places)super.clone();
            if(obj.places != null){
                List<Place> copy = new ArrayList<Place>();
                for(int i=0; i< obj.places.size(); i++){
                    copy.add(i, obj.places.get(i).clone());
                }
                obj.places = copy;
            }
        }catch(CloneNotSupportedException e){
            obj = new Places();
        }
        return obj;
    }
}
