/*
 * A client's company data, read by Gson. The copy constructor and clone both produce a separate
 * object, so a copy can be edited while the original stays unchanged.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Company of a client. type is "cif" or "nif" and tells how identifier is checked.
 */
public class Company implements Serializable, Cloneable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("type")
    private String type;
    @SerializedName("phone")
    private String phone;

    /**
     * Leaves every field null; they are then filled by setters or by Gson.
     */
    public Company() {
    }

    public Company(String id, String name, String identifier, String type, String phone) {
        this.id = id;
        this.name = name;
        this.identifier = identifier;
        this.type = type;
        this.phone = phone;
    }

    /**
     * Copies the five fields one by one; a null argument throws NullPointerException.
     */
    public Company(Company company) {
        this(company.id, company.name, company.identifier, company.type, company.phone);
    }

    /**
     * All fields are Strings, so the shallow copy is independent of the original.
     */
    @Override
    public Company clone() {
        try {
            // The class implements Cloneable, so Object.clone succeeds and copies the five String
            // references. Strings are immutable, so the two objects share no state that can
            // change.
            return (Company) super.clone();
        } catch (CloneNotSupportedException e) {
            // Never reached while the class implements Cloneable; the catch exists only because
            // the checked exception is declared, and it falls back to the copy constructor.
            return new Company(this);
        }
    }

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

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getType() {
        return type;
    }

    /**
     * Any string is stored; nothing here limits it to "cif" or "nif".
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "Company{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                ", type='" + type + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
