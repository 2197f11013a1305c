/*
 * Flat holder for one place type; the hierarchy exists only as parent id strings, not as object
 * references.
 */
package com.melnedor.client.model;

/**
 * Place type from "places/type/list". parent is the id of the type it belongs to, if any.
 */
public class TypeHeadquarter {

    private String id;
    private String name;
    private String description;
    /**
     * An id string rather than an object, so finding the parent means searching the list for the
     * entry with that id.
     */
    private String parent;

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

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
