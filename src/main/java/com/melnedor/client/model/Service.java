/*
 * One selectable catalog entry. Unlike the Gson models it carries no SerializedName annotations
 * and is not Serializable.
 */
package com.melnedor.client.model;

/**
 * Entry of the place catalogs: a service, a language or a payment method. active marks the
 * entries selected by default.
 */
public class Service {

    private String id;
    private String name;
    private String description;
    private Media media;
    /**
     * Defaults to false, so an entry counts as selected only once something sets it to true.
     */
    private boolean active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
