/*
 * Holds a user's business data from JSON: its places, one company and a role read from the "roles"
 * key. Places can be replaced in bulk from a Places wrapper or added one at a time. clone makes
 * deep copies of the places and the company.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CokeUserBusiness implements Serializable, Cloneable {

    @SerializedName("places")
    private List<Place> places;
    @SerializedName("company")
    private Company company;

    @SerializedName("roles")
    private Rol rol;

    public CokeUserBusiness() {
        places = new ArrayList<Place>();
    }

    /**
     * Copies references only, so the new object shares the source's places list and company. rol
     * is not copied.
     */
    public CokeUserBusiness(CokeUserBusiness business) {
        this.places = business.places;
        this.company = business.company;
    }

    /**
     * Rebuilds places from each Place's clone in the same order and clones the company. rol stays
     * shared with the source. If cloning is refused, a fresh empty business is returned.
     */
    public CokeUserBusiness clone() {
        CokeUserBusiness business;
        try {
            business = (CokeUserBusiness) super.clone();
            if (business.places != null) {
                List<Place> copy = new ArrayList<Place>();
                for (int i = 0; i < business.places.size(); i++) {
                    copy.add(i, business.places.get(i).clone());
                }
                business.places = copy;
            }
            if (business.company != null) {
                business.company = business.company.clone();
            }
        } catch (CloneNotSupportedException ex) {
            business = new CokeUserBusiness();
        }
        return business;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public void setPlaces(Places places) {
        this.places = places.getPlaces();
    }

    public int sizePlaces() {
        return places.size();
    }

    /**
     * Returns null instead of throwing when places is null or position is past the end. A negative
     * position is still passed to List.get, which throws.
     */
    public Place getPlace(int position) {
        return places != null && position < places.size() ? places.get(position) : null;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * Same effect as setCompany: the single company is replaced, not added to a collection.
     */
    public void addCompany(Company company) {
        this.company = company;
    }

    public Rol getRol() {
        return rol;
    }

    public void setRol(Rol rol) {
        this.rol = rol;
    }

    /**
     * Creates the list first when places is null.
     */
    public void addPlace(Place place) {
        if (places == null)
            places = new ArrayList<>();
        places.add(place);
    }
}
