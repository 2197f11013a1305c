/*
 * One plan kind read by Gson. All three fields are strings and stay null when their key is absent.
 * No serialVersionUID is declared, so changing the fields changes the computed one, and copies
 * serialized before the change will not read back.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Kind of plan (discount, price, gift, communication). Serializable because plans travel in
 * Intents and the list is cached in the preferences.
 */
public class PlanType implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;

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

    @Override
    public String toString() {
        // String concatenation prints a missing field as "null" rather than failing.
        return "PlanType{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
