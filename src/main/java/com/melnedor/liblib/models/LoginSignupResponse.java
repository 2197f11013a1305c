/*
 * Gson data model for a server response body that carries store, account, help and licence URLs,
 * version data, a badge count and an analytics flag. Each @SerializedName gives the JSON key that
 * a field is read from, and Gson fills the private fields directly, so parsing does not need the
 * setters. A key missing from the body leaves its field at the Java default: null for the strings,
 * 0 for the ints and false for analytics.
 */
package com.melnedor.liblib.models;

import com.google.gson.annotations.SerializedName;

public class LoginSignupResponse {

    @SerializedName("android_store_url")
    private String androidStoreUrl;

    @SerializedName("edit_account_url")
    private String editAccountUrl;

    @SerializedName("update_version_text")
    private String updateVersionText;

    /**
     * The JSON key "badge" maps to a field with a longer name; renaming the Java field does no
     * harm, but the annotation string must keep matching the server key.
     */
    @SerializedName("badge")
    private int badgeNotificationMenu;

    /**
     * From here on the keys are camelCase, unlike the snake_case of the first three, so each
     * annotation has to be copied exactly as the server sends it.
     */
    @SerializedName("urlClientUseTerms")
    private String urlLegalTermsClient;

    @SerializedName("urlHelp")
    private String urlHelpClient;

    @SerializedName("urlClientLicense")
    private String urlLicenceClient;

    @SerializedName("urlConsumerUseTerms")
    private String urlLegalTermsConsumer;

    @SerializedName("urlConsumerLicense")
    private String urlLicenceConsumer;

    @SerializedName("urlCokeID")
    private String urlCokeId;

    /**
     * This is a primitive int, so a missing or null "coordsRound" value reads back as 0.
     */
    @SerializedName("coordsRound")
    private int coordsRound;

    @SerializedName("analytics")
    private boolean analytics;

    /**
     * minVersion is kept as text, so a caller that compares it with the running version has to
     * parse it first.
     */
    @SerializedName("minVersion")
    private String minVersion;

    public String getAndroidStoreUrl() {
        return androidStoreUrl;
    }

    public void setAndroidStoreUrl(String androidStoreUrl) {
        this.androidStoreUrl = androidStoreUrl;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getEditAccountUrl() {
        return editAccountUrl;
    }

    public void setEditAccountUrl(String editAccountUrl) {
        this.editAccountUrl = editAccountUrl;
    }

    public String getUpdateVersionText() {
        return updateVersionText;
    }

    public void setUpdateVersionText(String updateVersionText) {
        this.updateVersionText = updateVersionText;
    }

    public int getBadgeNotificationMenu() {
        return badgeNotificationMenu;
    }

    public void setBadgeNotificationMenu(int badgeNotificationMenu) {
        this.badgeNotificationMenu = badgeNotificationMenu;
    }

    public String getUrlLegalTermsClient() {
        return urlLegalTermsClient;
    }

    public void setUrlLegalTermsClient(String urlLegalTermsClient) {
        this.urlLegalTermsClient = urlLegalTermsClient;
    }

    public String getUrlHelpClient() {
        return urlHelpClient;
    }

    public void setUrlHelpClient(String urlHelpClient) {
        this.urlHelpClient = urlHelpClient;
    }

    public String getUrlLicenceClient() {
        return urlLicenceClient;
    }

    public void setUrlLicenceClient(String urlLicenceClient) {
        this.urlLicenceClient = urlLicenceClient;
    }

    public String getUrlLegalTermsConsumer() {
        return urlLegalTermsConsumer;
    }

    public void setUrlLegalTermsConsumer(String urlLegalTermsConsumer) {
        this.urlLegalTermsConsumer = urlLegalTermsConsumer;
    }

    public String getUrlLicenceConsumer() {
        return urlLicenceConsumer;
    }

    public void setUrlLicenceConsumer(String urlLicenceConsumer) {
        this.urlLicenceConsumer = urlLicenceConsumer;
    }

    public String getUrlCokeId() {
        return urlCokeId;
    }

    public void setUrlCokeId(String urlCokeId) {
        this.urlCokeId = urlCokeId;
    }

    public int getCoordsRound() {
        return coordsRound;
    }

    public void setCoordsRound(int coordsRound) {
        this.coordsRound = coordsRound;
    }

    public void setAnalytics(boolean analytics){
        this.analytics = analytics;
    }

    /**
     * This returns false both when the server sends false and when the key is absent, so callers
     * cannot tell the two cases apart.
     */
    public boolean isAnalytics(){
        return analytics;
    }

}
