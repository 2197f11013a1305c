/*
 * Holds a client's id and its Company. Both the copy constructor and clone give the duplicate its
 * own Company, so editing the copy's company leaves the source's untouched.
 */
package com.melnedor.client.model;

import com.melnedor.liblib.utils.LogD;

import java.io.Serializable;

public class Client implements Serializable, Cloneable {

    private String id;
    private Company company;

    public Client() {
    }

    public Client(String id, Company company) {
        this.id = id;
        this.company = company;
    }

    /**
     * Builds a new Company through its copy constructor instead of sharing the reference.
     */
    public Client(Client client) {
        this.id = client.id;
        this.company = new Company(client.company);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    @Override
    public String toString() {
        return "Client{" +
                "id='" + id + '\'' +
                ", company=" + company +
                '}';
    }

    /**
     * Copies every field shallowly, then swaps company for its clone when present. A null company
     * stays null. If cloning is refused, the error is logged and null is returned.
     */
    public  Client clone(){

        Client obj = null;
        try{
            obj = (Client)super.clone();
            if(obj.company != null){
                obj.company = obj.company.clone();
            }
        }catch(CloneNotSupportedException ex){
            LogD.e("Client", "no se puede duplicar");
        }

        return obj;
    }


}
