/*
 * A plan category read by Gson that can hold its subcategories. It is Serializable, so serializing
 * a tree also needs its Media and every child category to be serializable.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Plan category. color is a "#RRGGBB" string. Only the category list carries children; childs is
 * the display summary of the children's names, built on the device.
 */
public class Category implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("color")
    private String color;
    @SerializedName("media")
    private Media media;
    @SerializedName("children")
    private List<Category> childrens;

    /**
     * Not derived from childrens here: setChildrens does not refresh it, so code that changes the
     * list must also call setChilds.
     */
    private String childs;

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

    public String getColor() {
        return color;
    }

    /**
     * No format check happens here; HexValidator.validate can test the value before it reaches
     * Color.parseColor.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Null when the server sent no children.
     */
    public List<Category> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<Category> childrens) {
        this.childrens = childrens;
    }

    public String getChilds() {
        return childs;
    }

    public void setChilds(String childs) {
        this.childs = childs;
    }
}
