/*
 * Gson model for one page of a paged response: a total count, a next-page string and an untyped
 * payload.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

public class Paginator {

    @SerializedName("totalItems")
    private int totalItems;

    @SerializedName("nextPage")
    private String nextPage;

    /**
     * Typed as Object, so Gson fills it with generic maps, lists or Doubles that callers must
     * convert themselves.
     */
    @SerializedName("item")
    private Object item;

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
