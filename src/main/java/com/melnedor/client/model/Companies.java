/*
 * Wraps a list of Company objects with index access, append and two deep-copy paths. The copy
 * constructor rebuilds each company from its id, name, identifier, type and phone. clone uses each
 * Company's own clone instead.
 */
package com.melnedor.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Companies implements Serializable, Cloneable {

    private List<Company> companies;

    public Companies() {
        companies = new ArrayList<Company>();
    }

    /**
     * A null source gives an empty list. Only the five listed fields reach the new Company
     * objects, so any other Company state is dropped.
     */
    public Companies(Companies companies) {
        this.companies = new ArrayList<Company>();
        if (companies != null) {
            for (int i = 0; i < companies.size(); i++) {
                this.companies.add(new Company(companies.get(i).getId(), companies.get(i).getName(), companies.get(i).getIdentifier(), companies.get(i).getType(), companies.get(i).getPhone()));
            }
        }
    }

    public Company get(int position) {
        return companies.get(position);
    }

    public int size() {
        return companies.size();
    }

    /**
     * Copies the list entry by entry with cloned companies, so the duplicate shares no Company
     * with the source. If cloning is refused, an empty Companies is returned, never null.
     */
    public Companies clone() {
        Companies companies;
        try {
            companies = (Companies) super.clone();
            if (companies.companies != null) {
                List<Company> copy = new ArrayList<Company>();
                for (int i = 0; i < companies.companies.size(); i++) {
                    copy.add(i, companies.companies.get(i).clone());
                }
                companies.companies = copy;
            }
        } catch (CloneNotSupportedException ex) {
            companies = new Companies();
        }
        return companies;
    }

    public void add(Company company) {
        companies.add(company);
    }
}
