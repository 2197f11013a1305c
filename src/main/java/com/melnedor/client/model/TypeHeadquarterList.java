/*
 * Wraps a list of TypeHeadquarter entries, filled by add() and read by index, with a lookup of an
 * entry's name by its id.
 */
package com.melnedor.client.model;

import java.util.ArrayList;
import java.util.List;

public class TypeHeadquarterList {

    private List<TypeHeadquarter> headquarterTypeList;

    public TypeHeadquarterList() {
        headquarterTypeList = new ArrayList<>();
    }

    public void add(TypeHeadquarter type) {
        headquarterTypeList.add(type);
    }

    public List<TypeHeadquarter> getHeadquarterTypeList() {
        return headquarterTypeList;
    }

    public int size() {
        return headquarterTypeList.size();
    }

    public TypeHeadquarter get(int i) {
        return headquarterTypeList.get(i);
    }

    /**
     * Scans in insertion order and returns the name of the first entry whose id equals the
     * argument, or an empty string when none matches.
     */
    public String getNameById(String typeHeadquarterId) {
        for (int i = 0; i < headquarterTypeList.size(); i++) {
            if (headquarterTypeList.get(i).getId().equals(typeHeadquarterId)) {
                return headquarterTypeList.get(i).getName();
            }
        }
        return "";
    }
}
