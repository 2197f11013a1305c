/*
 * Serializable holder for one over-18 flag; without @SerializedName, Gson keys it by the field
 * name overEighteen.
 */
package com.melnedor.client.model;

import java.io.Serializable;

public class Profile implements Serializable {

    private boolean overEighteen;

    public boolean isOverEighteen() {
        return overEighteen;
    }

    public void setOverEighteen(boolean overEighteen) {
        this.overEighteen = overEighteen;
    }
}
