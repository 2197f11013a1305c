/*
 * Holds the image references read from JSON through Gson: avatar, a list of images, ticket and
 * active-ticket icons, and a POI value. The copy constructor and clone both give the duplicate its
 * own images list. The string entries themselves are shared, which needs no copy because String is
 * immutable.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;
import com.melnedor.liblib.utils.LogD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Media implements Serializable, Cloneable {

    @SerializedName("avatar")
    private String avatar;
    @SerializedName("images")
    private List<String> images;
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("ticketactive")
    private String activeTicket;
    @SerializedName("poi")
    private String poi;

    public Media() {
    }

    /**
     * Stores the given images list by reference.
     */
    public Media(String avatar, List<String> images, String ticket, String activeTicket, String poi) {
        this.avatar = avatar;
        this.images = images;
        this.ticket = ticket;
        this.activeTicket = activeTicket;
        this.poi = poi;
    }

    /**
     * A null images list in the source becomes an empty list in the copy, not null.
     */
    public Media(Media media) {
        this.avatar = media.avatar;
        this.images = new ArrayList<String>();
        if (media.getImages() != null)
            for (int i = 0; i < media.getImages().size(); i++) {
                this.images.add(media.getImages().get(i));
            }
        this.ticket = media.ticket;
        this.activeTicket = media.activeTicket;
        this.poi = media.poi;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getActiveTicket() {
        return activeTicket;
    }

    public void setActiveTicket(String activeTicket) {
        this.activeTicket = activeTicket;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    @Override
    public String toString() {
        return "Media{" +
                "avatar='" + avatar + '\'' +
                ", images='" + images + '\'' +
                ", ticket='" + ticket + '\'' +
                ", ticketactive='" + activeTicket + '\'' +
                ", poi='" + poi + '\'' +
                '}';
    }

    /**
     * The cast requires images to be an ArrayList at clone time; any other List implementation
     * throws ClassCastException. Gson fills List fields with ArrayList by default. If cloning is
     * refused, the error is logged and null is returned.
     */
    public  Media clone(){

       Media obj = null;
       try{
          obj = (Media)super.clone();

          if(obj.images != null){
              obj.images =  (ArrayList<String>) ((ArrayList)obj.images).clone();
          }
       }catch(CloneNotSupportedException ex){
           LogD.e("Media", " no se puede duplicar");
      }

       return obj;
    }
}
