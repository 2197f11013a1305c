/*
 * Typed variant of the paged-response model, whose payload is read from the JSON key list instead
 * of item.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

public class PaginatorGeneric<T> {

    @SerializedName("totalItems")
    private int totalItems;

    @SerializedName("nextPage")
    private String nextPage;

    /**
     * Gson can bind T to a concrete type only when given the full parameterised type, for example
     * through a TypeToken.
     */
    @SerializedName("list")
    private T item;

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

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
