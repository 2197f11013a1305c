/*
 * Serializable, cloneable model holding one user string read from the JSON key user, with a copy
 * constructor and clone.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;
import com.melnedor.liblib.utils.LogD;

import java.io.Serializable;

public class Rol implements Serializable, Cloneable {


    @SerializedName("user")
    private String user;

    public Rol() {
    }

    public Rol(Rol c) {
        this.user = c.user;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * A shallow super.clone suffices because the only field is an immutable String; the catch only
     * logs and returns null.
     */
    @Override
    public Rol clone() {
        Rol obj = null;
        try {
            obj = (Rol)super.clone();
        } catch (CloneNotSupportedException e) {
            LogD.e("Rol", " no se puede duplicar");
        }
        return obj;
    }

    @Override
    public String toString() {
        return "Rol{" +
                "user='" + user + '\'' +
                '}';
    }
}
