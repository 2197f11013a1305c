/*
 * A plan that Gson parses from server JSON, carrying its owner, location, dates, category, linked
 * places, pricing and display settings. It is a map cluster item, but its position comes from the
 * latitude and longitude strings, not from the loc list. getStart and getEnd turn the DateAt
 * fields into Calendar values. distance and templateOrigin have no @SerializedName, so Gson's
 * default naming keys them by field name.
 */
package com.melnedor.client.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class Plan implements Serializable, ClusterItem {

    @SerializedName("id")
    private String id;

    @SerializedName("expired")
    private boolean expired;

    @SerializedName("client")
    private CokeUser client;

    /**
     * Coordinates read from the JSON key loc; getPosition ignores this list and uses latitude and
     * longitude instead.
     */
    @SerializedName("loc")
    private List<Double> location;

    /**
     * Held as text and parsed with Double.parseDouble in getPosition, so it must be a valid
     * decimal such as "40.41".
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("image")
    private String image;

    @SerializedName("media")
    private Media media;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("createdAt")
    private DateAt created;

    @SerializedName("startAt")
    private DateAt startAt;

    @SerializedName("endAt")
    private DateAt endAt;

    @SerializedName("schedule")
    private Schedule schedule;

    @SerializedName("over18")
    private boolean over18;

    @SerializedName("category")
    private Category category;

    @SerializedName("area")
    private int area;

    /**
     * Nested model whose flag is named overEighteen, separate from this class's own over18 field.
     */
    @SerializedName("profile")
    private Profile profile;

    @SerializedName("planType")
    private PlanType planType;

    /**
     * Bound to the JSON key places and filled with Place objects, each of which needs its own loc
     * for clustering.
     */
    @SerializedName("places")
    private List<Place> placeList;

    /**
     * Bound to the JSON key subscriptionPlan, although the field and accessors say subscribe.
     */
    @SerializedName("subscriptionPlan")
    private boolean subscribe;

    @SerializedName("transactionId")
    private String transactionId;

    /**
     * stock, price and the two discount values are boxed, so an absent value stays null rather
     * than zero; callers must check before unboxing.
     */
    @SerializedName("stock")
    private Integer stock;

    @SerializedName("urlPromo")
    private String urlPromo;

    @SerializedName("price")
    private Double price;

    @SerializedName("discountPrice")
    private Double discountPrice;

    /**
     * The field is spelled discountPercentge, while its JSON key and accessors use
     * discountPercentage.
     */
    @SerializedName("discountPercentage")
    private Double discountPercentge;

    @SerializedName("isRedeemable")
    private boolean redeemable;

    @SerializedName("onlyFans")
    private boolean onlyFans;

    /**
     * Without an annotation, Gson keys it by the name distance; setDistance lets code set it
     * locally, and toString prints it.
     */
    private double distance;

    @SerializedName("type")
    private String type;

    /**
     * toString prints this list under the label visibleFields.
     */
    @SerializedName("invisibleFields")
    private List<String> invisibleFields;

    @SerializedName("editableFields")
    private List<String> editableFields;

    @SerializedName("action")
    private String action;

    @SerializedName("urlBases")
    private String urlBases;

    @SerializedName("urlBasesText")
    private String urlBasesText;

    @SerializedName("urlPromoText")
    private String urlPromoText;

    /**
     * Without an annotation, Gson keys it by field name; toString leaves it out.
     */
    private String templateOrigin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CokeUser getClient() {
        return client;
    }

    public void setClient(CokeUser client) {
        this.client = client;
    }

    public List<Double> getLocation() {
        return location;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DateAt getCreated() {
        return created;
    }

    public void setCreated(DateAt created) {
        this.created = created;
    }

    public DateAt getStartAt() {
        return startAt;
    }

    public void setStartAt(DateAt startAt) {
        this.startAt = startAt;
    }

    public DateAt getEndAt() {
        return endAt;
    }

    public void setEndAt(DateAt endAt) {
        this.endAt = endAt;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public boolean isOver18() {
        return over18;
    }

    public void setOver18(boolean over18) {
        this.over18 = over18;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public PlanType getPlanType() {
        return planType;
    }

    public void setPlanType(PlanType planType) {
        this.planType = planType;
    }

    public List<Place> getPlaceList() {
        return placeList;
    }

    public void setPlaceList(List<Place> placeList) {
        this.placeList = placeList;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Builds a Calendar in the default time zone and locale, set to startAt.getDate(). It returns
     * null when startAt is null, discarding the instance created first.
     */
    public Calendar getStart() {
        Calendar cal = Calendar.getInstance();
        if (startAt != null) {
            cal.setTime(startAt.getDate());
        } else cal = null;

        return cal;
    }

    /**
     * Same as getStart but for endAt, so callers must handle a null result when no end date is
     * present.
     */
    public Calendar getEnd() {
        Calendar cal = Calendar.getInstance();
        if (endAt != null) {
            cal.setTime(endAt.getDate());
        } else cal = null;

        return cal;
    }

    /**
     * Parses both strings on every call; latitude "40.41" and longitude "-3.70" give LatLng(40.41,
     * -3.70). A null string throws NullPointerException and non-numeric text throws
     * NumberFormatException.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Double getDiscountPercentage() {
        return discountPercentge;
    }

    public void setDiscountPercentage(Double discountPercentage) {
        this.discountPercentge = discountPercentage;
    }

    public String getUrlPromo() {
        return urlPromo;
    }

    public void setUrlPromo(String urlPromo) {
        this.urlPromo = urlPromo;
    }

    /**
     * Returns the same value as isOnlyFans; both accessors read onlyFans.
     */
    public boolean getOnlyFans() {
        return onlyFans;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getInvisibleFields() {
        return invisibleFields;
    }

    public void setInvisibleFields(List<String> invisibleFields) {
        this.invisibleFields = invisibleFields;
    }

    public List<String> getEditableFields() {
        return editableFields;
    }

    public void setEditableFields(List<String> editableFields) {
        this.editableFields = editableFields;
    }

    public boolean isOnlyFans() {
        return onlyFans;
    }

    public void setOnlyFans(boolean onlyFans) {
        this.onlyFans = onlyFans;
    }

    public String getUrlPromoText() {
        return urlPromoText;
    }

    public void setUrlPromoText(String urlPromoText) {
        this.urlPromoText = urlPromoText;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getTemplateOrigin() {
        return templateOrigin;
    }

    public void setTemplateOrigin(String templateOrigin) {
        this.templateOrigin = templateOrigin;
    }

    public boolean isRedeemable() {
        return redeemable;
    }

    public void setRedeemable(boolean redeemable) {
        this.redeemable = redeemable;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrlBases() {
        return urlBases;
    }

    public void setUrlBases(String urlBases) {
        this.urlBases = urlBases;
    }

    public String getUrlBasesText() {
        return urlBasesText;
    }

    public void setUrlBasesText(String urlBasesText) {
        this.urlBasesText = urlBasesText;
    }

    /**
     * Leaves out redeemable, action, urlBases, urlBasesText, urlPromoText and templateOrigin. It
     * prints invisibleFields under the label visibleFields and wraps profile in quotes as if it
     * were a string.
     */
    @Override
    public String toString() {
        return "Plan{" +
                "type='" + type + '\'' +
                ", visibleFields=" + invisibleFields +
                ", editableFields=" + editableFields +
                ", id='" + id + '\'' +
                ", expired=" + expired +
                ", client=" + client +
                ", location=" + location +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", image='" + image + '\'' +
                ", media=" + media +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", created=" + created +
                ", startAt=" + startAt +
                ", endAt=" + endAt +
                ", schedule=" + schedule +
                ", over18=" + over18 +
                ", category=" + category +
                ", area=" + area +
                ", profile='" + profile + '\'' +
                ", planType=" + planType +
                ", placeList=" + placeList +
                ", subscribe=" + subscribe +
                ", transactionId='" + transactionId + '\'' +
                ", stock=" + stock +
                ", urlPromo='" + urlPromo + '\'' +
                ", price=" + price +
                ", discountPrice=" + discountPrice +
                ", discountPercentge=" + discountPercentge +
                ", onlyFans=" + onlyFans +
                ", distance=" + distance +
                '}';
    }
}
