/*
 * A location record that Gson parses from server JSON and that serves as a map cluster item placed
 * by the first two entries of loc. Three copy paths give different depth. The long constructor
 * keeps lists, schedule and media by reference. Place(Place) copies three of the lists and
 * rebuilds schedule and media. clone() copies all four lists and clones schedule and media. The
 * address helpers join the street, number, city and zip fields and turn the province code into a
 * name through ProvinceCode.
 */
package com.melnedor.client.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.melnedor.liblib.constants.ProvinceCode;
import com.melnedor.liblib.utils.LogD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Place implements Serializable, ClusterItem, Cloneable {

    @SerializedName("phone")
    private String phone;

    @SerializedName("payForms")
    private List<String> payForms;

    @SerializedName("street")
    private String street;

    @SerializedName("city")
    private String city;

    @SerializedName("id")
    private String id;

    @SerializedName("languages")
    private List<String> languages;

    @SerializedName("webPage")
    private String webPage;

    @SerializedName("verified")
    private boolean verified;

    @SerializedName("typeid")
    private String typeid;

    @SerializedName("localBusinessId")
    private String localBusinessId;

    @SerializedName("name")
    private String name;

    @SerializedName("province")
    private String province;

    @SerializedName("streetNumber")
    private String streetNumber;

    @SerializedName("zip")
    private String zip;

    /**
     * Kept as a String rather than a number, so callers must parse it before doing arithmetic.
     */
    @SerializedName("countFavorites")
    private String countFavorites;

    /**
     * getPosition reads index 0 as latitude and index 1 as longitude, so this list needs at least
     * two non-null entries.
     */
    @SerializedName("loc")
    private List<Double> loc;

    @SerializedName("favorite")
    private boolean favorite;

    @SerializedName("country")
    private String country;

    @SerializedName("schedule")
    private Schedule schedule;

    @SerializedName("floor")
    private String floor;

    /**
     * Unlike the other lists, the Place(Place) constructor shares this list with the source
     * instead of copying it.
     */
    @SerializedName("servicesid")
    private List<String> servicesid;

    @SerializedName("active")
    private boolean active;

    @SerializedName("media")
    private Media media;

    @SerializedName("averageRating")
    private double averageRating;

    @SerializedName("numRating")
    private int numRating;

    /**
     * Bound to the JSON key whyCome, so renaming the field keeps the wire format but changing the
     * annotation does not.
     */
    @SerializedName("whyCome")
    private String whyGo;

    /**
     * Gson uses this no-argument constructor when present, so fields start null, false or zero
     * until the JSON fills them.
     */
    public Place() {
    }

    /**
     * Seven string fields (street, city, province, streetNumber, zip, country, floor) go through
     * new String(...), which throws NullPointerException on null, so callers must pass non-null
     * values for them. Every list, the schedule and the media are stored by reference and stay
     * shared with the caller.
     */
    public Place(String phone, List<String> payForms, String street, String city, String id, List<String> languages,
                 String webPage, boolean verified, String typeid, String localBusinessId, String name, String province,
                 String streetNumber, String zip, String countFavorites, List<Double> loc, boolean favorite,
                 String country, Schedule schedule, String floor, List<String> servicesid, boolean active,
                 Media media, double averageRating, int numRating, final String whyGo) {
        this.phone = phone;
        this.payForms = payForms;
        this.street = new String(street);
        this.city = new String(city);
        this.id = id;
        this.languages = languages;
        this.webPage = webPage;
        this.verified = verified;
        this.typeid = typeid;
        this.localBusinessId = localBusinessId;
        this.name = name;
        this.province = new String(province);
        this.streetNumber = new String(streetNumber);
        this.zip = new String(zip);
        this.countFavorites = countFavorites;
        this.loc = loc;
        this.favorite = favorite;
        this.country = new String(country);
        this.schedule = schedule;
        this.floor = new String(floor);
        this.servicesid = servicesid;
        this.active = active;
        this.media = media;
        this.averageRating = averageRating;
        this.numRating = numRating;
        this.whyGo = whyGo;
    }

    /**
     * Copies payForms, languages and loc element by element into new ArrayLists, so a null source
     * list becomes an empty list here; strings are shared because they are immutable.
     */
    public Place(Place p) {
        this.phone = p.phone;
        this.payForms = new ArrayList<String>();
        if (p.payForms != null)
            for (int i = 0; i < p.payForms.size(); i++) {
                this.payForms.add(p.payForms.get(i));
            }
        this.street = p.street;
        this.city = p.city;
        this.id = p.id;
        this.languages = new ArrayList<String>();
        if (p.languages != null)
            for (int i = 0; i < p.languages.size(); i++) {
                this.languages.add(p.languages.get(i));
            }
        this.webPage = p.webPage;
        this.verified = p.verified;
        this.typeid = p.typeid;
        this.localBusinessId = p.localBusinessId;
        this.name = p.name;
        this.province = p.province;
        this.streetNumber = p.streetNumber;
        this.zip = p.zip;
        this.countFavorites = p.countFavorites;
        this.loc = new ArrayList<Double>();
        if (p.loc != null)
            for (int i = 0; i < p.loc.size(); i++) {
                this.loc.add(p.loc.get(i));
            }
        this.favorite = p.favorite;
        this.country = p.country;
        // schedule and media are rebuilt through their own copy constructors instead of sharing
        // the source objects.
        this.schedule = new Schedule(p.schedule);
        this.floor = p.floor;
        // Assigned by reference, so adding to or removing from this list affects both places.
        this.servicesid = p.servicesid;
        this.active = p.active;
        this.media = new Media(p.media);
        this.averageRating = p.averageRating;
        this.numRating = p.numRating;
        this.whyGo = p.whyGo;
    }

    public String getWhyGo() {return this.whyGo;}
    public void setWhyGo(final String whyGo) {this.whyGo = whyGo;}

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getPayForms() {
        return payForms;
    }

    public void setPayForms(List<String> payForms) {
        this.payForms = payForms;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public String getWebPage() {
        return webPage;
    }

    public void setWebPage(String webPage) {
        this.webPage = webPage;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getLocalBusinessId() {
        return localBusinessId;
    }

    public void setLocalBusinessId(String localBusinessId) {
        this.localBusinessId = localBusinessId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountFavorites() {
        return countFavorites;
    }

    public void setCountFavorites(String countFavorites) {
        this.countFavorites = countFavorites;
    }

    public List<Double> getLoc() {
        return loc;
    }

    public void setLoc(List<Double> loc) {
        this.loc = loc;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public List<String> getServicesid() {
        return servicesid;
    }

    public void setServicesid(List<String> servicesid) {
        this.servicesid = servicesid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getNumRating() {
        return numRating;
    }

    public void setNumRating(int numRating) {
        this.numRating = numRating;
    }

    /**
     * Joins fields by concatenation, so a null field shows as the text null. For street Main,
     * streetNumber 7, city Town and zip 12345, it gives "Main, 7.  - Town, 12345, " followed by
     * the province name. The ". " and " - " pieces leave two spaces before the dash.
     */
    public String getFullAddress() {
        return this.street + ", " + this.streetNumber + ". " + " - " + this.city + ", " + this.zip + ", " + ProvinceCode.getNameByCode(this.province);
    }

    /**
     * The street part of getFullAddress on its own, ending in a period and a trailing space, e.g.
     * "Main, 7. ".
     */
    public String getOnlyAddress() {
        return this.street + ", " + this.streetNumber + ". ";
    }

    /**
     * The locality part of getFullAddress, e.g. "Town, 12345, " followed by the name ProvinceCode
     * returns for the province code.
     */
    public String getFullCity() {
        return this.city + ", " + this.zip + ", " + ProvinceCode.getNameByCode(this.province);
    }

    /**
     * Lists every field except whyGo; nested lists, schedule and media print through their own
     * toString.
     */
    @Override
    public String toString() {
        return "Place{" +
                "phone='" + phone + '\'' +
                ", payForms=" + payForms +
                ", street='" + street + '\'' +
                ", city='" + city + '\'' +
                ", id='" + id + '\'' +
                ", languages=" + languages +
                ", webPage='" + webPage + '\'' +
                ", verified=" + verified +
                ", typeid='" + typeid + '\'' +
                ", localBusinessId='" + localBusinessId + '\'' +
                ", name='" + name + '\'' +
                ", province='" + province + '\'' +
                ", streetNumber='" + streetNumber + '\'' +
                ", zip='" + zip + '\'' +
                ", countFavorites='" + countFavorites + '\'' +
                ", loc=" + loc +
                ", favorite=" + favorite +
                ", country='" + country + '\'' +
                ", schedule=" + schedule +
                ", floor='" + floor + '\'' +
                ", servicesid=" + servicesid +
                ", active=" + active +
                ", media=" + media +
                ", averageRating=" + averageRating +
                ", numRating=" + numRating +
                '}';
    }

    /**
     * super.clone() makes a field-for-field shallow copy. schedule and media are then replaced by
     * their own clones, and the four lists by ArrayList copies. The list elements are immutable
     * Strings and Doubles, so the result shares no list with this place.
     */
    @Override
    public Place clone() {
        Place obj = null;
        try {
            obj = (Place) super.clone();
            // Requires schedule, media and all four lists to be non-null and each list to be an
            // ArrayList; otherwise a NullPointerException or ClassCastException escapes. Gson's
            // default List handling produces ArrayList.
            obj.schedule = this.schedule.clone();
            obj.media = this.media.clone();
            obj.languages = (List<String>) ((ArrayList) this.languages).clone();
            obj.payForms = (List<String>) ((ArrayList) this.payForms).clone();
            obj.loc = (List<Double>) ((ArrayList) this.loc).clone();
            obj.servicesid = (List<String>) ((ArrayList) this.servicesid).clone();
        } catch (CloneNotSupportedException e) {
            LogD.e("Place", " no se puede duplicar");
        }
        return obj;
    }

    /**
     * Position used for map clustering. It throws IndexOutOfBoundsException when loc has fewer
     * than two entries, and NullPointerException when loc or an entry is null, because each entry
     * is unboxed.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(loc.get(0), loc.get(1));
    }
}
